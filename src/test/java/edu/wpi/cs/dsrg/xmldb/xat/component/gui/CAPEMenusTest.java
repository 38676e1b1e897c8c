/*
 * Opens the CAPE window the way a query engine with its GUI on opens it, then drives the window's
 * menus, toolbar buttons, check boxes and combo boxes through the GuiTestSupport helpers. It
 * checks the frames, tabs, timers, plots and node figures that each action produces. Every test
 * relies on the frame and gui fields that the setup fills in after the window shows its first
 * graph tab. After each test, every window is disposed, so each test starts again from one fresh
 * window.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.button;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.chooseWhenAsked;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.disposeAll;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.find;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.frame;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.isOpen;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import diva.graph.GraphController;
import diva.graph.modular.BasicNode;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.security.ServerStreamShieldMainForm;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.CreateSampleTrees;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.JTabbedPaneCAPE;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.StatsPlotLive;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each menu and toolbar action of the CAPE window opens its screen and does its work. Needs a
 * display (xvfb-run on a machine without one).
 */
public class CAPEMenusTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The CAPE window; its content pane is the CAPE_GUI held in gui.
	 */
	private JFrame frame;
	private CAPE_GUI gui;

	@Before
	public void openWindow() throws Exception {
		// Without a display, JUnit reports every test in this class as skipped instead of failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("AVERAGE_WEIGHT", "0.7");
		System.setProperty("DATA_MODEL", "XATMemoryQueueImp");
		// The queries folder lives in the temporary folder, so a test can delete it without
		// touching anything outside the run.
		System.setProperty("CP_QUERIES_FOLDER", tmp.newFolder("CPQueries").getPath());
		// opened the way an engine with GUI=on opens it: its trees, its system object, and
		// the window started from a thread of its own
		XATTree tree = new CreateSampleTrees().createSampleTrees()[0];
		SystemObject system = new SystemObject();
		// The system object is registered with the shared statistics gatherer before the window
		// starts.
		StatisticsGatherer.getStatisticsGather().addNewQueryObject(system);
		// The engine opens the window on its own thread, so the frame may appear only later; it is
		// fetched by its title afterwards.
		new Thread(new CAPE_GUIQueryEngine(new XATTree[] {tree}, "test", system)).start();
		frame = frame("CAPE (with Query Mesh Framework): test");
		gui = (CAPE_GUI) frame.getContentPane();
		// Polls up to 100 times at 100 ms, about 10 seconds, until the graph pane has a tab. If no
		// tab appears, the loop simply ends and the tests fail at their own checks.
		for (int i = 0; i < 100 && gui.getGraphManager().getGraphTabbedPane().getTabCount() == 0; i++) {
			Thread.sleep(100);
		}
	}

	@After
	public void closeWindows() throws Exception {
		disposeAll();
	}

	/**
	 * Finds the check box with the given text in the frame, fails with that text if there is none,
	 * and selects it. The selection runs on the event thread and is finished before the next step.
	 */
	private void check(JFrame f, String text) throws Exception {
		final JCheckBox box = find(f.getContentPane(), JCheckBox.class, text);
		assertNotNull("no check box " + text, box);
		SwingUtilities.invokeAndWait(() -> box.setSelected(true));
	}

	/** Starts a plot and waits until it has points. */
	private StatsPlotLive plotted(JFrame plotFrame) throws Exception {
		// Presses Start and waits up to about 10 seconds for series 0 to reach two points, then
		// presses Stop. Callers assert the two points themselves, so a plot that stays empty fails
		// there.
		final StatsPlotLive plot = find(plotFrame.getContentPane(), StatsPlotLive.class, null);
		assertNotNull(plot);
		button(plot, "Start");
		for (int i = 0; i < 100 && plot.getPointCount(0) < 2; i++) {
			Thread.sleep(100);
		}
		button(plot, "Stop");
		return plot;
	}

	@Test
	public void customizeGraphChangesTheNodes() throws Exception {
		menu(frame, "View", "Customize Graph...");
		JFrame customize = frame("Customize Graph");
		// The options are copied into a final list so that the lambda below can pick the third
		// combo box by index.
		final ArrayList combos = new ArrayList();
		for (Iterator it = ((ArrayList) gui.getOptionsStorage().getOptions("CUSTOMIZE")).iterator(); it.hasNext();) {
			combos.add(it.next());
		}
		// node size "Extra Large"
		SwingUtilities.invokeAndWait(() -> ((JComboBox) combos.get(2)).setSelectedIndex(4));
		button(customize.getContentPane(), "Ok");

		GraphController c = gui.getGraphManager().getGraph(0).getGraphPane().getGraphController();
		BasicNode node = (BasicNode) c.getGraphModel().getNodes().next();
		// An Extra Large node is expected to be drawn 50 wide, give or take 0.5.
		assertEquals(50, c.getNodeController(node).getFigure(node).getBounds().getWidth(), 0.5);
		assertFalse(isOpen("Customize Graph"));
	}

	@Test
	public void statisticsTablesOpenAsTabs() throws Exception {
		JTabbedPaneCAPE stats = gui.getGraphManager().getStatsTabbedPane();
		menu(frame, "Tools", "Table Statistics", "Tree Statistics");
		// The tree statistics of tree 1 open as the selected tab "T1", and the System Statistics
		// button selects a "System" tab.
		assertEquals("T1", stats.getTitleAt(stats.getSelectedIndex()));
		button(frame.getContentPane(), "System Statistics");
		assertEquals("System", stats.getTitleAt(stats.getSelectedIndex()));
		assertTrue(gui.getUpdateStatisticTableTimer().isRunning());
	}

	@Test
	public void operatorStatisticsPlotLive() throws Exception {
		// the engine hands its trees to the statistics gatherer
		StatisticsGatherer gatherer = StatisticsGatherer.getStatisticsGather();
		// The gatherer gets the window's tree, and operator 2's NUMBER_OF_TIMES_RUN gets the value
		// 7, so the plot has a value to sample.
		gatherer.initStatsTable(gui.getXATTree(0));
		gatherer.updateValue("NUMBER_OF_TIMES_RUN", (XATQueryObject) gui.getTreeStorage().getOperator("2"), "7");

		menu(frame, "Tools", "Plot Statistics", "Operator");
		JFrame options = frame("Plot Operator Statistics");
		check(options, "NUMBER_OF_TIMES_RUN");
		check(options, "2");
		final JTextField freq = (JTextField) gui.getOptionsStorage().getOptions("PLOT_OPERATOR_STATS_FREQUENCY");
		// The text is set on the event thread before Plot reads it.
		SwingUtilities.invokeAndWait(() -> freq.setText("100"));
		button(options.getContentPane(), "Plot");

		// The plot appears in a frame with the same title as the options frame, so it is looked up
		// again by that title.
		StatsPlotLive plot = plotted(frame("Plot Operator Statistics"));
		assertTrue(plot.getPointCount(0) >= 2);
	}

	@Test
	public void plotButtonOffersEveryKindOfPlot() throws Exception {
		// The trailing space is part of the button text being matched.
		button(frame.getContentPane(), "Plot ");
		JFrame what = frame("Select Statistics to Plot");
		// Pressing Ok with the default selection opens the tree statistics plot.
		button(what.getContentPane(), "Ok");
		assertTrue(isOpen("Plot Tree Statistics"));
		menu(frame, "Tools", "Plot Statistics", "Queue");
		assertTrue(isOpen("Plot Queue Statistics"));
		menu(frame, "Tools", "Plot Statistics", "System");
		JFrame system = frame("Plot System Statistics");
		check(system, "USED_MEMORY");
		button(system.getContentPane(), "Plot");
		assertNotNull(find(frame("Plot System Statistics").getContentPane(), StatsPlotLive.class, null));
	}

	@Test
	public void plotFromFilePlotsAStatisticsFile() throws Exception {
		File csv = tmp.newFile("stats.csv");
		FileWriter out = new FileWriter(csv);
		// Two blocks, each made of a blank line, a header and one row for the same query object.
		// The rows are at timestamps 100 and 200 with values 4 and 8, which is enough for two
		// points.
		out.write("\nQueryObject, Timestamp, NUMBER_OF_TIMES_RUN\nSelect 07 ACTIVE ,100,4\n\n"
				+ "\nQueryObject, Timestamp, NUMBER_OF_TIMES_RUN\nSelect 07 ACTIVE ,200,8\n\n");
		out.close();

		// The chooser helper is started before the menu opens the file dialog; the join gives up
		// after 20 seconds.
		Thread chooser = chooseWhenAsked(csv);
		menu(frame, "Tools", "Plot Statistics", "From File");
		chooser.join(20000);
		JFrame files = frame("Plot Statistics from File");
		button(files.getContentPane(), "Ok");
		JFrame options = frame("Select Statistics to Plot for Each File");
		check(options, "NUMBER_OF_TIMES_RUN");
		check(options, "O07");
		final JTextField freq = (JTextField) gui.getOptionsStorage().getOptions("PLOT_FILE_STATS_FREQUENCY");
		SwingUtilities.invokeAndWait(() -> freq.setText("50"));
		button(options.getContentPane(), "Plot");

		StatsPlotLive plot = plotted(frame("Plot Tree Statistics"));
		assertTrue(plot.getPointCount(0) >= 2);
	}

	@Test
	public void statisticsSelectionFramesOpenAndClose() throws Exception {
		String[] kinds = {"Tree", "Queue", "Operator", "System"};
		for (int i = 0; i < kinds.length; i++) {
			// For each of the four kinds, the selection frame opens and its Ok button closes it.
			menu(frame, "Tools", "Select Statistics for Table(s)", kinds[i]);
			JFrame select = frame("Select " + kinds[i] + " Statistics");
			button(select.getContentPane(), "Ok");
			assertFalse(isOpen("Select " + kinds[i] + " Statistics"));
		}
	}

	@Test
	public void streamShieldFormsOpen() throws Exception {
		menu(frame, "Security", "StreamShield", "Device StreamShield");
		frame("StreamShield: Device");
		menu(frame, "Security", "StreamShield", "Server StreamShield");
		JFrame server = frame("StreamShield: Server Policy Control");
		ServerStreamShieldMainForm form = find(server.getContentPane(), ServerStreamShieldMainForm.class, null);
		// one stream per leaf of the tree
		assertEquals(1, form.getStreams().length);
	}

	@Test
	public void serverStreamShieldOpensWhenItsQueriesFolderIsMissing() throws Exception {
		// The folder was created empty, so File.delete removes it; the test passes if the frame
		// still opens.
		new File(System.getProperty("CP_QUERIES_FOLDER")).delete();
		menu(frame, "Security", "StreamShield", "Server StreamShield");
		frame("StreamShield: Server Policy Control");
	}

	@Test
	public void helpAndAboutOpen() throws Exception {
		// Both help entries only need their frames to appear.
		menu(frame, "Help", "Help");
		frame("CAPE Help");
		menu(frame, "Help", "About CAPE...");
		frame("About CAPE");
	}
}
