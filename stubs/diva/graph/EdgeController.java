/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph;

import diva.canvas.Figure;
import diva.graph.basic.BasicEdgeRenderer;
import diva.graph.modular.BasicEdge;

import java.util.HashMap;

/**
 * Draws edges on the pane of its graph controller with its edge renderer, below the nodes.
 */
public class EdgeController {
    private final GraphController controller;
    private final HashMap figures = new HashMap();
    private EdgeRenderer renderer = new BasicEdgeRenderer();

    public EdgeController(GraphController controller) {
        this.controller = controller;
    }

    public EdgeRenderer getEdgeRenderer() {
        return renderer;
    }

    public void setEdgeRenderer(EdgeRenderer renderer) {
        this.renderer = renderer;
    }

    public void drawEdge(Object edge) {
        final BasicEdge e = (BasicEdge) edge;
        Figure f = renderer.render(edge,
                () -> controller.getNodeController(e.getTail()).getFigure(e.getTail()),
                () -> controller.getNodeController(e.getHead()).getFigure(e.getHead()));
        f.setUserObject(edge);
        Figure old = (Figure) figures.get(edge);
        controller.getGraphPane().getForegroundLayer().replace(old, f);
        if (old == null) {
            controller.getGraphPane().getForegroundLayer().lower(f);
        }
        figures.put(edge, f);
        controller.getGraphPane().repaint();
    }
}
