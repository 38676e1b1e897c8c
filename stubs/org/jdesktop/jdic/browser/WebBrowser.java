/*
 * Stand-in for the JDIC browser library, which no registry serves: only what this project calls.
 * The real component embeds a native web browser; this plain stand-in has no page engine. It
 * shows, as lines of text, the address it is sent to and every script it is asked to run, so the
 * results a program drives into a page can be seen.
 */
package org.jdesktop.jdic.browser;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * A browser component. It is initialized once it is shown on screen; scripts sent before that are
 * not run. The newest lines are shown at the bottom, long ones wrapped.
 */
public class WebBrowser extends JComponent {
    private final ArrayList listeners = new ArrayList();
    /** Read without locking by painting, so no thread waits on it while holding the AWT tree lock. */
    private final List lines = new CopyOnWriteArrayList();
    private volatile boolean initialized;
    private volatile URL url;

    public WebBrowser() {
        setOpaque(true);
        setBackground(Color.white);
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    }

    public synchronized void addWebBrowserListener(WebBrowserListener l) {
        listeners.add(l);
    }

    public void setURL(URL url) {
        this.url = url;
        show("Page: " + url);
        fire("documentCompleted");
    }

    public URL getURL() {
        return url;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Shows the script; there is no page engine to run it, so nothing is returned. */
    public String executeScript(String script) {
        show("Script: " + script);
        return null;
    }

    /** The lines shown so far. */
    public String getShownText() {
        return String.join("\n", lines);
    }

    public void addNotify() {
        super.addNotify();
        if (!initialized) {
            initialized = true;
            fire("initializationCompleted");
        }
    }

    private void show(String line) {
        lines.add(line);
        repaint();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Color.black);
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        Object[] shown = lines.toArray();
        int width = Math.max(fm.charWidth('m'), getWidth() - 8);
        int y = getHeight() - fm.getDescent() - 2;
        for (int i = shown.length - 1; i >= 0 && y > 0; i--) {
            // a long line is wrapped over as many rows as it needs
            String line = (String) shown[i];
            ArrayList rows = new ArrayList();
            while (line.length() > 0) {
                int n = line.length();
                while (n > 1 && fm.stringWidth(line.substring(0, n)) > width) {
                    n--;
                }
                rows.add(line.substring(0, n));
                line = line.substring(n);
            }
            for (int r = rows.size() - 1; r >= 0 && y > 0; r--) {
                g.drawString((String) rows.get(r), 4, y);
                y -= fm.getHeight();
            }
        }
    }

    private void fire(String what) {
        Object[] ls;
        synchronized (this) {
            ls = listeners.toArray();
        }
        WebBrowserEvent e = new WebBrowserEvent(this);
        for (int i = 0; i < ls.length; i++) {
            WebBrowserListener l = (WebBrowserListener) ls[i];
            if (what.equals("initializationCompleted")) {
                l.initializationCompleted(e);
            } else {
                l.documentCompleted(e);
            }
        }
    }
}
