/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.modular;

/**
 * A node of a graph model.
 */
public interface Node {
}
