/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.modular;

import diva.canvas.toolbox.LabelFigure;

/**
 * A node of a graph model. It carries the object it stands for (its semantic object) and what
 * the renderer shows for it: a label, a machine label, a tooltip and named properties.
 */
public interface Node {
    Object getSemanticObject();

    void setLabelFigure(LabelFigure label);

    void setLabelFigureMachineID(LabelFigure label);

    void setToolTipText(String text);

    void setProperty(String name, String value);
}
