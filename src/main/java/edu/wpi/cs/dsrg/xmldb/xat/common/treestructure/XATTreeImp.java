package edu.wpi.cs.dsrg.xmldb.xat.common.treestructure;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTreeNodeHasNoParentException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.DeepCopyMaker;
import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.XATLeaf;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
 * A query plan: a tree of XATNodes, linked through their operator children and parents. The root
 * list holds one root for a tree and several for a DAG (XATDagImp).
 */
public class XATTreeImp extends XATQueryObjectImp implements XATTree {
	protected Vector root = new Vector();

	protected BindingTable bindingTable;

	protected boolean locked;

	protected boolean optimized;

	protected boolean schedulerChanged;

	protected String currentScheduler;

	protected int optimizedCounter;

	protected int schedulerChangedCounter;

	protected ArrayList schedulerCategories = new ArrayList();

	protected StringBuffer operatorActivity = new StringBuffer();

	protected StringBuffer migrationActivity = new StringBuffer();

	/** One line per updateThroughputStats call: milliseconds since the first call, then the total output. */
	protected StringBuffer throughputStats = new StringBuffer();

	protected long throughputStart = -1;

	protected long totalOutput;

	/**
	 * TREE_ID names the tree in the GUI (tabs, statistics and plot legends); it is -1 until set.
	 */
	protected void setDefaultProperties() {
		super.setDefaultProperties();
		addProperty("TREE_ID", "-1");
	}

	/**
	 * The statistics of a whole plan; the statistics gatherer keeps them for the tree.
	 */
	protected void setDefaultStatistics() {
		addStatistic("THROUGHPUT");
		addStatistic("OUTPUT_RATE");
		addStatistic("NUMBER_OF_TIMES_OPERATORS_WERE_RUN");
		addStatistic("TOTAL_TUPLES_IN_QUEUES");
		addStatistic("TOTAL_TUPLES_IN_STATES");
	}

	public XATNode getRoot() {
		return root.isEmpty() ? null : (XATNode) root.get(0);
	}

	public Iterator getRoots() {
		return root.iterator();
	}

	/**
	 * Makes node the (first) root.
	 *
	 * @return the root it replaces, or null.
	 */
	public XATNode setRoot(XATNode node) {
		XATNode old = getRoot();
		if (root.isEmpty())
			root.add(node);
		else
			root.set(0, node);
		return old;
	}

	/**
	 * Puts node above the current root, which becomes its child.
	 */
	public void insertRoot(XATNode node) {
		XATNode old = getRoot();
		if (old != null) {
			node.addOpChild(old);
			old.setParent(node);
		}
		setRoot(node);
	}

	/**
	 * Adds newNode as the last child of parent; with no parent, newNode becomes the root.
	 */
	public void addNode(XATNode newNode, XATNode parent) {
		if (parent == null) {
			setRoot(newNode);
			return;
		}
		parent.addOpChild(newNode);
		newNode.setParent(parent);
	}

	/**
	 * Puts tree above this one: this tree's root becomes a child of the bottom node of tree.
	 */
	public void addXATTree(XATTree tree) {
		XATNode old = getRoot();
		setRoot(tree.getRoot());
		if (old != null)
			appendXATNode(old);
	}

	/**
	 * Adds newNode below the bottom node of the plan, found through the first child of each node.
	 */
	public void appendXATNode(XATNode newNode) {
		XATNode bottom = getRoot();
		if (bottom == null) {
			setRoot(newNode);
			return;
		}
		while (bottom.getOpChildrenSize() > 0)
			bottom = bottom.getOpChildren()[0];
		addNode(newNode, bottom);
	}

	/**
	 * Takes node out of the plan; its children take its place under its parent.
	 */
	public void deleteNode(XATNode node) throws XATTreeNodeHasNoParentException {
		XATNode parent = node.getParent();
		if (parent == null)
			throw new XATTreeNodeHasNoParentException();
		int position = parent.getIndexOfOpChild(node);
		parent.deleteOpChild(node);
		node.deleteParent(parent);
		XATNode[] children = node.getOpChildren();
		for (int i = 0; i < children.length; i++) {
			node.deleteOpChild(children[i]);
			parent.addOpChild(children[i], position + i);
			children[i].deleteParent(node);
			children[i].setParent(parent);
		}
	}

