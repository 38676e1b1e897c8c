package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.experiments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.IKAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MJoinDynamicAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.bGreedyAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.fGreedyAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.JoinGraphGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.generators.StreamGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.CostEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.RankedRootedTreeNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The join-order experiments run as a user runs them: each writes one CSV row per random join
 * graph with the plan, cost and time of dynamic programming, IK, F-Greedy and B-Greedy, and no
 * heuristic may beat the dynamic-programming optimum.
 */
public class JoinOrderExperimentsTest {

	private static final double EPS = 1e-9;

	/**
	 * Checks every data row of a per-run CSV: 18 columns, heuristic/optimal ratios of at least 1.
	 */
	private static void checkRuns(File csv, int runs) throws Exception {
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(runs + 1, lines.size());
		for (String row : lines.subList(1, lines.size())) {
			String[] cols = row.split(",");
			assertEquals(row, 18, cols.length);
			for (int c = 13; c < 18; c++)
				assertTrue(row, Double.parseDouble(cols[c]) >= 1 - EPS);
		}
	}

	private static void checkFolder(File folder, int minN, int maxN, int runs) throws Exception {
		for (int n = minN; n <= maxN; n++) {
			checkRuns(new File(folder, "NUM_" + n + "_Cyclic.csv"), runs);
			checkRuns(new File(folder, "NUM_" + n + "_Acyclic.csv"), runs);
			String summary = new String(Files.readAllBytes(new File(folder, "NUM_" + n + "_Summary.txt").toPath()));
			assertTrue(summary.contains("Number of streams: " + n));
			assertTrue(summary.contains("Total Number of Runs: " + runs));
		}
	}

