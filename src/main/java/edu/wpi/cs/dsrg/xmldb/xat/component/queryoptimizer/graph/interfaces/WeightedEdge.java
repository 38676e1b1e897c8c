/*
 * Declares a type exposing a single numeric weight; it does not extend Edge.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces;

public interface WeightedEdge {
    public double getWeight();
}
