package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

/**
 * INodeImp is to construct and index a list of TNode instances which contains a set
 * of tuples with same join values. The join value can be utilized as the index key for 
 * indexing these information.
 * When have a new tuple coming, we create a TNode for it, and insert this TNode into this 
 * list based on the relevant join value. 
 * When a punctuation approach is processed, we can get access to this index class by the 
 * punctuation value. And then use its TNode head/tail to implement further operations.
 * 
 */
public class INodeImp implements INode{
	// value for index
	Object key;
	// head tuple with key as this index node
	TNode head;
	// tail tuple with key as this index node
	TNode tail;
	// punctuation mark for the unmatching tuple, only used for punctuation approach
	int punctFlag;
	
	/**
	 * Constructor for INodeImp with the join value as parameter
	 * 
	 * @param key, the join value
	 */
	public INodeImp(Object key) {
		// head and tail stay null until the first addTNode sets both.
		super();
		
		this.key = key;
		this.punctFlag = INode.JOINANDINSERTTUPLE;
	}
	
	/**
	 * Constructor for INodeImp with the join value as parameter
	 * 
	 * @param key, the join value
	 * @param tnode, the contained tnode
	 */
	public INodeImp(Object key, TNode tnode) {
		super();
		
		this.key = key;
		this.head = tnode;
		this.tail = tnode;
		this.punctFlag = INode.JOINANDINSERTTUPLE;
	}
	
	/**
	 * Return the index key of this index node
	 * @return the index key of this index node
	 */
	public Object getKey() {
		return key;
	}
	
	/**
	 * Set the index key of this index node
	 * @param key, the index key
	 */
	public void setKey(Object key) {
		this.key = key;
	}
	
	/**
	 * Return the head tnode in the index node, corresponding to the join tuple
	 * @return the head tnode having the same index key value
	 */
	public TNode getHead() {
		return head;
	}
	
	/**
	 * Set the head tnode for the index node
	 * @param head, the indexed TNode
	 */
	public void setHead(TNode head) {
		this.head = head;
	}
	
	/**
	 * Return the tail tnode in the index node, corresponding to the join tuple
	 * @return the tail tnode having the same value
	 */
	public TNode getTail() {
		return tail;
	}
	
	/**
	 * Set the tail tnode for the index node
	 * @param tail, the last indexed TNode
	 */
	public void setTail(TNode tail) {
		this.tail = tail;
	}
	
	/**
	 * Return the punctuation mark to process the coming unmatching tuple, only used for punctuation approach
	 * @return the punctuation mark: join/joinanddrop/drop
	 */
	public int getPunctFlag() {
		return punctFlag;
	}
	
	/**
	 * Set the punctuation mark for the unmatching tuple, only used for punctuation approach
	 * @param pFlag, the punctuation mark: drop/join/joinanddrop
	 */
	public void setPunctFlag(int pFlag) {
		punctFlag = pFlag;
	}
	
	/**
	 * Add an tuple node into the index node.
	 * @param tnode, the added TNode
	 */
	public void addTNode(TNode tnode) {
		// A null tail marks an empty chain, and head and tail are always set together.
		if (tail == null) {
			head = tnode;
			tail = tnode;
		} else {
			// Only the old tail's link changes, so the new node's own next link is left as it was.
			tail.setNextSameValueTNode(tnode);
			tail = tnode;
		}
	}
	
	/**
	 * clear all the indexed tnodes
	 * @return always 0
	 */
	public int clearTNodes(TNodeRecycleBin tnodeRecycle) {
		// recycle the leading TNodes whose tuples are already released
		TNode headTNode = head;
		// Only the leading run of released nodes goes to the recycle bin. After the first node
		// that still holds a tuple, the rest only lose their tuples.
		while (headTNode != null && headTNode.getTuple() == null) {
			tnodeRecycle.insertTNode(headTNode);
			headTNode = headTNode.getNextSameValueTNode();
		}
		// release the tuples of all the remaining TNodes
		while (headTNode != null) {
			headTNode.setTuple(null);
			headTNode = headTNode.getNextSameValueTNode();
		}
		
		// The chain is detached from this INode, so the next addTNode starts a fresh list.
		head = null;
		tail = null;
		return 0;
	}
}
