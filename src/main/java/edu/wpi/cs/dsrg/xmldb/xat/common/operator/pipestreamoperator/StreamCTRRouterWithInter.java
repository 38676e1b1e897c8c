/*
 * Random router variant for a single logical input. setNumOfInputs pins numOfInputs to 1, so the
 * output for input z and node kk is queue z+kk. Inputs are merged by smallest max timestamp, with
 * no queue given priority, and schemas are set for numOfNodes-2 nodes. Each tuple goes to each
 * node with chance 1/numOfCopy, or to queue z if no draw succeeds.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;
import java.util.Random;

public class StreamCTRRouterWithInter extends StreamCTRRouter  {
	private Random rand=new Random();
	
	// this router always works with a single input
	@Override
	public void setNumOfInputs(int n) {
		// The argument n is discarded, so a caller's count never enters the queue index
		// arithmetic.
		numOfInputs=1;
	}

	public StreamCTRRouterWithInter(XATNode init) {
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
			for(int j=0;j<numOfNodes-2;j++)
			{
				// With numOfInputs fixed at 1, this visits outputs i through i+numOfNodes-3.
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
			int z = this.findTupleWithMinTimestamp(tuples);
			if(z == -1)
				break;
			XATTuple tuple = getInputQueue(z).dequeue(this);
			if(initTime==0)
			{
				initTime=tuple.getMinTimeStamp();				
			}			
			tuple.setToNew(true);
			int sending=numOfNodes-2;
			boolean sent=false;
			for(int kk=0;kk<numOfNodes-2;kk++)
			{
				// The chance per node is 1/numOfCopy once numOfCopy exceeds 1; numOfCopy 4 with 4
				// nodes averages one copy. At numOfCopy 1 or below, including 0, every node
				// receives the tuple.
				if(rand.nextDouble()*numOfCopy<=1)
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
	 * The smallest max timestamp wins with no queue given priority; the lowest index wins a tie,
	 * and -1 means every queue is empty.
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
