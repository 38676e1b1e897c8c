/*
 * Stand-in for the ptolemy plot library (ptplot), which no registry serves: only what this
 * project calls.
 */
package ptolemy.plot;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A Swing panel that plots datasets of points and keeps adding points while it runs: between
 * start() and stop() a thread calls addPoints() over and over. With buttons on, Start, Stop and
 * Fill buttons are shown above the plot.
 */
public abstract class PlotLive extends JPanel implements Runnable {
    private static final Color[] COLORS = {Color.red, Color.blue, new Color(0, 140, 0), Color.magenta,
        Color.orange, Color.cyan.darker(), Color.pink.darker(), Color.darkGray, new Color(128, 64, 0),
        new Color(0, 0, 128)};

    /** Guards the data below; addPoints holds the plot's own monitor while it sleeps. */
    private final Object dataLock = new Object();
    /** For each dataset, its points as {x, y, connected}. */
    private final ArrayList datasets = new ArrayList();
    private final ArrayList legends = new ArrayList();
    private double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
    private String title = "";
    private String xLabel = "";
    private String yLabel = "";
    private String marks = "none";
    private boolean bars;
    private double barWidth = 0.5;
    private double barOffset = 0.05;

    private JPanel buttons;
    private final Object threadLock = new Object();
    private volatile boolean plotting;
    private Thread plotThread;

    public PlotLive() {
        setLayout(new BorderLayout());
        setBackground(Color.white);
        setPreferredSize(new Dimension(500, 300));
    }

    /** Adds the next points; called again and again while the plot runs. */
    public abstract void addPoints();

    public void addPoint(int dataset, double x, double y, boolean connected) {
        synchronized (dataLock) {
            while (datasets.size() <= dataset) {
                datasets.add(new ArrayList());
            }
            ((ArrayList) datasets.get(dataset)).add(new double[] {x, y, connected ? 1 : 0});
        }
        repaint();
    }

    public void addLegend(int dataset, String legend) {
        synchronized (dataLock) {
            while (legends.size() <= dataset) {
                legends.add(null);
            }
            legends.set(dataset, legend);
        }
        repaint();
    }

    /** The legend of a dataset, or null. */
    public String getLegend(int dataset) {
        synchronized (dataLock) {
            return dataset < legends.size() ? (String) legends.get(dataset) : null;
        }
    }

    public void setXRange(double min, double max) {
        synchronized (dataLock) {
            xMin = min;
            xMax = max;
        }
        repaint();
    }

