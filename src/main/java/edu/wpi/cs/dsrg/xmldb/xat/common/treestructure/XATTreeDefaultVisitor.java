/*
 * Prints an XATTree to standard output as an indented outline, one node per line using its
 * toString. visit(XATTree) resets the depth to zero and starts at the root, and visit(XATNode)
 * prints a node, deepens, recurses through getOpChildren, then restores the depth.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.treestructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * <p>Description: 
 * Simple visitor to output a simple XATTree for testing 
 * </p>
 *
 */
public class XATTreeDefaultVisitor extends InheritableVisitor {
	int level = 0;

	public Object dispatch() {
		return null;
	}

	public Object dispatch(Object node) {
		System.out.println(indent() + node.toString());
		return null;
	}

	/**
	 * Two spaces per level, so depth 2 gives four spaces.
	 */
	String indent() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < level; i++) {
			buf.append("  ");
		}
		return buf.toString();
	}

	//
	//--------------------------
	// XATTree version of this method
	//--------------------------
	//
	public Object visit(XATTree tree) {
		level = 0;
		XATNode root = tree.getRoot();
		visit(root);
		return null;
	}

	//
	//--------------------------
	// XATNode version of this method
	//--------------------------
	//
	public Object visit(XATNode node) {
		System.out.println(indent() + node.toString());
		level++;
		XATNode[] children = node.getOpChildren();
		for (int i = 0; i < children.length; i++) {
			visit(children[i]);
		}
		// Undoing the increment keeps siblings at their parent's indent plus one level.
		level--;
		return null;
	}

}
