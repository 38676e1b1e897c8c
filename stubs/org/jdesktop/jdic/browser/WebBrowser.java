/*
 * Stand-in for the JDIC browser library, which no registry serves: only what this project calls.
 * The real component embeds a native web browser; this plain stand-in has no page engine. It
 * shows, as text, the address it is sent to and every script it is asked to run, so the results
 * a program drives into a page can be seen.
 */
package org.jdesktop.jdic.browser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A browser component. It is initialized once it is shown on screen; scripts sent before that are
 * not run.
 */
public class WebBrowser extends JPanel {
    private final ArrayList listeners = new ArrayList();
    private final JTextArea text = new JTextArea();
    private volatile boolean initialized;
    private URL url;

    public WebBrowser() {
        super(new BorderLayout());
        text.setEditable(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(text), BorderLayout.CENTER);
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

    /** The text shown so far. */
    public String getShownText() {
        return text.getText();
    }

    public void addNotify() {
        super.addNotify();
        if (!initialized) {
            initialized = true;
            fire("initializationCompleted");
        }
    }

    private void show(final String line) {
        SwingUtilities.invokeLater(() -> {
            text.append(line + "\n");
            text.setCaretPosition(text.getDocument().getLength());
        });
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
