/*
 * Wraps a root Node together with cost estimates for a plan: CPU cost, memory cost, cardinality,
 * probes and an overall cost, each set and read through plain accessors. Printing, string and XML
 * output delegate to the root. Source lookups recurse down the tree: a SourceImpl root is a leaf,
 * a Plan root is asked directly, and under a BinaryJoinNodeImpl root each child is treated as a
 * plan, with Node children wrapped in a new QueryPlan so the same methods apply. Roots of other
 * types yield false from visited and null from getSources.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Node;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Plan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.classes.SourceImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.io.Serializable;
import java.util.Vector;

@SuppressWarnings("serial")
public class QueryPlan implements Plan, Serializable {
    private Node root;

    private double cpuCost = 0;

    private double memoryCost = 0;

    private double cardinality = 0;

    private double probes = 0;

    /**
     * Holds -1 until setCost is called, while the other estimates start at 0.
     */
    private double planCost = -1;

    public QueryPlan() {
    }

    public QueryPlan(Node _root) {
        this.root = _root;
    }

    public Node getRoot() {
        return this.root;
    }

    public double getCost() {
        return this.planCost;
    }

    public void setCost(double _value) {
        this.planCost = _value;
    }
    
    public void printPretty() {
        this.root.printPretty();
    }

    public void printXml() {
        System.out.println(this.root.toXmlString());
    }

    public void print() {
        this.root.print();
    }

    /**
     * Sources match by label via compareTo, not by reference. Under a binary join the left child
     * is searched first and the right only if the left has no match; a child that is neither Plan
     * nor Node is skipped.
     */
    private boolean find(SourceImpl _source) {
        if (this.root instanceof SourceImpl) {
            if (this.root.getLabel().compareTo(_source.getLabel()) == 0) {
                return true;
            } else {
                return false;
            }
        } else if (this.root instanceof Plan) {
            return ((Plan) this.root).visited(_source);
        } else if (this.root instanceof BinaryJoinNodeImpl) {
            Plan tempPlan = null;
            if (this.root.getChild(0) instanceof Plan) {
                tempPlan = (Plan) this.root.getChild(0);
            } else if (this.root.getChild(0) instanceof Node) {
                tempPlan = new QueryPlan((Node) this.root.getChild(0));
            }

            if (tempPlan != null) {
                if (tempPlan.visited(_source)) {
                    return true;
                }
            }

            tempPlan = null;
            if (this.root.getChild(1) instanceof Plan) {
                tempPlan = (Plan) this.root.getChild(1);
            } else if (this.root.getChild(1) instanceof Node) {
                tempPlan = new QueryPlan((Node) this.root.getChild(1));
            }

            if (tempPlan != null) {
                if (tempPlan.visited(_source)) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    public boolean visited(SourceImpl _source) {
        return find(_source);
    }

    /**
     * Returns the sources left to right in tree order; a source reached twice appears twice, since
     * nothing removes duplicates.
     */
    public Vector getSources() {
        Vector result = new Vector();

        if (this.root instanceof SourceImpl) {
            result.add(this.root);
            return result;
        } else if (this.root instanceof Plan) {
            return ((Plan) this.root).getSources();
        } else if (this.root instanceof BinaryJoinNodeImpl) {
            Plan tempPlan = null;
            for (int i = 0; i < this.root.chidrenCount(); i++) {
                if (this.root.getChild(i) instanceof Plan) {
                    tempPlan = (Plan) this.root.getChild(i);
                } else if (this.root.getChild(i) instanceof Node) {
                    tempPlan = new QueryPlan((Node) this.root.getChild(i));
                }
                if (tempPlan != null) {
                    result.addAll(tempPlan.getSources());
                }
            }
            return result;
        }
        return null;
    }

    /**
     * The copy depends on the root's clone; cost, cardinality and probe fields are not carried
     * over and return to their defaults.
     */
    public Object clone() {
        QueryPlan clone = new QueryPlan((Node) this.root.clone());
        return clone;
    }

    public String toString() {
        return this.root.toString();
    }

    public String toXmlString() {
        int nestedLevel = 1;

        return this.root.toXmlString();
    }

    public void setCardinality(double _cardinality) {
        this.cardinality = _cardinality;
    }

    public double getCardinality() {
        return this.cardinality;
    }

    public void setCPUCost(double _cpu) {
        this.cpuCost = _cpu;
    }

    public double getCPUCost() {
        return this.cpuCost;
    }

    public void setMemoryCost(double _memory) {
        this.memoryCost = _memory;
    }

    public double getMemoryCost() {
        return this.memoryCost;
    }

    public void setProbes(double _probes) {
        this.probes = _probes;
    }

    public double getProbes() {
        return this.probes;
    }

    /**
     * Matches by label against each source from getSources and stops at the first hit; e.g. a
     * target labelled S with sources [R, S] returns true on the second.
     */
    public boolean isSourcePresent(Source target) {
        boolean found = false;
        Source temp = null;
        Vector sources = this.getSources();

        for (int i = 0; i < sources.size(); i++) {
            temp = (Source) sources.elementAt(i);
            if (target.getLabel().compareTo(temp.getLabel()) == 0) {
                found = true;
                return found;
            }
        }
        return found;
    }
}
