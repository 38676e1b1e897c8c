/*
 * Adds a rank and two numeric values, T and C, to a rooted tree node built around a vertex; all
 * three start at 0 and change only through their setters.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.RankedRootedTreeNode;

public class RankedRootedTreeNodeImpl extends RootedTreeNodeImpl implements
        RankedRootedTreeNode {
    private double rank = 0;

    private double tValue = 0;

    private double cValue = 0;

    public RankedRootedTreeNodeImpl(Vertex _source) {
        super(_source);

    }

    public double getRank() {
        return this.rank;
    }

    public void setRank(double _rank) {
        this.rank = _rank;
    }

    public double getCValue() {
        return this.cValue;
    }

    public void setCValue(double _cValue) {
        this.cValue = _cValue;
    }

    public double getTValue() {
        return this.tValue;
    }

    public void setTValue(double _tValue) {
        this.tValue = _tValue;
    }

    /**
     * Falls back to NO LABEL when the node has no vertex.
     */
    public void print() {
        if (this.getVertex() != null) {

            System.out.println("Label: " + this.getVertex().getLabel()
                    + " Rank: " + this.rank);
        } else {
            System.out.println(" NO LABEL ");
        }
    }

    /**
     * Prints [label]rank, then the children in parentheses, recursing; e.g. vertex A with rank 0.5
     * and one child B of rank 1 prints [A]0.5([B]1.0). Every child must be a
     * RankedRootedTreeNodeImpl or the cast throws ClassCastException.
     */
    public void printPretty() {
        if (this.getVertex() != null) {
            System.out.print("[" + this.getVertex().getLabel() + "]"
                    + this.rank);
        }

        if (this.chidrenCount() > 0) {
            System.out.print("(");
            for (int i = 0; i < this.chidrenCount(); i++) {
                ((RankedRootedTreeNodeImpl) this.getChild(i)).printPretty();
            }
            System.out.print(")");
        }
    }

}
