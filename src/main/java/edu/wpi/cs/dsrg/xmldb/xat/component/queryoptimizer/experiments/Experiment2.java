/*
 * Builds one random join graph of seven streams and reduces it to a spanning tree with
 * kruskalAlgorithm. It takes the stream labelled "1" as the root and runs the dynamic, IK,
 * F-Greedy and B-Greedy orderings on that tree, printing each plan, its cost and its timed
 * duration to standard output. IK yields a rooted tree node rather than a plan. generateQueryPlan
 * turns that node chain into a left-deep join plan, which CostEstimator then prices.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.experiments;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.IKAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MJoinDynamicAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MinimumSpanningTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.bGreedyAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.fGreedyAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.JoinGraphGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.StreamGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.CostEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Edge;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.RankedRootedTreeNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Node;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.utils.Timer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;

public class Experiment2 {
 
	
	/**
	 * Concatenates the CSV header: an ID column, then plan, cost and time columns for each
	 * algorithm in the order they are run, with a trailing comma before the newline.
	 */
	public static String generateHeadling()
	{
		String headline = new String();
		
		headline += "ID,";
		
		headline += "Dynamic Plan,";
		headline += "Dynamic Plan Cost,";
		headline += "Time,";
		
		headline += "IK Plan,";
		headline += "IK Plan Cost,";
		headline += "Time,";
		
		headline += "F-Greedy Plan,";
		headline += "F-Greedy Plan Cost,";
		headline += "Time,";
		
		headline += "B-Greedy Plan,";
		headline += "B-Greedy Plan Cost,";
		headline += "Time,";
		
		headline += "\n";
		
		return headline;
	}
	
	/**
	 * Builds a left-deep plan from a chain of tree nodes. With a null parent, the node's labelled
	 * vertex becomes a leaf plan; otherwise a binary join puts the plan so far on the left and the
	 * vertex on the right. For the chain 1→3→2 this gives ((1 ⋈ 3) ⋈ 2).
	 */
	public static QueryPlan generateQueryPlan(QueryPlan _parent, Node _currentNode, JoinGraph _graph)
	{
		QueryPlan plan;
		
		if(_parent == null)
		{
			plan = new QueryPlan((Source)_graph.getVertex( _currentNode.getLabel() ) );
		}
		else
		{
			BinaryJoinNodeImpl joinNode = new BinaryJoinNodeImpl();
			joinNode.addLeftChild( _parent );
			joinNode.addRightChild((Source)_graph.getVertex( _currentNode.getLabel() ));
			plan = new QueryPlan(joinNode);
		}
		
		// Only a node with exactly one child continues the chain, and the recursion goes through
		// Experiment_1's matching method. A leaf or a node with two or more children ends the plan
		// here.
		if(_currentNode.chidrenCount() == 1)
		{
			plan = Experiment_1.generateQueryPlan(plan, (Node)_currentNode.getChild(0), _graph);
		}
		
		return plan;
	}
	
	/**
	 * Lists every vertex, cast to Stream, with its cardinality in parentheses, then every edge's
	 * own text, under two headings. A write failure is caught and ignored, so output may stop
	 * partway.
	 */
	public static void printSelectivity(JoinGraph _graph, BufferedWriter _out )
	{
		try{
			Enumeration enums = _graph.getVertices();
			_out.write("Streams: \n");
			while( enums.hasMoreElements())
			{
				Stream s = (Stream)enums.nextElement();				
				_out.write(s.toString() + " (" + s.getCardinality() +  ") \n");
			}
			
			enums = _graph.getEdges();
			_out.write("Join Selectivities: \n");
			while( enums.hasMoreElements())
			{
				Edge edge = (Edge)enums.nextElement();
				_out.write(edge.toString() + "\n");
			}
		}
		catch(IOException ex)
		{}
	}
	



/**
 * Runs a single comparison and prints results instead of writing files. generateHeadling and
 * printSelectivity are not called here.
 */
public static void main (String[] args){

		Timer myTimer = new Timer();
		CostEstimator cE = new CostEstimator();

		// One graph is generated per stream count.
		int maxCount = 1;
		
		JoinGraphImpl graph = new JoinGraphImpl();
		// Loop bounds make this run once, with seven streams.
		for(int i=7;i<=7;i++) {
			
			int counter = 0;

			while( counter<maxCount )
			{
				
				// Generate Random Graph
				graph  = (JoinGraphImpl) StreamGenerator.generate(graph,i);
				// Streams are generated first, then edges among them. The algorithms then see only
				// the spanning tree g, not the full graph.
				graph  = (JoinGraphImpl) JoinGraphGenerator.generate(graph);
				JoinGraph g = MinimumSpanningTree.kruskalAlgorithm(graph);
				
				// Mark Root
				Stream firstStream = null;
				// Scans for the stream labelled "1". If none matches, firstStream stays null and
				// is passed to every algorithm as is.
				Enumeration enums = g.getVertices();
				while( enums.hasMoreElements())
				{
					Stream s = (Stream)enums.nextElement();
					if(s.getLabel().compareTo("1") == 0)
					{
						firstStream = s;
					}
				}


				g.print();
				
				// Run Dynamic Algorithm
				myTimer.start();
				// Each timer start/stop pair brackets only the algorithm call, so printing and
				// costing are not timed.
				QueryPlan optPlan = MJoinDynamicAlgorithm.order(g,firstStream);
				myTimer.stop();
				System.out.println("Dynamic: "+optPlan.toString() + "," + optPlan.getCost() + "," + Long.toString( myTimer.duration() ) + "," );
								
				// Run IK Algorithm
				myTimer.start();
				// IK is timed on producing its tree. Converting that tree to a plan and costing it
				// happen after the timer stops.
				RankedRootedTreeNodeImpl newNode = (RankedRootedTreeNodeImpl) IKAlgorithm.generateOptimalOrdering(g,firstStream);
				myTimer.stop();
				
			    QueryPlan ikPlan = Experiment_1.generateQueryPlan(null, newNode, g);
				// IK's tree carries no cost, so the plan is priced against g, the same graph the
				// other algorithms receive.
				ikPlan.setCost(cE.generateCost(ikPlan, g));				
				System.out.println("IK: "+ikPlan.toString()+"," + ikPlan.getCost() + "," + Long.toString( myTimer.duration() ) + "," );

				// Run F-Greedy Algorithm
				myTimer.start();
				QueryPlan fGreedyPlan = fGreedyAlgorithm.order(g,firstStream);
				myTimer.stop();
				System.out.println("F-Greedy: "+fGreedyPlan.toString() + "," + fGreedyPlan.getCost() + "," + Long.toString( myTimer.duration() ) + "," );

				// Run B-Greedy Algorithm
				myTimer.start();
				QueryPlan bGreedyPlan = bGreedyAlgorithm.order(g,firstStream);
				myTimer.stop();
				System.out.println("B-Greedy: "+ bGreedyPlan.toString() + "," + bGreedyPlan.getCost() + "," + Long.toString( myTimer.duration() ) + "," );

				counter++;

			}
		}			
							
		}
}
