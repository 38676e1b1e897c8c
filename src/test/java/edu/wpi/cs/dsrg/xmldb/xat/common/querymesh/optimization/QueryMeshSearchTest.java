package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.QueryMeshTestFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The choices the searches make on the sample input: neighbours of a partition, start solutions,
 * and the query mesh cost (tree cost plus route costs) with the tree trained on the rusters.
 */
public class QueryMeshSearchTest {

	static QueryMeshOptimizer optimizer;
	static SimpleOperatorInputSpecification stream0;
	static SimpleOperatorInputSpecification stream1;

	@BeforeClass
	public static void setUp() throws Exception {
		QueryMeshTestFolder.get();
		optimizer = new QueryMeshOptimizer("samples/querymesh/optimizer_input.xml");
		stream0 = (SimpleOperatorInputSpecification) optimizer.GetAllInputs().get("0");
		stream1 = (SimpleOperatorInputSpecification) optimizer.GetAllInputs().get("1");
	}

	private static S<Integer> subset(Integer... ids) {
		return new S<Integer>(ids);
	}

	@Test
	public void neighboursMergeTwoSubsetsAndSplitTheLastOneByItsElements() {
		Hashtable mapping = new Hashtable();
		mapping.put("a", subset(1, 2));
		mapping.put("b", subset(3));
		mapping.put("c", subset(4, 5));
		Object[] merged = HybridSearch.GetRandomNeighborMergeTwoSubsets(mapping);
		assertEquals(2, merged.length);
		HashSet all = new HashSet();
		for (Object s : merged)
			all.addAll((S) s);
		assertEquals(new HashSet(subset(1, 2, 3, 4, 5)), all);

		Hashtable single = new Hashtable();
		single.put("[0, 1, 2, 3]", subset(0, 1, 2, 3));
		assertNull(HybridSearch.GetRandomNeighborMergeTwoSubsets(single));
		Object[] split = HybridSearch.GetRandomNeighborSplitSubset(single);
		assertEquals(subset(0, 1), split[0]);
		assertEquals(subset(2, 3), split[1]);
	}

	/**
	 * The hybrid search enumerates the one partition it is given, twelve training rows each in a
	 * subset of its own, and then tries ten neighbours, each merging two subsets: none of them is
	 * cheaper, so it keeps the twelve routes.
	 */
	@Test
	public void hybridSearchKeepsTheEnumeratedMeshWhenNoNeighbourIsCheaper() throws Exception {
		File training = new File(QueryMeshOptimizer.WORKING_DIRECTORY + "training20and30.txt");
		StringBuilder rows = new StringBuilder("k|a|b\n");
		for (int i = 1; i <= 6; i++)
			rows.append("20|x|4\n30|y|5\n");
		Files.write(training.toPath(), rows.toString().getBytes());
		SimpleOperatorInputSpecification input = new SimpleOperatorInputSpecification("1", "Stream1",
				training.getPath(), stream1.getStatisticsFileName(), stream1.getSchemaMapping());
		S<S<String>> singletons = new S<S<String>>(new S[0]);
		for (int i = 1; i <= 12; i++)
			singletons.add(new S<String>("" + i));
		ArrayList partitions = new ArrayList();
		partitions.add(singletons);

		LocalQueryMesh qm = new HybridSearch().runSearchQM(QueryMeshOptimizer.QM_SEARCH_STRATEGY.SIMULATED_ANNEALING,
				QueryMeshOptimizer.QM_SEARCH_START_SOLUTION.CONTENT_DRIVEN, input, input.getTrainingTuples(),
				partitions, QueryMeshOptimizer.xmlOperators, QueryMeshOptimizer.xmlInputs, 1);
		assertEquals(12, qm.getRoutes().size());
	}

