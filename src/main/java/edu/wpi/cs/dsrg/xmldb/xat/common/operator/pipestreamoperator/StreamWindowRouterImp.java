package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * StreamWindowRouterImp forwards results to the correct output queue base on the input tuple's window size. Each output
 * queue has the schema same as the input queue.
 */
public class StreamWindowRouterImp extends StreamWindowSplitOperatorImp {

	
	
	/**
	 * Constructor which just calls super class's constructor.
	 * 
	 * @param init
	 */
	public StreamWindowRouterImp(XATNode init) {
		super(init);
	}

	/**
	 * Forward each tuple to the single output queue of the query matching its window delta.
	 */
	public boolean run() throws Exception {
		
		// source stream's schema (i.e. xmlstream)
		XATQueueSchema inSchema;
		// input queue is a schema queue.
		if ((inSchema = getInputQueue().getSchema()) == null) {
			return false;// return not successful
		}

		inSchema.getLength();

		// initialize the output queue's with the schema of the input queue
		for(int i=0; i< getOutputQueueCount(); i++){
			if(getOutputQueue(i).getSchema() == null){
				init( i);
			}	
		}

		int howMany = Integer.parseInt(this
				.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

		int totalOutput =0;
		// Each run adds one stats line: start time, end time, and the number of tuples enqueued.
		stats_string.append(System.currentTimeMillis()+ "\t");
		XATTuple[] tuples = getInputQueue().dequeue(howMany, this);
			
		// Unlike the split operator, each tuple goes to exactly one queue, the one findQuery
		// picks.
		for (int i = 0; i < tuples.length; i++) {
			// The tuple's window delta is its max timestamp minus its min timestamp.
			long tupleWindowDelta = tuples[i].getMaxTimeStamp() - tuples[i].getMinTimeStamp();
			int j = this.findQuery(tupleWindowDelta);
			((XATQueue) queryOutputQueueArray.get(j)).enqueue(tuples[i], this);
			totalOutput ++;
		}

		stats_string.append(System.currentTimeMillis()+ "\t"+ Integer.toString(totalOutput) + "\n");					

		return true;
	}

}
