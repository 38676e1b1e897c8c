/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.modular;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A graph holding nodes in the order they were added; a node is held at most once, and moving it
 * into this graph takes it out of its previous one.
 */
public class BasicGraph implements Graph {
    private final LinkedHashSet nodes = new LinkedHashSet();

    public void add(Node node) {
        if (node instanceof BasicNode) {
            BasicNode n = (BasicNode) node;
            if (n.getParent() instanceof BasicGraph && n.getParent() != this) {
                ((BasicGraph) n.getParent()).nodes.remove(n);
            }
            n.setParent(this);
        }
        nodes.add(node);
    }

    public Iterator nodes() {
        return new ArrayList(nodes).iterator();
    }

    public int getNodeCount() {
        return nodes.size();
    }
}
