/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.basic;

import diva.canvas.Figure;
import diva.canvas.toolbox.LabelFigure;
import diva.graph.EdgeRenderer;
import diva.graph.modular.BasicEdge;

import java.awt.Color;
import java.util.function.Supplier;

/**
 * Draws an edge as an arrow from its tail node to its head node, with the edge's label in the
 * current label colour and size. The settings are read when an edge is drawn.
 */
public class BasicEdgeRenderer implements EdgeRenderer {
    private Color labelTextColor = Color.black;
    /** Label size in points; 0 keeps each label's own size. */
    private int labelTextSize = 0;

    public void setLabelTextSize(int size) {
        labelTextSize = size;
    }

    public void setLabelTextColor(Color c) {
        labelTextColor = c;
    }

    public Figure render(Object edge, Supplier<Figure> tailFigure, Supplier<Figure> headFigure) {
        BasicEdge e = (BasicEdge) edge;
        LabelFigure l = e.getLabelFigure();
        LabelFigure label = new LabelFigure(l == null ? "" : l.getString());
        label.setSize(labelTextSize > 0 ? labelTextSize : (l == null ? 12 : l.getSize()));
        label.setFillPaint(labelTextColor);
        Figure f = new BasicEdgeFigure(tailFigure, headFigure, label);
        f.setToolTipText(e.getToolTipText());
        return f;
    }
}
