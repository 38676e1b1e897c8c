/*
 * Sets up a GUI over one sample tree and a SystemObject and lets the model maker fill the GUI's
 * tree storage. The tests then check StatisticStorage. After initialize, a known statistic of an
 * operator or of the system maps to an empty list, an unknown statistic name gives null, and even
 * an object that was never drawn gets an empty list. Update reads the gatherer's current value and
 * appends it with a time stamp, and for a tree node it stores under that node's operator.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.CreateSampleTrees;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * The statistic storage keeps, for every tree, queue and operator the GUI draws and for the
 * system, the readings of each of its statistics.
 */
public class StatisticStorageTest {

	private XATDag tree;
	private XATStreamOperator op;
	private SystemObject system;
	private CAPE_GUI gui;

	@Before
	public void setUp() {
		// as the engine's system settings do
		System.setProperty("AVERAGE_WEIGHT", "0.7");
		System.setProperty("DATA_MODEL", "XATMemoryQueueImp");
		tree = new CreateSampleTrees().createSampleTrees()[0];
		op = (XATStreamOperator) tree.getRoot().getOperator();
		system = new SystemObject();
		gui = new CAPE_GUI(new XATTree[] {tree}, "test", system) {
			public String getName() {
				return "TEST";
			}

			public void init() {
			}
		};
		// drawing the tree fills the GUI's tree storage
		gui.getModelMaker().makeModel(tree);
	}

	@Test
	public void initializeKeepsAnEmptyHistoryForEachStatisticOfEachObject() {
		StatisticStorage storage = gui.getStatisticStorage();
		storage.initialize();

		assertEquals(new ArrayList(), storage.getStatistic(op, "NUMBER_OF_TIMES_RUN"));
		assertEquals(new ArrayList(), storage.getStatistic(system, "USED_MEMORY"));
		assertNull(storage.getStatistic(op, "NO_SUCH_STATISTIC"));
		// An arbitrary object that was never drawn still yields an empty list for a known
		// statistic name.
		assertEquals(new ArrayList(), storage.getStatistic(new Object(), "NUMBER_OF_TIMES_RUN"));
	}

	@Test
	public void updateAddsTheGatherersValueForAnObjectOrTheOperatorOfANode() {
		// The gatherer is one shared instance; initStatsTable registers this tree's objects, and
		// only then are updates for op kept.
		StatisticsGatherer gatherer = StatisticsGatherer.getStatisticsGather();
		gatherer.initStatsTable(tree);
		StatisticStorage storage = gui.getStatisticStorage();
		storage.initialize();

		gatherer.updateValue("NUMBER_OF_TIMES_RUN", op, "3");
		storage.update(op);
		// The gatherer adds this reading to the stored one, so the second value kept is 3 + 2 = 5
		// and the history reads 3, then 5.
		gatherer.updateValue("NUMBER_OF_TIMES_RUN", op, "2");
		storage.update(tree.getRoot());

		ArrayList values = (ArrayList) storage.getStatistic(op, "NUMBER_OF_TIMES_RUN");
		assertEquals(2, values.size());
		assertEquals("3", ((StatisticValue) values.get(0)).getValue());
		assertEquals("5", ((StatisticValue) values.get(1)).getValue());
		// The time is digits, then colon-separated two, two and three digits.
		assertTrue(((StatisticValue) values.get(1)).getTime().matches("\\d+:\\d\\d:\\d\\d:\\d\\d\\d"));
	}

	@Test
	public void updateOfAnObjectTheGathererDoesNotKeepAddsNothing() {
		StatisticStorage storage = gui.getStatisticStorage();
		storage.initialize();

		// this tree was never handed to the gatherer
		storage.update(op);

		assertEquals(0, ((ArrayList) storage.getStatistic(op, "NUMBER_OF_TIMES_RUN")).size());
	}
}
