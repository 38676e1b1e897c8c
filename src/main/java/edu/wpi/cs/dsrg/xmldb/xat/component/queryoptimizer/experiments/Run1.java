/*
 * Runs an experiment that, for each stream count from minN to maxN, builds maxCount random join
 * graphs and orders each one with a dynamic-programming algorithm, an IK algorithm and two greedy
 * algorithms, recording every plan, cost and time as CSV. main drives the loop and opens six
 * output files per stream count. runCyclic works on the generated graph, and runAcyclic works on
 * the spanning tree derived from it. All three share static state (graph, firstStream, timer,
 * writers, counters), so main must set the graph, the start stream and the writers before calling
 * the run methods. A summary file then reports how often each heuristic matched the dynamic plan's
 * cost.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.experiments;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.IKAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MJoinDynamicCheaperAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MinimumSpanningTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.bGreedyAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.fGreedyAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.JoinGraphGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.StreamGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.CostEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.RankedRootedTreeNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.utils.Timer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

public class Run1 {

	/**
	 * Inclusive bounds of the stream-count loop in main; for example, 3 and 5 give three rounds.
	 */
	public static int minN;
	public static int maxN;
	/**
	 * Number of random graphs generated and ordered for each stream count.
	 */
	public static int maxCount;
	/**
	 * Reused for every algorithm: started and stopped around one call, with duration read right
	 * after.
	 */
	public static Timer myTimer;
	/**
	 * Only used to cost the IK plan; the other algorithms return plans that already carry a cost.
	 */
	public static CostEstimator cE;
	/**
	 * Vertex labelled "1" in the current graph, or null if none exists; every algorithm starts
	 * from it.
	 */
	public static Stream firstStream;
	/**
	 * Prefix for all output paths; when no fourth argument is given it is empty, so paths begin
	 * with "/".
	 */
	public static String folderName;

	/**
	 * Opened anew for each stream count in main and shared with the run methods.
	 */
	public static BufferedWriter selectivityWriter;
	public static BufferedWriter mstWriter;
	public static BufferedWriter cyclicWriter;
	public static BufferedWriter acyclicWriter;
	public static BufferedWriter summaryWriter;
	public static BufferedWriter treeWriter;

	public static String selectivityFName;
	public static String mstFName;
	public static String cyclicFName;
	public static String acyclicFName;
	public static String summaryFName;
	public static String treeFName;

	/**
	 * Root of the tree returned by IK, before it is turned into a QueryPlan.
	 */
	public static RankedRootedTreeNodeImpl newNode;
	public static QueryPlan ikPlan;
	public static QueryPlan optPlan;
	public static QueryPlan bGreedyPlan;
	public static QueryPlan fGreedyPlan;
	/**
	 * A single instance passed back into the generators on every iteration, for every stream
	 * count.
	 */
	public static JoinGraphImpl graph;

	/**
	 * Counts of runs where a plan's cost equals the dynamic plan's cost; main resets them for each
	 * stream count.
	 */
	public static int optIK;
	public static int optBGreedy;
	public static int optFGreedy;
	public static int optFABGreedy;
	public static int optIKFBGreedy;
	public static int acyclicOptIK;
	public static int acyclicOptBGreedy;
	public static int acyclicOptFGreedy;
	public static int acyclicOptFABGreedy;
	public static int acyclicOptIKFBGreedy;

	/**
	 * Column order matches what main and the run methods write: ID, then plan, cost and time for
	 * each of the four algorithms in run order, then five cost ratios, giving 18 columns.
	 */
	public static String generateHeadling(){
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

		headline += "IK/Optimal,";
		headline += "F-Greedy/Optimal,";
		headline += "B-Greedy/Optimal,";
		headline += "FAB-Greedy/Optimal,";
		headline += "ALL/Optimal,";

		headline += "\n";

		return headline;
	}

	/**
	 * Appends the rest of one CSV row to cyclicWriter after main has written the ID; the row ends
	 * with a newline.
	 */
	public static void runCyclic() throws IOException {
			//Dynamic programming
			myTimer.start();
			optPlan = MJoinDynamicCheaperAlgorithm.order(graph, firstStream);
			myTimer.stop();
			// The table is static, so it is emptied after each dynamic run and the next graph
			// starts from an empty table.
			MJoinDynamicCheaperAlgorithm.plansTable.clear();
			
			//Force garbage collection
			System.gc();

			cyclicWriter.write(optPlan.toString() + "," + optPlan.getCost() + "," + Long.toString(myTimer.duration()) + ",");

			//IK
			myTimer.start();
			// IK also writes to the MST file through mstWriter; its result is a tree node, not a
			// plan.
			newNode = (RankedRootedTreeNodeImpl) IKAlgorithm.generateOptimalMJoinOrdering(graph, firstStream, mstWriter);
			myTimer.stop();
			// The tree is converted to a plan and costed against the same graph, so its cost is
			// comparable with the other plans.
			ikPlan = Utils.generateQueryPlan(null, newNode, graph);
			ikPlan.setCost(cE.generateCost(ikPlan, graph));

			cyclicWriter.write(ikPlan.toString() + "," + ikPlan.getCost() + "," + Long.toString(myTimer.duration()) + ",");

			//F-Greedy
			myTimer.start();
			fGreedyPlan = fGreedyAlgorithm.order(graph, firstStream);
			myTimer.stop();

			cyclicWriter.write(fGreedyPlan.toString() + "," + fGreedyPlan.getCost() + "," + Long.toString(myTimer.duration()) + ",");

			//B-Greedy
			myTimer.start();
			bGreedyPlan = bGreedyAlgorithm.order(graph, firstStream);
			myTimer.stop();

			cyclicWriter.write(bGreedyPlan.toString() + "," + bGreedyPlan.getCost() + "," + Long.toString(myTimer.duration()) + ",");

			// Each ratio is an algorithm's cost over the dynamic cost; with costs of 100
			// (dynamic), 200 (IK), 100 (F) and 300 (B), the ratios are 2, 1, 3, min(300,100)/100 =
			// 1, and min(200,100)/100 = 1.
			cyclicWriter.write(ikPlan.getCost()/optPlan.getCost() + "," +
					fGreedyPlan.getCost()/optPlan.getCost() + "," +
					bGreedyPlan.getCost()/optPlan.getCost() + "," +
					(Math.min(bGreedyPlan.getCost(), fGreedyPlan.getCost()))/optPlan.getCost() + "," +
					(Math.min(ikPlan.getCost(), (Math.min(bGreedyPlan.getCost(), fGreedyPlan.getCost()))))/optPlan.getCost()
			);

			//Force garbage collection
			System.gc();

			//Increase counters of all optimums
			if (ikPlan.getCost() == optPlan.getCost())
				optIK += 1;
			if (bGreedyPlan.getCost() == optPlan.getCost())
				optBGreedy += 1;
			if (fGreedyPlan.getCost() == optPlan.getCost())
				optFGreedy += 1;

			// Counts the run if at least one greedy plan matches exactly; in the example above, F
			// matches, so this counter and the next both increase.
			if (bGreedyPlan.getCost() == optPlan.getCost() || fGreedyPlan.getCost() == optPlan.getCost())
				optFABGreedy += 1;

			// Counts the run when any of the three heuristics reaches the dynamic cost.
			if (bGreedyPlan.getCost() == optPlan.getCost() || fGreedyPlan.getCost() == optPlan.getCost() || ikPlan.getCost() == optPlan.getCost())
				optIKFBGreedy += 1;

			cyclicWriter.write("\n");
	}

	/**
	 * Does the same as runCyclic, but on the spanning tree of graph, and first writes the tree's
	 * selectivities to the tree file.
	 */
	public static void runAcyclic() throws IOException {
			//Generate Spanning Tree
			JoinGraph acyclicJoinGraph = MinimumSpanningTree.kruskalAlgorithm(graph);
			Utils.writeSelectivity(acyclicJoinGraph, treeWriter);

			//Dynamic programming
			myTimer.start();
			optPlan = MJoinDynamicCheaperAlgorithm.order(acyclicJoinGraph, firstStream);
			myTimer.stop();
			MJoinDynamicCheaperAlgorithm.plansTable.clear();
			
			//Force garbage collection
			System.gc();

			acyclicWriter.write(optPlan.toString() + "," + optPlan.getCost() + "," + Long.toString(myTimer.duration()) + ",");

			//IK
			myTimer.start();
			// Unlike the cyclic case, this calls generateOptimalOrdering and passes no writer.
			newNode = (RankedRootedTreeNodeImpl) IKAlgorithm.generateOptimalOrdering(acyclicJoinGraph, firstStream);
			myTimer.stop();
			ikPlan = Utils.generateQueryPlan(null, newNode, acyclicJoinGraph);
			// Costed against the tree rather than the full graph, so the acyclic ratios compare
			// plans over the same edges.
			ikPlan.setCost(cE.generateCost(ikPlan, acyclicJoinGraph));

			acyclicWriter.write(ikPlan.toString() + "," + ikPlan.getCost() + "," + Long.toString(myTimer.duration()) + ",");

			//F-Greedy
			myTimer.start();
			fGreedyPlan = fGreedyAlgorithm.order(acyclicJoinGraph, firstStream);
			myTimer.stop();

			acyclicWriter.write(fGreedyPlan.toString() + "," + fGreedyPlan.getCost() + "," + Long.toString(myTimer.duration()) + ",");

			//B-Greedy
			myTimer.start();
			bGreedyPlan = bGreedyAlgorithm.order(acyclicJoinGraph, firstStream);
			myTimer.stop();

			acyclicWriter.write(bGreedyPlan.toString() + "," + bGreedyPlan.getCost() + "," + Long.toString(myTimer.duration()) + ",");

			acyclicWriter.write(ikPlan.getCost()/optPlan.getCost() + "," +
					fGreedyPlan.getCost()/optPlan.getCost() + "," +
					bGreedyPlan.getCost()/optPlan.getCost() + "," +
					(Math.min(bGreedyPlan.getCost(), fGreedyPlan.getCost()))/optPlan.getCost() + "," +
					(Math.min(ikPlan.getCost(), (Math.min(bGreedyPlan.getCost(), fGreedyPlan.getCost()))))/optPlan.getCost()
			);

			//Force garbage collection
			System.gc();

			//Increase counters of all optimums
			if (ikPlan.getCost() == optPlan.getCost())
				acyclicOptIK += 1;
			if (bGreedyPlan.getCost() == optPlan.getCost())
				acyclicOptBGreedy += 1;
			if (fGreedyPlan.getCost() == optPlan.getCost())
				acyclicOptFGreedy += 1;

			if (bGreedyPlan.getCost() == optPlan.getCost() || fGreedyPlan.getCost() == optPlan.getCost())
				acyclicOptFABGreedy += 1;

			if (bGreedyPlan.getCost() == optPlan.getCost() || fGreedyPlan.getCost() == optPlan.getCost() || ikPlan.getCost() == optPlan.getCost())
				acyclicOptIKFBGreedy += 1;

			acyclicWriter.write("\n");
	}

	/**
	 * Expects minN, maxN and maxCount as integers, plus an optional output folder; parseInt throws
	 * NumberFormatException on non-numeric text.
	 */
	public static void main(String[] args) {
		myTimer = new Timer();
		cE = new CostEstimator();

		// With fewer than three arguments the program exits without output.
		if (args.length < 3 || (args[0] == null) || (args[1] == null) || (args[2] == null))
			return;

		minN = Integer.parseInt(args[0]);
		maxN = Integer.parseInt(args[1]);
		maxCount = Integer.parseInt(args[2]);
		if (args.length > 3 && args[3] != null){
			folderName = args[3];
		}
		else
			folderName = "";

		String headline = generateHeadling();

		// Created once; the generators receive it again for every graph in every round.
		graph = new JoinGraphImpl();

		for (int i = minN; i <= maxN; i++) {
			int counter = 1;

			// For folder "out" and i = 5, this gives names such as "out/NUM_5_Cyclic.csv".
			selectivityFName = folderName + "/" + "NUM_" + i + "_selectivity.txt";
			mstFName = folderName + "/" + "NUM_" + i + "_MST.txt";
			cyclicFName = folderName + "/" + "NUM_" + i + "_Cyclic.csv";
			acyclicFName = folderName + "/" + "NUM_" + i + "_Acyclic.csv";
			summaryFName = folderName + "/" + "NUM_" + i + "_Summary.txt";
			treeFName = folderName + "/" + "NUM_" + i + "_Tree.txt";

			//Initialize counters
			optIK = 0;
			optBGreedy = 0;
			optFGreedy = 0;
			optFABGreedy = 0;
			optIKFBGreedy = 0;

			acyclicOptIK = 0;
			acyclicOptBGreedy = 0;
			acyclicOptFGreedy = 0;
			acyclicOptFABGreedy = 0;
			acyclicOptIKFBGreedy = 0;

			// Writers are opened inside the try, so an IOException for one stream count is
			// reported and the loop moves on to the next count.
			try {
				selectivityWriter = new BufferedWriter(new FileWriter(selectivityFName));
				mstWriter = new BufferedWriter(new FileWriter(mstFName));
				cyclicWriter = new BufferedWriter(new FileWriter(cyclicFName));
				acyclicWriter = new BufferedWriter(new FileWriter(acyclicFName));
				summaryWriter = new BufferedWriter(new FileWriter(summaryFName));
				treeWriter = new BufferedWriter(new FileWriter(treeFName));

				cyclicWriter.write(headline);
				acyclicWriter.write(headline);

				for (; counter <= maxCount; counter++) {
					

					// Generates i streams and then the join edges between them for each iteration.
					graph = (JoinGraphImpl) StreamGenerator.generate(graph, i);
					graph = (JoinGraphImpl) JoinGraphGenerator.generate(graph);

					// Reset so that a graph without label "1" leaves null instead of the previous
					// graph's stream.
					firstStream = null;

					//Find the stream labelled "1"
					Enumeration enums = graph.getVertices();
					// Scans every vertex; if several are labelled "1", the last one seen wins.
					while(enums.hasMoreElements()){
						Object nextObject = enums.nextElement();
						if (((Stream) nextObject).getLabel().compareTo("1") == 0)
							firstStream = (Stream) nextObject;
					}

					// Marks the start of this iteration in the three text logs.
					Utils.writeIterationInformation(selectivityWriter, counter);
					Utils.writeIterationInformation(mstWriter, counter);
					Utils.writeIterationInformation(treeWriter, counter);

					Utils.writeSelectivity(graph, selectivityWriter);

					// Starts the ID column of both CSV rows, which the run methods then complete.
					cyclicWriter.write(counter + ",");
					acyclicWriter.write(counter + ",");

					//Run cyclic Graph
					runCyclic();

					//Run acyclic graph
					runAcyclic();
				}

				// Reports the vertex count of the graph as it stands after the loop.
				summaryWriter.write("Number of streams: " + graph.getVerticesCount() + "\n");
				summaryWriter.write("Total Number of Runs: " + maxCount + "\n");

				summaryWriter.write("####################\n\n");
				summaryWriter.write("       Cyclic \n");
				summaryWriter.write("####################\n\n");
				summaryWriter.write("IK Algorithm Optimal: " + optIK + "\n");
				summaryWriter.write("F-Greedy Algorithm Optimal: " + optFGreedy + "\n");
				summaryWriter.write("B-Greedy Algorithm Optimal: " + optBGreedy + "\n");
				summaryWriter.write("F-Greedy V B-Greedy Algorithm Optimal: " + optFABGreedy + "\n");
				summaryWriter.write("F-Greedy V B-Greedy V IK Algorithm Optimal: " + optIKFBGreedy + "\n");

				summaryWriter.write("####################\n\n");
				summaryWriter.write("       Acyclic \n");
				summaryWriter.write("####################\n\n");
				summaryWriter.write("IK Algorithm Optimal: " + acyclicOptIK + "\n");
				summaryWriter.write("F-Greedy Algorithm Optimal: " + acyclicOptFGreedy + "\n");
				summaryWriter.write("B-Greedy Algorithm Optimal: " + acyclicOptBGreedy + "\n");
				summaryWriter.write("F-Greedy V B-Greedy Algorithm Optimal: " + acyclicOptFABGreedy + "\n");
				summaryWriter.write("F-Greedy V B-Greedy V IK Algorithm Optimal: " + acyclicOptIKFBGreedy + "\n");

				// Closing flushes the buffered output; the finally block then runs whether writing
				// succeeded or failed.
				selectivityWriter.close();
				mstWriter.close();
				cyclicWriter.close();
				acyclicWriter.close();
				summaryWriter.close();
				treeWriter.close();

			} catch (IOException e) {
				// Reports the failure for this stream count only; the outer loop continues.
				System.err.println("Could not write results for " + i + " streams: " + e.getMessage());
			} finally {
				Utils.closeWriters(selectivityWriter, mstWriter, cyclicWriter, acyclicWriter,
						summaryWriter, treeWriter);
			}
		}
	}
}
