package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The Adapter is the abstraction of Partition Adaptation (either local or global).
 */

public abstract class Adapter {
	protected ArrayList queryTree = null; //all operators on each machine
	protected int totalInandOutQueueSize = 0;//set through updateQueueSizeInfo
	
	/**
	 * Take a tree and give back the partitions we should move.
	 * @param tree - the tree we want to push
	 * @param rate - tuple amount need to be pushed
	 * @param criteria - cost criteria
	 * @return an array list of selected partition IDs to be pushed
	 */
	public abstract ArrayList computePartitionsToMoveInTree(XATTree tree, double rate, boolean criteria);
	
	/**
	 * Take a join operator and give back the partitionIDs we should move.
	 * @param oper - the join operator that we want to move partitions of
	 * @param rate - rate of [unit: tuple] need to be pushed
	 * @param bePushed - hashtable to store to-be-pushed partitions for this operator 
	 * @param criteria - if we are going to select more or less number of tuples (max vs. min)
	 * @return an ArrayList of selected partition ID to be pushed
	 */
	public abstract ArrayList computePartitionsToMove(XATStreamOperator oper, double rate, Hashtable bePushed, boolean criteria);
	
	/**
	 * Take a join operator and give back a list of partitionIDs we should move.
	 * --A variation of computePartitionsToMove()--
	 * @param oper - the join operator that we want to move partitions of
	 * @param rate - amount need to be pushed
	 * @return an ArrayList of selected partition ID to be pushed
	 */
	public abstract ArrayList computePartitionsToPush(XATStreamOperator oper, double rate);
	
	/**
	 * Control overall flow of local adaptation.
	 */
	public abstract void localAdapt();
	
	/**
	 * Tear down the join references to the operator.
	 * @param operatorID - the operator ID we are going delete.
	 */
	public abstract void tearDownJoinReferences(int operatorID);
	
	/**
	 * Check if post clean-up stage completes.
	 * @return - true if clean-up stage is done.
	 */
	public abstract boolean isCleanUpCompleted();
	
	/**
	 * Set the state of the current host's queues into finalized so that these queues do not accept any more incoming tuples and can only be dequeued.
	 */
	public abstract void setFinalizedQueues();

	/**
	 * Update queue size information.
	 * @param totalSize - total queue size
	 */
	public void updateQueueSizeInfo(int totalSize) {
		totalInandOutQueueSize = totalSize;
	}
}