	/**
	 * Every start solution of both searches partitions Stream1's six training rows (row 0 is the
	 * title row). Worked by hand: a route of rows with k 10 or 20 only joins Stream2 first, one of
	 * rows with k 30 only joins Stream0 first.
	 */
	@Test
	public void everyStartSolutionPartitionsTheTrainingRowsAndRoutesThemByTheirSamples() {
		for (QueryMeshOptimizer.QM_SEARCH_START_SOLUTION start : QueryMeshOptimizer.QM_SEARCH_START_SOLUTION.values()) {
			LocalQueryMesh[] qms = {
					new IterativeImprovementSearch().runII(start, stream1, stream1.getTrainingTuples(), new ArrayList(),
							QueryMeshOptimizer.xmlOperators, QueryMeshOptimizer.xmlInputs, false),
					new SimulatedAnnealingSearch().runSA(start, stream1, stream1.getTrainingTuples(), new ArrayList(),
							QueryMeshOptimizer.xmlOperators, QueryMeshOptimizer.xmlInputs, false) };
			for (LocalQueryMesh qm : qms) {
				List<String> ids = new ArrayList<String>();
				for (Object r : qm.getRoutes()) {
					RouteSignature route = (RouteSignature) r;
					HashSet<String> keys = new HashSet<String>();
					for (String id : route.getRuster().replaceAll("[^0-9,]", "").split(",")) {
						ids.add(id);
						keys.add(((String[]) stream1.getTrainingTuples().get(Integer.parseInt(id)))[0]);
					}
					if (!keys.contains("30"))
						assertEquals(start + " " + route, "((12)0)", route.getQueryPlan().toString());
					else if (keys.size() == 1)
						assertEquals(start + " " + route, "((10)2)", route.getQueryPlan().toString());
				}
				Collections.sort(ids);
				assertEquals(start.toString(), Arrays.asList("1", "2", "3", "4", "5", "6"), ids);
			}
		}
	}

	/**
	 * Annealing from Stream0's content-driven start, [1, 2][3, 4][5, 6] at mesh cost 46, merges its
	 * way to one subset of all six rows at cost 36 and returns that cheaper mesh.
	 */
	@Test
	public void simulatedAnnealingReturnsTheCheapestMeshItReaches() {
		LocalQueryMesh qm = new SimulatedAnnealingSearch().runSA(
				QueryMeshOptimizer.QM_SEARCH_START_SOLUTION.CONTENT_DRIVEN, stream0, stream0.getTrainingTuples(),
				new ArrayList(), QueryMeshOptimizer.xmlOperators, QueryMeshOptimizer.xmlInputs, false);
		assertEquals(1, qm.getRoutes().size());
		assertEquals("ruster" + subset(1, 2, 3, 4, 5, 6), ((RouteSignature) qm.getRoutes().get(0)).getRuster());
	}

	/**
	 * Iterative improvement labels each training row with the subset that holds its whole id:
	 * with twelve rows, row 1 is not in [9, 10, 11, 12].
	 */
	@Test
	public void iterativeImprovementLabelsRowsByWholeIds() throws Exception {
		File training = new File(QueryMeshOptimizer.WORKING_DIRECTORY + "training12.txt");
		StringBuilder rows = new StringBuilder("k|a|b\n");
		for (int i = 1; i <= 12; i++)
			rows.append(i).append("|x|1\n");
		Files.write(training.toPath(), rows.toString().getBytes());
		SimpleOperatorInputSpecification input = new SimpleOperatorInputSpecification("1", "Stream1",
				training.getPath(), stream1.getStatisticsFileName(), stream1.getSchemaMapping());
		IterativeImprovementSearch ii = new IterativeImprovementSearch();
		ii.numTrainingTuples = 12;
		ii.ComputeDTAndRoutes(new Object[] { subset(9, 10, 11, 12), subset(5, 6, 7, 8), subset(1, 2, 3, 4) }, input,
				QueryMeshOptimizer.xmlOperators, QueryMeshOptimizer.xmlInputs, new Hashtable());

		List<String> out = Files.readAllLines(new File(QueryMeshOptimizer.WORKING_DIRECTORY + "qmInput1.txt").toPath());
		assertEquals(14, out.size());
		for (int i = 1; i <= 12; i++) {
			int first = (i - 1) / 4 * 4 + 1;
			assertEquals(i + "  x  1  ruster" + subset(first, first + 1, first + 2, first + 3), out.get(i + 1));
		}
	}

