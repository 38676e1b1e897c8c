/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.sketch;

import diva.gui.ModelWriter;

/**
 * Writes sketch pages.
 */
public class SketchWriter implements ModelWriter {
}
