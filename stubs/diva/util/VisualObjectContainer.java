/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.util;

/**
 * An object that has a figure or graph node drawn for it.
 */
public interface VisualObjectContainer {
    Object getVisualObject();
}
