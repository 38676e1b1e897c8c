/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.basic;

import diva.canvas.Figure;
import diva.canvas.toolbox.LabelFigure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The figure of a node: a filled shape with its label in the middle, an optional second label at
 * its upper right corner and an optional tag below it.
 */
class BasicNodeFigure extends Figure {
    private final Shape shape;
    private final Color fill;
    private final float outlineWidth;
    private final LabelFigure label;
    private final LabelFigure cornerLabel;
    private final LabelFigure tag;
    private double cx;
    private double cy;

    BasicNodeFigure(Shape shape, Color fill, float outlineWidth, LabelFigure label,
            LabelFigure cornerLabel, LabelFigure tag) {
        Rectangle2D b = shape.getBounds2D();
        this.shape = AffineTransform.getTranslateInstance(-b.getCenterX(), -b.getCenterY())
                .createTransformedShape(shape);
        this.fill = fill;
        this.outlineWidth = outlineWidth;
        this.label = label;
        this.cornerLabel = cornerLabel;
        this.tag = tag;
        place();
    }

    private void place() {
        Rectangle2D b = shape.getBounds2D();
        label.setCenter(cx, cy);
        if (cornerLabel != null) {
            cornerLabel.setCenter(cx + b.getMaxX() + 4, cy + b.getMinY() - 2);
        }
        if (tag != null) {
            tag.setCenter(cx, cy + b.getMaxY() + 8);
        }
    }

    /** The node's shape where it is drawn now. */
    Shape getShape() {
        return AffineTransform.getTranslateInstance(cx, cy).createTransformedShape(shape);
    }

    public Point2D getCenter() {
        return new Point2D.Double(cx, cy);
    }

    public Rectangle2D getBounds() {
        Rectangle2D r = getShape().getBounds2D();
        r.add(label.getBounds());
        if (cornerLabel != null) {
            r.add(cornerLabel.getBounds());
        }
        if (tag != null) {
            r.add(tag.getBounds());
        }
        return r;
    }

    public boolean hit(Point2D p) {
        return getShape().contains(p) || label.getBounds().contains(p);
    }

    public void translate(double dx, double dy) {
        cx += dx;
        cy += dy;
        place();
    }

    public void paint(Graphics2D g) {
        Shape s = getShape();
        g.setColor(fill);
        g.fill(s);
        g.setColor(Color.black);
        g.setStroke(new BasicStroke(outlineWidth));
        g.draw(s);
        label.paint(g);
        if (cornerLabel != null) {
            cornerLabel.paint(g);
        }
        if (tag != null) {
            tag.paint(g);
        }
    }
}
