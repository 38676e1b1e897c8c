/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.modular;

/**
 * A graph that holds nodes; the root of a graph model is one.
 */
public interface Graph {
}
