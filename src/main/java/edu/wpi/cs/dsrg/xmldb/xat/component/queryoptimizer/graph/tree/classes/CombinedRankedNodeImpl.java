/*
 * Ranks the pairing of two ranked nodes as one unit: the constructor derives combined C and T
 * values from head and tail, then a rank from those, and stores all three through the inherited
 * setters.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.RankedRootedTreeNode;

public class CombinedRankedNodeImpl extends RankedRootedTreeNodeImpl {
    private RankedRootedTreeNode head;

    private RankedRootedTreeNode tail;

    public CombinedRankedNodeImpl(RankedRootedTreeNode _head,
            RankedRootedTreeNode _tail) {
        super(null);
        this.head = _head;
        this.tail = _tail;

        // C = headC + headT * tailC and T = headT * tailT; with head C=1, T=2 and tail C=3, T=4
        // this gives C=7, T=8 and rank (8-1)/7 = 1.
        this.setCValue(_head.getCValue()
                + (_head.getTValue() * _tail.getCValue()));
        this.setTValue(_head.getTValue() * _tail.getTValue());
        // A zero C would divide by zero, so the rank falls back to 0.
        if (this.getCValue() == 0) {
            this.setRank(0d);
        } else {
            this.setRank((this.getTValue() - 1) / this.getCValue());
        }
    }

    public RankedRootedTreeNode getHead() {
        return this.head;
    }

    public RankedRootedTreeNode getTail() {
        return this.tail;
    }

    public void printPretty() {
        if (this.getVertex() != null) {
            System.out.print("[" + this.getVertex().getLabel() + "]"
                    + this.getRank());
        }

        if (this.chidrenCount() > 0) {
            System.out.print("(");
            for (int i = 0; i < this.chidrenCount(); i++) {
                ((RankedRootedTreeNodeImpl) this.getChild(i)).printPretty();
            }
            System.out.print(")");
        }
    }

    public void print() {
        if ((this.head != null) && (this.tail != null)) {

            // Head and tail labels are joined with no separator.
            System.out.println("Label: " + this.getHead().getLabel()
                    + this.getTail().getLabel() + " Rank: " + this.getRank());
        } else {
            System.out.println(" NO LABEL ");
        }
    }
}
