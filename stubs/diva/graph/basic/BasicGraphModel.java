/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.basic;

import diva.graph.GraphModel;
import diva.graph.modular.BasicEdge;
import diva.graph.modular.BasicGraph;
import diva.graph.modular.BasicNode;
import diva.graph.modular.Edge;
import diva.graph.modular.Graph;
import diva.graph.modular.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A graph model whose root graph holds all nodes, and which keeps the edges connected in it.
 */
public class BasicGraphModel implements GraphModel {
    private final BasicGraph root = new BasicGraph();
    private final ArrayList edges = new ArrayList();
    private final ArrayList rootNodes = new ArrayList();
    private final HashMap properties = new HashMap();

    public BasicGraphModel() {
    }

    public Node createNode(Object semanticObject) {
        return new BasicNode(semanticObject);
    }

    public Edge createEdge(Object semanticObject) {
        return new BasicEdge(semanticObject);
    }

    /**
     * Adds the node to the root graph and records it as one of the model's root nodes.
     */
    public void addRootNode(Node node) {
        root.add(node);
        if (!rootNodes.contains(node)) {
            rootNodes.add(node);
        }
    }

    /** The nodes given to addRootNode, in that order. */
    public Iterator getRootNodes() {
        return new ArrayList(rootNodes).iterator();
    }

    public void addNode(Object eventSource, Node node, Graph parent) {
        ((BasicGraph) parent).add(node);
    }

    /**
     * Connects the edge from tail to head; an edge connected again only changes its ends.
     */
    public void connectEdge(Object eventSource, Edge edge, Node tail, Node head) {
        ((BasicEdge) edge).setEnds(tail, head);
        if (!edges.contains(edge)) {
            edges.add(edge);
        }
    }

    public Object getRoot() {
        return root;
    }

    public void setProperty(Object o, String name, Object value) {
        HashMap map = (HashMap) properties.get(o);
        if (map == null) {
            map = new HashMap();
            properties.put(o, map);
        }
        map.put(name, value);
    }

    public Object getProperty(Object o, String name) {
        HashMap map = (HashMap) properties.get(o);
        return map == null ? null : map.get(name);
    }

    public Iterator getNodes() {
        return root.nodes();
    }

    public Iterator getEdges() {
        return new ArrayList(edges).iterator();
    }

    public Object getSemanticObject(Object o) {
        if (o instanceof Node) {
            return ((Node) o).getSemanticObject();
        }
        if (o instanceof Edge) {
            return ((Edge) o).getSemanticObject();
        }
        return null;
    }
}
