/*
 * For stream counts 17 through 20, generates 499 random join graphs per count and runs dynamic,
 * IK, F-Greedy and B-Greedy ordering on each, all rooted at the stream labelled "1". Each count
 * writes four files under Experiments/: a graph dump, IK's MST output, a CSV row per run, and a
 * summary. The summary counts how often each heuristic's cost equals the dynamic plan's cost and
 * how often one heuristic is strictly cheaper than another. An IOException abandons the rest of
 * that count and moves on to the next.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.experiments;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.IKAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MJoinDynamicAlgorithm;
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
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

public class Experiment_1 {
	
	
	/**
	 * Header row for the CSV output. Its columns match the per-run writes in main: ID, then plan,
	 * cost and time for the four algorithms.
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
	 * Recursively chains tree nodes into a left-deep plan. A null parent starts a leaf from the
	 * node's vertex; each later node is joined on the right of the plan so far. Recursion
	 * continues only through a node with exactly one child.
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
		
		if(_currentNode.chidrenCount() == 1)
		{
			plan = generateQueryPlan(plan, (Node)_currentNode.getChild(0), _graph);
		}
		
		return plan;
	}
	
	/**
	 * Dumps each stream with its cardinality and each edge's selectivity text. IOExceptions are
	 * caught and dropped here rather than reaching main's handler.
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
	 * The try block is inside the stream-count loop, so a file error ends only the current count.
	 */
	public static void main (String[] args){

		Timer myTimer = new Timer();
		CostEstimator cE = new CostEstimator();

		String headline = generateHeadling();
		String selectivityFName, mstFName ,outputFName, summaryFName;
		// counter starts at 1 and the loop runs while counter < 500, giving 499 runs per count.
		// The summary prints counter - 1, which is 499.
		int maxCount = 500;
			
		JoinGraphImpl graph = new JoinGraphImpl();
		// Each stream count gets its own set of four file names keyed by i.
		for(int i=17;i<=20;i++) {
			int counter = 1;

			// Open Output
			selectivityFName = "Experiments/NUM_" + i + "_selectivity.txt";
			mstFName = "Experiments/NUM_" + i + "_MST.txt";
			outputFName = "Experiments/NUM_" + i + "_ALL.csv";
			summaryFName = "Experiments/NUM_" + i + "_SUMMARY.txt";

			try{
				
			// These counters are declared inside the try block, so they restart at zero for every
			// stream count.
			int optIK = 0;
			int optBGreedy = 0;
			int optFGreedy = 0;
							
			// BEST(B-Greedy,F-Greedy)
			int optFABGreedy = 0;


			// BEST(IK,B-Greedy,F-Greedy)
			int optIKFBGreedy = 0;

						
			// Each xLy counter records runs where x's cost is strictly below y's. Ties add to
			// neither side, so bLf + fLb can be less than the run count.
			int bLik = 0;
			int bLf = 0;
			int fLik = 0;
			int fLb = 0;
		
			int ikLb = 0;
			int ikLf = 0;
			int ikLfab = 0;
			
			int fabLik = 0;

			// FileWriter opens each file fresh for this count, replacing any earlier contents.
			BufferedWriter selectivityWriter = new BufferedWriter( new FileWriter(selectivityFName) ) ;
			BufferedWriter mstWriter 		 = new BufferedWriter( new FileWriter(mstFName) 	 ) ;
			BufferedWriter outputWriter 	 = new BufferedWriter( new FileWriter(outputFName)	 ) ;
		    BufferedWriter summaryWriter 	 = new BufferedWriter( new FileWriter(summaryFName)	 ) ;			
		    outputWriter.write(headline);
			
			while( counter<maxCount )
			{
				
				// Generate Random Graph
				graph  = (JoinGraphImpl) StreamGenerator.generate(graph,i);
				graph  = (JoinGraphImpl) JoinGraphGenerator.generate(graph);
				
				// Mark Root
				Stream firstStream = null;
				// Root search works on the full generated graph; unlike Experiment2, no spanning
				// tree is built here.
				Enumeration enums = ((JoinGraph)graph).getVertices();
				while( enums.hasMoreElements())
				{
					Stream s = (Stream)enums.nextElement();
					if(s.getLabel().compareTo("1") == 0)
					{
						firstStream = s;
					}
				}

				// Start to print the graph
				selectivityWriter.write("-----------------------------\n");
				// The same run ID heads both the selectivity dump and the MST output, so entries
				// line up with the CSV ID column.
				selectivityWriter.write(" ID: " + counter + "\n");
				selectivityWriter.write("-----------------------------\n");
				
				mstWriter.write("-----------------------------\n");
				mstWriter.write(" ID: " + counter + "\n");
				mstWriter.write("-----------------------------\n");
				
				printSelectivity((JoinGraph)graph,selectivityWriter);
				
				// Run Dynamic Algorithm
				outputWriter.write(counter + ",");
				// Only the algorithm call sits between start and stop; file writes are outside the
				// timed span.
				myTimer.start();
				QueryPlan optPlan = MJoinDynamicAlgorithm.order( (JoinGraph)graph ,firstStream);
				myTimer.stop();
				outputWriter.write(optPlan.toString() + "," + optPlan.getCost() + "," + Long.toString( myTimer.duration() ) + "," );
								
				// Run IK Algorithm
				myTimer.start();
				// This IK entry point also takes mstWriter and may write its intermediate output
				// to the MST file.
				RankedRootedTreeNodeImpl newNode = (RankedRootedTreeNodeImpl) IKAlgorithm.generateOptimalMJoinOrdering( (JoinGraph)graph,firstStream, mstWriter);
				myTimer.stop();
				
			    // The IK tree is converted to a plan and costed after the timer stops, so its
			    // reported time excludes these steps.
			    QueryPlan ikPlan = generateQueryPlan(null, newNode, (JoinGraph)graph);
				ikPlan.setCost(cE.generateCost(ikPlan, (JoinGraph)graph));				
				outputWriter.write(ikPlan.toString()+"," + ikPlan.getCost() + "," + Long.toString( myTimer.duration() ) + "," );

				// Run F-Greedy Algorithm
				myTimer.start();
				QueryPlan fGreedyPlan = fGreedyAlgorithm.order( (JoinGraph)graph ,firstStream);
				myTimer.stop();

				outputWriter.write(fGreedyPlan.toString() + "," + fGreedyPlan.getCost() + "," + Long.toString( myTimer.duration() ) + "," );

				// Run B-Greedy Algorithm
				myTimer.start();
				QueryPlan bGreedyPlan = bGreedyAlgorithm.order( (JoinGraph)graph ,firstStream);
				myTimer.stop();

				outputWriter.write(bGreedyPlan.toString() + "," + bGreedyPlan.getCost() + "," + Long.toString( myTimer.duration() ) + "," );

					
				// Ends the CSV row after all four algorithms' triples.
				outputWriter.write( "\n" );
			
				
				// Check Optimal
				if (  ikPlan.getCost() == optPlan.getCost() )
				{
					// A heuristic counts as optimal only when its cost equals the dynamic plan's
					// cost under ==. A heuristic that is cheaper or dearer does not count.
					optIK ++;
				}
				
				if( bGreedyPlan.getCost() == optPlan.getCost() )
				{
					optBGreedy ++;
				}
				
				if( fGreedyPlan.getCost() == optPlan.getCost() )
				{
					optFGreedy ++;
				}
				
				if( bGreedyPlan.getCost() == optPlan.getCost() ||  fGreedyPlan.getCost() == optPlan.getCost() )
				{
					// A run counts once even when both greedy plans match the optimum.
					optFABGreedy ++;
				}
				
				if( bGreedyPlan.getCost() == optPlan.getCost() ||  fGreedyPlan.getCost() == optPlan.getCost()
						 || ikPlan.getCost() == optPlan.getCost() )
				{
					// Counts runs where at least one of the three heuristics reached the dynamic
					// cost.
					optIKFBGreedy ++;
				}
				
				
				if( bGreedyPlan.getCost() < fGreedyPlan.getCost() )
				{
					bLf ++;
				}
				
				if( bGreedyPlan.getCost() < ikPlan.getCost() )
				{
					bLik ++;
				}
				
				if( fGreedyPlan.getCost() < bGreedyPlan.getCost() )
				{
					fLb ++;
				}
				
				if( fGreedyPlan.getCost() < ikPlan.getCost() )
				{
					fLik ++;
				}
				
				if( ikPlan.getCost() < fGreedyPlan.getCost() )
				{
					ikLf ++;
				}
				
				if( ikPlan.getCost() < bGreedyPlan.getCost() )
				{
					ikLb ++;
				}
				
				
				if( ikPlan.getCost() < fGreedyPlan.getCost() && 
					ikPlan.getCost() < bGreedyPlan.getCost() )
				{
					// Requires IK to beat both greedy plans strictly. For example, costs IK 10, F
					// 12, B 10 do not count.
					ikLfab ++;
				}
				
				
				if( bGreedyPlan.getCost() < ikPlan.getCost() || 
					fGreedyPlan.getCost() < ikPlan.getCost() )
				{
					// Counts runs where at least one greedy plan is strictly cheaper than IK, the
					// complement case to ikLfab apart from ties.
					fabLik ++;
				}
				
				counter++;
			}

			// Reports the vertex count of the last graph generated for this count.
			summaryWriter.write("Number of streams: "+ graph.getVerticesCount() +"\n");
			summaryWriter.write("####################"+ "\n\n");
			
			summaryWriter.write(" Total Number of Runs: "+ (counter - 1) +"\n");
			summaryWriter.write("IK Algorithm Optimal: "+ optIK +"\n");
			summaryWriter.write("F-Greedy Algorithm Optimal: "+ optFGreedy +"\n");
			summaryWriter.write("B-Greedy Algorithm Optimal: " +optBGreedy +"\n");
			summaryWriter.write("F-Greedy V B-Greedy Algorithm Optimal: " + optFABGreedy + "\n");
			summaryWriter.write("F-Greedy V B-Greedy V IK Algorithm Optimal: " + optIKFBGreedy + "\n");
			
			summaryWriter.write("\n\n");
			summaryWriter.write("F-Greedy < B-Greedy Algorithm: " +fLb +"\n");
			summaryWriter.write("F-Greedy < IK Algorithm: " +fLik +"\n");
			
			summaryWriter.write("\n\n");
			summaryWriter.write("B-Greedy < F-Greedy Algorithm: " +bLf +"\n");
			summaryWriter.write("B-Greedy < IK Algorithm: " +bLik +"\n");
			
			summaryWriter.write("\n\n");
			summaryWriter.write("IK Algorithm < F-Greedy: " +ikLf +"\n");
			summaryWriter.write("IK Algorithm < B-Greedy: " +ikLb +"\n");
			summaryWriter.write("IK Algorithm < BEST(B-Greedy,F-Greedy): "+ ikLfab +"\n");
			
			summaryWriter.write("\n\n");
			summaryWriter.write("BEST(F-Greedy,B-Greedy) < IK Algorithm: "+ fabLik +"\n");

			// Closing flushes the buffered output. This happens only when the whole count
			// completes without an IOException.
			selectivityWriter.close();
			mstWriter.close();
			outputWriter.close();
			summaryWriter.close();
			
							
			}catch( IOException ex ){
				// Logs which stream count failed, then the loop continues with the next value of
				// i.
				System.err.println("Experiment for " + i + " streams abandoned: " + ex);
				ex.printStackTrace();
			}
		}
	}
}
