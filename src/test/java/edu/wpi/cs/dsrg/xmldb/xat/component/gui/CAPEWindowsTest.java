/*
 * Starts the programs that open a CAPE window, through their main methods or, for FireStreamGUI, a
 * direct constructor, and checks the query tree each one draws. It also checks what a click on a
 * node or a tab's close icon does, and that migration activity reaches the window. The static
 * helpers wait for the first graph tab, read the node labels from its graph model, and find a node
 * by label. Tests skip without a display, and every window is disposed after each test.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.disposeAll;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import diva.graph.GraphController;
import diva.graph.JGraph;
import diva.graph.modular.BasicNode;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.CreateSampleTrees;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.JTabbedPaneCAPE;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The programs that open the CAPE window show the query tree (here the sample tree), and a click
 * on a node opens its statistics. They need a display (xvfb-run on a machine without one).
 */
public class CAPEWindowsTest {

	@Before
	public void needsDisplay() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void closeWindows() throws Exception {
		disposeAll();
	}

	/**
	 * The CAPE window's content pane is the CAPE_GUI itself.
	 */
	static CAPE_GUI gui(JFrame frame) {
		return (CAPE_GUI) frame.getContentPane();
	}

	/** The labels of the nodes drawn in the first graph tab, once the tab is there. */
	static ArrayList labels(JFrame frame) throws Exception {
		// Waits up to about 10 seconds for the first graph tab before reading the graph. Each
		// label is the node's text, plus "/" and the machine label when the node has one, as in
		// "1/M".
		for (int i = 0; i < 100 && gui(frame).getGraphManager().getGraphTabbedPane().getTabCount() == 0; i++) {
			Thread.sleep(100);
		}
		ArrayList labels = new ArrayList();
		GraphController c = gui(frame).getGraphManager().getGraph(0).getGraphPane().getGraphController();
		for (Iterator it = c.getGraphModel().getNodes(); it.hasNext();) {
			BasicNode n = (BasicNode) it.next();
			labels.add(n.getLabelFigure().getString()
					+ (n.getLabelFigureMachineID() == null ? "" : "/" + n.getLabelFigureMachineID().getString()));
		}
		return labels;
	}

	/**
	 * Compares only the node text, not the machine suffix; the first match wins, and an
	 * AssertionError is thrown when no node matches.
	 */
	static BasicNode node(JFrame frame, String label) {
		GraphController c = gui(frame).getGraphManager().getGraph(0).getGraphPane().getGraphController();
		for (Iterator it = c.getGraphModel().getNodes(); it.hasNext();) {
			BasicNode n = (BasicNode) it.next();
			if (n.getLabelFigure().getString().equals(label)) {
				return n;
			}
		}
		throw new AssertionError("no node " + label);
	}

	@Test
	public void queryEngineShowsTheTree() throws Exception {
		CAPE_GUIQueryEngine.main(new String[0]);
		JFrame frame = frame("CAPE (with Query Mesh Framework)");

		// Sorted by String order, digits come before letters, hence "[1, 2, 3, Output]".
		assertEquals("[1, 2, 3, Output]", sorted(labels(frame)));
		assertEquals("Query (Tree Id: 1)", gui(frame).getGraphManager().getGraphTabbedPane().getTitleAt(0));
	}

	@Test
	public void distributionManagerMarksTheMachineOfEachOperator() throws Exception {
		CAPE_GUIDistributionManager.main(new String[0]);
		JFrame frame = frame("CAPE Distribution Manager");

		// Operators 1 and 2 carry machine M; operator 3 and Output have no machine label.
		assertEquals("[1/M, 2/M, 3, Output]", sorted(labels(frame)));
	}

	@Test
	public void fireStreamShowsTheTree() throws Exception {
		FireStreamGUI.main(new String[0]);
		JFrame frame = frame("CAPE: ");

		assertTrue(frame.getContentPane() instanceof FireStreamGUI);
		assertEquals("[1, 2, 3, Output]", sorted(labels(frame)));
	}

	@Test
	public void runnableShowsTheTreeAndStandaloneItsPlaceholder() throws Exception {
		CAPE_GUI_Runnable.main(new String[0]);
		assertEquals("[1, 2, 3, Output]", sorted(labels(frame("CAPE (with Query Mesh Framework)"))));
		// Closes the first program's windows before the standalone one starts.
		disposeAll();

		CAPE_GUI_Standalone.main(new String[0]);
		JFrame frame = frame("CAPE: ");
		// The standalone frame holds a CAPE_GUI_Runnable whose center component is a JLabel with
		// the placeholder text.
		assertTrue(frame.getContentPane() instanceof CAPE_GUI_Runnable);
		assertEquals("You are successfully running a Swing applet!", ((javax.swing.JLabel) ((java.awt.BorderLayout)
				frame.getContentPane().getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER)).getText());
	}

