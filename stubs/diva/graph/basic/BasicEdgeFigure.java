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
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.function.Supplier;

/**
 * The figure of an edge: an arrow from the border of the tail node's figure to the border of the
 * head node's figure, with the edge label beside its middle. It follows the node figures as they
 * move.
 */
class BasicEdgeFigure extends Figure {
    private final Supplier<Figure> tail;
    private final Supplier<Figure> head;
    private final LabelFigure label;

    BasicEdgeFigure(Supplier<Figure> tail, Supplier<Figure> head, LabelFigure label) {
        this.tail = tail;
        this.head = head;
        this.label = label;
    }

    /** The drawn segment, or null while a node has no figure. */
    private Line2D segment() {
        Figure t = tail.get();
        Figure h = head.get();
        if (t == null || h == null) {
            return null;
        }
        Point2D a = t.getCenter();
        Point2D b = h.getCenter();
        return new Line2D.Double(border(t, b, a), border(h, a, b));
    }

    /** Where the line from outside to the centre of the figure enters the figure's shape. */
    private static Point2D border(Figure f, Point2D outside, Point2D centre) {
        if (!(f instanceof BasicNodeFigure)) {
            return centre;
        }
        Shape s = ((BasicNodeFigure) f).getShape();
        if (s.contains(outside)) {
            return centre;
        }
        double lo = 0;
        double hi = 1;
        for (int i = 0; i < 30; i++) {
            double mid = (lo + hi) / 2;
            Point2D p = between(outside, centre, mid);
            if (s.contains(p)) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        return between(outside, centre, lo);
    }

    private static Point2D between(Point2D a, Point2D b, double t) {
        return new Point2D.Double(a.getX() + (b.getX() - a.getX()) * t, a.getY() + (b.getY() - a.getY()) * t);
    }

    private void placeLabel(Line2D l) {
        double mx = (l.getX1() + l.getX2()) / 2;
        double my = (l.getY1() + l.getY2()) / 2;
        double dx = l.getX2() - l.getX1();
        double dy = l.getY2() - l.getY1();
        double len = Math.max(1, Math.hypot(dx, dy));
        Rectangle2D b = label.getBounds();
        double off = b.getWidth() / 2 + 6;
        label.setCenter(mx - dy / len * off, my + dx / len * off);
    }

    public void paint(Graphics2D g) {
        Line2D l = segment();
        if (l == null) {
            return;
        }
        g.setColor(Color.darkGray);
        g.setStroke(new BasicStroke(1.5f));
        g.draw(l);
        double angle = Math.atan2(l.getY2() - l.getY1(), l.getX2() - l.getX1());
        GeneralPath arrow = new GeneralPath();
        arrow.moveTo((float) l.getX2(), (float) l.getY2());
        arrow.lineTo((float) (l.getX2() - 10 * Math.cos(angle - 0.4)), (float) (l.getY2() - 10 * Math.sin(angle - 0.4)));
        arrow.lineTo((float) (l.getX2() - 10 * Math.cos(angle + 0.4)), (float) (l.getY2() - 10 * Math.sin(angle + 0.4)));
        arrow.closePath();
        g.fill(arrow);
        placeLabel(l);
        label.paint(g);
    }

    public Rectangle2D getBounds() {
        Line2D l = segment();
        if (l == null) {
            return new Rectangle2D.Double();
        }
        placeLabel(l);
        Rectangle2D r = l.getBounds2D();
        r.add(label.getBounds());
        return r;
    }

    public boolean hit(Point2D p) {
        Line2D l = segment();
        if (l == null) {
            return false;
        }
        placeLabel(l);
        return l.ptSegDist(p) <= 4 || label.getBounds().contains(p);
    }

    public void translate(double dx, double dy) {
        // An edge goes where its nodes are.
    }
}
