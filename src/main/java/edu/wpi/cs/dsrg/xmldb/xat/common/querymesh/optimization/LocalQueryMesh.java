/*
 * Holds the routing state kept for one stream: a classifier, a table mapping classifier results to
 * routes, the candidate routes, a fallback route and a cost. Callers fill it through the setters,
 * and toString prints the stream, the default route and each route's ruster with its plan.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeID3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class LocalQueryMesh implements Serializable {
	
	String streamId;
	private Hashtable hashClassifierRoutesMapping;
	/**
	 * Typed as Object because it starts as an ArrayList and setDTClassifier replaces it with a
	 * decision tree.
	 */
	private Object classifier;
	private ArrayList<RouteSignature> routes;
	/**
	 * Stays null until setDefaultRoute is called, and toString then prints "null" for it.
	 */
	private RouteSignature defaultRoute;
	
	double cost;
	
	public LocalQueryMesh(String streamIdVal) {
		streamId = streamIdVal;
		hashClassifierRoutesMapping = new Hashtable();
		classifier = new ArrayList();
		routes = new ArrayList<RouteSignature>();
	}
	
	/**
	 * Keeps the given lists themselves, so later setRoutes or clearRoutes also change the caller's
	 * list.
	 */
	public LocalQueryMesh(String streamIdVal, ArrayList classifierVal, ArrayList routesVal) {
		streamId = streamIdVal;
		hashClassifierRoutesMapping = new Hashtable();
		classifier = classifierVal;
		routes = routesVal;
	}
	
	public String getStreamId() {
		return streamId;
	}
	
	public Object getClassifier() {
		return classifier;
	}
	
	public Hashtable getHashClassifierRoutesMapping() {
		return hashClassifierRoutesMapping;
	}
	
	public ArrayList getRoutes() {
		return routes;
	}
	
	public void setDTClassifier(DecisionTreeID3 dt) {
		classifier = dt;
	}
	
	public void setHashClassifierRoutesMapping(Hashtable ht) {
		hashClassifierRoutesMapping = ht;
	}
	
	public void setRoutes(ArrayList executionRoutes) {
		// Copying first keeps the new routes when the argument is this mesh's own list, as
		// returned by getRoutes; clearing that list directly would empty both.
		ArrayList copy = new ArrayList(executionRoutes);
		routes.clear();
		routes.addAll(copy);
	}
	
	public RouteSignature getDefaultRoute() {
		return defaultRoute;
	}

	public void setDefaultRoute(RouteSignature defaultRouteSignature) {
		defaultRoute = defaultRouteSignature;
	}

	public void clearRoutes(){
		routes.clear();
	}
	
	public double getCost() {
		return cost;
	}
	
	public void setCost(double costVal) {
		cost = costVal;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
	    String NEW_LINE = System.getProperty("line.separator");

	    result.append(NEW_LINE + "LocalQueryMesh:" + NEW_LINE);
	    
	    result.append("streamId: " + streamId + NEW_LINE);
	    
	    result.append("defaultRoute: " + defaultRoute + NEW_LINE);
	    
	    for (int i = 0; i < routes.size(); i++) {
	    	RouteSignature route = routes.get(i);
	    	result.append("route: " + route.ruster + ": " + route.route + NEW_LINE);
	    }
	    
	    return result.toString();
	}

}
