/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.sketch;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes drawn on a sketch page.
 */
public class SketchModel {
    private final ArrayList strokes = new ArrayList();

    public List getStrokes() {
        return strokes;
    }
}
