/*
 * Stand-in for the JDIC browser library, which no registry serves: only what this project calls.
 */
package org.jdesktop.jdic.browser;

/**
 * Receives the events of a WebBrowser.
 */
public interface WebBrowserListener {
    void initializationCompleted(WebBrowserEvent event);

    void downloadStarted(WebBrowserEvent event);

    void downloadCompleted(WebBrowserEvent event);

    void downloadProgress(WebBrowserEvent event);

    void downloadError(WebBrowserEvent event);

    void documentCompleted(WebBrowserEvent event);

    void titleChange(WebBrowserEvent event);

    void statusTextChange(WebBrowserEvent event);
}
