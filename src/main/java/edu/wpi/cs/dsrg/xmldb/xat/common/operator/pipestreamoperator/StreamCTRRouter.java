/*
 * Routes tuples from several input queues to per-node output queues, choosing destinations at
 * random rather than by timestamp. Each run call sets schemas for every input except the last. It
 * then, up to ten times, picks an input, dequeues its head and enqueues it on output z +
 * (numOfInputs+1)*node for each of numOfNodes-1 nodes that wins an independent draw. A tuple that
 * wins no draw goes to output queue z. The last input queue is drained ahead of the others; apart
 * from that, heads are taken in order of max timestamp.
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
import java.util.Random;

public class StreamCTRRouter extends XATMultiQueueWindowStreamOperatorImp  {
	/**
	 * Source of the per-node copy draws; it is unseeded, so routing differs between runs.
	 */
	private Random rand=new Random();
	StringBuffer stats_string;
	/**
	 * Output queues are grouped per node in blocks of numOfInputs+1.
	 */
	int numOfInputs=0;
	int numOfNodes=0;
	int segSize=0;
	long initTime=0;
	/**
	 * Expected number of node copies per tuple; any value at or above numOfNodes-1 sends every
	 * tuple to every node.
	 */
	int numOfCopy=0;
	
	public StreamCTRRouter(XATNode init) {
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

    public int getNumOfCopy() {
        return numOfCopy;
    }

    public void setNumOfCopy(int n) {
        numOfCopy=n;
    }
    
	/**
	 * Copies the input's column names and schema name onto the output queue only when that queue's
	 * schema is null or empty.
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
		XATTuple[] tuples=new XATTuple[getInputQueueCount()];
		// The last input is left out of both the schema check and schema setup.
		for(int i=0;i<getInputQueueCount()-1;i++)
		{
			if(getInputQueue(i).getSchema()==null)
            {
                return false;
            }                
		}
		for(int i=0;i<getInputQueueCount()-1;i++)
        {
			for(int j=0;j<numOfNodes-1;j++)
			{
				if(getOutputQueue(i+(numOfInputs+1)*j).getSchema()==null)
				{
					init(i,i+(numOfInputs+1)*j);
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
        // The batch size is fixed at ten tuples, or fewer when fewer are queued in total.
        int dequeueHowmany=10;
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
			// Whenever the last input holds a tuple it is picked first, so no other input advances
			// until that queue is empty.
			int z = this.findTupleWithMinTimestamp(tuples);
			if(z == -1)
				break;
			XATTuple tuple = getInputQueue(z).dequeue(this);
			if(initTime==0)
			{
				initTime=tuple.getMinTimeStamp();				
			}			
			tuple.setToNew(true);
			// send a copy to each node with probability numOfCopy/(numOfNodes-1)
			boolean sent=false;
			// Example: numOfNodes 5 and numOfCopy 2 give each of the 4 nodes a 0.5 chance, for 2
			// copies on average.
			for(int kk=0;kk<numOfNodes-1;kk++)
			{
				if(rand.nextDouble()*(numOfNodes-1)<=numOfCopy)
				{
					sendTo=kk;
					sendToQueue=z + (numOfInputs+1)*sendTo;
					getOutputQueue(sendToQueue).enqueue(tuple, this);	
					sent=true;
				}
			}
			// The fallback keeps every tuple routed: with numOfCopy 0 a draw succeeds only when
			// nextDouble returns exactly 0.0, so tuples land on queue z in node 0's block.
			if(!sent)
				getOutputQueue(z).enqueue(tuple, this);
			tempTuple = null;
			tempQueue = null;
			// Re-peeks queue z so its slot holds the new head before the next pick.
			tempQueue = getInputQueue(z);
			if(tempQueue.getQueueSize() > 0)
            {
                tempTuple = tempQueue.peek(this);                            
            }
            tuples[z]=tempTuple;

		}        
		
		return true;
	}
	
	int findTupleWithMinTimestamp(XATTuple[] tuples)
	{
		// Requires at least one input queue, because the last slot is read before the loop.
		int ret = -1;
		XATTuple tempTuple = null;
		// the last input queue always takes precedence
		if(tuples[tuples.length-1]!=null)
		{
			ret=tuples.length-1;
			return ret;
		}
		// Reached only when the last queue is empty: the smallest max timestamp wins, the lowest
		// index wins a tie, and -1 is returned if all are empty.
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
            // Each call builds a new file name from the current millisecond and opens it in append
            // mode.
            String fileName = new String(new StringBuilder("WindowSplit_").append(System.currentTimeMillis()).append(".txt").toString());
            FileWriter out =  new FileWriter(fileName,true);
            
            try {
                out.write(this.stats_string.toString());
            } finally {
                out.close();
            }
        }
        catch(IOException e)
        {
            System.out.println(e.toString());
        }
    	
    }

}
