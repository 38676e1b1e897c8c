package edu.wpi.cs.dsrg.eddy.datastructure;

import edu.wpi.cs.dsrg.eddy.operator.CBROperatorProfileEntry;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class  EddyTupleImp extends XATTupleImp implements EddyTuple,Serializable
{
	
	/*The bits show which operators from the skeleton have 
		  been applied on the current intermediate result. For
		  example, if the bits are 1010 and the skeleton is
		  abcd this means that operators a and c have been
		  applied in the current intermediate result.
	*/
	private BitStructure DoneBits;
	/*ready: Shows which operators can be applied next on the intermediate result
		  of this tuple. */
	private BitStructure ReadyBits;
	/*answer: The current intermediate result produced by this tuple.
 		  Initially it contains a single tuple. As operators are applied
		  it is extended. Tuples of answer are sorted according to the query
		  skeleton. Tuples that have not been processed yet are null.
	*/
	private XATTuple[] answer=null;

	/**
	 * Always set to NumStreams. It does not count the non-null slots.
	 */
	private int NumTuplesInAnswer;
	private Date Creation;

	/**
	 * A null t leaves every field null. The guarded methods then return -1 or false, and the
	 * unguarded ones throw. t goes into slot TuplePos and its timestamps are copied.
	 */
	public  EddyTupleImp(XATTuple t, int NumOps,int NumStreams,int TuplePos)
	{
		if(t!=null)
		{
			answer =new XATTuple[NumStreams];
			answer[TuplePos]=t;
			this.setMaxTimeStamp(t.getMaxTimeStamp());
			this.setMinTimeStamp(t.getMinTimeStamp());
			NumTuplesInAnswer=NumStreams;
			ReadyBits = new BitStructure(NumOps);
			DoneBits = new BitStructure(NumOps);
			Creation = java.util.Calendar.getInstance().getTime();
			}
		else
			System.out.println("tuple is null");
			
	}
	/**
	 * ReadyBits is copied from bs, so the caller may reuse bs. ReadyBits keeps Size 0 because it
	 * is built with the no-arg constructor.
	 */
	public  EddyTupleImp(XATTuple t, BitSet bs,int NumOps,int NumStreams,int TuplePos)
	{
		if(t!=null)
		{
			answer =new XATTuple[NumStreams];
			
			answer[TuplePos]=t;
			NumTuplesInAnswer=NumStreams;
			this.setMaxTimeStamp(t.getMaxTimeStamp());
			this.setMinTimeStamp(t.getMinTimeStamp());
			ReadyBits = new BitStructure();
			ReadyBits.CreateCopyFrom(bs);
			DoneBits = new BitStructure(NumOps);
			Creation = java.util.Calendar.getInstance().getTime();
		}
		else
			System.out.println("tuple is null");
			
	}
	/**
	 * Empty answer slots. No timestamps are set.
	 */
	public  EddyTupleImp(int NumStreams, int NumOps)
	{
		answer =new XATTuple[NumStreams];
		NumTuplesInAnswer=NumStreams;
		ReadyBits = new BitStructure(NumOps);
		DoneBits = new BitStructure(NumOps);
		Creation = java.util.Calendar.getInstance().getTime();
		
	}
	
	/**
	 * -1 only when DoneBits is null, which happens after construction with a null tuple.
	 */
	public  int NumDoneBitsComplete()
	{
		if(DoneBits!=null)
		    return DoneBits.countNumCompletedBits();
		else return -1;
	}
	public   boolean isDone()
	{
		if(DoneBits!=null)
			return DoneBits.AllDone();
		return false;
	}
	public   void SetDoneBit(int pos)
	{
		if(DoneBits!=null)
			DoneBits.set(pos);
	}
	public  void ClearReadyBit(int pos)
	{
		if(ReadyBits!=null)
			ReadyBits.clear(pos);
	}
	public   int NextNotDoneOp()
	{
		if(DoneBits!=null)
			  return DoneBits.FirstNotCompleted();
		return -1;
	}
	public   int NextReadyOp()
	{
		if(ReadyBits!=null)
			return ReadyBits.FirstReady();
		return -1;
	}
	
	/**
	 * The ticket for bit p is OperatorTickets.get(p-1), so ready bits are expected from 1 up. The
	 * <= comparison lets later ops win ties. With no ready bit the result is 0. Example: ready
	 * {1,3} with tickets [0.2,0.5,0.5] returns 3.
	 */
	public   int NextReadyOpTicket(ArrayList<Double> OperatorTickets)
	{
		//will return the position of an available operator with the highest ticket
		double highestFound = 0;
		int nextOp = 0;
		int nextPos  = ReadyBits.getBits().nextSetBit(0);
		while(nextPos!=-1)
		{
			if(highestFound<=OperatorTickets.get(nextPos-1))
			{
				nextOp=nextPos;
				highestFound=OperatorTickets.get(nextPos-1);
			}
			// Steps past the current bit so nextSetBit moves forward.
			nextPos++;
			nextPos  = ReadyBits.getBits().nextSetBit(nextPos);
		}
		
		return nextOp;
	}
	
	/**
	 * Profiles are keyed by operator position, then by stream id. Both keys autobox int to
	 * Integer, so the tables must use Integer keys. Without a profile for the first ready op, the
	 * default NextReadyOp choice is used.
	 */
	public int NextReadyOpCBR(Hashtable operatorStreamClassifierAttribute, int streamId)
	{
		int nextOp = 0;
		double smallestFound = 0.0;
		double currSelectivity = 0.0;
		int nextPos = ReadyBits.getBits().nextSetBit(0);
		
		// operatorStreamClassifierAttribute has the following structure:
		// Hashtable
		// - operatorOffset segment number
		// - Hashtable
		//   - streamId segment number (0 or 1 and so on)
		//   - CBROperatorProfileEntry object
		
		//find the operator profile for the first operator offset
		Hashtable hashProfile = (Hashtable)operatorStreamClassifierAttribute.get(nextPos);
		if (hashProfile==null)
			return NextReadyOp();
		
		CBROperatorProfileEntry ope = (CBROperatorProfileEntry)hashProfile.get(streamId);  //find the operator profile entry for particular stream
		//without an operator profile entry we go to the default scenario
		if(ope==null)
			return NextReadyOp();
		
		// The classifier attribute is consulted only for the first ready op. Later ops use the
		// overall selectivity. answer[streamId] must be a non-null XATTupleImp whose cell parses
		// as a double.
		if (ope.getHasClassifierAttribute()) // the first ready operator has a classifier attribute
		{
			XATTupleImp currTuple = (XATTupleImp)answer[streamId];
			int currClassifierAttributeIdx = ope.getClassifierAttributeIndex();
			double currClassifierAttributeVal = Double.parseDouble(currTuple.getCell(currClassifierAttributeIdx).toString());
			
			//the partition is the classifier attribute value modulo the upper bound of 10 millions
			double partition = (currClassifierAttributeVal%10000000);
			double partitionSelectivity = Double.parseDouble(ope.getHashClassifierAttributeDetailedSelectivities().get(partition).toString());
			currSelectivity = partitionSelectivity;
		}
		else
			currSelectivity = ope.getOverallSelectivity();
		
		while(nextPos!=-1)
		{
			// smallestFound holds the largest selectivity seen so far, and ties go to the later
			// op.
			if(smallestFound<=currSelectivity)
			{
				nextOp =nextPos;
				smallestFound=currSelectivity;
			}
			
			nextPos++;
			nextPos  = ReadyBits.getBits().nextSetBit(nextPos);
			hashProfile = (Hashtable)operatorStreamClassifierAttribute.get(nextPos);
			// an op without a profile entry for this stream is never chosen
			currSelectivity = -1.0;
			
			if (hashProfile!=null)
			{
				ope = (CBROperatorProfileEntry)hashProfile.get(streamId);  //find the operator profile entry for particular stream
				if (ope!=null)
					currSelectivity = ope.getOverallSelectivity();
			}
			else
				continue;
		}
		
		return nextOp;
	}
	
	public Date GetCreationDate()
	{
		return Creation;
	}
	
	
//Access methods:

	public void addTuple(int pos,XATTuple t)
	{
		answer[pos]=t;
	}
	public XATTuple getTuple(int pos)
	{
		return answer[pos];
	}
	public int getNumTuplesInAnswer()
	{
		return NumTuplesInAnswer;
	}
	public BitStructure getDoneBitSet()
	{
		return this.DoneBits;
	}
	public void setDoneBitSet(BitSet bs)
	{
		// Copies bs but leaves Size unchanged, so isDone still compares against the original
		// NumOps.
		this.DoneBits.CreateCopyFrom(bs);
	}
	public BitStructure getReadyBitSet()
	{
		return this.ReadyBits;
	}
	public void setReadyBitSet(BitSet bs)
	{
		this.ReadyBits.CreateCopyFrom(bs);
	}
	public int getSize()
	{
		// Returns the operator count from DoneBits, unlike BitStructure.getSize, which returns
		// length().
		return this.DoneBits.Size;
	}

	public XATTuple[] getAnswer() 
	{
		// A shallow copy: the array is new, but the tuples are shared. setAnswer keeps the
		// caller's array itself.
		return this.answer.clone();
	}
	public void setAnswer( XATTuple[] newAnswer) 
	{
		this.answer=newAnswer;
	}
}
