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

/**
 * StreamDistributer forwards input tuples to output queues, choosing the node by the
 * tuple's timestamp partition of the input's window. Each output queue has
 * the schema same as the input queue.
 */
public class StreamDistributer extends XATMultiQueueWindowStreamOperatorImp {
	
	StringBuffer stats_string;
	int numOfInputs = 0;
	/**
	 * number of nodes in the cluster.
	 */
	int numOfNodes = 0;

	/**
	 * Constructor.
	 * 
	 * @param init
	 */
	public StreamDistributer(XATNode init) {
		super(init);
		stats_string = new StringBuffer();
	}
	
	/**
	 * get number of input streams.
	 * @return number of input streams
	 */
	public int getNumOfInputs() {
		return numOfInputs;
	}

	/**
	 * Set number of inputs.
	 * @param n number of input
	 */
	public void setNumOfInputs(int n) {
		this.numOfInputs = n;
	}
	
	/**
	 * Get number of nodes in the cluster.
	 * @return number of nodes in the cluster.
	 */
	public int getNumOfNodes() {
		return numOfNodes ;
	}

	/**
	 * set number of nodes in the cluster.
	 * @param n number of nodes in the cluster.
	 */
	public void setNumOfNodes(int n) {
		this.numOfNodes = n;
	}
	
	/**
	 * Get operator's id.
	 * @return operator's id.
	 */
	public int getOperatorID() {
		return operatorID;
	}
	
	/**
	 * set operator's id.
	 * @param n operator's id.
	 */
	public void setOperatorID(int n){
		this.operatorID =n;
	}

	/**
	 * Initialize output queues and schema based on input queues. Each output queue has the same
	 * schema as the input queue.
	 */
	public void init(int inputQueueID, int outputQueueId) {
		// get output queue schema
		XATQueueSchema outSchema = getOutputQueue(outputQueueId).getSchema();

		if (outSchema == null || outSchema.getLength() == 0) { // only initialize
			
			// the output
			// schema if
			// it's empty.
			String schemaName = new String();
			outSchema = new XATQueueSchema();
			// use the given input queue's schema as output schema.
			XATQueueSchema inSchema = getInputQueue(inputQueueID).getSchema();
			schemaName = inSchema.getName();
			Iterator j = inSchema.getColNames().iterator();
			while (j.hasNext()) {
				outSchema.addColumn((String) j.next());
			}

			outSchema.setName(schemaName);
			getOutputQueue(outputQueueId).setSchema(outSchema);
		}
	}

