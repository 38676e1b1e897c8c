/*
 * Stand-in for the JDIC browser library, which no registry serves: only what this project calls.
 */
package org.jdesktop.jdic.browser;

import java.util.EventObject;

/**
 * An event of a WebBrowser.
 */
public class WebBrowserEvent extends EventObject {
    public WebBrowserEvent(WebBrowser source) {
        super(source);
    }
}
