/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.gui;

/**
 * An application that holds documents.
 */
public interface Application {
}
