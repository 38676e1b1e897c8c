/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.layout;

/**
 * Places all nodes of a graph at once.
 */
public interface GlobalLayout {
    void layout(Object composite);
}
