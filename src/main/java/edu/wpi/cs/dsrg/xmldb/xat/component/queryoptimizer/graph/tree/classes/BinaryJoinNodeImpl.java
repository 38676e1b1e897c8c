/*
 * Models a join operator with at most two inputs, each stored as an untyped Object that may be a
 * Plan or a Node. Printing, string rendering, XML rendering and cloning all walk left then right,
 * test for Plan before Node, and skip a child of any other type. The node carries no value of its
 * own: getValue is fixed at zero and setValue ignores its argument.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.BinaryJoinNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Node;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Plan;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BinaryJoinNodeImpl implements BinaryJoinNode, Serializable {
    /**
     * Fixed label printed by print and returned by getLabel; nothing in this class changes it.
     */
    private String label = "BINARY JOIN";

    private Object leftChild;

    private Object rightChild;

    public double getValue() {
        return 0;
    }

    public void setValue(double _value) {
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Counts non-null children: 0, 2, or 1 when exactly one side is set, whichever side that is.
     */
    public int chidrenCount() {
        if ((this.leftChild == null) && (this.rightChild == null)) {
            return 0;
        } else if ((this.leftChild != null) && (this.rightChild != null)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Index 0 is the left child and 1 the right; any other index gives null.
     */
    public Object getChild(int _index) {
        if (_index == 0) {
            return this.leftChild;
        } else if (_index == 1) {
            return this.rightChild;
        } else {
            return null;
        }
    }

    /**
     * Fills the left slot first; once left is set, every call writes the right slot, so a third
     * call replaces the existing right child.
     */
    public void addChild(Object _child) {
        if (this.leftChild == null) {
            this.leftChild = _child;
        } else {
            this.rightChild = _child;
        }
    }

    /**
     * Indices other than 0 and 1 are ignored without error.
     */
    public void addChild(int _index, Object _child) {
        if (_index == 0) {
            this.leftChild = _child;
        } else if (_index == 1) {
            this.rightChild = _child;
        }
    }

    public void print() {
        System.out.println(this.label);

        if (this.leftChild != null) {
            if (this.leftChild instanceof Plan) {
                ((Plan) this.leftChild).print();
            } else if (this.leftChild instanceof Node) {
                ((Node) this.leftChild).print();
            }
        }

        if (this.rightChild != null) {
            if (this.rightChild instanceof Plan) {
                ((Plan) this.rightChild).print();
            } else if (this.rightChild instanceof Node) {
                ((Node) this.rightChild).print();
            }
        }
    }

    /**
     * Concatenates the children's strings inside parentheses with no separator; if the children
     * render as A and B the result is (AB), and with no children it is ().
     */
    public String toString() {
        String result = new String();

        result += "(";

        if (this.leftChild != null) {
            if (this.leftChild instanceof Plan) {
                result += ((Plan) this.leftChild).toString();
            } else if (this.leftChild instanceof Node) {
                result += ((Node) this.leftChild).toString();
            }
        }

        if (this.rightChild != null) {
            if (this.rightChild instanceof Plan) {
                result += ((Plan) this.rightChild).toString();
            } else if (this.rightChild instanceof Node) {
                result += ((Node) this.rightChild).toString();
            }
        }

        result += ")";

        return result;
    }

    /**
     * Wraps the children's XML in one Operator element; a Plan child is cast to QueryPlan to reach
     * toXmlString.
     */
    public String toXmlString() {
        String result = new String();

        result += "<Operator>";

        if (this.leftChild != null) {
            if (this.leftChild instanceof Plan) {
                result += ((QueryPlan) this.leftChild).toXmlString();
            } else if (this.leftChild instanceof Node) {
                result += ((Node) this.leftChild).toXmlString();
            }
        }

        if (this.rightChild != null) {
            if (this.rightChild instanceof Plan) {
                result += ((QueryPlan) this.rightChild).toXmlString();
            } else if (this.rightChild instanceof Node) {
                result += ((Node) this.rightChild).toXmlString();
            }
        }

        result += "</Operator>";

        return result;
    }

    /**
     * Prints the same parenthesised form as toString, but through each child's printPretty and
     * without a trailing newline.
     */
    public void printPretty() {
        System.out.print("(");
        if (this.leftChild != null) {
            if (this.leftChild instanceof Plan) {
                ((Plan) this.leftChild).printPretty();
            } else if (this.leftChild instanceof Node) {
                ((Node) this.leftChild).printPretty();
            }
        }

        if (this.rightChild != null) {
            if (this.rightChild instanceof Plan) {
                ((Plan) this.rightChild).printPretty();
            } else if (this.rightChild instanceof Node) {
                ((Node) this.rightChild).printPretty();
            }
        }
        System.out.print(")");
    }

    public Object getLeftChild() {
        return this.leftChild;
    }

    /**
     * Overwrites the left slot directly, unlike addChild(Object), which picks the first empty
     * slot.
     */
    public void addLeftChild(Object _child) {
        this.leftChild = _child;
    }

    public Object getRightChild() {
        return this.rightChild;
    }

    public void addRightChild(Object _child) {
        this.rightChild = _child;
    }

    /**
     * Builds a new node and places the result of each child's clone at the index it came from,
     * visiting indices below chidrenCount.
     */
    public Object clone() {
        BinaryJoinNodeImpl clone = new BinaryJoinNodeImpl();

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
     * Clears both slots, after which chidrenCount returns 0.
     */
    public void removeAllChildren() {
        this.leftChild = null;
        this.rightChild = null;

    }
}
