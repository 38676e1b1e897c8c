package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * XATDag implementation which assumes that each node is a DagNode. Each root of
 * this class is truely the top of this DAG.
 */
public class XATDagImp extends XATTreeImp implements XATDag, Serializable {
    /**
     * Adds a new DagNode as a root
     * 
     * @param newRoot
     *                New root to add to the list
     */
    public void addRoot(DagNode newRoot) {
        // There is no duplicate check, so the same node can be added as a root twice.
        this.root.add(newRoot);
    }

    /**
     * Get the total number of nodes in this DAG.
     * 
     * @return The total number of nodes in this DAG.
     */
    public int size() {
        // Builds the full node array on every call, so the cost grows with the number of nodes and
        // edges.
        return convertToArray().length;
    }

    /**
     * Recursive helper to obtain all leaves of this DAG with node as sub-root
     * 
     * @param v
     *                Vector of all leaves so far
     * @param node
     *                Sub-root of leaves to be obtained
     */
    protected void appendChildLeaves(Vector v, XATNode node) {
        XATNode[] children;
        int i, length;

        // The visited mark stops a node shared by several parents from being walked twice. Marks
        // must be cleared first, as getLeaves does, or marked subtrees are skipped.
        if (((DagNode) node).hasBeenVisited())
            return;
        else
            ((DagNode) node).setHasBeenVisited(true);

        children = node.getOpChildren();
        length = Array.getLength(children);
        // A node without operator children is a leaf. The contains check keeps each leaf once.
        if (length == 0) {
            if (!v.contains(node)) {
                v.add(node);
            }
        } else {
            for (i = 0; i < length; i++) {
                appendChildLeaves(v, children[i]);
            }
        }
    }

    /**
     * Convert all of the nodes in this Dag to an array.
     * 
     * @return The array of XATNodes containing all the nodes of this Dag.
     */
    public XATNode[] convertToArray() {
        // Sets collapse nodes reached through several parents; this depends on how XATNode defines
        // equals and hashCode.
        Set resultSet = new HashSet();
        try {
            Set curSet = new HashSet();
            Set nextSet = new HashSet();
            XATNode curNode;

            Iterator i1 = this.getRoots();
            while (i1.hasNext()) {
                XATNode dn = (XATNode) i1.next();
                curSet.add(dn);
            }
            // breadth-first walk, level by level
            do {
                Iterator it = curSet.iterator();
                while (it.hasNext()) {
                    curNode = (XATNode) it.next();
                    resultSet.add(curNode);

                    if (curNode.getOpChildrenSize() > 0) {
                        XATNode[] children = curNode.getOpChildren();

                        for (int i2 = 0; i2 < children.length; i2++) {
                            XATNode curChild = children[i2];

                            // Children already collected are not queued again, so the loop ends
                            // once a level adds nothing new.
                            if (!resultSet.contains(curChild)) {
                                nextSet.add(curChild);
                            }
                        }
                    }
                }
                curSet = nextSet;
                nextSet = new HashSet();
            } while (!curSet.isEmpty());
        } catch (Exception e) {
            // On any exception the walk stops, and only the nodes gathered so far are returned.
            e.printStackTrace();
        }
        // The array order follows HashSet iteration, not the DAG structure.
        return (XATNode[]) resultSet.toArray(new XATNode[0]);
    }

    /**
     * This method is used to convert a XATTree object to a XATDag. It adds
     * all the nodes of the XATTree object into the newly created XATDag object.
     * Note: when you create the XATTree, be sure to setNode(node) for each
     * operator.
     * 
     * @param xattree
     *                The XATTree object to be converted.
     * @return The XATDag object converted from the XATTree object.
     */
    public static XATDag convertTreeToDag(XATTree xattree) {
        // Only the tree's getRoot is copied, so the result has that single root.
        XATDag xatdag = new XATDagImp();

        // obtain a copy of the XATTree object
        // -----------------------------------
        xatdag.setRoot(visit(xattree.getRoot()));

        return xatdag;
    }