	/**
	 * Distribute input tuples, in timestamp order, to the output queues of the nodes.
	 */
	public boolean run() throws Exception {
		
		XATTuple[] tuples = new XATTuple[getInputQueueCount()];
		int i, j;
		// Every input must have a schema before anything is routed; otherwise the run reports
		// failure and nothing is dequeued.
		XATQueue inBuffer;
		
		for(i=0; i< this.getInputQueueCount(); i++){
			inBuffer = getInputQueue(i);
			if (inBuffer.getSchema() == null) {
				return false;// return not successful
			}
		}
		
		// initialize the output queue's with the schema of the input queue
		for(i=0; i < getInputQueueCount(); i++){
			for(j=0; j< numOfNodes; j++){
				// Output queues are laid out node by node, so input i for node j is queue i +
				// numOfInputs * j. For example, with 2 inputs and 3 nodes, input 1 on node 2 uses
				// queue 5.
				if(getOutputQueue(i+ numOfInputs * j).getSchema() == null){
					init(i, i+numOfInputs *j);
					getOutputQueue(i+numOfInputs *j).removeAllTuples();
				}
			}
		}
		
		//find the number of tuples to send down the operator
		Iterator it = this.getInputQueues();
		int size = 0;
		while(it.hasNext())
		{
			XATQueue inputQueue = (XATQueue) it.next();
			size += inputQueue.getQueueSize(this);
		}
		int dequeueHowmany  = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		// Dequeue the configured count, but never more than the total currently queued across all
		// inputs.
		int total = dequeueHowmany > size ? size : dequeueHowmany;

		long windowPartitionSize;
		
		int totalOutput =0;
		XATTuple t = null;
		XATTuple tempTuple = null;
		XATQueue  tempQueue = null;

		//peek the head tuple of each input
		for(i=0; i<getInputQueueCount(); i++){
			tempTuple = null;
			tempQueue = null;
			tempQueue = getInputQueue(i);
			// A null slot marks an input with nothing queued, which findTupleWithMinTimestamp
			// skips.
			if(tempQueue.getQueueSize() > 0){
				tempTuple = tempQueue.peek(this);
			}
			tuples[i] = tempTuple;
			
		}
		int sendTo = 0;
		int sendToQueue =0;
		// The counter advances only when a tuple is actually dequeued. The loop also stops early
		// once every input is empty.
		for (i = 0; i < total;) {
			// find a tuple with minimum timestamp
			int z = findTupleWithMinTimestamp(tuples);
			if(z== -1){ //if no tuple
				break;
			}
			t = getInputQueue(z).dequeue(this);
			
			// The merge order above uses the tuple's original timestamp. From here on, both
			// timestamps are replaced with the arrival time, so routing depends on when the tuple
			// is handled.
			long timeEnter = System.currentTimeMillis();//get time
			t.setMaxTimeStamp(timeEnter);
			t.setMinTimeStamp(timeEnter);
			i++;
			t.setToNew(true);
			
			// Integer division splits the window into numOfNodes slices, and consecutive slices
			// rotate over the nodes. For example, a window of 900 with 3 nodes gives slices of
			// 300; a timestamp of 1000 gives 1000 / 300 = 3, and 3 % 3 = 0, so node 0.
			windowPartitionSize = this.windowSizeArray[z] / this.numOfNodes;
			sendTo = (int) ((t.getMaxTimeStamp() / windowPartitionSize) % (this.numOfNodes));
			sendToQueue = z+ this.numOfInputs * sendTo;
			getOutputQueue(sendToQueue).enqueue(t, this);
			
			tempTuple = null;
			tempQueue = null;
			// Refill only the slot that was consumed, so the other inputs keep their peeked heads.
			tempQueue = getInputQueue(z);
			if(tempQueue.getQueueSize() > 0){
				tempTuple = tempQueue.peek(this);
			}
			tuples[z] = tempTuple;
		}
		return true;
	}
	
	/**
	 * Returns the index of the non-null tuple with the smallest max timestamp, or -1 if all are
	 * null. Ties go to the lowest index because the comparison is strict.
	 */
	int findTupleWithMinTimestamp(XATTuple[] tuples) {
		int ret = -1;
		XATTuple tempTuple = null;

		for (int i = 0; i < tuples.length; i++) {
			if(tuples[i] != null  ){
				if(tempTuple == null || tuples[i].getMaxTimeStamp() < tempTuple.getMaxTimeStamp()){
					ret = i;
					tempTuple =  tuples[i];
				}
			}
		}
		return ret;
	}

	/**
	 * output a string for indicating the operator name.
	 */
	public String toToolTipString() {
		return "Select";
	}
	
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return true;
	}
	
	public boolean cleanAllAccumulatedTuples(){	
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

	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		this.printStatsToFile();
		System.out.println("\n\nStatistic Collection Done\n");
		return true;
	}
	
	/**
	 * Write the collected statistics of this operator to a file.
	 */
	public void printStatsToFile() {
			
		try {
			String fileName = new String("WindowSplit_"+ System.currentTimeMillis()+ ".txt");
			
			// The file is opened in append mode, and its name carries the current millisecond.
			FileWriter out = new FileWriter( fileName, true);
			try {
				out.write(stats_string.toString());
			} finally {
				out.close();
			}

		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}

}
