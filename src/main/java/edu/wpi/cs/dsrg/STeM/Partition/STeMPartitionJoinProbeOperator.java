/*
 * Declares how a single-stream partitioned STeM probe operator is configured: eddy mode, probe and
 * data stream ids, index lists given as strings, the operator lookup and the join attributes.
 */
package edu.wpi.cs.dsrg.STeM.Partition;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OperatorLookUp;

import java.util.ArrayList;

public interface STeMPartitionJoinProbeOperator extends XATMultiQueueWindowStreamOperator{
	public void SetIsEddyOp(boolean IsEddyOp);
    public int getProbeSTREAMId();
	public void SetProbeSTREAMId(int i);
	public ArrayList<Integer> getNumTupleIndex();
	/**
	 * Takes a single index string with no id, unlike SetNumTupleIndex(int, String) in the
	 * multi-stream class.
	 */
	public void SetNumTupleIndex(String Index);
    public int getDataSTREAMId();
	public void SetDataSTREAMId(int i);
	public ArrayList<Integer> getNumSTeMIndex();
	public void SetNumSTeMIndex(String Index);
	
	public void SetSTeMDataIndexArrayPos(int i);
	public int getSTeMDataIndexArrayPos();
	
	public void setOperatorLookUp(OperatorLookUp OperatorLookUp);
	
	public void setQMeshOperatorID(int id);
    public int getQMeshOperatorID();
	
	public void SetCompleteJoinAttribs(int Pred);
    public int getCompleteJoinAttribs();
	
}
