/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.basic;

import diva.graph.EdgeController;
import diva.graph.GraphController;
import diva.graph.GraphModel;
import diva.graph.GraphPane;
import diva.graph.NodeController;
import diva.graph.layout.LevelLayout;

import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners.StatsInteractor;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils.JTabbedPaneCAPE;

import java.util.Iterator;

/**
 * The controller of a CAPE graph: when given its pane it draws every node and edge of the model,
 * lays them out in levels, and installs a StatsInteractor so that a click on a node or edge opens
 * its statistics in the stats tabbed pane.
 */
public class BasicGraphController implements GraphController {
    private final CAPE_GUI gui;
    private GraphPane pane;
    private NodeController nodeController;
    private EdgeController edgeController;
    private JTabbedPaneCAPE statsTabbedPane;

    public BasicGraphController(CAPE_GUI gui) {
        this.gui = gui;
    }

    public void setGraphPane(GraphPane pane) {
        this.pane = pane;
        nodeController = new NodeController(this);
        edgeController = new EdgeController(this);
        new StatsInteractor(this);
        rerender();
        new LevelLayout(new BasicLayoutTarget(this)).layout(getGraphModel().getRoot());
    }

    public GraphPane getGraphPane() {
        return pane;
    }

    public GraphModel getGraphModel() {
        return pane.getGraphModel();
    }

    public NodeController getNodeController() {
        return nodeController;
    }

    public NodeController getNodeController(Object node) {
        return nodeController;
    }

    public EdgeController getEdgeController() {
        return edgeController;
    }

    public EdgeController getEdgeController(Object edge) {
        return edgeController;
    }

    public void rerender() {
        for (Iterator it = getGraphModel().getNodes(); it.hasNext();) {
            nodeController.drawNode(it.next());
        }
        for (Iterator it = getGraphModel().getEdges(); it.hasNext();) {
            edgeController.drawEdge(it.next());
        }
    }

    public void setStatsTabbedPane(JTabbedPaneCAPE pane) {
        statsTabbedPane = pane;
    }

    public JTabbedPaneCAPE getStatsTabbedPane() {
        return statsTabbedPane;
    }

    public CAPE_GUI getGUI() {
        return gui;
    }
}
