/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph;

import java.util.Iterator;

/**
 * A graph of nodes and edges, each standing for a semantic object, with named properties on any
 * of its objects.
 */
public interface GraphModel {
    /** The graph that holds the top-level nodes. */
    Object getRoot();

    Object getProperty(Object o, String name);

    /** Every node of the model, in the order they were added. */
    Iterator getNodes();

    /** Every connected edge of the model, in the order they were connected. */
    Iterator getEdges();

    /** The object a node or edge stands for. */
    Object getSemanticObject(Object o);
}
