package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * A set of traversal methods on XATDag.
 */
public class DagTraversal {
	/**
	 * Bottom-up traversal from the leaf DagNode up to the root DagNode.
	 * A parent is added to the result only once all of its children are
	 * already in the result.
	 * 
	 * @param leaf -
	 *            leaf node
	 * @param root -
	 *            root node;
	 * @return result in Vector.
	 */
	public static Vector dagBottomUpTraverse(DagNode leaf, DagNode root) {
		// Builds the result level by level. A parent joins the next level only when every op child
		// is already in resultSet, and a HashSet keeps it to one entry per level. Order within a
		// level follows HashSet iteration.
		Vector resultSet = new Vector();
		try {
			Set curSet = new HashSet();
			Set nextSet = new HashSet();
			DagNode curNode, curParent;
			Iterator it, parentIt;
			XATNode[] prevLevel;
			curSet.add(leaf);

			do {
				it = curSet.iterator();
				while (it.hasNext()) {
					curNode = (DagNode) it.next();
					resultSet.add(curNode);
					// The root's parents are never followed, so the walk stops at root even if
					// root has parents.
					if (curNode != root) {
						parentIt = curNode.getParents();
						while (parentIt.hasNext()) {
							curParent = (DagNode) parentIt.next();
							boolean flag = true;
							prevLevel = curParent.getOpChildren();
							for (int j = 0; j < prevLevel.length; j++) {
								// Linear search, so the cost grows with the square of the result
								// size. A parent with a child not reachable upward from leaf never
								// completes and is left out.
								if (!resultSet.contains(prevLevel[j])) {
									flag = false;
									break;
								}
							}
							if (flag)
								nextSet.add(curParent);
						}
					}
				}
				curSet = nextSet;
				nextSet = new HashSet();
			} while (!curSet.isEmpty());
			return resultSet;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultSet;
	}

	/**
	 * Bottom-up traversal starting from the leftmost leaf of the
	 * <code>XATDag</code> to its root.
	 * 
	 * @param xatdag - the DAG to traverse
	 * @return Vector of bottom-up traversal result
	 */
	public static Vector dagBottomUpTraverse(XATDag xatdag) {
		Vector resultSet = new Vector();
		try {
			DagNode root = (DagNode) xatdag.getRoot();
			// Follows child 0 down, so the start is the leftmost leaf. Ancestors with children off
			// that path are never added.
			DagNode leaf = root;
			while (leaf.getOpChildrenSize() > 0) // find the leaf
				leaf = (DagNode) leaf.getOpChild(0);

			Set curSet = new HashSet();
			Set nextSet = new HashSet();
			DagNode curNode, curParent;
			Iterator it, parentIt;
			XATNode[] prevLevel;
			curSet.add(leaf);
			do {
				it = curSet.iterator();
				while (it.hasNext()) {
					curNode = (DagNode) it.next();
					resultSet.add(curNode);
					if (curNode != root) {
						parentIt = curNode.getParents();
						while (parentIt.hasNext()) {
							curParent = (DagNode) parentIt.next();
							boolean flag = true;
							prevLevel = curParent.getOpChildren();
							for (int j = 0; j < prevLevel.length; j++) {
								if (!resultSet.contains(prevLevel[j])) {
									flag = false;
									break;
								}
							}
							if (flag)
								nextSet.add(curParent);
						}
					}
				}
				curSet = nextSet;
				nextSet = new HashSet();
			} while (!curSet.isEmpty());
			return resultSet;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultSet;
	}

	/**
	 * Top-down traversal.
	 * 
	 * @param root -
	 *            DagNode to start the traversal.
	 * @return Vector of traversal result
	 */
	public static Vector dagTopDownTraverse(DagNode root) {
		Vector resultSet = new Vector();
		try {
			Set curSet = new HashSet();
			Set nextSet = new HashSet();
			DagNode curNode, curChild;
			Iterator it, prevIt;
			XATNode[] children;

			curSet.add(root);
			do {
				it = curSet.iterator();
				while (it.hasNext()) {
					curNode = (DagNode) it.next();
					resultSet.add(curNode);
					// A child joins the next level only after all of its parents are in resultSet.
					if (curNode.getOpChildrenSize() > 0) {
						children = curNode.getOpChildren();
						for (int i = 0; i < children.length; i++) {
							curChild = (DagNode) children[i];
							boolean flag = true;
							prevIt = curChild.getParents();
							while (prevIt.hasNext()) {
								DagNode curPrev = (DagNode) prevIt.next();
								if (!resultSet.contains(curPrev)) {
									flag = false;
									break;
								}
							}
							if (flag)
								nextSet.add(curChild);
						}
					}
				}
				curSet = nextSet;
				nextSet = new HashSet();
			} while (!curSet.isEmpty());
			return resultSet;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultSet;
	}

	/**
	 * Top-down traversal from root that does not descend below leaf.
	 * 
	 * @param root -
	 *            DagNode to start the traversal, and leaf - the leaf node to
	 *            stop the traversal.
	 * @return Vector of traversal result
	 */
	public static Vector dagTopDownTraverse(DagNode root, DagNode leaf) {
		Vector resultSet = new Vector();
		try {
			Set curSet = new HashSet();
			Set nextSet = new HashSet();
			DagNode curNode, curChild;
			Iterator it, prevIt;
			XATNode[] children;

			curSet.add(root);
			do {
				it = curSet.iterator();
				while (it.hasNext()) {
					curNode = (DagNode) it.next();
					resultSet.add(curNode);
					// Nodes below leaf are not expanded from leaf itself but are still reached if
					// another included node leads to them.
					if (curNode != leaf) {
						children = curNode.getOpChildren();
						for (int i = 0; i < children.length; i++) {
							curChild = (DagNode) children[i];
							boolean flag = true;
							prevIt = curChild.getParents();
							while (prevIt.hasNext()) {
								DagNode curPrev = (DagNode) prevIt.next();
								if (!resultSet.contains(curPrev)) {
									flag = false;
									break;
								}
							}
							if (flag)
								nextSet.add(curChild);
						}
					}
				}
				curSet = nextSet;
				nextSet = new HashSet();
			} while (!curSet.isEmpty());

			return resultSet;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultSet;
	}

	/**
	 * Top-down traversal starting from the root node of <code>XATDag</code>.
	 * 
	 * @param xatdag - the DAG to traverse
	 * @return Vector of traversal result
	 */
	public static Vector dagTopDownTraverse(XATDag xatdag) {
		Vector resultSet = new Vector();
		try {
			Set curSet = new HashSet();
			Set nextSet = new HashSet();
			DagNode curNode, curChild;
			Iterator it, prevIt;
			XATNode[] children;

			curSet.add(xatdag.getRoot());
			do {
				it = curSet.iterator();
				while (it.hasNext()) {
					curNode = (DagNode) it.next();
					resultSet.add(curNode);
					if (curNode.getOpChildrenSize() > 0) {
						children = curNode.getOpChildren();
						for (int i = 0; i < children.length; i++) {
							curChild = (DagNode) children[i];
							boolean flag = true;
							prevIt = curChild.getParents();
							while (prevIt.hasNext()) {
								DagNode curPrev = (DagNode) prevIt.next();
								if (!resultSet.contains(curPrev)) {
									flag = false;
									break;
								}
							}
							if (flag)
								nextSet.add(curChild);
						}
					}
				}
				curSet = nextSet;
				nextSet = new HashSet();
			} while (!curSet.isEmpty());
			return resultSet;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultSet;
	}

	/**
	 * Print each dag node's operator together with the operators of its children.
	 * 
	 * @param xatdag
	 */
	public static void printDag(XATDag xatdag) {
		try {
			Vector traversal = DagTraversal.dagTopDownTraverse(xatdag);
			Iterator it = traversal.iterator();
			while (it.hasNext()) {
				DagNode curNode = (DagNode) it.next();
				// Nodes print in top-down order; each child is listed here and again later as its
				// own entry.
				System.out.println("( " + curNode.getOperator());
				for (int i = 0; i < curNode.getOpChildrenSize(); i++) {
					System.out.println("    -->"
							+ curNode.getOpChild(i).getOperator());
				}
				System.out.println(")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
