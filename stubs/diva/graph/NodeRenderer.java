/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph;

import diva.canvas.Figure;

/**
 * Makes the figure that shows a node.
 */
public interface NodeRenderer {
    Figure render(Object node);
}
