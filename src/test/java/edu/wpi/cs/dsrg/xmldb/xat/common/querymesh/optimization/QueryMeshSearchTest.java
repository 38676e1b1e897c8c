package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.QueryMeshTestFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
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

	@BeforeClass
	public static void setUp() throws Exception {
		QueryMeshTestFolder.get();
		optimizer = new QueryMeshOptimizer("samples/querymesh/optimizer_input.xml");
		stream0 = (SimpleOperatorInputSpecification) optimizer.GetAllInputs().get("0");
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

	@Test
	public void everyIterativeImprovementStartSolutionGivesAMesh() {
		for (QueryMeshOptimizer.QM_SEARCH_START_SOLUTION start : QueryMeshOptimizer.QM_SEARCH_START_SOLUTION.values()) {
			LocalQueryMesh qm = new IterativeImprovementSearch().runII(start, stream0, stream0.getTrainingTuples(),
					new ArrayList(), QueryMeshOptimizer.xmlOperators, QueryMeshOptimizer.xmlInputs, false);
			assertNotNull(start.toString(), qm);
			assertTrue(start.toString(), qm.getRoutes().size() > 0);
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