	public void moveNode(XATNode node, XATNode parent) {
		detach(node);
		addNode(node, parent);
	}

	public void moveNode(XATNode node, XATNode parent, int childIndex) {
		detach(node);
		parent.addOpChild(node, childIndex);
		node.setParent(parent);
	}

	private void detach(XATNode node) {
		XATNode oldParent = node.getParent();
		if (oldParent != null) {
			oldParent.deleteOpChild(node);
			node.deleteParent(oldParent);
		}
	}

	/**
	 * Puts newNode in the place of oldNode: under oldNode's parents, above oldNode's children.
	 */
	public void replaceNode(XATNode oldNode, XATNode newNode) {
		for (int i = 0; i < root.size(); i++)
			if (root.get(i) == oldNode)
				root.set(i, newNode);
		Iterator parents = new ArrayList(oldNode.getParentArray()).iterator();
		while (parents.hasNext()) {
			XATNode parent = (XATNode) parents.next();
			int position = parent.getIndexOfOpChild(oldNode);
			parent.deleteOpChild(oldNode);
			parent.addOpChild(newNode, position);
			newNode.getParentArray().add(parent);
		}
		oldNode.setParent(null);
		XATNode[] children = oldNode.getOpChildren();
		for (int i = 0; i < children.length; i++) {
			oldNode.deleteOpChild(children[i]);
			newNode.addOpChild(children[i]);
			children[i].deleteParent(oldNode);
			children[i].setParent(newNode);
		}
	}

	/**
	 * @return a deep copy of this plan.
	 */
	public Object clone() {
		return DeepCopyMaker.makeDeepCopy(this);
	}

	/**
	 * @return every node of the plan, each once, parents before their children.
	 */
	public XATNode[] convertToArray() {
		return (XATNode[]) convertToVector().toArray(new XATNode[0]);
	}

	public Vector convertToVector() {
		Vector nodes = new Vector();
		for (int i = 0; i < root.size(); i++)
			collect((XATNode) root.get(i), nodes);
		return nodes;
	}

	private void collect(XATNode node, Vector nodes) {
		if (nodes.contains(node))
			return;
		nodes.add(node);
		XATNode[] children = node.getOpChildren();
		for (int i = 0; i < children.length; i++)
			collect(children[i], nodes);
	}

	public int size() {
		return convertToVector().size();
	}

	public XATNode[] getLeaves() {
		return (XATNode[]) getAllLeaves().toArray(new XATNode[0]);
	}

	public Vector getAllLeaves() {
		Vector leaves = new Vector();
		for (int i = 0; i < root.size(); i++)
			leaves.addAll(getAllLeafNodes((XATNode) root.get(i)));
		return leaves;
	}

	/**
	 * @return the leaves below node (node itself if it has no children), left to right.
	 */
	public Vector getAllLeafNodes(XATNode node) {
		Vector leaves = new Vector();
		Iterator nodes = convertSubtree(node).iterator();
		while (nodes.hasNext()) {
			XATNode n = (XATNode) nodes.next();
			if (n.getOpChildrenSize() == 0 && !leaves.contains(n))
				leaves.add(n);
		}
		return leaves;
	}

	private Vector convertSubtree(XATNode node) {
		Vector nodes = new Vector();
		if (node != null)
			collect(node, nodes);
		return nodes;
	}

	/**
	 * @return the leaves, each with its distance from the root as depth.
	 */
	public XATLeaf[] getLeavesWithDepth() {
		Vector leaves = new Vector();
		for (int i = 0; i < root.size(); i++)
			addLeavesWithDepth((XATNode) root.get(i), 0, leaves);
		return (XATLeaf[]) leaves.toArray(new XATLeaf[0]);
	}

	private void addLeavesWithDepth(XATNode node, int depth, Vector leaves) {
		XATNode[] children = node.getOpChildren();
		if (children.length == 0)
			leaves.add(new XATLeaf(node, depth));
		for (int i = 0; i < children.length; i++)
			addLeavesWithDepth(children[i], depth + 1, leaves);
	}

