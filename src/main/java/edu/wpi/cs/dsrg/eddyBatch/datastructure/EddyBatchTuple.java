/*
 * Contract for a batch tuple that gathers one slot per stream into an answer array and tracks two
 * bit sets: ready bits for operators that may run and done bits for completed work. isDone turns
 * true once every done bit is set. The tuple also records a creation time, a partition number, a
 * search start time in milliseconds and a count of tuples in the batch. NextReadyOpTicket picks
 * the next operator by a ticket-weighted random draw.
 */
package edu.wpi.cs.dsrg.eddyBatch.datastructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;

public interface EddyBatchTuple extends XATTuple {
	
	public int NumDoneBitsComplete();
	public boolean isDone();
	public void ClearDoneBit(int pos);
	public void SetDoneBit(int pos);
	public void ClearReadyBit(int pos);
	public void SetReadyBit(int pos);
	public int NextNotDoneOp();
	public int NextReadyOp();
	public int NextReadyOpTicket(ArrayList<Double> OperatorTickets, ArrayList<ArrayList<Integer>> OperatorSTREAMIds);
	public void SetCreationDate();
	public Date GetCreationDate();  
	public int getPartitionNumber();
	public XATTuple getTuple(int pos);
	public void addTuple(int pos,XATTuple t);
	public int  getNumTuplesInAnswer();
	public BitStructure getDoneBitSet();
	public BitStructure getReadyBitSet();
	public int getSize();
	public void setDoneBitSet(BitSet bs);
	public void setReadyBitSet(BitSet bs);
	public XATTuple[] getAnswer();
	public void setAnswer(XATTuple[] a);
	public int getNumberTuplesinBatch();
	public void setNumberTuplesinBatch(int n);
	public long getSearchStart();
	public void clearAnswer();
}
