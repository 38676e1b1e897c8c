/*
 * Builds by hand the same three-stream graph as abc1, assembles plan ((A,B)C), prices it with
 * CostEstimator and prints the total. Each leaf is wrapped in its own QueryPlan, so every join
 * child is a Plan and keeps its own cost after estimation.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.examples;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.CostEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

public class example1
{

	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		Stream a = new Stream("A");
		a.setInputRate(50);
		Stream b = new Stream("B");
		b.setInputRate(20);
		Stream c = new Stream("C");
		c.setInputRate(100);

		// Create the graph
		JoinGraphImpl graph = new JoinGraphImpl();
		graph.addVertex(a);
		graph.addVertex(b);
		graph.addVertex(c);

		try
		{
			// addEdge is inside the try because adding an edge can throw; any failure prints a
			// stack trace and skips the estimate.
			graph.addEdge(a, b, 0.1);
			graph.addEdge(b, c, 0.3);

			// Plan1 = ((A,B)C)

			// Create the leaf plans
			QueryPlan aPlan = new QueryPlan(a);
			QueryPlan bPlan = new QueryPlan(b);
			QueryPlan cPlan = new QueryPlan(c);

			// (A,B)
			BinaryJoinNodeImpl ab = new BinaryJoinNodeImpl();
			ab.addLeftChild(aPlan);
			ab.addRightChild(bPlan);

			// (A,B)C
			QueryPlan abPlan = new QueryPlan(ab);

			BinaryJoinNodeImpl abc = new BinaryJoinNodeImpl();
			abc.addLeftChild(abPlan);
			abc.addRightChild(cPlan);

			// The Query plan
			QueryPlan abcPlan = new QueryPlan(abc);

			CostEstimator cost = new CostEstimator();
			// generateCost prints a trace line for each join and stores the total on abcPlan,
			// which the next line reads back.
			cost.generateCost(abcPlan, graph);

			System.out.println("Cost " + abcPlan.getCost());

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
