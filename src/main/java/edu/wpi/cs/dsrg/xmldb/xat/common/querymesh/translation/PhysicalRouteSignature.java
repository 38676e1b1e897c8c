/*
 * Describes one physical route: its id, ruster name, the logical plan text it carries out, a table
 * giving the order of its physical operators, and whether it is the default route. Only the
 * default flag can change after construction. LocalQMSignature reads logicalPlan and routeId
 * directly through package access to match routes by plan.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

import java.util.Hashtable;

public class PhysicalRouteSignature
{
	String routeId = "";
	String rusterName = "";
	String logicalPlan = "";
	boolean isDefaultRoute = false;	
	Hashtable physicalOperatorsOrder = new Hashtable();
	
	public PhysicalRouteSignature(String routeIdVal, 
			                      String rusterNameVal, 
			                      String logicalPlanVal, 
			                      Hashtable physicalOperatorsOrderVal, 
			                      boolean isDefaultRouteVal)
	{
		this.routeId = routeIdVal;
		this.rusterName = rusterNameVal;
		this.isDefaultRoute = isDefaultRouteVal;
		this.logicalPlan = logicalPlanVal;
		this.physicalOperatorsOrder = physicalOperatorsOrderVal;
	}
	
	public String GetRusterName()
	{
		return this.rusterName;
	}
	
	public String GetRouteId()
	{
		return this.routeId;
	}
	
	public String GetLogicalPlan()
	{
		return this.logicalPlan;
	}	
	
	public Hashtable GetPhysicalOperatorOrder()
	{
		return this.physicalOperatorsOrder;
	}
	
	public boolean IsDefaultRoute()
	{
		return this.isDefaultRoute;
	}
	
	public void SetDefaultRoute(boolean isDefaultRouteVal)
	{
		isDefaultRoute = isDefaultRouteVal;
	}

	/**
	 * Builds a multi-line dump with the platform line separator, opening with a line break and
	 * ending with two; the operator order prints in Hashtable's own "{key=value, ...}" form.
	 */
	public String toString() 
	{
	      StringBuilder result = new StringBuilder();
	      String NEW_LINE = System.getProperty("line.separator");

	      result.append(NEW_LINE + "PhysicalRouteSignature:" + NEW_LINE);
	      result.append("routeId: " + this.routeId + NEW_LINE);
	      result.append("rusterName: " + this.rusterName + NEW_LINE);
	      result.append("logicalPlan: " + this.logicalPlan + NEW_LINE);
	      result.append("isDefaultRoute: " + this.isDefaultRoute + NEW_LINE);
	      result.append("physicalOperatorsOrder: " + this.physicalOperatorsOrder + NEW_LINE + NEW_LINE);	      
	      
	      return result.toString();
	}	
}
