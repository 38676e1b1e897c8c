package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

/**
 * INode is an interface defining an index node of the operator state index. 
 * An index node points to the corresponding state tuples (TNodes) with same join values. 
 * 
 */
public interface INode {
	// Directly combine and insert the unmatching tuples if need
	public static final int JOINANDINSERTTUPLE = 0;
	// Combine the tuple and drop the combined tuple from the state
	public static final int JOINANDDROPTUPLE = 1;
	// drop the tuple
	public static final int DROPTUPLE = -1;
	
	/**
	 * Return the index key of this index node
	 * @return the index key of this index node
	 */
	public Object getKey();
	/**
	 * Set the index key of this index node
	 * @param key, the index key
	 */
	public void setKey(Object key);
	/**
	 * Return the head tnode in the index node, corresponding to the join tuple
	 * @return the head tnode having the same index key value
	 */
	public TNode getHead();
	/**
	 * Set the head tnode for the index node
	 * @param head, the indexed TNode
	 */
	public void setHead(TNode head);
	/**
	 * Return the tail tnode in the index node, corresponding to the join tuple
	 * @return the tail tnode having the same value
	 */
	public TNode getTail();
	/**
	 * Set the tail tnode for the index node
	 * @param tail, the last indexed TNode
	 */
	public void setTail(TNode tail);
	/**
	 * Return the punctuation mark to process the coming unmatching tuple, only used for punctuation approach
	 * @return the punctuation mark: join/joinanddrop/drop
	 */
	public int getPunctFlag();
	/**
	 * Set the punctuation mark for the unmatching tuple, only used for punctuation approach
	 * @param punctFlag, the punctuation mark: drop/join/joinanddrop
	 */
	public void setPunctFlag(int punctFlag);
	/**
	 * Add an tuple node into the index node.
	 * @param node, the added TNode
	 */
	public void addTNode(TNode node);
	/**
	 * clear all the indexed tnodes
	 * @param recycleBin, the bin receiving the released TNodes
	 */
	public int clearTNodes(TNodeRecycleBin recycleBin);
}
