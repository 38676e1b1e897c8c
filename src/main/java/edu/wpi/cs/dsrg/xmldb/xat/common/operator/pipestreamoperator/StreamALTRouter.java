/*
 * Routes tuples from several input queues into per-segment output queues, with one window split
 * across numOfNodes-1 time segments. Each run call first copies input schemas onto output queues
 * that lack one. It then repeatedly takes the input whose head tuple has the smallest max
 * timestamp, dequeues that tuple and enqueues it on output queue z + numOfInputs*segment. The
 * segment comes from the tuple's min timestamp relative to initTime, taken modulo
 * segSize*(numOfNodes-1). Tuples from input 0 go to one segment; other inputs are also copied into
 * neighbouring segments that their own window and input 0's window reach.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

public class StreamALTRouter extends XATMultiQueueWindowStreamOperatorImp  {

	/**
	 * Text written to the statistics file by printStatsToFile; it starts empty in the constructor.
	 */
	StringBuffer stats_string;
	/**
	 * Stride between segment blocks of output queues: input z's queue for segment s is z +
	 * numOfInputs*s.
	 */
	int numOfInputs=0;
	/**
	 * The segment count is numOfNodes-1, so it must exceed 1: the period segSize*(numOfNodes-1) is
	 * a divisor in segNum and segMod, and zero makes them throw ArithmeticException.
	 */
	int numOfNodes=0;
	/**
	 * Width of one segment in timestamp units; it must be positive before run routes any tuple
	 * from a nonzero input.
	 */
	int segSize=0;
	/**
	 * Origin of segment numbering, taken from the first routed tuple; 0 means unset, so it is
	 * captured again while routed tuples still report a min timestamp of 0.
	 */
	long initTime=0;
	
	public StreamALTRouter(XATNode init) {
		super(init);
		stats_string=new StringBuffer();
	}

	public int getNumOfInputs() {
        return numOfInputs;
    }

    public void setNumOfInputs(int n) {
        numOfInputs=n;
    }   
    
    public int getNumOfNodes() {
        return numOfNodes;
    }

    public void setNumOfNodes(int n) {
        numOfNodes=n;
    }
    
    public int getSegSize() {
        return segSize;
    }

    public void setSegSize(int n) {
        segSize=n;
    }
    
    @Override
    public int getOperatorID() {
        return operatorID;
    }

    @Override
    public void setOperatorID(int n) {
        operatorID=n;
    }

	/**
	 * Gives the output queue the input queue's column names and schema name, but only when its
	 * schema is null or has no columns. An existing schema is kept. The input schema must be
	 * non-null, which run checks before calling.
	 */
	public void init(int inputQueueID,int outputQueueId)
	{
		XATQueueSchema outSchema=getOutputQueue(outputQueueId).getSchema();
        if(outSchema==null || outSchema.getLength()==0)
        {
            String schemaName=new String();            
            outSchema = new XATQueueSchema();
            XATQueueSchema inSchema=getInputQueue(inputQueueID).getSchema();
            schemaName=inSchema.getName();
            for(Iterator j=inSchema.getColNames().iterator(); j.hasNext();)
            {
                outSchema.addColumn((String)j.next());
            }                            
            outSchema.setName(schemaName);
            getOutputQueue(outputQueueId).setSchema(outSchema);
        }
		return;
	}
	
	@Override
	public boolean run() throws Exception 
	{
		// Head tuple of each input queue, indexed like the queues; null marks an empty queue.
		XATTuple[] tuples=new XATTuple[getInputQueueCount()];
		for(int i=0;i<getInputQueueCount();i++)
		{
			// If any input still has no schema, nothing is routed and false is returned.
			if(getInputQueue(i).getSchema()==null)
            {
                return false;
            }                
		}
		for(int i=0;i<getInputQueueCount();i++)
        {
			for(int j=0;j<numOfNodes-1;j++)
			{
				// Each (input, segment) output queue gets its schema lazily on the first run that
				// finds it missing.
				if(getOutputQueue(i+numOfInputs*j).getSchema()==null)
				{
					init(i,i+numOfInputs*j);
				}            		
			}
        }
		
		Iterator it = getInputQueues();		
        int size = 0;
        while(it.hasNext()) 
        {
            XATQueue inputQueue = (XATQueue) it.next();                            
            size += inputQueue.getQueueSize(this);            
        }        
        // The property must hold a decimal integer, or parseInt throws NumberFormatException.
        int dequeueHowmany=Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));        
        // At most min(property, total queued tuples) tuples are routed per call; for example, 5
        // when 50 are allowed but only 5 are waiting.
        int total = (dequeueHowmany>size)?size:dequeueHowmany;
		
        int totalOutput = 0;
        // peek the head tuple of every input queue
        XATTuple tempTuple = null;
		XATQueue tempQueue = null;                     
        for(int y=0;y<this.getInputQueueCount();y++) 
        {
        	tempTuple=null;
        	tempQueue=null;     
            tempQueue = getInputQueue(y);            
            if(tempQueue.getQueueSize() > 0)
            {
                tempTuple = tempQueue.peek(this);                            
            }
            tuples[y]=tempTuple;
        }		
        
		for(int x=0;x<total;x++)
		{
			int sendTo=0;
			int sendToQueue=0;
			// Merges the inputs in timestamp order; -1 means every slot is empty, which ends the
			// batch early.
			int z = this.findTupleWithMinTimestamp(tuples);
			if(z == -1)
				break;
			XATTuple tuple = getInputQueue(z).dequeue(this);
			if(initTime==0)
			{
				initTime=tuple.getMinTimeStamp();				
			}			
			tuple.setToNew(true);
			if(z!=0)
			{
				// Example: segSize 10, numOfNodes 4 and an offset of 47 from initTime give segNum
				// 1 and segMod 7.
				int segModValue=segMod(tuple);
				int segNumValue=segNum(tuple);
				sendTo=segNumValue;
				sendToQueue=z + numOfInputs*sendTo;
				getOutputQueue(sendToQueue).enqueue(tuple, this);				
				// replicate to the preceding segments covered by the window of input 0
				sendTo=segNumValue;
				// Steps back one segment for each segSize of input 0's window that still covers
				// segMod. Example: window 15, segMod 7 gives 15>=7, so a copy goes to segment 0;
				// then 5<7 stops. segPositive wraps index -1 to the last segment.
				for(int winMaster=(int)windowSizeArray[0]; winMaster>=segModValue; winMaster-=segSize)
				{
					sendTo--;
					sendToQueue=z + numOfInputs*segPositive(sendTo);
					getOutputQueue(sendToQueue).enqueue(tuple, this);
				}
				// replicate to the following segments covered by this input's window
				sendTo=segNumValue;
				// Steps forward while this input's window reaches past the end of the segment.
				// Example: window 5, segSize 10, segMod 7 gives 10-5<=7, so a copy goes to segment
				// 2; the next step, 10-(-5)=15>7, stops.
				for(int winSlave=(int)windowSizeArray[z]; segSize-winSlave<=segModValue; winSlave-=segSize)
				{
					sendTo++;
					sendToQueue=z + numOfInputs*segPositive(sendTo);
					getOutputQueue(sendToQueue).enqueue(tuple, this);
				}				
			}
			else
			{
				// Tuples from input 0 go only to their own segment.
				sendTo=segNum(tuple);
				sendToQueue=z + numOfInputs*sendTo;
				getOutputQueue(sendToQueue).enqueue(tuple, this);
			}
			tempTuple = null;
			tempQueue = null;
			// Re-peeks only queue z so its slot holds the new head; otherwise the slot keeps the
			// routed tuple's timestamp and the ordering against other inputs goes wrong.
			tempQueue = getInputQueue(z);
			if(tempQueue.getQueueSize() > 0)
            {
                tempTuple = tempQueue.peek(this);                            
            }
            tuples[z]=tempTuple;

		}        
		
		return true;
	}
	
	/**
	 * Timestamps before initTime wrap into the previous period. The int cast is exact because the
	 * remainder is below segSize*(numOfNodes-1).
	 */
	private int segNum(XATTuple tuple)
	{
		long diff=tuple.getMinTimeStamp()-initTime;
		// Java's % keeps the sign of diff, so ((diff % P) + P) % P with P = segSize*(numOfNodes-1)
		// lands in [0, P) before dividing by segSize. Example with segSize 10 and numOfNodes 4:
		// diff -5 becomes -5, then 25, which is segment 2.
		int ret = (int)(((diff%(segSize*(numOfNodes-1)))+segSize*(numOfNodes-1))%(segSize*(numOfNodes-1)))/segSize;
		return ret;
	}
	
	private int segMod(XATTuple tuple)
	{
		long diff=tuple.getMinTimeStamp()-initTime;
		// Same normalisation as segNum, but keeps the offset inside the segment: diff 47 becomes
		// 17, then 7.
		int ret = (int)(((diff%(segSize*(numOfNodes-1)))+segSize*(numOfNodes-1))%(segSize*(numOfNodes-1)))%segSize;
		return ret;
	}
	
	private int segPositive(int seg)
	{
		// Adds the segment count until the value is non-negative, then reduces modulo it: with 3
		// segments, -1 becomes 2 and 3 becomes 0.
		while(seg<0)
			seg+=(numOfNodes-1);			
		return seg%(numOfNodes-1);
	}
	
	/**
	 * Returns the index of the non-null tuple with the smallest max timestamp, or -1 if all are
	 * null. The comparison is strict, so the lowest index wins a tie.
	 */
	int findTupleWithMinTimestamp(XATTuple[] tuples)
	{
		int ret = -1;
		XATTuple tempTuple = null;
		
		for(int i=0;i<tuples.length;i++)
		{
			if(tuples[i]!=null && (tempTuple==null || tuples[i].getMaxTimeStamp() < tempTuple.getMaxTimeStamp()))
			{
				ret=i;
				tempTuple=tuples[i];
			}				
		}
		return ret;
	}
	
	public String toToolTipString() 
	{
        String str="Select";        
        return str;
   }
	
	/**
	 * remove accumulated tuples that are older than the given time upper bound 
	 */
    public boolean cleanAccumulatedTuples(long maxtimestamp) 
    {
        // No tuples are held between calls, so nothing is removed and success is reported.
        return true;
    }
    
    /**
     * drop all accumulated tuples in the operator
     * @return true if all accumulated tuples are deleted
     */
    public boolean cleanAllAccumulatedTuples()
    {
        return true;
    }
    
    /**
     * check if there is any unmatched intermediate states 
     * @return true if there are unmatched states 
     */
    public boolean hasUnmatchedState()
    {
        // No intermediate state is kept, so this always reports none.
        return false;
    }
    
    /**
     * load all the unmatched states, and re-compute and match
     */
    public boolean matchStates(XATStreamOperator op)
    {
        // Returns false without reading op.
        return false;
        
    }
    
    /**
     * recompute all the unmatched intermediate states
     */
    public boolean recomputeUnmatchedState()
    {
        return true;        
    }
    
    @Override
    public int setStateID(int nextid)
    {
        // Claims no state IDs: the next free ID is handed back unchanged.
        return nextid;
    }
    
    public boolean finalizeOperation(){
    	// IO errors are printed inside printStatsToFile, so this still returns true.
    	printStatsToFile();
        System.out.println("\n\nStatistic Collection Done\n");
        return true;
    }
    
    public void printStatsToFile()
    {
            	
        try
        {            
            // Each call builds a new file name from the current millisecond; append mode matters
            // only when two calls land on the same millisecond.
            String fileName = new String(new StringBuilder("WindowSplit_").append(System.currentTimeMillis()).append(".txt").toString());
            FileWriter out =  new FileWriter(fileName,true);
            
            try {
                out.write(this.stats_string.toString());
            } finally {
                // Closing in finally releases the handle even if write fails; that IOException
                // still reaches the catch below.
                out.close();
            }
        }
        catch(IOException e)
        {
            System.out.println(e.toString());
        }
    	
    }

}