	private static String captureOut(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	@Test
	public void run1WritesCyclicAndAcyclicRuns() throws Exception {
		File folder = Files.createTempDirectory("run1").toFile();
		captureOut(() -> Run1.main(new String[] { "3", "4", "3", folder.getPath() }));
		checkFolder(folder, 3, 4, 3);
	}

	@Test
	public void acyclicJoinWritesTreeAndCompleteGraphRuns() throws Exception {
		File folder = Files.createTempDirectory("acyclic").toFile();
		captureOut(() -> AcyclicJoin.main(new String[] { "3", "4", "3", folder.getPath() }));
		checkFolder(folder, 3, 4, 3);
	}

	/**
	 * How many rows of a per-run CSV have a heuristic's cost equal to the dynamic plan's, in the
	 * summary's order: IK, F-Greedy, B-Greedy, either greedy, any of the three.
	 */
	private static List<Integer> optimalCounts(File csv) throws Exception {
		List<Integer> counts = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0));
		List<String> lines = Files.readAllLines(csv.toPath());
		for (String row : lines.subList(1, lines.size())) {
			String[] cols = row.split(",");
			double opt = Double.parseDouble(cols[2]);
			boolean ik = Double.parseDouble(cols[5]) == opt;
			boolean f = Double.parseDouble(cols[8]) == opt;
			boolean b = Double.parseDouble(cols[11]) == opt;
			boolean[] optimal = { ik, f, b, f || b, ik || f || b };
			for (int i = 0; i < 5; i++)
				if (optimal[i])
					counts.set(i, counts.get(i) + 1);
		}
		return counts;
	}

	/** The five tallies the summary writes under the given heading. */
	private static List<Integer> talliesUnder(String summary, String heading) {
		List<Integer> tallies = new ArrayList<Integer>();
		for (String line : summary.substring(summary.indexOf(heading)).split("\n"))
			if (line.contains("Optimal: ") && tallies.size() < 5)
				tallies.add(Integer.parseInt(line.substring(line.indexOf("Optimal: ") + 9).trim()));
		return tallies;
	}

	/**
	 * The summary tallies the tree's runs (the Acyclic CSV) under "Without Cartesian" and the runs
	 * on the complete graph built from the tree (the Cyclic CSV) under "Cartesian Product".
	 */
	@Test
	public void acyclicJoinSummaryTalliesEachGraphUnderItsHeading() throws Exception {
		File folder = Files.createTempDirectory("acyclicsummary").toFile();
		captureOut(() -> AcyclicJoin.main(new String[] { "6", "6", "20", folder.getPath() }));
		String summary = new String(Files.readAllBytes(new File(folder, "NUM_6_Summary.txt").toPath()));
		assertEquals(optimalCounts(new File(folder, "NUM_6_Acyclic.csv")),
				talliesUnder(summary, "Acyclic: Without Cartesian"));
		assertEquals(optimalCounts(new File(folder, "NUM_6_Cyclic.csv")),
				talliesUnder(summary, "Acyclic: Cartesian Product"));
	}

	@Test
	public void starJoinWritesStarGraphRuns() throws Exception {
		File folder = Files.createTempDirectory("star").toFile();
		captureOut(() -> StarJoin.main(new String[] { "3", "4", "3", folder.getPath() }));
		checkFolder(folder, 3, 4, 3);
	}

	@Test
	public void experiment2PrintsFourPlansNoneCheaperThanDynamic() {
		String out = captureOut(() -> Experiment2.main(new String[0]));
		double dynamic = Double.NaN;
		int plans = 0;
		for (String line : out.split("\n")) {
			for (String algo : new String[] { "Dynamic: ", "IK: ", "F-Greedy: ", "B-Greedy: " }) {
				if (line.startsWith(algo)) {
					plans++;
					double cost = Double.parseDouble(line.split(",")[1]);
					if (algo.equals("Dynamic: "))
						dynamic = cost;
					else
						assertTrue(line, cost >= dynamic * (1 - EPS));
				}
			}
		}
		assertEquals(4, plans);
	}

	/**
	 * IK on the chain 1-2-3 whose streams 2 and 3 have the same statistics, so the same rank.
	 */
	@Test(timeout = 10000)
	public void ikOrdersAChainWithEqualRanks() throws Exception {
		JoinGraphImpl graph = new JoinGraphImpl();
		Stream[] s = new Stream[3];
		for (int i = 0; i < 3; i++) {
			s[i] = new Stream("" + (i + 1));
			s[i].setCardinality(10);
			s[i].setWindowSize(1);
			graph.addVertex(s[i]);
		}
		graph.addEdge(s[0], s[1], 0.5);
		graph.addEdge(s[1], s[2], 0.5);

		RankedRootedTreeNodeImpl root = (RankedRootedTreeNodeImpl) IKAlgorithm.generateOptimalOrdering(graph, s[0]);
		QueryPlan plan = Experiment_1.generateQueryPlan(null, root, graph);
		assertEquals("123", plan.toString().replaceAll("[()]", ""));
	}

	/**
	 * Experiment_1 runs 499 graphs of 17 to 20 streams into ./Experiments; this takes one of its
	 * iterations, on five streams, through the same calls and its own plan builder and header.
	 */
	@Test
	public void experiment1IterationWritesOneRowPerGraph() throws Exception {
		JoinGraphImpl graph = new JoinGraphImpl();
		graph = (JoinGraphImpl) StreamGenerator.generate(graph, 5);
		graph = (JoinGraphImpl) JoinGraphGenerator.generate(graph);
		Stream first = (Stream) graph.getVertex("1");
		CostEstimator cE = new CostEstimator();
		StringWriter mst = new StringWriter();

		QueryPlan optPlan = MJoinDynamicAlgorithm.order(graph, first);
		RankedRootedTreeNodeImpl ikNode = (RankedRootedTreeNodeImpl) IKAlgorithm.generateOptimalMJoinOrdering(graph,
				first, new BufferedWriter(mst));
		QueryPlan ikPlan = Experiment_1.generateQueryPlan(null, ikNode, graph);
		ikPlan.setCost(cE.generateCost(ikPlan, graph));
		QueryPlan fPlan = fGreedyAlgorithm.order(graph, first);
		QueryPlan bPlan = bGreedyAlgorithm.order(graph, first);

		assertEquals(13, Experiment_1.generateHeadling().trim().split(",").length);
		for (QueryPlan p : new QueryPlan[] { ikPlan, fPlan, bPlan }) {
			assertEquals(5, p.toString().replaceAll("[()]", "").length());
			assertTrue(p.toString(), p.getCost() >= optPlan.getCost() * (1 - EPS));
		}
	}
}
