/*
 * Pairs a query plan with a ruster string; toString prints the ruster in brackets on one line and
 * the plan's own text after "route = ".
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;

public class RouteSignature {
	QueryPlan route;
	String ruster;
	
	public RouteSignature(QueryPlan routeVal, 
			  String rusterVal) {
		route = routeVal;
		ruster = rusterVal;
	}
	
	public QueryPlan getQueryPlan(){
		return route;
	}
	
	public String getRuster(){
		return ruster;
	}
	
	@Override
	public String toString() {
	    String result = "\n";
	    
	    result += "ruster[" + ruster + "]\n";
	    
	    result += "route = " + route.toString();
	    
	    return result;
	}
}
