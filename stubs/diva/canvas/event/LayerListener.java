/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.canvas.event;

/**
 * Receives mouse presses and releases from an event layer.
 */
public interface LayerListener {
    void mousePressed(LayerEvent e);

    void mouseReleased(LayerEvent e);
}
