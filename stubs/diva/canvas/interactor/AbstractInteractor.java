/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.canvas.interactor;

import diva.canvas.event.LayerEvent;
import diva.canvas.event.LayerListener;

/**
 * Base of the objects that react to mouse events on a layer. It is enabled, and consumes the
 * events it handles, unless told otherwise.
 */
public abstract class AbstractInteractor implements LayerListener {
    private boolean enabled = true;
    private boolean consuming = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isConsuming() {
        return consuming;
    }

    public void setConsuming(boolean consuming) {
        this.consuming = consuming;
    }

    public void mousePressed(LayerEvent e) {
    }

    public void mouseReleased(LayerEvent e) {
    }
}
