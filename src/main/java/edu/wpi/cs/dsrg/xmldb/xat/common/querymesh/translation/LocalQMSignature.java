/*
 * Bundles one stream's decision tree nodes, its routes table and a route id mapping, and looks up
 * a route id from the text of a logical plan.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class LocalQMSignature
{
	String streamId;
	ArrayList dtNodes;
	Hashtable routes;
	Hashtable hashRusterRouteIdMapping;
	
	public LocalQMSignature(String streamIdVal, ArrayList dtNodesVal, Hashtable routesVal, Hashtable hashRusterRouteIdMappingVal)
	{
	    this.streamId = streamIdVal;
	    this.dtNodes = dtNodesVal;
	    this.routes = routesVal;
	    this.hashRusterRouteIdMapping = hashRusterRouteIdMappingVal;
	}
	
	public Hashtable GetHashRusterRouteIdMapping()
	{
		return hashRusterRouteIdMapping;
	}
	
	public String GetStreamId()
	{
		return streamId;
	}
	
	public ArrayList GetDecisionTreeNodes()
	{
		return dtNodes;
	}
	
	public Hashtable GetRoutes()
	{
		return routes;
	}
	
	/**
	 * Scans the route values, which must be PhysicalRouteSignature objects, for a case-insensitive
	 * logicalPlan match and returns that route's id, or "-999" when none matches. Hashtable order
	 * is unspecified, so if two routes share a plan either id may come back.
	 */
	public String GetRouteIdBySignature(String routeSignature)
	{
		String routeId = "-999";
		
		Enumeration e = routes.elements();
		while(e.hasMoreElements())
		{
		    PhysicalRouteSignature currRouteSignature = (PhysicalRouteSignature)e.nextElement();
		    if (currRouteSignature.logicalPlan.equalsIgnoreCase(routeSignature))
		    {
		        routeId = currRouteSignature.routeId;
		        break;
		    }
		}
		
		return routeId;
	}
}
