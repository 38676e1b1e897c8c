/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.gui;

/**
 * Reads the model of a document page from a file.
 */
public interface ModelParser {
}
