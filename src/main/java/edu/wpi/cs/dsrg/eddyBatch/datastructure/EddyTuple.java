/*
 * Contract for a tuple that assembles one slot per stream into an answer array and carries a
 * creation time, a partition number and a search start time. It has no ready or done bit tracking.
 */
package edu.wpi.cs.dsrg.eddyBatch.datastructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.Date;

public interface EddyTuple extends XATTuple {
	
	public void SetCreationDate();
	public Date GetCreationDate();  
	public int getPartitionNumber();
	public XATTuple getTuple(int pos);
	public void addTuple(int pos,XATTuple t);
	public int  getNumTuplesInAnswer();
	public XATTuple[] getAnswer();
	public void setAnswer(XATTuple[] a);
	public long getSearchStart();
	public void clearAnswer();
}
