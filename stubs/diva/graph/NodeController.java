/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph;

import diva.canvas.Figure;
import diva.graph.basic.BasicNodeRenderer;

import java.awt.geom.Point2D;
import java.util.HashMap;

/**
 * Draws nodes on the pane of its graph controller with its node renderer. A node drawn again
 * keeps its place.
 */
public class NodeController {
    private final GraphController controller;
    private final HashMap figures = new HashMap();
    private NodeRenderer renderer = new BasicNodeRenderer();

    public NodeController(GraphController controller) {
        this.controller = controller;
    }

    public NodeRenderer getNodeRenderer() {
        return renderer;
    }

    public void setNodeRenderer(NodeRenderer renderer) {
        this.renderer = renderer;
    }

    public void drawNode(Object node) {
        Figure f = renderer.render(node);
        f.setUserObject(node);
        Figure old = (Figure) figures.get(node);
        if (old != null) {
            Point2D from = f.getCenter();
            Point2D to = old.getCenter();
            f.translate(to.getX() - from.getX(), to.getY() - from.getY());
        }
        controller.getGraphPane().getForegroundLayer().replace(old, f);
        figures.put(node, f);
        controller.getGraphPane().repaint();
    }

    /** The figure the node was last drawn with, or null. */
    public Figure getFigure(Object node) {
        return (Figure) figures.get(node);
    }
}
