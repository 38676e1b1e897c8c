package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.SimpleOperatorInputSpecification;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.DecisionTreeNodeSignature;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ID3 tree the optimizer builds per stream: split choice, classification of the training
 * tuples, its cost on a statistics sample and the node signatures the plan translator reads.
 */
public class DecisionTreeID3Test {

	static File dir;

	@BeforeClass
	public static void setUpFolder() throws Exception {
		dir = QueryMeshTestFolder.get();
	}

	private static File write(String name, String... lines) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	/**
	 * Attribute a decides r1 against the rest and k then tells r2 from r3; a is column 0 of the
	 * tree file but attribute 1 of the stream schema.
	 */
	private static DecisionTreeID3 buildTree(String outputName) throws Exception {
		File training = write("dt_in.txt", "a  k  RusterName", "//****", "x  10  r1", "x  20  r1",
				"y  10  r2", "y  20  r3");
		Hashtable schema = new Hashtable();
		schema.put("k", "0");
		schema.put("a", "1");
		SimpleOperatorInputSpecification input = new SimpleOperatorInputSpecification("7", "STREAM7",
				training.getPath(), training.getPath(), schema);
		return DecisionTreeID3.optimizerCreateDT(input, training.getPath(), new File(dir, outputName).getPath());
	}

	@Test
	public void treeSplitsOnHighestGainAndClassifiesTrainingTuples() throws Exception {
		DecisionTreeID3 dt = buildTree("dt_out.txt");
		assertEquals("a", dt.GetRoot().getAttribute().getAttributeName());

		List<String> out = Files.readAllLines(new File(dir, "dt_out.txt").toPath());
		assertEquals(Arrays.asList("a  k  RusterName", "//**************************************",
				"x  10  r1", "x  20  r1", "y  10  r2", "y  20  r3"), out);

		// a value never seen takes the majority class of the node where it stops
		assertEquals("r2", dt.classify(new String[] { "y", "30", "?" }));
		assertEquals("a(x:r1,y:k(10:r2,20:r3))", DecisionTreeID3.createDTSplitCriteriaSignature(
				new File(dir, "dt_in.txt").getPath()));

		// no attribute separates the tuples: the majority class is the leaf
		File mixed = write("dt_mixed.txt", "a  RusterName", "x  r1", "x  r2", "x  r1");
		assertEquals("r1", DecisionTreeID3.createDTSplitCriteriaSignature(mixed.getPath()));
	}

	@Test
	public void costCountsAttributeTestsOnStatisticsSample() throws Exception {
		DecisionTreeID3 dt = buildTree("dt_out_cost.txt");
		// rows are in schema order (k|a): 1 + 2 + 2 + 2 (k=30 unseen) + 1 (a=z unseen) tests
		File stats = write("dt_stats.txt", "10|x", "10|y", "20|y", "30|y", "10|z");
		assertEquals(8.0, dt.getDTCost(stats.getPath()), 0.0);
		// a comment line first is no tuple
		File commented = write("dt_stats_comment.txt", "//k|a", "10|x", "10|y", "20|y", "30|y", "10|z");
		assertEquals(8.0, dt.getDTCost(commented.getPath()), 0.0);
	}

	@Test
	public void nodeSignaturesGiveOneEqualityNodePerValueAndLeafClasses() throws Exception {
		DecisionTreeID3 dt = buildTree("dt_out_sig.txt");
		DecisionTreeID3.NodeID = 1;
		ArrayList all = new ArrayList();
		ArrayList rootChildren = dt.prepareNodeSignatures("0", dt.GetRoot(), all);

		assertEquals(Arrays.asList("1", "3"), rootChildren);
		assertEquals(7, all.size());
		Hashtable byId = new Hashtable();
		for (Object o : all)
			byId.put(((DecisionTreeNodeSignature) o).GetNodeId(), o);

		DecisionTreeNodeSignature aIsY = (DecisionTreeNodeSignature) byId.get("3");
		assertEquals("internal", aIsY.GetNodeType());
		assertEquals("1", aIsY.GetAttrIdxVal());
		assertEquals("EQ", aIsY.GetNodeOperation());
		assertEquals("y", aIsY.GetNodeOperationTest());
		assertEquals("false", aIsY.GetIsBucketized());
		assertEquals(Arrays.asList("4", "6"), aIsY.GetChildrenNodesIds());

		DecisionTreeNodeSignature kIs20 = (DecisionTreeNodeSignature) byId.get("6");
		assertEquals("0", kIs20.GetAttrIdxVal());
		assertEquals("3", kIs20.GetParentNodeId());
		DecisionTreeNodeSignature leaf = (DecisionTreeNodeSignature) byId.get("7");
		assertEquals("leaf", leaf.GetNodeType());
		assertEquals("r3", leaf.GetNodeOperationTest());
		assertEquals("7", leaf.GetStreamId());
	}
}
