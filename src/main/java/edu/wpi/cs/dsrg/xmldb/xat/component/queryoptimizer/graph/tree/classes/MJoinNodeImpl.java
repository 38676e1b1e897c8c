/*
 * Models a join operator over any number of inputs, kept in an ordered children vector of Plans or
 * Nodes. A second vector, probingSequence, holds one Plan per child at the same index, located
 * through Vector.indexOf, which matches with equals, so the two vectors must stay aligned.
 * Printing and toString walk the children in order; toXmlString emits only the label.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.MJoinNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Node;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Plan;

import java.util.Vector;

public class MJoinNodeImpl implements MJoinNode {

    /**
     * Entry i is the probing plan for children element i; slots with no plan set hold null after
     * padding.
     */
    private Vector<Plan> probingSequence;

    private Vector<Object> chidren;

    private String label = "MJOIN";

    public MJoinNodeImpl() {
        this.chidren = new Vector<Object>();
        this.probingSequence = new Vector<Plan>();
    }

    public int chidrenCount() {
        return this.chidren.size();
    }

    /**
     * Indices at or beyond the count give null; a negative index reaches Vector.elementAt and
     * throws ArrayIndexOutOfBoundsException.
     */
    public Object getChild(int _index) {
        if (this.chidren == null) {
            return null;
        }
        if (_index >= this.chidrenCount()) {
            return null;
        }

        return this.chidren.elementAt(_index);
    }

    public void addChild(Object _child) {
        if (this.chidren == null) {
            this.chidren = new Vector<Object>();
            this.chidren.add(_child);
        } else
            this.chidren.add(_child);
    }

    /**
     * Inserts and shifts later children right, throwing if _index exceeds the current count;
     * probingSequence is not shifted, so plans set earlier then sit beside different children.
     */
    public void addChild(int _index, Object _child) {
        if (this.chidren == null) {
            this.chidren = new Vector<Object>();
            this.chidren.add(_index, _child);
        } else
            this.chidren.add(_index, _child);
    }

    public void removeAllChildren() {
        this.chidren.removeAllElements();
    }

    public String toXmlString() {
        return this.label;
    }

    /**
     * Returns the live vector, so changes made through it alter this node's children directly.
     */
    public Vector<Object> getChildren() {
        return this.chidren;
    }

    /**
     * Copies children in order, cloning each Plan or Node child; the clone starts with an empty
     * probingSequence.
     */
    public Object clone() {
        MJoinNodeImpl clone = new MJoinNodeImpl();

        for (int i = 0; i < this.chidrenCount(); i++) {
            if (this.getChild(i) instanceof Node) {
                clone
                        .addChild(i, ((Node) this.getChild(i)).clone());
            } else if (this.getChild(i) instanceof Plan) {
                clone
                        .addChild(i, ((Plan) this.getChild(i)).clone());
            }
        }

        return clone;
    }

    /**
     * Brackets the children's toString output with no separator, e.g. [AB] for children that
     * render as A and B.
     */
    public String toString() {
        String result = new String();
        result += "[";

        for (int i = 0; i < this.chidrenCount(); i++) {
            result += this.chidren.elementAt(i).toString();
        }

        result += "]";
        return result;
    }

    public void printPretty() {
        System.out.print("[");
        for (int i = 0; i < this.chidrenCount(); i++) {
            if (this.chidren.elementAt(i) instanceof Plan) {
                ((Plan) this.chidren.elementAt(i)).printPretty();
            } else if (this.chidren.elementAt(i) instanceof Node) {
                ((Node) this.chidren.elementAt(i)).printPretty();
            }
        }
        System.out.print("]");
    }

    public void print() {
        System.out.println(this.label);
        for (int i = 0; i < this.chidrenCount(); i++) {
            if (this.chidren.elementAt(i) instanceof Plan) {
                ((Plan) this.chidren.elementAt(i)).print();
            } else if (this.chidren.elementAt(i) instanceof Node) {
                ((Node) this.chidren.elementAt(i)).print();
            }
        }
    }

    public String getLabel() {
        return this.label;
    }

    public double getValue() {
        return 0;
    }

    public void setValue(double _value) {
    }

    /**
     * Returns null when the node is not a child or no plan is stored at its index.
     */
    public Plan getProbingSequence(Object _node) {
        int index;

        if (this.probingSequence == null)
            return null;

        index = this.chidren.indexOf(_node);
        if (index > -1 && index < this.probingSequence.size())
            return this.probingSequence.elementAt(index);
        return null;
    }

    /**
     * A node not yet among the children is appended first. If its index lies past the end of
     * probingSequence, the vector is padded with nulls: with children [A, B] and no plans, setting
     * B's plan grows probingSequence to [null, plan].
     */
    public void setProbingSequence(Object _node, Plan _plan) {
        int index;

        if (this.probingSequence == null) {
            this.probingSequence = new Vector<Plan>();
        }
        if (this.chidren == null) {
            this.chidren = new Vector<Object>();
            this.chidren.add(_node);
            this.probingSequence.add(_plan);
        } else {
            index = this.chidren.indexOf(_node);
            if (index == -1) {
                this.chidren.add(_node);
                index = this.chidren.indexOf(_node);
            }
            if (index >= this.probingSequence.size())
                this.probingSequence.setSize(index + 1);
            this.probingSequence.set(index, _plan);
        }

    }
}