	/**
	 * @return the nodes in an order where each node comes after all of its children.
	 */
	public XATNode[] getBottomUpOrderNodes() {
		Vector order = getAllLeaves();
		appendParent(order, new Vector(order));
		return (XATNode[]) order.toArray(new XATNode[0]);
	}

	/**
	 * Appends to allParent the parents of allChildren whose children are all in allParent already,
	 * then goes on with those parents.
	 */
	public void appendParent(Vector allParent, Vector allChildren) {
		Vector added = new Vector();
		for (int i = 0; i < allChildren.size(); i++) {
			Iterator parents = ((XATNode) allChildren.get(i)).getParents();
			while (parents.hasNext()) {
				XATNode parent = (XATNode) parents.next();
				if (!allParent.contains(parent)
						&& allParent.containsAll(Arrays.asList(parent.getOpChildren()))) {
					allParent.add(parent);
					added.add(parent);
				}
			}
		}
		if (!added.isEmpty())
			appendParent(allParent, added);
	}

	/**
	 * @return true when the plan has a root and every node has an operator.
	 */
	public boolean validate() {
		if (getRoot() == null)
			return false;
		XATNode[] nodes = convertToArray();
		for (int i = 0; i < nodes.length; i++)
			if (nodes[i].getOperator() == null)
				return false;
		return true;
	}

	public BindingTable getBindingTable() {
		return bindingTable;
	}

	public void setBindingTable(BindingTable table) {
		bindingTable = table;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean b) {
		locked = b;
	}

	public void setOptimized(boolean b) {
		optimized = b;
	}

	public boolean isOptimized() {
		return optimized;
	}

	public void setSchedulerChanged(boolean b) {
		schedulerChanged = b;
	}

	public boolean isSchedulerChanged() {
		return schedulerChanged;
	}

	public void setCurrentScheduler(String newScheduler) {
		currentScheduler = newScheduler;
	}

	public String getCurrentScheduler() {
		return currentScheduler;
	}

	public void addOptimizedCounter() {
		optimizedCounter++;
	}

	public int getOptimizedCounter() {
		return optimizedCounter;
	}

	public void addSchedulerChangedCounter() {
		schedulerChangedCounter++;
	}

	public int getSchedulerChangedCounter() {
		return schedulerChangedCounter;
	}

	public void addSchedulerCategory(String s) {
		if (!schedulerCategories.contains(s))
			schedulerCategories.add(s);
	}

	public ArrayList getAvailableSchedulerCategories() {
		return schedulerCategories;
	}

	public String getOperatorActivity() {
		return operatorActivity.toString();
	}

	public void appendOperatorActivity(String s) {
		operatorActivity.append(s);
	}

	public void clearOperatorActivity() {
		operatorActivity.setLength(0);
	}

	public String getMigrationActivity() {
		return migrationActivity.toString();
	}

	public void appendMigrationActivity(String s) {
		migrationActivity.append(s);
	}

	public void clearMigrationActivity() {
		migrationActivity.setLength(0);
	}

	/**
	 * Records that the plan has put out count more tuples.
	 */
	public void updateThroughputStats(int count) {
		long now = System.currentTimeMillis();
		if (throughputStart < 0)
			throughputStart = now;
		totalOutput += count;
		throughputStats.append(now - throughputStart).append(',').append(totalOutput).append('\n');
	}

	/**
	 * Writes the throughput lines to Throughput_&lt;time&gt;.txt in the working folder.
	 */
	public void printStatsToFile() {
		try {
			FileWriter out = new FileWriter("Throughput_" + System.currentTimeMillis() + ".txt", true);
			out.write(throughputStats.toString());
			out.close();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}

	public LightWeightQueryObject getLightWeightQueryObject() {
		return new LightWeightQueryObject("XATTree", getClass().getName(), true);
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < root.size(); i++)
			print((XATNode) root.get(i), "", s);
		return s.toString();
	}

	private void print(XATNode node, String indent, StringBuffer s) {
		s.append(indent).append(node).append('\n');
		XATNode[] children = node.getOpChildren();
		for (int i = 0; i < children.length; i++)
			print(children[i], indent + "  ", s);
	}
}
