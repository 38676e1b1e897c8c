/*
 * Represents a join-tree node that records, as a 0/1 flag per vertex index, which of n vertices it
 * covers. Attaching children ORs their flags into this node's array, so a parent marks every
 * vertex any attached child marks.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

import java.util.Vector;

public class JoinTreeNode {
	int totalVertexNum = 0;
	/**
	 * Length n; entry k becomes 1 once vertex k is involved and is otherwise 0.
	 */
	int[] involvedVertexIndex = null;
	JoinTreeNode parent = null;
	Vector children = null;

	public JoinTreeNode(int n) {
		totalVertexNum = n;
		involvedVertexIndex = new int[n];
		for (int i = 0; i < n; i++) {
			involvedVertexIndex[i] = 0;
		}
	}

	public void setParent(JoinTreeNode parentnode) {
		parent = parentnode;
	}

	public void setChildren(Vector children) {
		this.children = children;
		for (int i = 0; i < children.size(); i++) {
			int[] indexArray = ((JoinTreeNode) (children.get(i)))
					.getInvolvedVertexIndex();
			for (int j = 0; j < indexArray.length; j++) {
				if (indexArray[j] == 1) {
					involvedVertexIndex[j] = 1;
				}
			}
		}

	}

	public void addChild(JoinTreeNode c) {
		children.add(c);
		int[] indexArray = c.getInvolvedVertexIndex();
		for (int j = 0; j < indexArray.length; j++) {
			if (indexArray[j] == 1) {
				involvedVertexIndex[j] = 1;
			}
		}
	}

	/**
	 * Resets to 0 each index the removed child has set to 1.
	 */
	public void removeChild(JoinTreeNode c) {
		children.remove(c);
		int[] indexArray = c.getInvolvedVertexIndex();
		for (int j = 0; j < indexArray.length; j++) {
			if (indexArray[j] == 1) {
				involvedVertexIndex[j] = 0;
			}
		}
	}

	public void addInvolvedVertexIndex(int index) {
		involvedVertexIndex[index] = 1;
	}

	public int[] getInvolvedVertexIndex() {
		return involvedVertexIndex;
	}

}
