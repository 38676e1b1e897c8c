package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

/**
 * Default TNode implementation used by the window-based join states. 
 */
public class TNodeImp implements TNode {
	// 1. XATTuple is put in the TNodeImp to implement the pointer effect as in C.
	// TNodeImp pointing to a giving XATTuple can be easily changed into an empty TNodeImp.
	// 2. TNodeImp is for recyle to reduce rounds of create TNodeImp in heap/stack

	/**
	 * Next TNode in order of arrivals 
	 */
	TNode nextTNodeInTimeList;
	
	/**
	 * Next TNode that has the same join value
	 */
	TNode nextSameValueTNode;
	/**
	 * This is null once the node is purged. The node stays linked until a scan unlinks or recycles
	 * it.
	 */
	XATTuple tuple;
	
	/**
	 * Constructor
	 */
	public TNodeImp() {
	}

	/**
	 * Constructor
	 * @param tuple
	 */
	public TNodeImp(XATTuple tuple) {
		this.tuple = tuple;
	}

	public XATTuple getTuple() {
		return tuple;
	}

	public void setTuple(XATTuple tuple) {
		this.tuple = tuple;
	}

	public TNode getNextTNodeInTimeList() {
		return nextTNodeInTimeList;
	}

	/**
	 * Links are never cleared here; createTNode in the recycle bin resets them on reuse.
	 */
	public void setNextTNodeInTimeList(TNode nextTNodeInTimeList) {
		this.nextTNodeInTimeList = nextTNodeInTimeList;
	}

	public TNode getNextSameValueTNode() {
		return nextSameValueTNode;
	}

	public void setNextSameValueTNode(TNode nextSameValueTNode) {
		this.nextSameValueTNode = nextSameValueTNode;
	}
}