    public void setYRange(double min, double max) {
        synchronized (dataLock) {
            yMin = min;
            yMax = max;
        }
        repaint();
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    public void setXLabel(String label) {
        xLabel = label;
        repaint();
    }

    public void setYLabel(String label) {
        yLabel = label;
        repaint();
    }

    /** "none", "points" or "dots". */
    public void setMarksStyle(String style) {
        // Any style other than "dots" or "points" draws no marks in this stub, unlike ptplot's
        // Plot, which also accepts styles such as "various" and "pixels".
        marks = style;
        repaint();
    }

    /** Draws each point as a bar of the given width, each dataset shifted by the offset. */
    public void setBars(double width, double offset) {
        bars = true;
        barWidth = width;
        barOffset = offset;
        repaint();
    }

    /** Sets the size, and makes it the size the plot asks for. */
    public void setSize(int width, int height) {
        super.setSize(width, height);
        setPreferredSize(new Dimension(width, height));
    }

    public void setButtons(boolean on) {
        if (on && buttons == null) {
            buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));
            buttons.setOpaque(false);
            JButton start = new JButton("Start");
            start.addActionListener(e -> start());
            JButton stop = new JButton("Stop");
            stop.addActionListener(e -> stop());
            JButton fill = new JButton("Fill");
            fill.addActionListener(e -> fillPlot());
            buttons.add(start);
            buttons.add(stop);
            buttons.add(fill);
            add(buttons, BorderLayout.NORTH);
        } else if (!on && buttons != null) {
            remove(buttons);
            buttons = null;
        }
        revalidate();
        repaint();
    }

    /** Rescales both axes to the data. */
    public void fillPlot() {
        synchronized (dataLock) {
            boolean any = false;
            double x0 = 0, x1 = 0, y0 = 0, y1 = 0;
            for (int d = 0; d < datasets.size(); d++) {
                ArrayList pts = (ArrayList) datasets.get(d);
                for (int i = 0; i < pts.size(); i++) {
                    double[] p = (double[]) pts.get(i);
                    double left = bars ? p[0] + d * barOffset - barWidth / 2 : p[0];
                    double right = bars ? p[0] + d * barOffset + barWidth / 2 : p[0];
                    double low = bars ? Math.min(0, p[1]) : p[1];
                    if (!any) {
                        x0 = left;
                        x1 = right;
                        y0 = low;
                        y1 = p[1];
                        any = true;
                    }
                    x0 = Math.min(x0, left);
                    x1 = Math.max(x1, right);
                    y0 = Math.min(y0, low);
                    y1 = Math.max(y1, p[1]);
                }
            }
            if (any) {
                if (x1 == x0) {
                    x0 -= 1;
                    x1 += 1;
                }
                if (y1 == y0) {
                    y0 -= 1;
                    y1 += 1;
                }
                double py = (y1 - y0) * 0.05;
                xMin = x0;
                xMax = x1;
                yMin = y0 - (y0 == 0 ? 0 : py);
                yMax = y1 + py;
            }
        }
        repaint();
    }

    /** Starts calling addPoints on a plotting thread, unless that already runs. */
    public void start() {
        synchronized (threadLock) {
            plotting = true;
            if (plotThread != null && plotThread.isAlive()) {
                return;
            }
            plotThread = new Thread(this, "PlotLive");
            plotThread.setDaemon(true);
            plotThread.start();
        }
    }

    /** Lets the plotting thread end after the addPoints call it is in. */
    public void stop() {
        plotting = false;
    }

    public void run() {
        while (plotting) {
            try {
                addPoints();
            } catch (RuntimeException e) {
                e.printStackTrace();
                plotting = false;
            }
            Thread.yield();
        }
    }

    /** A plot taken off the screen stops. */
    public void removeNotify() {
        stop();
        super.removeNotify();
    }

    /** Number of points in a dataset so far. */
    public int getPointCount(int dataset) {
        synchronized (dataLock) {
            return dataset < datasets.size() ? ((ArrayList) datasets.get(dataset)).size() : 0;
        }
    }

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        FontMetrics fm = g.getFontMetrics();
        int top = (buttons == null ? 0 : buttons.getHeight()) + fm.getHeight() + 8;
        int legendWidth = 0;
        synchronized (dataLock) {
            for (int i = 0; i < legends.size(); i++) {
                if (legends.get(i) != null) {
                    legendWidth = Math.max(legendWidth, fm.stringWidth((String) legends.get(i)) + 24);
                }
            }
        }
        int left = 60;
        int right = getWidth() - 15 - legendWidth;
        int bottom = getHeight() - 2 * fm.getHeight() - 8;
        if (right - left < 20 || bottom - top < 20) {
            g.dispose();
            return;
        }
        g.setColor(Color.black);
        g.drawString(title, (getWidth() - fm.stringWidth(title)) / 2, top - 6);
        g.drawRect(left, top, right - left, bottom - top);
        g.drawString(xLabel, left + (right - left - fm.stringWidth(xLabel)) / 2, getHeight() - 6);
        g.drawString(yLabel, 4, top - 6);
        synchronized (dataLock) {
            double xr = xMax - xMin == 0 ? 1 : xMax - xMin;
            double yr = yMax - yMin == 0 ? 1 : yMax - yMin;
            // The stub puts grid lines and labels at five equal steps of the range, while ptplot's
            // PlotBox picks tick steps at rounded values.
            for (int i = 0; i <= 5; i++) {
                double xv = xMin + xr * i / 5;
                int xp = left + (int) Math.round((right - left) * i / 5.0);
                g.setColor(Color.lightGray);
                g.drawLine(xp, top, xp, bottom);
                g.setColor(Color.black);
                String xs = format(xv);
                g.drawString(xs, xp - fm.stringWidth(xs) / 2, bottom + fm.getAscent() + 2);
                double yv = yMin + yr * i / 5;
                int yp = bottom - (int) Math.round((bottom - top) * i / 5.0);
                g.setColor(Color.lightGray);
                g.drawLine(left, yp, right, yp);
                g.setColor(Color.black);
                String ys = format(yv);
                g.drawString(ys, left - fm.stringWidth(ys) - 4, yp + fm.getAscent() / 2);
            }
            g.clipRect(left, top, right - left + 1, bottom - top + 1);
            for (int d = 0; d < datasets.size(); d++) {
                g.setColor(COLORS[d % COLORS.length]);
                ArrayList pts = (ArrayList) datasets.get(d);
                int px = 0, py = 0;
                for (int i = 0; i < pts.size(); i++) {
                    double[] p = (double[]) pts.get(i);
                    int x = left + (int) Math.round((p[0] + (bars ? d * barOffset : 0) - xMin) / xr * (right - left));
                    int y = bottom - (int) Math.round((p[1] - yMin) / yr * (bottom - top));
                    if (bars) {
                        int w = Math.max(1, (int) Math.round(barWidth / xr * (right - left)));
                        int y0 = bottom - (int) Math.round((Math.max(0, yMin) - yMin) / yr * (bottom - top));
                        g.fillRect(x - w / 2, Math.min(y, y0), w, Math.abs(y0 - y));
                    } else {
                        if (i > 0 && p[2] != 0) {
                            g.setStroke(new BasicStroke(1.5f));
                            g.drawLine(px, py, x, y);
                        }
                        if ("dots".equals(marks)) {
                            g.fillOval(x - 3, y - 3, 6, 6);
                        } else if ("points".equals(marks)) {
                            g.fillRect(x - 1, y - 1, 2, 2);
                        }
                    }
                    px = x;
                    py = y;
                }
            }
            g.setClip(null);
            int ly = top + fm.getHeight();
            for (int i = 0; i < legends.size(); i++) {
                if (legends.get(i) == null) {
                    continue;
                }
                g.setColor(COLORS[i % COLORS.length]);
                g.fillOval(right + 8, ly - fm.getAscent() / 2 - 3, 6, 6);
                g.setColor(Color.black);
                g.drawString((String) legends.get(i), right + 18, ly);
                ly += fm.getHeight();
            }
        }
        g.dispose();
    }

    private static String format(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e9) {
            return Long.toString((long) v);
        }
        return String.format("%.3g", v);
    }
}
