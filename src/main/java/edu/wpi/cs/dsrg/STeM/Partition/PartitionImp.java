/*
 * Stores one partition's number, its start node in a TupleQueue, a hash key list and an optional
 * PriorityHashTreeIndex behind plain accessors. Each constructor fills either the keys or the
 * index and leaves the other null.
 */
package edu.wpi.cs.dsrg.STeM.Partition;

import edu.wpi.cs.dsrg.STeM.Partition.IMPIndex.PriorityHashTreeIndex;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;

import java.io.Serializable;
import java.util.ArrayList;

public class PartitionImp implements Partition, Serializable {
	
	
	private int PartitionNumber;
	
	private TupleQueue.Node FirstTupleinPartition;
	private ArrayList<Integer> HashKeys;
	PriorityHashTreeIndex IMPIndex;
	int Size;
	
	
	public PartitionImp(){
		
		PartitionNumber = 0;
		FirstTupleinPartition = null;
		HashKeys = null;
		IMPIndex = null;
		
	}
	
	
	
	public PartitionImp(int pn, TupleQueue.Node eq, ArrayList<Integer> Indexs){
		
		PartitionNumber = pn;
		FirstTupleinPartition = eq;
		// Copies the list shallowly, so later changes to the caller's list don't reach this
		// partition; a null list throws NullPointerException.
		HashKeys = (ArrayList<Integer>) Indexs.clone();
		IMPIndex = null;
		
	}
	
	public PartitionImp(int pn, TupleQueue.Node eq, PriorityHashTreeIndex Index){
		
		PartitionNumber = pn;
		FirstTupleinPartition = eq;
		IMPIndex = Index;
		
	}
	
	public int getPartitionNumber(){
		
		return this.PartitionNumber ;
		
	}
	
	public void setPartitionNumber(int PN){
		
		this.PartitionNumber = PN;
		
	}
	
	
	public TupleQueue.Node getFirstTupleinPartition(){
		
		return this.FirstTupleinPartition ;
		
	}
	
	public void setFirstTupleinPartition(TupleQueue.Node EQ){
		
		 this.FirstTupleinPartition = EQ;
		
	}
	
	public ArrayList<Integer> getHashKeys(){
		
		return this.HashKeys;
		
	}
	
	/**
	 * Unlike the list constructor, this stores the caller's list itself, so the caller's later
	 * edits show through.
	 */
	public void setHashKeys(ArrayList<Integer> Index){
		
		 this.HashKeys = Index;
		
	}
	
	public void setIMPIndex(PriorityHashTreeIndex Index){
		
		 this.IMPIndex = Index;
		
	}
	
	public PriorityHashTreeIndex getIMPIndex(){
		
		return this.IMPIndex;
		
	}

	public void setLastTupleinPartition(edu.wpi.cs.dsrg.eddy.datastructure.EddyQueue.Node EQ) {
		
	}
	
	/**
	 * Gives 1 when the partition number equals CPN and 1/(CPN - EPN + 1) when it equals EPN.
	 */
	public double getEstimatedUsage(int EPN, int CPN){
		
		// The numerator is widened to double before the division. For example, partition 5 with
		// EPN 2 and CPN 8 gives 4/7. CPN equal to EPN - 1 divides by zero and gives an infinite or NaN result.
		double EU = (double) (this.PartitionNumber - EPN + 1) / (CPN - EPN + 1);
		
		return EU;
		
	}
	
	

}
