/*
 * Extends Vertex with a cardinality and a window size, each read and set as a double.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces;

public interface SourceVertex extends Vertex {
    public double getCardinality();

    public double getWindowSize();

    public void setWindowSize(double _windowSize);

    public void setCardinality(double _cardinality);
}
