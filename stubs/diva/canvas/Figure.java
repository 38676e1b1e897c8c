/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.canvas;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Something drawn on a figure layer. A figure can carry a user object (the node or edge it was
 * drawn for) and a tooltip.
 */
public abstract class Figure {
    private Object userObject;
    private String toolTipText;

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object o) {
        userObject = o;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public void setToolTipText(String text) {
        toolTipText = text;
    }

    /** Draws the figure. */
    public abstract void paint(Graphics2D g);

    /** The area the figure covers. */
    public abstract Rectangle2D getBounds();

    /** Whether the given point is on the figure; by default anywhere in its bounds. */
    public boolean hit(Point2D p) {
        return getBounds().contains(p);
    }

    /** The centre of the figure; by default the centre of its bounds. */
    public Point2D getCenter() {
        Rectangle2D b = getBounds();
        return new Point2D.Double(b.getCenterX(), b.getCenterY());
    }

    /** Moves the figure by the given offsets. */
    public abstract void translate(double dx, double dy);
}
