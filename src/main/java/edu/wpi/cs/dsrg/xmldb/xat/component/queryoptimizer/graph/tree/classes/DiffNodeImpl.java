/*
 * Implements DiffNode with empty bodies: it holds no children, adds and removals do nothing,
 * getLabel and getChild return null, counts and values are zero, and clone returns null instead of
 * a copy.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.DiffNode;

public class DiffNodeImpl implements DiffNode {

    public void addChild(Object _child) {
    }

    public void addChild(int _index, Object _child) {
    }

    public int chidrenCount() {
        return 0;
    }

    public Object getChild(int _index) {
        return null;
    }

    public void removeAllChildren() {
    }

    public String getLabel() {
        return null;
    }

    public double getValue() {
        return 0;
    }

    public void print() {
    }

    public void printPretty() {
    }

    public void setValue(double _value) {
    }

    public Object clone() {
        return null;
    }

}
