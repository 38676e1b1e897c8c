package edu.wpi.cs.dsrg.STeM.Partition;

import edu.wpi.cs.dsrg.STeM.Partition.IMPIndex.PriorityHashTreeIndex;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyQueue;

import java.util.ArrayList;

/**
 * A partition of queued tuples, identified by its number and tied to a start node in the EddyQueue
 * and to an optional index.
 */
public interface Partition {
	
	public int getPartitionNumber();
	public void setPartitionNumber(int PN);
	
	public EddyQueue.Node getFirstTupleinPartition();
	public void setFirstTupleinPartition(EddyQueue.Node EQ);
	
	/**
	 * May return null when the implementation was built without keys.
	 */
	public ArrayList<Integer> getHashKeys();
	public void setHashKeys(ArrayList<Integer> keys);
	
	public void setIMPIndex(PriorityHashTreeIndex Index);
	
	public PriorityHashTreeIndex getIMPIndex();

	
}
