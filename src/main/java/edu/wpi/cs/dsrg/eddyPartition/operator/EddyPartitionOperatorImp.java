package edu.wpi.cs.dsrg.eddyPartition.operator;

import edu.wpi.cs.dsrg.STeM.Partition.STeMPartitionData;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyQueue;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EddyPartitionOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements
		EddyPartitionOperator {

	private ExpressionStr expression;
	private int NumOps = 0;
	private int NumSTREAMS = 0;
	private int NumBits = 0;
	private int NumTupToProcessPerOp = 500;
	private int NumTupToProcess =  2000;
	private int NumLevelsToProcess = 2;
	
	//tuples waiting to be routed, keyed by the number of completed done bits
	private HashMap<Integer,EddyQueue> TuplePool;
	//one bit set per stream: bit j+1 is set when operator j feeds from that stream, bit 0 is unused
	private ArrayList<BitSet> PreFilledPerStream;
	//stream state, keyed by stream id
	private HashMap<Integer,STeMPartitionData> STeMStreamData;
	//A list of integers corresponding to the stream Id that each operator feeds from
	private ArrayList<Integer> OperatorSTREAMIds;
	
	//"Simple" or "Ticket"
	private String strRouter = "Simple";
	
	private ArrayList<Double> OperatorTickets;
	
	boolean bFlip = true;
	boolean bTop = false;
	private HashMap<Integer,Integer> STREAMWindowCount;
	
	public EddyPartitionOperatorImp(XATNode init) {
		super(init);
	}
	
	public void InitializeVariables()
	{
		PreFilledPerStream = new ArrayList<BitSet>(NumSTREAMS-1);
		STREAMWindowCount = new HashMap<Integer,Integer>();
		
		try
		{			
			if(strRouter.compareTo("Ticket")==0)
			{
				OperatorTickets = new ArrayList<Double>(NumOps);
				for(int O = 0; O < NumOps; O++)
					OperatorTickets.add(0.0);
			}
			
			// The list index equals the stream id. With operator ids "0 1 0", stream 0 gets bits
			// {1,3} and stream 1 gets {2}.
			for(int i=0;i<=NumSTREAMS-1;i++)
			{
				//one bit per operator, bit 0 unused
				BitSet streamBits = new BitSet(NumOps+1);
				// OperatorSTREAMIds must be set first. Otherwise the exception is caught, only a
				// message is printed, and PreFilledPerStream stays incomplete.
				for(int j=0;j<OperatorSTREAMIds.size();j++)
					if(OperatorSTREAMIds.get(j) == i)
						streamBits.set(j+1, true);
					else
						streamBits.clear(j+1);
				PreFilledPerStream.add(streamBits);
			}
		}
		catch(Exception ex)
		{
			System.out.print("Error setting up EddyOperator!!");
		}
	}
	
	@Override
	public boolean run() throws Exception {
		//this prevents the first tuples from passing through the operator
		//before the output queue has a schema
		for (int i = 0; i < getOutputQueueCount(); i++) {
			if (getOutputQueue(i).getSchema() == null) {
				init(i);
			}
		}
		
		// The property is parsed on every run, and a missing or non-numeric value throws.
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		
		//first deal with returning tuples from the operators!!
		//these queues follow the input queues of the streams
		for(int j=NumSTREAMS;j<=(NumSTREAMS+NumOps-1);j++)
		{
			XATTuple[] tuples = getInputQueue(j).dequeue(howMany, this);
			for (int k = 0; k < tuples.length; k++)
			{
				EddyTuple et = (EddyTuple)tuples[k];
				
				//count a ticket for the operator that returned this tuple
				if(strRouter.equalsIgnoreCase("Ticket"))
					OperatorTickets.set(j-NumSTREAMS, OperatorTickets.get(j-NumSTREAMS) + 1);				
				
				if(et.isDone() == true)
				{
					// Output queues 0 to NumOps-1 feed the operators. Queue NumOps takes finished
					// tuples.
					getOutputQueue(NumOps).enqueue(et,this);
					et=null;
				}
				else
				{
					// Pending tuples are grouped by how many done bits they have completed. Fresh
					// stream tuples always go to level 0.
					int key = et.NumDoneBitsComplete();
					EddyQueue Eq;
					
					if((Eq = TuplePool.get(key)) != null)
						Eq.enqueue(et);
					else
					{
						// create a key for this specific set of done bits
						EddyQueue<EddyTuple> eq = new EddyQueue<EddyTuple>();
						eq.enqueue(et);
						TuplePool.put(key, eq);
					}					
				}
			}
		}
		
		//Get tuples from the old Tuples pool
		ArrayList<Boolean> OpFull = new ArrayList<Boolean>(NumOps);
		ArrayList<Integer> OpNumSent = new ArrayList<Integer>(NumOps);
		for(int g=0;g<NumOps;g++)
		{
			OpFull.add(false);
			OpNumSent.add(0);
		}
		//number of operators that are full of tuples
		int NumOpsFull = 0;
		int NumSent = 0;
		int NumLevelsProcessed = 0;
		
		// Until a pool is set or the first stream tuple arrives, there is nothing to route and
		// this step is skipped.
		if(TuplePool != null)
		{
			if(bTop == true)
			{
				int numTuplesSent = 0;
				Hashtable hashTuplesSentByOp = new Hashtable();
				//processing from top to bottom until all operators are full or all tuples dequeued, subject to limits set above	
				for(int k=NumOps-1;k>=0 && NumOpsFull <= NumOps && NumSent < NumTupToProcess && NumLevelsProcessed <= NumLevelsToProcess;k--)
				{
					if(TuplePool.get(k) != null)
					{
						if(TuplePool.get(k).size() != 0)
						{
							NumLevelsProcessed++;
							EddyQueue Eq = TuplePool.get(k);
							int count = 0;
							// The queue length is read once because tuples for full operators are
							// put back on the same queue. Stopping after NumInQ dequeues keeps a
							// pass from revisiting them.
							int NumInQ = Eq.length();
							
							while(count!=NumInQ && NumOpsFull < NumOps && NumSent < NumTupToProcess)
							{
								EddyTuple TupletoProcess = (EddyTuple) Eq.dequeue();
								count++;
								int nextOp = 0;
								if(strRouter.compareTo("Simple") == 0)
									nextOp = TupletoProcess.NextReadyOp();
								else if(strRouter.compareTo("Ticket") == 0)
									nextOp = TupletoProcess.NextReadyOpTicket(OperatorTickets);
								
								// nextOp is 1-based because operator j owns done bit j+1. Output
								// queue nextOp-1 feeds that operator.
								if(OpFull.get(nextOp-1) == false)
								{
									//send here!!
									if(OpNumSent.get(nextOp-1)==NumTupToProcessPerOp)
									{
										//mark this op as full
										OpFull.set(nextOp-1, true);
										NumOpsFull++;
										Eq.enqueue(TupletoProcess);
									}
									else
									{
										NumSent++;
										OpNumSent.set(nextOp-1, OpNumSent.get(nextOp-1) + 1);
										getOutputQueue(nextOp-1).enqueue(TupletoProcess, this);
										if(hashTuplesSentByOp.get(nextOp-1) == null)
										{
											int countTuples = 1;
											hashTuplesSentByOp.put(nextOp-1,countTuples);
										}
										else
										{
											int countTuples = Integer.parseInt(hashTuplesSentByOp.get(nextOp-1).toString());
											countTuples++;
											hashTuplesSentByOp.put(nextOp-1,countTuples);
										}
											
										if(strRouter.compareTo("Ticket") == 0)
										{
											//give ticket to that operator
											OperatorTickets.set(nextOp-1, OperatorTickets.get(nextOp-1) + 1);
										}
									}
								}
								else
									Eq.enqueue(TupletoProcess);
							}
						}
					}
				}
			}
			else
			{
				//processing the largest queues first until all operators are full or all tuples dequeued
				BitSet AlreadyProcessed = new BitSet(NumOps);
				AlreadyProcessed.clear();
				int Maxqueue = 0;
				int MaxqueueIndex = 0;
				
				while(NumOpsFull <= NumOps && NumSent <= NumTupToProcess && NumLevelsProcessed <= NumLevelsToProcess)
				{
					Maxqueue = 0;
					MaxqueueIndex = 0;
					for(int i=0;i<=NumOps;i++)
					{
						// Levels already drained, or found absent, are skipped. The largest
						// remaining level is picked on each pass.
						i = AlreadyProcessed.nextClearBit(i);
						if(TuplePool.get(i) != null && AlreadyProcessed.get(i)==false)
						{
							if(Maxqueue < TuplePool.get(i).size())
							{
								Maxqueue = TuplePool.get(i).size();
								MaxqueueIndex = i;
							}
						}
						else if(TuplePool.get(i) == null)
							AlreadyProcessed.set(i);					
					}
					//mark the chosen level as processed
					AlreadyProcessed.set(MaxqueueIndex);			
					
					if(TuplePool.get(MaxqueueIndex) != null)
					{
						NumLevelsProcessed++;
						EddyQueue Eq = TuplePool.get(MaxqueueIndex);
						int count = 0;
						int NumInQ = Eq.length();
						
						while(count!=NumInQ && NumOpsFull < NumOps && NumSent < NumTupToProcess)
						{
							EddyTuple TupletoProcess = (EddyTuple) Eq.dequeue();
							count++;
							int nextOp = 0;
							if(strRouter.compareTo("Simple") == 0)
								nextOp = TupletoProcess.NextReadyOp();
							else if(strRouter.compareTo("Ticket") == 0)
								nextOp = TupletoProcess.NextReadyOpTicket(OperatorTickets);
							
							if(OpFull.get(nextOp-1) == false)
							{
								//send here!!
								if(OpNumSent.get(nextOp-1)==NumTupToProcessPerOp)
								{
									//mark this op as full
									OpFull.set(nextOp-1, true);
									NumOpsFull++;
									Eq.enqueue(TupletoProcess);
								}
								else
								{
									NumSent++;
									OpNumSent.set(nextOp-1, OpNumSent.get(nextOp-1) + 1);
									getOutputQueue(nextOp-1).enqueue(TupletoProcess,this);
									if(strRouter.compareTo("Ticket") == 0)
									{
										//give ticket to that operator
										OperatorTickets.set(nextOp-1, OperatorTickets.get(nextOp-1) + 1);
									}
								}
							}
							else
								Eq.enqueue(TupletoProcess);
						}
					}
					else
						break;
				}
			}
			
			// When flipping is on, successive runs alternate between the top-down and the
			// largest-first strategies.
			if(bFlip == true)
				bTop = !bTop;
		}
		
		//For the dequeued stream tuples create eddy tuples and put them in the tuple pool
		//prepare the done bits for each tuple according to stream association
		for(int j=0;j<NumSTREAMS;j++)
		{
			XATTuple[] tuples = getInputQueue(j).dequeue(howMany,this);
		
			for (int k = 0; k < tuples.length; k++)
			{				
				//the bits to set depend on the stream the tuple originated from
				BitSet rbs = PreFilledPerStream.get(j);
				
				//clear the bits of operators that feed from other streams
				for(int s=0;s<NumSTREAMS;s++)
				{
					if(s!=j)
					{
						// The other stream's set is cloned so that flipping it leaves the stored
						// pattern untouched. Flipping bits 1 through rbs.length()-1 and then
						// ANDing keeps only the bits that stream s does not own. For example, rbs
						// {1,3} and stream s {2} flip to {1,3}, so rbs stays {1,3}.
						BitSet InvRbs = (BitSet)PreFilledPerStream.get(s).clone();
						InvRbs.flip(1,rbs.length());
						rbs.and(InvRbs);
					}
				}
				EddyTuple et = new EddyTupleImp(tuples[k],rbs,NumBits,NumSTREAMS,j);
				
				et.setStreamID(j);
				if(TuplePool != null)
				{
					EddyQueue Eq;
					
					if((Eq = TuplePool.get(0)) != null)
					{
						Eq.enqueue(et);
					}
					else
					{
						EddyQueue<EddyTuple> NewEq = new EddyQueue<EddyTuple>();
						NewEq.enqueue(et);
						TuplePool.put(0, NewEq);
					}
				}
				else
				{
					// The pool is created lazily on the first stream tuple when none was set.
					TuplePool = new HashMap<Integer,EddyQueue>();
					EddyQueue<EddyTuple> eq = new EddyQueue<EddyTuple>();
					eq.enqueue(et);
					TuplePool.put(0,eq);
				}
				
				if(STeMStreamData != null)
				{
					// State is looked up by the tuple's own stream id, not by the input queue
					// index.
					STeMPartitionData sd = STeMStreamData.get(tuples[k].getStreamID());
					if(sd != null)	//should always be true
					{
						sd.Insert(tuples[k]);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Only the first element is used.
	 */
	public void setWindowSize(String[] size) {
		windowSize = Integer.parseInt(size[0]);
	}

	@Override
	public void init(int i) {
		// all schema information have to be set here
		XATQueueSchema inSchema = getInputQueue().getSchema();

		// Returning without setHasInit leaves the output schema unset, so run calls init again on
		// the next pass.
		if (inSchema == null || inSchema.getLength() == 0)
			return;

		XATQueueSchema outSchema = getOutputQueue(i).getSchema();
		if (outSchema == null || outSchema.getLength() == 0)
			getOutputQueue(i).setSchema(inSchema);

		computeOutputPositions();

		numOutputColumns = outputPositions[0].length;
		
		setHasInit(true);
		
		return;
	}
	
	public String toToolTipString() {
		return "EddyOperatorImp";
	}

	public ExpressionStr getExpression() {
		return expression;
	}

	public void setExpression(ExpressionStr expression) {
		this.expression = expression;
	}

	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
		return true;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return true;
	}

	@Override
	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}
	
	public void setSTeMStreamData(HashMap<Integer,STeMPartitionData> sd)
	{
		STeMStreamData = sd;
	}
	
	public void setNumStreams(int Ns)
	{
		NumSTREAMS = Ns;
	}
	
	public void setNumOps(int NOps)
	{
		NumOps = NOps;
	}
	
	public void setNumBits(int NBits)
	{
		NumBits = NBits;
	}
	
	/**
	 * Tokens are whitespace-separated integers, and the j-th token is the stream operator j feeds
	 * from. A non-numeric token throws NumberFormatException.
	 */
	public void setOpStringIds(String val) {
		OperatorSTREAMIds = new ArrayList<Integer>();
		
		StringTokenizer st = new StringTokenizer(val);
		while (st.hasMoreElements())
			OperatorSTREAMIds.add(Integer.parseInt(st.nextElement().toString()));
	}
	
	public void setRouter(String val)
	{
		strRouter = val;
	}

	public void SetTuplePool(HashMap<Integer, EddyQueue> t) {
		TuplePool = t;	
	}
	
	public ArrayList<BitSet> getPreFilledPerStream()
	{
		return PreFilledPerStream;
	}
	
	public void setNumTupToProcessPerOp(int val)
	{
		NumTupToProcessPerOp = val;
	}
	
	public void setNumTupToProcess(int val)
	{
		NumTupToProcess = val;	
	}
	
	public void setNumLevelsToProcess(int val)
	{
		NumLevelsToProcess = val;
	}
	
	public void setFlipFlopTupleProcStrategy(boolean val)
	{
		bFlip = val;
	}
	
	public void setUseTupleProcTopStrategy(boolean val)
	{
		bTop = val;
	}

	public void AddSTREAMWindowCount(int streamId, int val) {
		STREAMWindowCount.put(streamId, val);
	}
	
	public HashMap<Integer, Integer> getSTREAMWindowCount() {
		return STREAMWindowCount;
	}

}
