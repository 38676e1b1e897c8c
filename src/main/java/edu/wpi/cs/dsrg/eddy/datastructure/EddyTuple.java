/*
 * Declares the contract for a tuple routed through an eddy. It carries done and ready bit sets
 * over operator positions, an answer array with one XATTuple slot per stream, and a creation date.
 * It offers ways to pick the next operator by first ready bit, by operator tickets or by
 * per-stream profiles.
 */
package edu.wpi.cs.dsrg.eddy.datastructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Hashtable;

public interface EddyTuple extends XATTuple
{
	public int NumDoneBitsComplete();
	public boolean isDone();
	public void SetDoneBit(int pos);
	public void ClearReadyBit(int pos);
	public int NextNotDoneOp();
	public int NextReadyOp();
	/**
	 * In EddyTupleImp the ticket list is indexed by ready-bit position minus one.
	 */
	public int NextReadyOpTicket(ArrayList<Double> OperatorTickets);
	public int NextReadyOpCBR(Hashtable opstreamCBRattrProfile, int streamId);
	public Date GetCreationDate();
	public XATTuple getTuple(int pos);
	public void addTuple(int pos,XATTuple tuple);
	public int getNumTuplesInAnswer();
	public BitStructure getDoneBitSet();
	public BitStructure getReadyBitSet();
	public int getSize();
	public void setDoneBitSet(BitSet bs);
	public void setReadyBitSet(BitSet bs);
	
	public XATTuple[] getAnswer();
	public void setAnswer(XATTuple[] newAns);

}
