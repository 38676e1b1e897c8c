package edu.wpi.cs.dsrg.STeM.Partition;

import edu.wpi.cs.dsrg.STeM.Partition.IMPIndex.PriorityHashTreeIndex;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;

import java.util.ArrayList;

/**
 * A partition of queued tuples, identified by its number and tied to a start node in the TupleQueue
 * and to an optional index.
 */
public interface Partition {
	
	public int getPartitionNumber();
	public void setPartitionNumber(int PN);
	
	public TupleQueue.Node getFirstTupleinPartition();
	public void setFirstTupleinPartition(TupleQueue.Node EQ);
	
	/**
	 * May return null when the implementation was built without keys.
	 */
	public ArrayList<Integer> getHashKeys();
	public void setHashKeys(ArrayList<Integer> keys);
	
	public void setIMPIndex(PriorityHashTreeIndex Index);
	
	public PriorityHashTreeIndex getIMPIndex();

	
}
