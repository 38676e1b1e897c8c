package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

/**
 * RootedTree: a rooted tree data structure for the probe sequence
 */
public class RootedTree {

	/**
	 * Holds the root node of a probe-sequence tree.
	 */
	JoinTreeNode root;
	
	public void setRoot(JoinTreeNode rnode){
		root = rnode;
	}
	
}
