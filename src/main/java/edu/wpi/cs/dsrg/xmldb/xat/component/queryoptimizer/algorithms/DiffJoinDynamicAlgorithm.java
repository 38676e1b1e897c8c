/*
 * Keeps one shared static Hashtable, bestplan, keyed by string; putaccessPlans stores a
 * DiffJoinGraph there, and every method returns null or does nothing.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.DiffJoinGraph;

import java.util.Hashtable;

public class DiffJoinDynamicAlgorithm {
	protected static Hashtable bestplan = new Hashtable();
	
	public static String getOptPlan(String S){
		return null;
		
	}
	
	public static String putaccessPlans(String S,DiffJoinGraph _Jgraph){
		// Hashtable.put throws NullPointerException on a null key or value, and replaces any graph
		// already stored under S.
		bestplan.put(S,_Jgraph);
		return null;
		
	}
	public static void prunePlans(String S){
		
		
	}
	public static String joinPlans(String S1,String S2){
		return null;
		
	}

}
