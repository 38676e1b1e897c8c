/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.basic;

import diva.canvas.Figure;
import diva.graph.GraphController;
import diva.graph.GraphModel;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * What a layout works on: the model and the node figures of a graph controller, and the size of
 * the pane they are drawn on.
 */
public class BasicLayoutTarget {
    private final GraphController controller;

    public BasicLayoutTarget(GraphController controller) {
        this.controller = controller;
    }

    public GraphModel getGraphModel() {
        return controller.getGraphModel();
    }

    public Dimension getViewportSize() {
        return controller.getGraphPane().getSize();
    }

    /** Moves the node's figure so that it is centred on the point; a node not drawn is skipped. */
    public void placeNode(Object node, double x, double y) {
        Figure f = controller.getNodeController(node).getFigure(node);
        if (f != null) {
            Point2D c = f.getCenter();
            f.translate(x - c.getX(), y - c.getY());
        }
    }

    public void refresh() {
        controller.getGraphPane().repaint();
    }
}
