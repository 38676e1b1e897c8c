package edu.wpi.cs.dsrg.xmldb.xat.common.treestructure;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTreeNodeHasNoParentException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitable;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.XATLeaf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * A query plan made of XATNodes, supported by transformation rules and visitors.
 *
 */
public interface XATTree extends Visitable, XATQueryObject {
	/**
	 * @param newNode the new node to add to the tree.
	 * @param parent the parent of newNode
	 */
	void addNode(XATNode newNode, XATNode parent);

	/**
	 * Prepend the tree given to this tree.
	 * 
	 * @param tree the tree to be prepended to this tree.
	 */
	void addXATTree(XATTree tree);

	/**
	 * @param newNode the node to append to the XAT tree query plan.
	 */
	void appendXATNode(XATNode newNode);

	/**
	 * @see java.lang.Object#clone()
	 */
	Object clone();

	/**
	 * @return all the nodes of the XATTree as an array.
	 */
	XATNode[] convertToArray();

	/**
	 * @return all the XATNodes in the query plan in the form of a vector.
	 */
	Vector convertToVector();

	/**
	 * 
	 * @param node the node to delete
	 * @throws XATTreeNodeHasNoParentException if an attempt is make to delete the node root
	 * or one of it's children has no parent.
	 */
	void deleteNode(XATNode node) throws XATTreeNodeHasNoParentException;

	/** 
	 * @return All of the leaf nodes of a XATTree query plan in a vector structure.
	 */
	Vector getAllLeaves();

	/**
	 * @param root
	 * @return All the leaf nodes on the left branch of root in a Vector.
	 */
	Vector getAllLeafNodes(XATNode root);

	/**
	 * @return All the leaf nodes of an XATTree query plan in an array.
	 */
	XATNode[] getLeaves();

	/** 
	 * Used by cost based query optimizing to find the minimum cost query plan.
	 * In a XATtree represents left/right depth.
	 * @return All leaf nodes of an XATTree aray. Each XATTreeNode
	 * has an X-axis depth as its depth and an y-axis depth for its node.
	 */
	XATLeaf[] getLeavesWithDepth();

	/** 
	 * @return the root of the XATtree.
	 */
	XATNode getRoot();

	/**
	 * @return an iterator of XATNodes .
	 */
	Iterator getRoots();

	/**
	 * Sets node as this XATTrees root; prepend child of destination as children,
	 * will be merged with unary operator.
	 * @param node the node to become the root of this XATTree
	 */
	void insertRoot(XATNode node);

	/**
	 * @return the flag set when an optimization is occuring.  Should only be used to protect one thread.
	 * Not a blocking --synchronized keyword.
	 */
	boolean isLocked();

	/**
	 * Sets the locked flag for the tree.
	 * @param b
	 */
	void setLocked(boolean b);

	/** 
	 * Used primarily by the tree validation procedure.
	 * Has this xattree query plan been optimized?
	 * @param b
	 */
	public void setOptimized(boolean b);	

	/**
	 * Sets the flag read back by isSchedulerChanged.
	 */
	public void setSchedulerChanged(boolean b);

	/**
	 * Sets the value returned by getCurrentScheduler.
	 */
	void setCurrentScheduler(String newScheduler);

	/**
	 * Used primarily by the tree validation procedure.
	 * Has this xattree query plan been optimized?
	 */
	boolean isOptimized();

	/**
	 * Used to measure how often a query changes it's scheduler.
	 */
	boolean isSchedulerChanged();

	/**
	 * Returns the scheduler currently used by this query.
	 */
	String getCurrentScheduler();

	/**
	 * Increments the count returned by getOptimizedCounter.
	 */
	void addOptimizedCounter();

	/**
	 * Increments the count returned by getSchedulerChangedCounter.
	 */
	void addSchedulerChangedCounter();

	/**
	 * Adds a category to those returned by getAvailableSchedulerCategories.
	 */
	void addSchedulerCategory(String s);
	
	/**
	 * Returns the categories added through addSchedulerCategory.
	 */
	ArrayList getAvailableSchedulerCategories();
	
	/**
	 * Count of calls to addOptimizedCounter.
	 */
	int getOptimizedCounter();

	/**
	 * Count of calls to addSchedulerChangedCounter.
	 */
	int getSchedulerChangedCounter();

	/**
	 * Move the node node to the nodes of parent
	 * @param node the child node to be moved
	 * @param parent the new parent node of node
	 */
	void moveNode(XATNode node, XATNode parent);

	/**
	 * Overload of moveNode(node, parent) that also takes a child index on parent.
	 */
	void moveNode(XATNode node, XATNode parent, int childIndex);

	/**
	 * Expensive call use sparingly.
	 * Replace oldNode with newNode
	 * @param oldNode 
	 * @param newNode
	 */
	void replaceNode(XATNode oldNode, XATNode newNode);

	/**
	 * @param node the root XATNode for the XATtree
	 */
	XATNode setRoot(XATNode node);

	/**
	 * @return the size of the XATTree query plan
	 */
	int size();

	/**
	 * @return true if the query is valid
	 */
	boolean validate();
	
	/**
	 * Returns the operator activity history for this query.
	 */
	String getOperatorActivity();
	
	/**
	 * Set the operator activity history for this query.
	 * @param s the string to append to the current history
	 */
	void appendOperatorActivity(String s);
	
	/**
	 * Clear the operator activity history for this query.
	 */
	void clearOperatorActivity();	
	
	/**
	 * Returns the migration activity history for this query.
	 */
	String getMigrationActivity();
	
	/**
	 * Set the migration activity history for this query.
	 * @param s the string to append to the current history
	 */
	void appendMigrationActivity(String s);
	
	/**
	 * Clear the migration activity history for this query.
	 */
	void clearMigrationActivity();
	
	/**
	 * Update the stats on a query thru-put
	 * @param cycle the number of cycles that was executed
	 */
	void updateThroughputStats(int cycle);
	
	/**
	 * Print the current extracted stats to a file
	 */
	void printStatsToFile();
	
	/**
	 * Return a list of nodes in bottom up order. 
	 * 
	 * @return Array of nodes in bottom up order.
	 */

	public XATNode[] getBottomUpOrderNodes();
	/**
	 * utility method for <code>getBottomUpOrder</code>
	 * 
	 * @param allParent
	 * @param allChildren
	 */
	void appendParent(Vector allParent, Vector allChildren);

	/**
	 * @return the variable bindings of this plan, as BindingTableComputer computed them.
	 */
	BindingTable getBindingTable();
	void setBindingTable(BindingTable table);
}
