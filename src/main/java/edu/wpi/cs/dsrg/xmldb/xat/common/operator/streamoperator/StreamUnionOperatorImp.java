/*
 * Merges several input streams into one output queue. init builds the output schema from the first
 * input's columns only, named "#" plus that input's schema name. run then moves a share of the
 * batch size from each input straight to the output without changing the tuples. finalizeOperation
 * marks the operator inactive and drains the inputs, counting end-of-stream tuples against the
 * total set through setTotalEOFNumer. It reports done once the counts match or after enough
 * waiting.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;

public class StreamUnionOperatorImp extends StreamSetOperatorImp implements
		XATMultiQueueStreamOperator {

	/**
	 * Expected number of end-of-stream tuples; finalizeOperation compares EOFReceived with it.
	 */
	int totalEOFNumber = 0;
	int EOFReceived = 0;
	int totalreceived = 0;
	/**
	 * Counts finalizeOperation calls that found too few end-of-stream tuples.
	 */
	int timeOutIndicator = 0;

	public StreamUnionOperatorImp(XATNode init) {
		super(init);

	}

	public void init() {
		Iterator i = this.getInputQueues();
		XATQueue q;
		String schemaName = new String();
		XATQueueSchema outSchema = new XATQueueSchema();
		// With no input queues, the output schema gets no columns.
		if (i.hasNext()) {
			q = (XATQueue) i.next();
			XATQueueSchema s = q.getSchema();
			schemaName += "#" + s.getName();
			Iterator j = s.getColNames().iterator();
			while (j.hasNext()) {
				outSchema.addColumn((String) j.next());
			}
		}

		outSchema.setName(schemaName);
		this.getOutputQueue().setSchema(outSchema);
		computeOutputPositions();
		hasInit = true;
	}

	public boolean run() {

		XATQueueSchema inSchema = getInputQueue().getSchema();
		if (inSchema == null) {
			return false;
		}
		int len = inSchema.getLength();

		if (this.getOutputQueue().getSchema() == null) {
			this.init();
		}

		// Integer division: a batch size of 10 over 3 inputs dequeues up to 3 per queue, 9 in
		// total.
		int howMany = Integer
				.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"))
				/ this.getInputQueueCount(); // assume each queue gets equal
												// number

		int tupleCount = 0;
		int k = 0;
		XATTuple[] tuples;
		Iterator i = this.getInputQueues();
		while (i.hasNext()) {
			XATQueue theQueue = (XATQueue) i.next();
			tuples = theQueue.dequeue(howMany, this);
			tupleCount += tuples.length;
			getOutputQueue().enqueue(tuples, this);
			k++;
		}

		return true;
	}

	public int getStateSize() {
		return 0;
	}

	public String toToolTipString() {
		return null;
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

	public int setStateID(int nextid) {
		return nextid;
	}

	public void setTotalEOFNumer(int num){
		this.totalEOFNumber = num;
	}

	public boolean finalizeOperation() {
		boolean done = false;
		active = false;
		while (!done) {
		//check queue size and remove eof
			Iterator i = this.getInputQueues();
			while (i.hasNext()) {
				XATQueue cq = (XATQueue) i.next();
				
				System.out.println("Input Queue Size:" + cq.getQueueSize());
				while (cq.getQueueSize(this) > 0) {
					XATTuple tp = cq.dequeue(this);
					// Tuples with partition ID -10 count toward EOFReceived and all others toward
					// totalreceived; both kinds are discarded.
					if (tp.getPartitionID() == -10) { //FIXME eof should not be dequeue
						EOFReceived++;
						tp = null;
					}
					else{
						totalreceived ++;
						tp=null;
					}
				}
			}
			
			// Each call that still lacks end-of-stream tuples sleeps 500 ms and returns false.
			// After 2000 such calls, about 1000 seconds of sleep, it returns true anyway.
			if (EOFReceived != totalEOFNumber) {
				System.out.println("UNION FINALIZATION:" + EOFReceived + "QUEUE COUNTER:" + this.getInputQueueCount() + "Total EOF:" + totalEOFNumber);
				done = false;
				try{
					Thread.sleep(500);
				}catch(Exception e){
					e.printStackTrace();
				}
				timeOutIndicator ++;
				if(timeOutIndicator >=2000)
					return true;
				return false;
			} else {
				System.out.println("TOTAL RECEIVED AFTER TERMINATED: "+totalreceived);
				return true;
			}
		}

		return false;
	}

}