	/** A random start on a training set of the title row alone has no partition to draw from. */
	@Test
	public void iterativeImprovementFailsWithTheCauseWhenItsStartSolutionFails() throws Exception {
		File training = new File(QueryMeshOptimizer.WORKING_DIRECTORY + "trainingTitleOnly.txt");
		Files.write(training.toPath(), "k|a|b\n".getBytes());
		SimpleOperatorInputSpecification input = new SimpleOperatorInputSpecification("1", "Stream1",
				training.getPath(), stream1.getStatisticsFileName(), stream1.getSchemaMapping());
		try {
			new IterativeImprovementSearch().runII(QueryMeshOptimizer.QM_SEARCH_START_SOLUTION.RANDOM, input,
					input.getTrainingTuples(), new ArrayList(), QueryMeshOptimizer.xmlOperators, QueryMeshOptimizer.xmlInputs, false);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

	/**
	 * A content-driven start on a training set of the title row alone has no subset; its
	 * neighbours have none either, as in a tuning round where a stream sent no new tuple.
	 */
	@Test
	public void iterativeImprovementFromAContentDrivenStartOnNoTrainingRowKeepsTheEmptyMesh() throws Exception {
		File training = new File(QueryMeshOptimizer.WORKING_DIRECTORY + "trainingTitleOnly.txt");
		Files.write(training.toPath(), "k|a|b\n".getBytes());
		SimpleOperatorInputSpecification input = new SimpleOperatorInputSpecification("1", "Stream1",
				training.getPath(), stream1.getStatisticsFileName(), stream1.getSchemaMapping());
		LocalQueryMesh qm = new IterativeImprovementSearch().runII(QueryMeshOptimizer.QM_SEARCH_START_SOLUTION.CONTENT_DRIVEN,
				input, input.getTrainingTuples(), new ArrayList(), QueryMeshOptimizer.xmlOperators, QueryMeshOptimizer.xmlInputs, false);
		assertEquals(0.0, qm.getCost(), 0.0);
	}

	/** A content-driven start needs the join attribute k among the training set's titles. */
	@Test
	public void simulatedAnnealingFailsWithTheCauseWhenItsStartSolutionFails() throws Exception {
		File training = new File(QueryMeshOptimizer.WORKING_DIRECTORY + "trainingWithoutK.txt");
		Files.write(training.toPath(), "x|a|b\n10|x|4\n20|y|5\n".getBytes());
		SimpleOperatorInputSpecification input = new SimpleOperatorInputSpecification("1", "Stream1",
				training.getPath(), stream1.getStatisticsFileName(), stream1.getSchemaMapping());
		try {
			new SimulatedAnnealingSearch().runSA(QueryMeshOptimizer.QM_SEARCH_START_SOLUTION.CONTENT_DRIVEN, input,
					input.getTrainingTuples(), new ArrayList(), QueryMeshOptimizer.xmlOperators, QueryMeshOptimizer.xmlInputs, false);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
	}

	@Test
	public void meshCostIsTreeCostPlusRouteCostsAndTreeLearnsTheRusters() throws Exception {
		SimulatedAnnealingSearch sa = new SimulatedAnnealingSearch();
		sa.numTrainingTuples = stream0.getTrainingTuples().size() - 1;
		Object[] subsets = { subset(1, 2, 3), subset(4, 5, 6) };

		double cost = sa.ComputeDTAndRoutes(subsets, stream0, QueryMeshOptimizer.xmlOperators,
				QueryMeshOptimizer.xmlInputs, new Hashtable());

		double expected = sa.currDT.getDTCost(stream0.getStatisticsFileName());
		assertTrue(expected > 0);
		for (Object r : sa.currRoutes)
			expected += ((RouteSignature) r).getQueryPlan().getCost();
		assertEquals(expected, cost, 1e-9);

		List<String> out = Files.readAllLines(
				new File(QueryMeshOptimizer.WORKING_DIRECTORY + "qmOutput0.txt").toPath());
		for (int i = 1; i <= 6; i++) {
			String[] tokens = out.get(i + 1).split("  ");
			assertEquals(i <= 3 ? "ruster[1, 2, 3]" : "ruster[4, 5, 6]", tokens[tokens.length - 1]);
		}
	}
}
