package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

/**
 * Pool of freed tnodes. A node inserted here keeps its old links until createTNode resets them.
 */
public interface TNodeRecycleBin {

	/**
	 * Return whether more freed tnodes are available for reuse.
	 * 
	 * @return
	 *		TRUE: if more freed tnodes are available
	 * 		FALSE: if NO MORE left is avaliable for reuse
	 */
	public abstract boolean hasMoreTNode();

	/**
	 * Get the next TNode
	 * @return
	 *		TNode: the next TNode
	 *		null: if no MORE left is avaliable for reuse
	 */
	public abstract TNode getNextTNode();

	/**
	 * Insert the TNode into the recycleBin.
	 * @param node
	 */
	public abstract void insertTNode(TNode node);

	/**
	 * Return a TNode holding the tuple, reusing a freed tnode if one is available. 
	 * 
	 * @param tuple
	 * @param joinAttrPos
	 */
	public abstract TNode createTNode(XATTuple tuple, int joinAttrPos);

}
