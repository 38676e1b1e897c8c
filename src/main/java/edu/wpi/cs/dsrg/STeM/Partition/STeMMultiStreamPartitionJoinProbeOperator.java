/*
 * Adds accessors to the multi-queue window stream operator for an eddy flag, a stream id, an
 * operator id and two keyed index lists.
 */
package edu.wpi.cs.dsrg.STeM.Partition;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;

import java.util.ArrayList;

public interface STeMMultiStreamPartitionJoinProbeOperator extends XATMultiQueueWindowStreamOperator	{
	
	public void SetIsEddyOp(boolean isEddyOp);
	public ArrayList<Integer> getNumTupleIndex(int numTuple);
	/**
	 * The index goes in as a String but comes back as an Integer list.
	 */
	public void SetNumTupleIndex(int numTuple, String index);
	public int getDataSTREAMId();
	public void SetDataSTREAMId(int streamId);
	
	public ArrayList<Integer> getNumSTeMIndex(int numSTeM);
	public void SetNumSTeMIndex(int numSTeM, String index);
	
	public void setQMeshOperatorID(int operatorId);
	public int getQMeshOperatorID();

}
