package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;

/**
 * XATDag is interface which assumes that each node is a DagNode. Each root of
 * this class is truely the top of this DAG.
 */
public interface XATDag extends XATTree {
    /**
     * Adds a new DagNode as a root
     * 
     * @param newRoot
     *                New root to add to the list
     */
    public void addRoot(DagNode newRoot);

    /**
     * Remove an XATDagNode from the list of roots
     * 
     * @param root
     *                Root to be removed
     */
    public void deleteRoot(DagNode root);

    /**
     * Get the nth root of the DAG
     * 
     * @param n
     *                The nth root wanted
     * @return The nth root
     */
    public DagNode getNthRoot(int n);

    /**
     * Return true if this XATDagNode is a root
     * 
     * @param node
     *                Node to check
     * @return Whether this XATDagNode is a root or not
     */
    public boolean isRoot(DagNode node);

    /**
     * Set the nth root of the DAG
     * 
     * @param n
     *                The root id to replace
     * @param newRoot
     *                New root to replace with
     */
    public void setNthRoot(int n, DagNode newRoot);

    /**
     * Convert this garphic query plan to a string.
     * 
     * @return Returns a string representing the query plan.
     */
    public String toString();

    /**
     * Get the number of the roots of this DAG
     * 
     * @return This integer containing the number of the roots of this DAG
     */
    public int getRootCount();

    /**
     * Clear the visited marks of the nodes in this DAG.
     * 
     */
    public void clearHasBeenVisitedMark();
}
