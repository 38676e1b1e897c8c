/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.modular;

import diva.canvas.toolbox.LabelFigure;

/**
 * A directed edge of a graph model, from a tail node to a head node.
 */
public interface Edge {
    Object getSemanticObject();

    void setLabelFigure(LabelFigure label);

    void setToolTipText(String text);
}
