package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.NameValuePair;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsPrinter;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plot from file reads the CSV files StatisticsPrinter writes; the Test harness plots live values.
 */
public class PlotFromFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CAPE_GUI gui;

	@Before
	public void setUp() {
		gui = new CAPE_GUI() {
			public String getName() {
				return "TEST";
			}

			public void init() {
			}
		};
	}

	private PlotFromFileQueryObject find(PlotFromFile file, Object queryObject) {
		for (int i = 0; i < file.getQueryObjects().size(); i++) {
			PlotFromFileQueryObject qo = (PlotFromFileQueryObject) file.getQueryObjects().get(i);
			if (qo.getObjectString().trim().equals(queryObject.toString().trim())) {
				return qo;
			}
		}
		return null;
	}

	@Test
	public void testHarnessPlotsARoundForASystemObjectAndATree() {
		edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.Test.main(new String[0]);
		StatsPlotLiveTest plot = edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.Test.plot;
		assertEquals("S:TUPLE_COUNT", plot.getLegend(0));
		assertEquals("T1:RESULT_DELAY", plot.getLegend(3));
		assertEquals(1, plot.getPointCount(3));
	}

	@Test
	public void readsTheSetsStatisticsPrinterWrites() throws Exception {
		// as the engine's system settings do
		System.setProperty("AVERAGE_WEIGHT", "0.7");
		System.setProperty("StatisticsGatherer", "on");
		XATDag tree = new CreateSampleTrees().createSampleTrees()[0];
		XATStreamOperator op = (XATStreamOperator) tree.getRoot().getOperator();
		StatisticsGatherer gatherer = StatisticsGatherer.getStatisticsGather();
		// only this tree's objects are printed
		gatherer.reset();
		gatherer.initStatsTable(tree);

		File sequence = new File("printer_sequence_num");
		boolean hadSequence = sequence.exists();
		StatisticsPrinter printer = new StatisticsPrinter();
		try {
			printer.setProperty("FORMAT", "CSV");
			printer.setProperty("FILE_NAME", new File(tmp.getRoot(), "stats.csv").getPath());
			// RESULT_DELAY is kept for none of these objects, so its cells stay blank.
			printer.setColumnHeaders(Arrays.asList(new NameValuePair[] {
					new NameValuePair("NUMBER_OF_TIMES_RUN", "value"),
					new NameValuePair("RESULT_DELAY", "value")}));
			gatherer.updateValue("NUMBER_OF_TIMES_RUN", op, "5");
			printer.gatherStatistics();
			Thread.sleep(20);
			gatherer.updateValue("NUMBER_OF_TIMES_RUN", op, "5");
			printer.gatherStatistics();
			printer.print();
		} finally {
			if (!hadSequence) {
				sequence.delete();
			}
		}

		PlotFromFile file = new PlotFromFile(printer.getFileName(false), gui);
		file.initStats();

		assertEquals(Arrays.asList(new String[] {"NUMBER_OF_TIMES_RUN", "RESULT_DELAY"}),
				gui.getOptionsStorage().getOptions("PLOT_FILE_STATS_OPTIONS"));
		// One query object per printed row; the tree and queue rows have no value and are not printed.
		XATStreamOperator child = (XATStreamOperator) tree.getRoot().getOpChildren()[0].getOperator();
		assertNotNull(find(file, child));
		assertEquals(null, find(file, tree));
		PlotFromFileQueryObject qo = find(file, op);
		assertNotNull(qo);
		assertEquals(5.0, qo.getStatistic("NUMBER_OF_TIMES_RUN"), 0);
		assertEquals(Arrays.asList(new String[] {"NUMBER_OF_TIMES_RUN"}), qo.getAvailableOptions());
		assertFalse(qo.isValidOption("RESULT_DELAY"));
		int firstTime = file.getTimestamp();

		file.getNextStats();
		assertEquals(10.0, qo.getStatistic("NUMBER_OF_TIMES_RUN"), 0);
		assertTrue(file.getTimestamp() > firstTime);
	}

	@Test
	public void plotsBetweenSetsAcrossHeadersAndMetaInformation() throws Exception {
		File csv = tmp.newFile("stats.csv");
		FileWriter out = new FileWriter(csv);
		// meta information, a set with its header, a set without one, and a set with one again
		out.write("Execution Controller properties:\nEXECUTION_DURATION: 20000\n"
				+ "\nQueryObject, Timestamp, THROUGHPUT,SELECTIVITY\nTree,100,50,-1\nSelect 07 ACTIVE ,100,2,0.5\n\n"
				+ "\nTree,200,50,-1\nSelect 07 ACTIVE ,200,4,0.5\n\n"
				+ "\nQueryObject, Timestamp, THROUGHPUT,SELECTIVITY\nTree,300,50,-1\nSelect 07 ACTIVE ,300,6,0.5\n\n");
		out.close();
		gui.getOptionsStorage().setOptions("PLOT_FILE_STATS_FREQUENCY", new JTextField("50"));

		PlotFromFile file = new PlotFromFile(csv.getPath(), gui);
		file.initStats();
		ArrayList objects = file.getQueryObjects();
		assertEquals(2, objects.size());
		PlotFromFileQueryObject tree = (PlotFromFileQueryObject) objects.get(0);
		PlotFromFileQueryObject select = (PlotFromFileQueryObject) objects.get(1);
		assertEquals("O07", select.getProperty("OBJECT_ID"));
		assertEquals(Arrays.asList(new String[] {"THROUGHPUT"}), tree.getAvailableOptions());
		assertEquals(100, file.getTimestamp());

		// The first point, before the first set, takes its value; the next ones move along the line
		// from the last point to the current set's value.
		assertEquals(new Point2D.Double(50, 50), tree.getNextPoint("THROUGHPUT"));
		assertEquals(new Point2D.Double(100, 50), tree.getNextPoint("THROUGHPUT"));
		// Passing the set's time reads the next set (which has no header); a value that stays
		// the same stays on the same height.
		assertEquals(new Point2D.Double(150, 50), tree.getNextPoint("THROUGHPUT"));
		assertEquals(200, file.getTimestamp());
		assertEquals(4.0, select.getStatistic("THROUGHPUT"), 0);

		file.getNextStats();
		assertEquals(300, file.getTimestamp());
		assertEquals(6.0, select.getStatistic("THROUGHPUT"), 0);
	}

	@Test
	public void plotsTheSetsAndHoldsTheLastOneEvenWhenSetsLieCloserThanTheFrequency() throws Exception {
		File csv = tmp.newFile("sets.csv");
		FileWriter out = new FileWriter(csv);
		// two sets lie between the points at 1000 and 2000; none follows 3000
		out.write("\nQueryObject, Timestamp, THROUGHPUT,SELECTIVITY\nTree,1000,2,1\n\n\nTree,1300,9,1\n\n"
				+ "\nTree,1600,7,1\n\n\nTree,2000,4,1\n\n\nTree,3000,6,1\n\n");
		out.close();
		gui.getOptionsStorage().setOptions("PLOT_FILE_STATS_FREQUENCY", new JTextField("1000"));
		PlotFromFile file = new PlotFromFile(csv.getPath(), gui);
		file.initStats();
		PlotFromFileQueryObject tree = (PlotFromFileQueryObject) file.getQueryObjects().get(0);
		double[] expected = {2, 4, 6, 6, 6};
		for (int i = 0; i < expected.length; i++) {
			// as StatsPlotLive takes each round: every statistic of the object at the same time
			assertEquals(new Point2D.Double(1000 * (i + 1), expected[i]), tree.getNextPoint("THROUGHPUT"));
			assertEquals(new Point2D.Double(1000 * (i + 1), 1), tree.getNextPoint("SELECTIVITY"));
		}
	}
}
