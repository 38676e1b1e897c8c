/*
 * Sets up a GUI over one sample tree, fills its tree and statistic storage, and chooses which
 * operator statistics are shown by setting the check boxes of the SELECT_OPERATOR_STATS panel.
 * Each test builds a StatsTableModel and feeds it the root operator through update, which returns
 * the table data. The first column holds the statistic's name, followed by one column per stored
 * reading, newest first. With no readings there is a single zero column headed 00:00:00, and with
 * no statistic chosen there is a one-column message table.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.util.ArrayList;

import javax.swing.JCheckBox;

import org.junit.Before;
import org.junit.Test;

/**
 * A statistics table has a row for each statistic chosen on the Select Statistics frame and a
 * column for each reading, newest first.
 */
public class StatsTableModelTest {

	private XATDag tree;
	private XATStreamOperator op;
	private CAPE_GUI gui;

	@Before
	public void setUp() {
		System.setProperty("AVERAGE_WEIGHT", "0.7");
		System.setProperty("DATA_MODEL", "XATMemoryQueueImp");
		tree = new CreateSampleTrees().createSampleTrees()[0];
		op = (XATStreamOperator) tree.getRoot().getOperator();
		gui = new CAPE_GUI(new XATTree[] {tree}, "test") {
			public String getName() {
				return "TEST";
			}

			public void init() {
			}
		};
		gui.getModelMaker().makeModel(tree);
		gui.getStatisticStorage().initialize();
	}

	/** Leaves only the named statistic chosen for operator tables. */
	private void choose(String statistic) {
		// makePanel creates the check boxes and stores them in the options storage under this key,
		// so it has to run before the list is read.
		gui.getPanelMaker().makePanel("SELECT_OPERATOR_STATS");
		ArrayList boxes = (ArrayList) gui.getOptionsStorage().getOptions("SELECT_OPERATOR_STATS");
		for (int i = 0; i < boxes.size(); i++) {
			JCheckBox box = (JCheckBox) boxes.get(i);
			// A box stays selected only if its text equals the name; a name that matches no box,
			// such as NONE, leaves every box cleared.
			box.setSelected(box.getText().equals(statistic));
		}
	}

	@Test
	public void eachUpdateAddsAReadingColumnNewestFirst() {
		StatisticsGatherer gatherer = StatisticsGatherer.getStatisticsGather();
		gatherer.initStatsTable(tree);
		choose("NUMBER_OF_TIMES_RUN");
		StatsTableModel model = new StatsTableModel(gui);

		gatherer.updateValue("NUMBER_OF_TIMES_RUN", op, "3");
		model.update(op);
		gatherer.updateValue("NUMBER_OF_TIMES_RUN", op, "4");
		// The gatherer sums the readings, 3 then 3 + 4 = 7, so the row has the name, then 7, then
		// 3, for three columns.
		Object[][] data = model.update(op);

		assertEquals(1, model.getRowCount());
		assertEquals(3, model.getColumnCount());
		assertEquals("Statistic", model.getColumnHeaders()[0]);
		assertEquals("NUMBER_OF_TIMES_RUN", data[0][0]);
		assertEquals("7", data[0][1]);
		assertEquals("3", data[0][2]);
	}

	@Test
	public void aStatisticWithoutReadingsShowsZero() {
		// this tree was never handed to the gatherer, so no reading is stored
		choose("NUMBER_OF_TIMES_RUN");
		StatsTableModel model = new StatsTableModel(gui);

		Object[][] data = model.update(op);

		assertEquals(2, model.getColumnCount());
		// The missing reading is a Double zero, not a string as the stored readings are.
		assertEquals(new Double(0), data[0][1]);
		assertEquals("00:00:00", model.getColumnHeaders()[1]);
	}

	@Test
	public void noChosenStatisticGivesTheMessageTable() {
		choose("NONE");
		StatsTableModel model = new StatsTableModel(gui);

		model.update(op);

		// The message table has a single column whose header carries the message and whose one
		// cell is empty.
		assertEquals(1, model.getColumnCount());
		assertEquals("No Statistics Selected.", model.getColumnHeaders()[0]);
		assertEquals("", model.getValueAt(0, 0));
	}
}
