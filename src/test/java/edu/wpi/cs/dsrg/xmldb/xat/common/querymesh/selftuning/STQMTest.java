package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeHeader;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.JoinSelectivityEstimator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.SimpleOperatorInputSpecification;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The files a self-tuning round hands to the optimizer: STQM writes the new sample of each stream
 * as a training set and a statistics sample, and the optimizer's readers must get the same values
 * back, one field each.
 */
public class STQMTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static XATTupleImp tuple(String k, String a, String b) {
		return new XATTupleImp(new XATDataValueImp[] { new XATDataValueImp(k), new XATDataValueImp(a),
				new XATDataValueImp(b) });
	}

	@Test
	public void optimizerReadsBackTheSamplesTheTunerWrites() throws Exception {
		System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
		TrainingTupleCollectorOperatorImp collector = new TrainingTupleCollectorOperatorImp(new XATNodeImp());
		ArrayList attributes = new ArrayList();
		attributes.add(new DecisionTreeHeader("k", true, false));
		attributes.add(new DecisionTreeHeader("a", true, false));
		attributes.add(new DecisionTreeHeader("b", true, true));
		collector.SetDecisionTreeAttributes(attributes);
		collector.SetNewTuplesSample(new ArrayList(Arrays.asList(tuple("10", "x", "1"), tuple("20", "y", "2"),
				tuple("10", "x", "3"))));
		Hashtable storage = new Hashtable();
		storage.put(0, new DataSampleStorage(collector));

		STQM.OPTIMIZER_TRAINING_SETS_DIR = folder.newFolder("training_sets").getPath() + File.separator;
		STQM.OPTIMIZER_STATISTICS_SAMPLES_DIR = folder.newFolder("statistics_samples").getPath() + File.separator;
		STQM.CreateNewOptimizerTrainingTuplesFiles("run1", storage);
		STQM.CreateNewOptimizerStatisticsSampleFiles("run1", storage);

		Hashtable schema = new Hashtable();
		schema.put("k", "0");
		schema.put("a", "1");
		schema.put("b", "2");
		SimpleOperatorInputSpecification input = new SimpleOperatorInputSpecification("0", "Stream0",
				STQM.OPTIMIZER_TRAINING_SETS_DIR + "run1" + File.separator + "TRAINING_SET_STREAM0.txt",
				STQM.OPTIMIZER_STATISTICS_SAMPLES_DIR + "run1" + File.separator + "SAMPLE_STREAM0.txt", schema);

		// the header row, then one row of three fields per sampled tuple
		ArrayList rows = input.getTrainingTuples();
		assertEquals(4, rows.size());
		assertArrayEquals(new String[] { "k", "a", "b" }, (String[]) rows.get(0));
		assertArrayEquals(new String[] { "20", "y", "2" }, (String[]) rows.get(2));
		assertEquals(3.0, input.getCardinality(), 0.0);

		// the sample joined with itself on a (x, y, x): 5 matching pairs over 3 * 3 pairs
		JoinSelectivityEstimator estimator = new JoinSelectivityEstimator(input, false, 1, null, input, false, 1,
				null, new Hashtable());
		assertEquals(5.0 / 9.0, estimator.getSelectivity(), 1e-9);
	}
}