	@Test
	public void clickOnANodeOpensItsStatisticsTab() throws Exception {
		CAPE_GUIQueryEngine.main(new String[0]);
		final JFrame frame = frame("CAPE (with Query Mesh Framework)");
		// Called only to wait until the graph tab exists.
		labels(frame);
		final JGraph graph = gui(frame).getGraphManager().getGraph(0);
		BasicNode node = node(frame, "2");
		// The node's center becomes the mouse position; the casts below truncate it to whole
		// pixels.
		final Point2D p = graph.getGraphPane().getGraphController().getNodeController(node).getFigure(node).getCenter();

		SwingUtilities.invokeAndWait(() -> {
			long now = System.currentTimeMillis();
			// A press and a release at the same point and time, dispatched on the event thread,
			// make the click.
			graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, now, 0, (int) p.getX(), (int) p.getY(), 1, false, MouseEvent.BUTTON1));
			graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_RELEASED, now, 0, (int) p.getX(), (int) p.getY(), 1, false, MouseEvent.BUTTON1));
		});

		JTabbedPaneCAPE stats = gui(frame).getGraphManager().getStatsTabbedPane();
		// Clicking node 2 of tree 1 selects the statistics tab "T1_O2" and starts the update
		// timer.
		assertEquals("T1_O2", stats.getTitleAt(stats.getSelectedIndex()));
		assertTrue(gui(frame).getUpdateStatisticTableTimer().isRunning());
	}

	@Test
	public void closingTheLastQueryTabStopsTheUpdates() throws Exception {
		CAPE_GUIQueryEngine.main(new String[0]);
		final JFrame frame = frame("CAPE (with Query Mesh Framework)");
		labels(frame);
		final JTabbedPaneCAPE tabs = gui(frame).getGraphManager().getGraphTabbedPane();
		// Reads the bounds of tab 0's icon on each call, so it sees them once painting has set
		// them.
		final CloseIcon icon = new CloseIcon(tabs);
		// the close icon knows where it is once it has been painted
		for (int i = 0; i < 100 && icon.bounds().x == 0; i++) {
			Thread.sleep(100);
		}

		// Clicks 4 pixels inside the icon's top-left corner.
		SwingUtilities.invokeAndWait(() -> tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, icon.bounds().x + 4, icon.bounds().y + 4, 1, false, MouseEvent.BUTTON1)));

		// Closing the only tab leaves no tabs and no graphs, and stops the node and queue update
		// timers.
		assertEquals(0, tabs.getTabCount());
		assertFalse(gui(frame).getGraphManager().getGraphs().hasNext());
		assertFalse(gui(frame).getUpdateNodesTimer().isRunning());
		assertFalse(gui(frame).getUpdateQueuesTimer().isRunning());
	}

	@Test
	public void fireStreamShowsTheMigrationActivityOfItsTree() throws Exception {
		System.setProperty("DATA_MODEL", "XATMemoryQueueImp");
		XATTree tree = new CreateSampleTrees().createSampleTrees()[0];
		FireStreamGUI gui = new FireStreamGUI(new XATTree[] {tree}, "test");
		// the Plan Migration panel of the window's current configuration
		JPanel current = (JPanel) ((JTabbedPane) gui.getPanelMaker().getPanel("CURRENT_CONFIGURATION")
				.getComponent(0)).getComponentAt(0);
		JTextArea text = (JTextArea) ((JScrollPane) ((JPanel) current.getComponent(0)).getComponent(0))
				.getViewport().getView();

		tree.appendMigrationActivity("plan migrated");
		// Waits up to about 5 seconds for the tree's pending activity text to become empty; the
		// extra 200 ms gives the text area time to show it.
		for (int i = 0; i < 50 && tree.getMigrationActivity().length() > 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);

		assertEquals("plan migrated", text.getText());
	}

	/** The close icon of the first tab. */
	static class CloseIcon {
		private final JTabbedPaneCAPE tabs;

		CloseIcon(JTabbedPaneCAPE tabs) {
			this.tabs = tabs;
		}

		java.awt.Rectangle bounds() {
			return ((edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.CAPETab) tabs.getIconAt(0)).getBounds();
		}
	}

	/**
	 * Sorts the given list in place and returns its text form.
	 */
	static String sorted(ArrayList list) {
		java.util.Collections.sort(list);
		return list.toString();
	}
}
