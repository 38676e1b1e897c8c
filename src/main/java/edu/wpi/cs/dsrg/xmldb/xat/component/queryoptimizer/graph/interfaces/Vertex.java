/*
 * Declares a labelled graph vertex with a mutable numeric value and two print forms.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces;

public interface Vertex {
    public String getLabel();

    public void print();

    public double getValue();

    public void setValue(double _value);

    public void printPretty();
}
