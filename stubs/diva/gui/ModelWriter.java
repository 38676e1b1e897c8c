/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.gui;

/**
 * Writes the model of a document page to a file.
 */
public interface ModelWriter {
}
