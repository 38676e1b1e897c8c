/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.canvas;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * An ordered list of figures; later figures are drawn above earlier ones.
 */
public class FigureLayer {
    private final ArrayList figures = new ArrayList();

    public synchronized void add(Figure f) {
        figures.add(f);
    }

    public synchronized void remove(Figure f) {
        figures.remove(f);
    }

    /** Puts the new figure where the old one was in the drawing order, or on top. */
    public synchronized void replace(Figure oldFigure, Figure newFigure) {
        int i = oldFigure == null ? -1 : figures.indexOf(oldFigure);
        if (i < 0) {
            figures.add(newFigure);
        } else {
            figures.set(i, newFigure);
        }
    }

    /** Moves the figure to the bottom of the drawing order. */
    public synchronized void lower(Figure f) {
        if (figures.remove(f)) {
            figures.add(0, f);
        }
    }

    public synchronized void paint(Graphics2D g) {
        for (int i = 0; i < figures.size(); i++) {
            ((Figure) figures.get(i)).paint(g);
        }
    }

    /** The topmost figure under the point, or null. */
    public synchronized Figure pick(Point2D p) {
        for (int i = figures.size() - 1; i >= 0; i--) {
            Figure f = (Figure) figures.get(i);
            if (f.hit(p)) {
                return f;
            }
        }
        return null;
    }
}
