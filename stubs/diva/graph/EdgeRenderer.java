/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph;

import diva.canvas.Figure;

import java.util.function.Supplier;

/**
 * Makes the figure that shows an edge between the current figures of its two nodes.
 */
public interface EdgeRenderer {
    Figure render(Object edge, Supplier<Figure> tailFigure, Supplier<Figure> headFigure);
}
