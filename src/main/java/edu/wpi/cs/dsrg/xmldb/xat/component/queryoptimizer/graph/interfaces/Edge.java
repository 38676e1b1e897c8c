/*
 * Declares a graph edge between two vertices that carries a mutable numeric value.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces;

public interface Edge {
    public Vertex getVertexA();

    public Vertex getVertexB();

    public double getValue();

    public void setValue(double _value);

    public void print();
}
