/*
 * Implements EddyBatchTuple. The constructors size the answer array to the stream count, place an
 * optional first tuple at its position and copy that tuple's timestamps. They also build ready
 * bits over NumOps slots and done bits over NumBits slots. Callers then set and clear bits as
 * operators become ready or finish, and NextNotDoneOp, NextReadyOp or NextReadyOpTicket choose
 * where the tuple goes next. Operator ids in the bit sets are 1-based against the 0-based
 * OperatorTickets and OperatorSTREAMIds lists, so id k reads entry k-1.
 */
package edu.wpi.cs.dsrg.eddyBatch.datastructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class EddyBatchTupleImp extends XATTupleImp implements EddyBatchTuple, Serializable {
	private XATTuple [] answer = null;
	
	private BitStructure ReadyBits;
	
	private BitStructure DoneBits;

	private int NumTuplesInAnswer;
	
	private Date Creation;
	
	private int PartitionNumber;
	
	private int NumTupBatch;
	
	private Random generator;
	
	/**
	 * Fraction of the ticket total given to each operator whose ticket count is not positive.
	 */
	private double dPercNeverUsed = 0.05;
	
	public long SearchStart;
	
    public EddyBatchTupleImp(XATTuple t,int NumOps, int NumBits, int NumStreams, int TuplePos, int PartitionNum, long lSearchStart)
    {
    	// With a null t, every field keeps its default: answer and both bit structures are null,
    	// so the null-checking bit methods return -1 or false.
    	if(t!=null)
	    {
	      answer = new XATTuple[NumStreams];
	      answer[TuplePos] = t;
	      this.setMaxTimeStamp(t.getMaxTimeStamp());
	      this.setMinTimeStamp(t.getMinTimeStamp());
	      NumTuplesInAnswer=NumStreams;
	      ReadyBits= new BitStructure(NumOps);
	      DoneBits= new BitStructure(NumBits);
	      Creation=Calendar.getInstance().getTime();
	      this.PartitionNumber=PartitionNum;
	  
	      generator = new Random();
	      generator.setSeed((new Date()).getTime());
	      SearchStart = lSearchStart;
	    }
    }
    
    public EddyBatchTupleImp(XATTuple t,BitSet bs,int NumOps, int NumBits, int NumStreams,int TuplePos, int PartitionNum, long lSearchStart)
    {
    	if(t!=null)
	    {
	      answer = new XATTuple[NumStreams];
	      answer[TuplePos] = t;
	      NumTuplesInAnswer=NumStreams;
	      this.setMaxTimeStamp(t.getMaxTimeStamp());
	      this.setMinTimeStamp(t.getMinTimeStamp());
	      ReadyBits= new BitStructure();
	      // Ready bits start as a clone of bs and change independently of it afterwards; their
	      // Size stays 0.
	      ReadyBits.CreateCopyFrom(bs);
	      DoneBits= new BitStructure(NumBits);
	      Creation=Calendar.getInstance().getTime();
	      this.PartitionNumber=PartitionNum;
	      
	      generator = new Random();
	      generator.setSeed((new Date()).getTime());
	      SearchStart = lSearchStart;
	    }
    }
    
    public EddyBatchTupleImp(int NumStreams,int NumOps, int NumBits, int PartitionNum)
    {
	  answer = new XATTuple[NumStreams];
	  NumTuplesInAnswer=NumStreams;
	  ReadyBits= new BitStructure(NumOps);
	  DoneBits= new BitStructure(NumBits);
	  Creation=Calendar.getInstance().getTime();
	  this.PartitionNumber=PartitionNum;
	
      generator = new Random();
      generator.setSeed((new Date()).getTime());
      
	  // Without a source tuple, the search start comes from the current clock.
	  SearchStart = System.currentTimeMillis();
    } 
	
	public int NumDoneBitsComplete(){
		// Returns -1 rather than 0 when no done bits exist, so an unbuilt tuple can be told apart
		// from one with nothing done.
		if(DoneBits!=null)
			return DoneBits.countNumCompletedBits();
		else
			return -1;
	}
	
	public boolean isDone(){
		if(DoneBits!=null)
			return DoneBits.AllDone();
		else
			return false;		
	}
	
	public void ClearDoneBit(int pos)
	{
		if(DoneBits!=null)
			DoneBits.clear(pos);		
	}
	
	public void SetDoneBit(int pos){
		if(DoneBits!=null)
			DoneBits.set(pos);				
	}
	
	public void ClearReadyBit(int pos){
		if(ReadyBits!=null)
			ReadyBits.clear(pos);				
	}
	
	public void SetReadyBit(int pos){
		if(ReadyBits!=null)
			ReadyBits.set(pos);				
	}
	
	
	
	//Finds the first Operator which the tuple has not completed yet 
	public int NextNotDoneOp(){
		if(DoneBits!=null)
			return DoneBits.FirstNotCompleted();				
		else
			return -1;
		
	}
	
	//Finds the first process which is ready to be executed
	public int NextReadyOp(){
		if(ReadyBits!=null)
			return ReadyBits.FirstReady();				
		else
			return -1;
		
	}
	
	public int NextReadyOpTicket(ArrayList<Double> OperatorTickets, ArrayList<ArrayList<Integer>> OperatorSTREAMIds)
	{
	   int nextOp=0;
	   double highestFound = 0.0;
	   // Candidates are ready operator ids in ascending order; -1 means none are ready.
	   int nextPos = ReadyBits.getBits().nextSetBit(0);
	   int nTotalTickets = 0;
	   int nNumNeverUsed = 0;
	   
	   ArrayList<Integer> Ops = new ArrayList<Integer>(); 
	   
	   //first find next ready Operator Id that is on DoneBit
	   
	   while(nextPos!=-1) {
		  //We need to check if operator has already done the required TupleSource
		  boolean bFound = false;
		  int Pos = DoneBits.getBits().nextSetBit(0);
		  // An operator qualifies only if some set done bit p has stream id p-1 in the operator's
		  // OperatorSTREAMIds entry; for example, done bit 2 matches an operator that lists stream
		  // 1.
		  while(Pos!=-1 && !bFound)
		  {
			  if(OperatorSTREAMIds.get(nextPos-1).contains(Pos-1))
			     bFound=true;
			  
			  Pos = DoneBits.getBits().nextSetBit(Pos + 1);
		  }
		
		  if(bFound)
		  {
			 Ops.add(nextPos);
			 
			 // Positive ticket counts add to the total, which the int += truncates; operators with
			 // zero or negative counts are counted as never used.
			 if(OperatorTickets.get(nextPos-1)>0)
		        nTotalTickets+=OperatorTickets.get(nextPos-1);
			 else
				nNumNeverUsed++;
		  }
		  
		  nextPos++;
		  
	      nextPos = ReadyBits.getBits().nextSetBit(nextPos);
	   }
	   
	   int nTicketNumNeverUsed = 0;//number of tickets that operators that have never been used get
	   
	   //Scale the total by dPercNeverUsed so "never used" operators also get a share of the tickets
	   if(nTotalTickets>0)
	   {
	      // The total is scaled up so the never-used share sits on top. For example, total 90 with
	      // two never-used operators gives 90/(1-0.10)=100, and each never-used operator is worth
	      // 5 tickets.
	      nTotalTickets = (int)(nTotalTickets/(1-dPercNeverUsed*nNumNeverUsed));
		  nTicketNumNeverUsed = (int)(nTotalTickets * dPercNeverUsed);
	   }
	   else
	   {
	      // With no positive tickets, each never-used operator is worth 1 ticket and the total
	      // equals their count. If no operator qualified, the total is 0, the loop below is
	      // skipped and -1 is returned.
	      nTotalTickets = nNumNeverUsed;
		  nTicketNumNeverUsed = 1;
	   }
	   
	   int nNextTicketOp = nTotalTickets;
	   
	   if(Ops.size()>0)
	   {
	      // The first pick is uniformly random among the qualifying operators.
	      nextPos = generator.nextInt(Ops.size());
	      nextPos = Ops.get(nextPos);
	   }
	   
	   // The loop draws qualifying operators at random and subtracts each one's ticket weight from
	   // the remainder, returning the draw that brings it to zero or below. For example, with
	   // total 100 and draws worth 40, 5 and 70, the remainder goes 60, 55, -15, and the third
	   // operator is returned.
	   while(nNextTicketOp>0)
	   {
		  if(OperatorTickets.get(nextPos-1)>0) 
		     nNextTicketOp -= OperatorTickets.get(nextPos-1);
		  else
			 nNextTicketOp -= nTicketNumNeverUsed;
		 
		  if(nNextTicketOp>0)
		  {
		     nextPos = generator.nextInt(Ops.size());
	         nextPos = Ops.get(nextPos);
		  }
	   }
	   
	   return nextPos;		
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
		answer[pos]= t;	
	}
	
	public XATTuple getTuple(int pos){
		return answer[pos];
	}
	
	public int  getNumTuplesInAnswer()
	{
	 return NumTuplesInAnswer;	
	}
	
	public BitStructure getDoneBitSet()
	{
		return DoneBits;
	}
	
	public void setDoneBitSet(BitSet bs)
	{
		DoneBits.CreateCopyFrom(bs);
	}
	
	public BitStructure getReadyBitSet()
	{
		return ReadyBits;
	}
	
	public void setReadyBitSet(BitSet bs)
	{
		ReadyBits.CreateCopyFrom(bs);
	}
	

	public int getSize()
	{
		// Returns the Size of the done bits, which is the NumBits given at construction.
		return DoneBits.Size;
	}
	
	public XATTuple[] getAnswer()
	{
		// Returns a shallow copy: replacing slots in the result leaves this tuple's array intact,
		// but the tuples themselves are shared.
		return answer.clone();
	}
	
	public void setAnswer(XATTuple[] a)
	{
		// Stored by reference; NumTuplesInAnswer is not updated to match a's length.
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
	
	public int getNumberTuplesinBatch()
	{
      return NumTupBatch;
	}

	public void setNumberTuplesinBatch(int n)
	{
      NumTupBatch=n;
	}
	
	public long getSearchStart()
	{
	  return SearchStart;
	}
	
	public void clearAnswer()
	{
		// Afterwards getAnswer, getTuple and addTuple throw NullPointerException until setAnswer
		// supplies an array.
		answer = null;
	}
	
	
	
}
