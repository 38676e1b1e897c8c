/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.modular;

import diva.canvas.toolbox.LabelFigure;

/**
 * The edge made by BasicGraphModel.createEdge; connectEdge sets its tail and head.
 */
public class BasicEdge implements Edge {
    private final Object semanticObject;
    private LabelFigure label;
    private String toolTipText;
    private Node tail;
    private Node head;

    public BasicEdge(Object semanticObject) {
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

    public void setToolTipText(String text) {
        this.toolTipText = text;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public Node getTail() {
        return tail;
    }

    public Node getHead() {
        return head;
    }

    public void setEnds(Node tail, Node head) {
        this.tail = tail;
        this.head = head;
    }
}
