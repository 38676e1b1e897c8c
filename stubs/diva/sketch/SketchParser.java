/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.sketch;

import diva.gui.ModelParser;

/**
 * Reads sketch pages.
 */
public class SketchParser implements ModelParser {
}
