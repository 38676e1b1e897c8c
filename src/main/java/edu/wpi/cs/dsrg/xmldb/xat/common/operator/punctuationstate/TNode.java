/*
 * Declares a tuple holder linked into two chains at once: arrival order for window purging, and
 * same join value for probing.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

public interface TNode {

	public abstract XATTuple getTuple();

	/**
	 * A null tuple marks the node as purged, and the join states skip such nodes lazily.
	 */
	public abstract void setTuple(XATTuple tuple);

	public abstract TNode getNextTNodeInTimeList();

	public abstract void setNextTNodeInTimeList(TNode nextTNodeInTimeList);

	public abstract TNode getNextSameValueTNode();

	public abstract void setNextSameValueTNode(TNode nextSameValueTNode);

}
