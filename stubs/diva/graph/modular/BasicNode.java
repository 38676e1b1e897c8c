/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.modular;

import diva.canvas.toolbox.LabelFigure;

import java.util.HashMap;

/**
 * The node made by BasicGraphModel.createNode.
 */
public class BasicNode implements Node {
    private final Object semanticObject;
    private final HashMap properties = new HashMap();
    private LabelFigure label;
    private LabelFigure machineLabel;
    private String toolTipText;
    private Graph parent;

    public BasicNode(Object semanticObject) {
        this.semanticObject = semanticObject;
    }

    public Object getSemanticObject() {
        return semanticObject;
    }

    public void setLabelFigure(LabelFigure label) {
        this.label = label;
    }

    public LabelFigure getLabelFigure() {
        return label;
    }

    public void setLabelFigureMachineID(LabelFigure label) {
        this.machineLabel = label;
    }

    public LabelFigure getLabelFigureMachineID() {
        return machineLabel;
    }

    public void setToolTipText(String text) {
        this.toolTipText = text;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    public Graph getParent() {
        return parent;
    }

    void setParent(Graph parent) {
        this.parent = parent;
    }
}
