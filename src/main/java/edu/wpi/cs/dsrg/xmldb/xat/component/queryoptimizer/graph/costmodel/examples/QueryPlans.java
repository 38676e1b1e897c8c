/*
 * Builds sample query plan trees over the example graphs in JoinGraphs. Each join is a
 * BinaryJoinNodeImpl whose children are graph vertices looked up by name or nested QueryPlans. Q1
 * is the bushy plan ((A B) C)((D E) F) over abcde1. Q2 is left-deep over abc1, and Q3 is left-deep
 * over abcd. The names passed to getVertex must match the names given to the Streams in the chosen
 * graph builder.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.examples;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;

public class QueryPlans
{
	public static QueryPlan Q1()
	{
		// Get the base source information
		JoinGraphImpl graph = JoinGraphs.abcde1();

		// ---------------(A B) C---------------------------------------------
		BinaryJoinNodeImpl ab = new BinaryJoinNodeImpl();
		ab.addLeftChild(graph.getVertex("A"));
		ab.addRightChild(graph.getVertex("B"));
		// Wrapping the join in a QueryPlan lets it be used as a Plan child, so the cost estimators
		// recurse into it and store its figures there.
		QueryPlan abPlan = new QueryPlan(ab);

		BinaryJoinNodeImpl abc = new BinaryJoinNodeImpl();
		abc.addLeftChild(abPlan);
		abc.addRightChild(graph.getVertex("C"));
		QueryPlan abcPlan = new QueryPlan(abc);

		// --------------(D E) F-------------------------------------------------
		BinaryJoinNodeImpl de = new BinaryJoinNodeImpl();
		de.addLeftChild(graph.getVertex("D"));
		de.addRightChild(graph.getVertex("E"));
		QueryPlan dePlan = new QueryPlan(de);

		BinaryJoinNodeImpl def = new BinaryJoinNodeImpl();
		def.addLeftChild(dePlan);
		def.addRightChild(graph.getVertex("F"));
		QueryPlan defPlan = new QueryPlan(def);

		// ------------LEVEL 3--------------------------------------------------
		// final plan ((A B) C) ((D E) F)
		BinaryJoinNodeImpl abcdef = new BinaryJoinNodeImpl();
		// Of all the cross pairs between {A,B,C} and {D,E,F}, only C-D has an edge in abcde1, so
		// this join's selectivity is 0.1.
		abcdef.addLeftChild(abcPlan);
		abcdef.addRightChild(defPlan);
		QueryPlan abcdefPlan = new QueryPlan(abcdef);

		return abcdefPlan;
	}

	public static QueryPlan Q2()
	{
		// Get the base source information
		JoinGraphImpl graph = JoinGraphs.abc1();

		// ---------------LEVEL 1---------------------------------------------
		BinaryJoinNodeImpl ab = new BinaryJoinNodeImpl();
		// Uses abc1, with rates 50, 20, 100 and edges A-B 0.1 and B-C 0.3.
		ab.addLeftChild(graph.getVertex("A"));
		ab.addRightChild(graph.getVertex("B"));
		QueryPlan abPlan = new QueryPlan(ab);

		// --------------LEVEL 2----------------------------------------
		BinaryJoinNodeImpl abc = new BinaryJoinNodeImpl();
		abc.addLeftChild(abPlan);
		abc.addRightChild(graph.getVertex("C"));
		QueryPlan abcPlan = new QueryPlan(abc);

		return abcPlan;
	}

	public static QueryPlan Q3()
	{
		// Get the base source information
		JoinGraphImpl graph = JoinGraphs.abcd();

		// ---------------LEVEL 1---------------------------------------------
		BinaryJoinNodeImpl ab = new BinaryJoinNodeImpl();
		ab.addLeftChild(graph.getVertex("A"));
		ab.addRightChild(graph.getVertex("B"));
		QueryPlan abPlan = new QueryPlan(ab);

		// --------------LEVEL 2----------------------------------------
		BinaryJoinNodeImpl abc = new BinaryJoinNodeImpl();
		abc.addLeftChild(abPlan);
		abc.addRightChild(graph.getVertex("C"));
		QueryPlan abcPlan = new QueryPlan(abc);

		// --------------LEVEL 3---------------------------------------
		BinaryJoinNodeImpl abcd = new BinaryJoinNodeImpl();
		// In abcd only C-D links {A,B,C} to D, so this join's selectivity is 0.1.
		abcd.addLeftChild(abcPlan);
		abcd.addRightChild(graph.getVertex("D"));
		QueryPlan abcdPlan = new QueryPlan(abcd);

		return abcdPlan;
	}
}
