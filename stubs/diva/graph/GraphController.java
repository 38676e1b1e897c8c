/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph;

import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.JTabbedPaneCAPE;

/**
 * Draws a graph model on a graph pane, through a node controller and an edge controller. This
 * project's version also knows the GUI it works for and the tabbed pane where statistics open.
 */
public interface GraphController {
    NodeController getNodeController();

    NodeController getNodeController(Object node);

    EdgeController getEdgeController();

    EdgeController getEdgeController(Object edge);

    /** Draws every node and edge of the model again with the current renderers. */
    void rerender();

    GraphModel getGraphModel();

    GraphPane getGraphPane();

    /** Called by the pane this controller draws on, when the pane is made. */
    void setGraphPane(GraphPane pane);

    void setStatsTabbedPane(JTabbedPaneCAPE pane);

    JTabbedPaneCAPE getStatsTabbedPane();

    CAPE_GUI getGUI();
}
