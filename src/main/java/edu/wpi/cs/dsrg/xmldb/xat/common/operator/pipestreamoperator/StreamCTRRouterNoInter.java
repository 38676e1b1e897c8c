/*
 * Random router variant that treats every input alike. Every input gets a schema check and output
 * schemas, inputs are merged purely by smallest max timestamp, and output queues are laid out as z
 * + numOfInputs*node over numOfNodes-2 nodes. Each tuple is copied to each node with a chance set
 * by numOfCopy. If no draw succeeds it falls back to output queue z.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;
import java.util.Random;

public class StreamCTRRouterNoInter extends StreamCTRRouter  {
	/**
	 * Own generator, since the parent's rand is private.
	 */
	private Random rand=new Random();

	public StreamCTRRouterNoInter(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception 
	{
		XATTuple[] tuples=new XATTuple[getInputQueueCount()];
		for(int i=0;i<getInputQueueCount();i++)
		{
			if(getInputQueue(i).getSchema()==null)
            {
                return false;
            }                
		}
		for(int i=0;i<getInputQueueCount();i++)
        {
			// Only numOfNodes-2 node blocks get schemas, matching the routing loop below.
			for(int j=0;j<numOfNodes-2;j++)
			{
				if(getOutputQueue(i+numOfInputs*(j)).getSchema()==null)
				{
					init(i,i+numOfInputs*(j));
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
			int z = this.findTupleWithMinTimestamp(tuples);
			if(z == -1)
				break;
			XATTuple tuple = getInputQueue(z).dequeue(this);
			if(initTime==0)
			{
				initTime=tuple.getMinTimeStamp();				
			}			
			tuple.setToNew(true);
			// The test below succeeds with chance sending/((numOfNodes-2)*numOfCopy), capped at 1.
			// Example: numOfNodes 6 (4 nodes) and numOfCopy 3 give max(9,4)=9 and a chance of 9/12
			// = 0.75 per node. With numOfCopy 1 the chance is 4/4, and with numOfCopy 0 the left
			// side is 0; either way every node gets a copy.
			int sending=numOfCopy*numOfCopy>numOfNodes-2?numOfCopy*numOfCopy:numOfNodes-2;
			boolean sent=false;
			for(int kk=0;kk<numOfNodes-2;kk++)
			{
				if(rand.nextDouble()*(numOfNodes-2)*numOfCopy<=sending)
				{
					sendTo=kk;
					sendToQueue=z + numOfInputs*(sendTo);
					getOutputQueue(sendToQueue).enqueue(tuple, this);	
					sent=true;
				}
			}
			if(!sent)
			{
				// A tuple that wins no draw still goes to queue z, so none is dropped.
				getOutputQueue(z).enqueue(tuple, this);
			}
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
	
	/**
	 * Drops the parent's priority for the last queue: the smallest max timestamp wins, the lowest
	 * index wins a tie, and -1 is returned when all are empty.
	 */
	@Override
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

}
