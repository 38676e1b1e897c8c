/*
 * Builds a CAPE_GUI whose init does nothing, draws one graph tab per tree through its
 * GraphManager, marks a tree optimized and runs UpdateTreesListener directly. The checks are that
 * the tab count and titles stay the same, so the redrawn graph took the place of the old tab, and
 * that the optimized flag is cleared. The second test sets TREE_ID again to a different String
 * object with the same value, so the tab must be found by the id's value.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import diva.graph.GraphModel;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.CreateSampleTrees;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.GraphManager;

import org.junit.Test;

/**
 * When a tree has been optimized, its graph is drawn again and its old graph goes away.
 */
public class UpdateTreesListenerTest {

	@Test
	public void anOptimizedTreeReplacesItsOwnGraph() throws Exception {
		System.setProperty("DATA_MODEL", "XATMemoryQueueImp");
		XATTree first = new CreateSampleTrees().createSampleTrees()[0];
		XATTree second = new CreateSampleTrees().createSampleTrees()[0];
		// Both trees come from separate calls and carry id 1, as the first title shows; giving the
		// second id 2 makes two distinct tabs.
		second.setProperty("TREE_ID", "2");
		CAPE_GUI gui = new CAPE_GUI(new XATTree[] {first, second}, "test") {
			public String getName() {
				return "TEST";
			}

			public void init() {
			}
		};
		GraphManager graphs = gui.getGraphManager();
		graphs.drawModel((GraphModel) gui.getModelMaker().makeModel(first), first);
		graphs.drawModel((GraphModel) gui.getModelMaker().makeModel(second), second);

		second.setOptimized(true);
		// The listener is invoked directly with a null event.
		new UpdateTreesListener(gui).actionPerformed(null);

		assertEquals(2, graphs.getGraphTabbedPane().getTabCount());
		assertEquals("Query (Tree Id: 1)", graphs.getGraphTabbedPane().getTitleAt(0));
		assertEquals("Query (Tree Id: 2)", graphs.getGraphTabbedPane().getTitleAt(1));
		assertFalse(second.isOptimized());
	}

	@Test
	public void aTreeWhoseIdIsSetAgainReplacesItsOwnGraph() throws Exception {
		System.setProperty("DATA_MODEL", "XATMemoryQueueImp");
		XATTree tree = new CreateSampleTrees().createSampleTrees()[0];
		CAPE_GUI gui = new CAPE_GUI(new XATTree[] {tree}, "test") {
			public String getName() {
				return "TEST";
			}

			public void init() {
			}
		};
		GraphManager graphs = gui.getGraphManager();
		graphs.drawModel((GraphModel) gui.getModelMaker().makeModel(tree), tree);

		// a new plan sets the tree's id again, as an equal but new string
		tree.setProperty("TREE_ID", new String("1"));
		tree.setOptimized(true);
		new UpdateTreesListener(gui).actionPerformed(null);

		assertEquals(1, graphs.getGraphTabbedPane().getTabCount());
		assertEquals("Query (Tree Id: 1)", graphs.getGraphTabbedPane().getTitleAt(0));
	}
}
