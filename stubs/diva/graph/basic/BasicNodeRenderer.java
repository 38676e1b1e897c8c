/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.basic;

import diva.canvas.Figure;
import diva.canvas.toolbox.LabelFigure;
import diva.graph.NodeRenderer;
import diva.graph.modular.BasicNode;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * Draws a node as its shape filled with the current fill colour, with the node's label inside in
 * the current label colour and size, the node's machine label at its corner, and a tag below
 * nodes marked as security shields (isSS, isSSPlus) or security-aware operators (isSPASelect,
 * isSPAProject). The settings are read when a node is drawn, so nodes drawn in between setting
 * changes keep the look they were drawn with.
 */
public class BasicNodeRenderer implements NodeRenderer {
    private Color labelTextColor = Color.black;
    /** Label size in points; 0 keeps each label's own size. */
    private int labelTextSize = 0;
    private Shape nodeShape = new Ellipse2D.Double(0, 0, 40, 40);
    private Color nodeFill = Color.lightGray;

    public void setLabelTextColor(Color c) {
        labelTextColor = c;
    }

    public void setLabelTextSize(int size) {
        labelTextSize = size;
    }

    public void setNodeShape(Shape s) {
        nodeShape = s;
    }

    public void setNodeFill(Color c) {
        nodeFill = c;
    }

    public Figure render(Object node) {
        BasicNode n = (BasicNode) node;
        LabelFigure label = copy(n.getLabelFigure());
        LabelFigure corner = n.getLabelFigureMachineID() == null ? null : copy(n.getLabelFigureMachineID());
        String tagText = null;
        if ("true".equals(n.getProperty("isSS"))) {
            tagText = "SS";
        } else if ("true".equals(n.getProperty("isSSPlus"))) {
            tagText = "SS+";
        } else if ("true".equals(n.getProperty("isSPASelect"))) {
            tagText = "SPA select";
        } else if ("true".equals(n.getProperty("isSPAProject"))) {
            tagText = "SPA project";
        }
        LabelFigure tag = null;
        if (tagText != null) {
            tag = new LabelFigure(tagText);
            tag.setSize(10);
            tag.setFillPaint(Color.blue);
        }
        Figure f = new BasicNodeFigure(nodeShape, nodeFill, tagText == null ? 1f : 3f, label, corner, tag);
        f.setToolTipText(n.getToolTipText());
        return f;
    }

    private LabelFigure copy(LabelFigure l) {
        LabelFigure c = new LabelFigure(l == null ? "" : l.getString());
        c.setSize(labelTextSize > 0 ? labelTextSize : (l == null ? 12 : l.getSize()));
        c.setFillPaint(labelTextColor);
        return c;
    }
}
