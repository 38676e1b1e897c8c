/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph;

import diva.canvas.Figure;
import diva.canvas.event.LayerEvent;
import diva.graph.basic.BasicLayoutTarget;
import diva.graph.layout.LevelLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * The Swing component that shows a graph pane. Mouse presses and releases go to the pane's
 * background event layer with the figure under the mouse; the tooltip is that figure's tooltip.
 * When the component is resized the graph is laid out again to fit it.
 */
public class JGraph extends JComponent {
    private final GraphPane pane;

    public JGraph(GraphPane pane) {
        this.pane = pane;
        pane.setCanvas(this);
        setOpaque(true);
        setBackground(Color.white);
        setPreferredSize(new Dimension(400, 300));
        setToolTipText("");
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                JGraph.this.pane.getBackgroundEventLayer().dispatchPressed(new LayerEvent(e, figureAt(e)));
            }

            public void mouseReleased(MouseEvent e) {
                JGraph.this.pane.getBackgroundEventLayer().dispatchReleased(new LayerEvent(e, figureAt(e)));
            }
        };
        addMouseListener(mouse);
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                GraphController c = JGraph.this.pane.getGraphController();
                new LevelLayout(new BasicLayoutTarget(c)).layout(c.getGraphModel().getRoot());
            }
        });
    }

    public GraphPane getGraphPane() {
        return pane;
    }

    private Figure figureAt(MouseEvent e) {
        return pane.getForegroundLayer().pick(new Point2D.Double(e.getX(), e.getY()));
    }

    public String getToolTipText(MouseEvent e) {
        Figure f = figureAt(e);
        return f == null ? null : f.getToolTipText();
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        pane.paint(g2);
        g2.dispose();
    }
}
