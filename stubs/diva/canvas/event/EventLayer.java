/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.canvas.event;

import java.util.ArrayList;

/**
 * A layer that hands the mouse events of its canvas to its listeners, in the order they were
 * added, until one consumes the event.
 */
public class EventLayer {
    private final ArrayList listeners = new ArrayList();

    public synchronized void addLayerListener(LayerListener l) {
        listeners.add(l);
    }

    public synchronized void removeLayerListener(LayerListener l) {
        listeners.remove(l);
    }

    public void dispatchPressed(LayerEvent e) {
        Object[] ls;
        synchronized (this) {
            ls = listeners.toArray();
        }
        for (int i = 0; i < ls.length && !e.isConsumed(); i++) {
            ((LayerListener) ls[i]).mousePressed(e);
        }
    }

    public void dispatchReleased(LayerEvent e) {
        Object[] ls;
        synchronized (this) {
            ls = listeners.toArray();
        }
        for (int i = 0; i < ls.length && !e.isConsumed(); i++) {
            ((LayerListener) ls[i]).mouseReleased(e);
        }
    }
}
