/*
 * Implements EddyTuple over XATTupleImp. A constructor sizes the answer array to NumStreams and,
 * when given a source tuple, stores it at TuplePos and copies its minimum and maximum timestamps.
 * Slots are then filled by position with addTuple. getAnswer hands out a shallow copy, while
 * setAnswer and clearAnswer replace the array itself.
 */
package edu.wpi.cs.dsrg.eddyBatch.datastructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class EddyTupleImp extends XATTupleImp implements EddyTuple, Serializable {
	private XATTuple [] answer = null;

	private int NumTuplesInAnswer;
	
	private Date Creation;
	
	private int PartitionNumber;
	
	public long SearchStart;
	
    public EddyTupleImp(XATTuple t,int NumStreams, int TuplePos, int PartitionNum, long lSearchStart)
    {
    	// A null t leaves answer and the creation time null and the counts at 0.
    	if(t!=null)
	    {
	      answer = new XATTuple[NumStreams];
	      answer[TuplePos] = t;
	      this.setMaxTimeStamp(t.getMaxTimeStamp());
	      this.setMinTimeStamp(t.getMinTimeStamp());
	      NumTuplesInAnswer=NumStreams;
	      Creation=Calendar.getInstance().getTime();
	      this.PartitionNumber=PartitionNum;
	      SearchStart = lSearchStart;
	    }
    }
        
    public EddyTupleImp(int NumStreams,int PartitionNum)
    {
	  answer = new XATTuple[NumStreams];
	  NumTuplesInAnswer=NumStreams;
	  Creation=Calendar.getInstance().getTime();
	  this.PartitionNumber=PartitionNum;
	  // Without a source tuple, the search start is read from the current clock in milliseconds.
	  SearchStart = System.currentTimeMillis();
    } 
		
	public void SetCreationDate(){
		Creation = Calendar.getInstance().getTime();
	}

	public Date GetCreationDate()
	{
		return this.Creation;
	}

	public void addTuple(int pos,XATTuple t)
	{
		// pos must be below the array length, or the access throws ArrayIndexOutOfBoundsException.
		answer[pos]= t;	
	}
	
	public XATTuple getTuple(int pos){
		return answer[pos];
	}
	
	public int  getNumTuplesInAnswer()
	{
	 return NumTuplesInAnswer;	
	}
	
	public XATTuple[] getAnswer()
	{
		return answer.clone();
	}
	
	public void clearAnswer()
	{
		answer = null;
	}
	
	public void setAnswer(XATTuple[] a)
	{
		answer= a;
	}
	
	public int getPartitionNumber()
	{
		return PartitionNumber;
	}
	
	public void setPartitionNumber(int Pn)
	{
	    PartitionNumber = Pn;
	}
	
	public long getSearchStart()
	{
	  return SearchStart;
	}
}
