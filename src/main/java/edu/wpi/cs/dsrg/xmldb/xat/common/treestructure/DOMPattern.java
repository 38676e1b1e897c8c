package edu.wpi.cs.dsrg.xmldb.xat.common.treestructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.RootNode;

/**
 * The DOMPattern interface is used to represent an xml pattern
 * created by an XmlConstr operator.  It is flexible enough to represent
 * any XML pattern.
 *
 */
public interface DOMPattern extends Pattern {
	/**
	 * Add newNode to the tree DOMPattern and sets its parent node to parentNode
	 * by adding it to the DOMPatternNode parentNode.
	 * @param newNode the node to be added.
	 * @param parentNode the parent of the newNode
	 */
	public void addNode(DOMPatternNode newNode, DOMPatternNode parentNode);

	/**
	 * return the root node of the DOMPattern DOMPatternNode
	 * @return the root node of the DOMPattern DOMPatternNode
	 */
	public RootNode getRoot();

	/**
	 * @param node the DOMPatternNode
	 * @return true if the DOMPatternNode node is in the DOMPattern
	 */
	public boolean isInTree(DOMPatternNode node);

	/**
	 * Remove the DOMPattern node node from the DMOPattern tree.  Connect the parent of
	 * the node to be remove to the children of the node.
	 * @param node to be removed
	 */
	public void removeNode(DOMPatternNode node);

	/**
	 * Set the root of the DOMPattern tree.
	 * @param root the root node of the DOMPatternNodes.
	 */
	public void setRoot(RootNode root);

	/**
	 * @return the indented view of the DOMPattern
	 */
	public String toIndentString();

	/**
	 * @param dpn the root of the tree to be converted to a ListPattern
	 * @return a ListPattern representation of the DOMPattern.
	 */
	public ListPattern toListPattern(DOMPatternNode dpn);

	/**
	 * @return the DOMPattern string representation.
	 */
	public String toString();
}
