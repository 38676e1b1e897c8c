/*
 * Builds a join graph of five streams, each with an input rate, links every pair by one edge, and
 * builds a fixed join tree joining streams 2 and 3, then 0 and 1, then both results. It prints the
 * graph and then the cost the estimator returns for that plan. Stream 4 is a graph vertex but is
 * absent from the tree.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.CostEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

public class stub {

	public static void main(String[] args) {
		
		Stream s0 = new Stream("0");
		s0.setInputRate(6.0);
		Stream s1 = new Stream("1");
		s1.setInputRate(87.0);
		Stream s2 = new Stream("2");
		s2.setInputRate(65.0);
		Stream s3 = new Stream("3");
		s3.setInputRate(42.0);
		Stream s4 = new Stream("4");
		s4.setInputRate(83.0);
		
		JoinGraphImpl graph = new JoinGraphImpl();
		graph.addVertex(s0);
		graph.addVertex(s1);
		graph.addVertex(s2);
		graph.addVertex(s3);
		graph.addVertex(s4);
		
		BinaryJoinNodeImpl node4 = new BinaryJoinNodeImpl();
		node4.addChild(s0);
		node4.addChild(s1);
		
		BinaryJoinNodeImpl node6 = new BinaryJoinNodeImpl();
		node6.addChild(s2);
		node6.addChild(s3);
		
		// node7 receives node6 first and node4 second, so the plan's root combines the two pair
		// joins.
		BinaryJoinNodeImpl node7 = new BinaryJoinNodeImpl();
		node7.addChild(node6);
		node7.addChild(node4);
		
		CostEstimator ce = new CostEstimator();
		QueryPlan qp = new QueryPlan(node7);
		// All ten edges are added before generateCost runs, which takes the graph with the plan;
		// any exception from adding edges or estimating cost is printed, and main then ends.
		try {
			graph.addEdge(s0,s1,0.65);
			graph.addEdge(s0,s2,0.53);
			graph.addEdge(s0,s3,0.43);
			graph.addEdge(s0,s4,0.18);
			graph.addEdge(s1,s2,0.56);
			graph.addEdge(s1,s3,0.01);
			graph.addEdge(s1,s4,0.37);
			graph.addEdge(s2,s3,0.45);
			graph.addEdge(s2,s4,0.14);
			graph.addEdge(s3,s4,0.97);
			
			graph.print();
			System.out.println(ce.generateCost( qp, graph));
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
	}

}
