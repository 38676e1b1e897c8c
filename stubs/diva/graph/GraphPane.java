/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph;

import diva.canvas.FigureLayer;
import diva.canvas.event.EventLayer;

import java.awt.Dimension;
import java.awt.Graphics2D;
import javax.swing.JComponent;

/**
 * The drawing surface of one graph: a figure layer for the drawn nodes and edges and an event
 * layer that receives the mouse events of the canvas showing it. Making a pane hands it to its
 * controller, which draws the model on it.
 */
public class GraphPane {
    /** Size used for layout until the pane is shown on a canvas with a size. */
    public static final Dimension DEFAULT_SIZE = new Dimension(600, 400);

    private final GraphController controller;
    private final GraphModel model;
    private final FigureLayer foreground = new FigureLayer();
    private final EventLayer background = new EventLayer();
    private JComponent canvas;

    public GraphPane(GraphController controller, GraphModel model) {
        this.controller = controller;
        this.model = model;
        controller.setGraphPane(this);
    }

    public GraphController getGraphController() {
        return controller;
    }

    public GraphModel getGraphModel() {
        return model;
    }

    public EventLayer getBackgroundEventLayer() {
        return background;
    }

    public FigureLayer getForegroundLayer() {
        return foreground;
    }

    /** Called by the canvas that shows this pane. */
    public void setCanvas(JComponent canvas) {
        this.canvas = canvas;
    }

    public JComponent getCanvas() {
        return canvas;
    }

    /** The size of the canvas, or DEFAULT_SIZE while it has none. */
    public Dimension getSize() {
        if (canvas == null || canvas.getWidth() <= 0 || canvas.getHeight() <= 0) {
            return new Dimension(DEFAULT_SIZE);
        }
        return canvas.getSize();
    }

    public void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    public void paint(Graphics2D g) {
        foreground.paint(g);
    }
}
