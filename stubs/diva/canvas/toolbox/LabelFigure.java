/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.canvas.toolbox;

import diva.canvas.Figure;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A line of text, drawn centred on a point.
 */
public class LabelFigure extends Figure {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private String string;
    private double size = 12;
    private Color fill = Color.black;
    private double x;
    private double y;

    public LabelFigure() {
        this("");
    }

    public LabelFigure(String s) {
        string = s == null ? "" : s;
    }

    public String getString() {
        return string;
    }

    /** Sets the font size in points. */
    public void setSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }

    public void setFillPaint(Color c) {
        fill = c;
    }

    public void setCenter(double cx, double cy) {
        x = cx;
        y = cy;
    }

    public Point2D getCenter() {
        return new Point2D.Double(x, y);
    }

    private Font font() {
        return new Font(Font.SANS_SERIF, Font.PLAIN, (int) Math.round(size));
    }

    public Rectangle2D getBounds() {
        Rectangle2D r = font().getStringBounds(string, FRC);
        return new Rectangle2D.Double(x - r.getWidth() / 2, y - r.getHeight() / 2, r.getWidth(), r.getHeight());
    }

    public void paint(Graphics2D g) {
        Font f = font();
        g.setFont(f);
        g.setColor(fill);
        Rectangle2D r = f.getStringBounds(string, g.getFontRenderContext());
        float ascent = g.getFontMetrics(f).getAscent();
        float descent = g.getFontMetrics(f).getDescent();
        g.drawString(string, (float) (x - r.getWidth() / 2), (float) (y + (ascent - descent) / 2));
    }

    public void translate(double dx, double dy) {
        x += dx;
        y += dy;
    }
}
