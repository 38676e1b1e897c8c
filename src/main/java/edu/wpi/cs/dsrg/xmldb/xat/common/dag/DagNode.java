package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import diva.graph.modular.Node;
import diva.util.VisualObjectContainer;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This class is a data structure designed for query optimization. It will
 * hold references to its parents.
 */
public interface DagNode extends XATNode, VisualObjectContainer {

    /**
     * Add a parent reference
     *
     * @param newParent
     *            Parent reference to add
     */
    public void addParent(XATNode newParent);

    /**
     * Remove one of the parents
     *
     * @param removeParent
     *            The parent reference to delete
     */
    public void deleteParent(XATNode removeParent);

    /**
     * Remove all the parents for this node
     */
    public void deleteAllParents();

    /**
     * Get a reference of its nth parent
     *
     * @param n
     *            The number of its parent
     * @return Parent reference
     */
    public DagNode getParent(int n);

    /**
     * Get the size of parents
     *
     * @return Size of its parent nodes
     */
    public int getParentsSize();

    /**
     * Get associated node in understanding plan
     *
     * @return Node Node in understanding plan
     */
    public Node getVisualObject();

    /**
     * Set one of the parent
     *
     * @param n
     *            The number of parent to set
     * @param parent
     *            Parent reference
     */
    public void setParent(int n, XATNode parent);

    /**
     * Set associated node in understanding plan
     *
     * @param node
     *            Node in understanding plan
     */
    public void setVisualObject(Node node);

    /**
     * Similar to clone
     */
    public DagNode makeNewCopy();

    /**
     * To see if this node has been visited or not. This is used to help
     * travelling the DAG.
     * 
     * @return True if this node has been visited, false otherwise.
     */
    public boolean hasBeenVisited();

    /**
     * Mark this node to be visited.
     * 
     * @param temp
     *            A boolean value. If true it's been visited, otherwise not
     *            visited yet.
     */
    public void setHasBeenVisited(boolean temp);
}