    /**
     * This method is used to help implement the conversion of XATTree objects
     * to XATDags objects. Note: when you create the XATTree, be sure to
     * setNode(node) for each operator.
     * 
     * @param node
     *                The current node to be visited.
     * @return The copy of the current node.
     */
    private static DagNode visit(XATNode node) {
        DagNode curNode = new DagNodeImp();
        // Each operator is cloned and pointed at the new node, so the copy shares no operator
        // object with the tree.
        XATStreamOperator curOp = (XATStreamOperator) node.getOperator().clone();

        curNode.setOperator(curOp);
        curOp.setNode(curNode);

        // adds the stream children (all the named streams)
        // ------------------------------------------------
        Iterator i = node.getStreamChildNames();
        while (i.hasNext()) {
            curNode.addStreamChild((String) i.next());
        }
        // adds the operator children of the current node
        // ----------------------------------------------
        XATNode[] children = node.getOpChildren();
        // Each child is copied separately. A node reached by two paths becomes two distinct
        // copies, each with one parent.
        for (int i2 = 0; i2 < children.length; i2++) {
            // visits child (ie, clones the child)
            // ------------------------------------
            DagNode childNode = XATDagImp.visit(children[i2]);

            // adds the children and parent information to the nodes
            // -----------------------------------------------------
            curNode.addOpChild(childNode);
            childNode.setParent(curNode);
        }

        return curNode;
    }

    /**
     * This method returns the array of leave children nodes.
     * 
     * @return the array of leave children nodes in this XATTree.
     */
    public XATNode[] getLeaves() {
        // Marks are cleared first, since appendChildLeaves skips anything already marked.
        clearHasBeenVisitedMark();

        Iterator roots = getRoots();
        Vector children = new Vector();
        while (roots.hasNext()) {
            appendChildLeaves(children, (XATNode) roots.next());
        }
        return (XATNode[]) children.toArray(new XATNode[0]);
    }

    /**
     * Get the nth root of the DAG
     * 
     * @param i
     *                The nth root wanted
     * @return The nth root
     */
    public DagNode getNthRoot(int i) {
        return ((DagNode) root.get(i));
    }

    /**
     * Remove an XATDagNode from the list of roots
     * 
     * @param node
     *                Root to be removed
     */
    public void deleteRoot(DagNode node) {
        this.root.remove(node);
    }

    /**
     * Return true if this XATDagNode is a root
     * 
     * @param node
     *                Node to check
     * @return Whether this XATDagNode is a root or not
     */
    public boolean isRoot(DagNode node) {
        return (root.contains(node));
    }

    /**
     * Set the nth root of the DAG
     * 
     * @param i
     *                The root id to replace
     * @param newRoot
     *                New root to replace with
     */
    public void setNthRoot(int i, DagNode newRoot) {
        this.root.set(i, newRoot);
    }

    /**
     * Get the number of the roots of this DAG
     * 
     * @return This integer containing the number of the roots of this DAG
     */
    public int getRootCount() {
        return this.root.size();
    }

    /**
     * Convert this garphic query plan to a string.
     * 
     * @return Returns a string represnting the query plan.
     */
    public String toString() {
        // initialize all the nodes before recursive process start
        this.clearHasBeenVisitedMark();
        // Because of the marks, a shared node is printed only under the first parent that reaches
        // it.
        String output = new String("");

        Iterator i = getRoots();
        while (i.hasNext()) {
            output += childrenString((XATNode) i.next(), "");
        }
        return output;
    }

    /**
     * Recursive function for printing out plan
     * 
     * @param node
     *                Node to begin at
     * @param indent
     *                Child indent from its parent
     */
    protected String childrenString(XATNode node, String indent) {
        if (((DagNode) node).hasBeenVisited())
            return "";

        ((DagNode) node).setHasBeenVisited(true);

        // Each level is indented two spaces more than its parent.
        String sOutput = indent + node.toString() + "\n";
        String newIndent = indent + "  ";

        XATNode[] children = node.getOpChildren();
        for (int i = 0; i < children.length; i++) {
            sOutput += childrenString(children[i], newIndent);
        }

        return sOutput;
    }

    /**
     * Clear the visited marks of the nodes in this DAG.
     * 
     */
    public void clearHasBeenVisitedMark() {
        for (int i = 0; i < root.size(); i++)
            this.clearMark((DagNode) root.get(i));
    }

    /**
     * walk down the tree starting from the root and clear the marks
     * 
     * @param root
     *                The node to start from
     */
    private void clearMark(DagNode root) {
        // An unmarked node is not descended into. This relies on the walks here marking nodes from
        // the roots downward.
        if (!root.hasBeenVisited())
            return;
        else
            root.setHasBeenVisited(false);
        // Walks getChild rather than getOpChildren, and descends only into children that are
        // DagNodes.
        for (int i = 0; i < root.getChildrenSize(); i++) {
            Object name = root.getChild(i);
            if (name instanceof DagNode) {
                this.clearMark((DagNode) root.getChild(i));
            }
        }

    }
}
