/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.canvas.event;

import diva.canvas.Figure;

import java.awt.event.MouseEvent;

/**
 * A mouse event on a canvas layer, with the figure under the mouse (null over empty canvas).
 */
public class LayerEvent {
    private final MouseEvent mouseEvent;
    private final Figure figureSource;
    private boolean consumed;

    public LayerEvent(MouseEvent e, Figure figureSource) {
        this.mouseEvent = e;
        this.figureSource = figureSource;
    }

    public Figure getFigureSource() {
        return figureSource;
    }

    public MouseEvent getMouseEvent() {
        return mouseEvent;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
