/*
 * Filters one input queue with an expression. Each run dequeues up to the
 * NUMBER_OF_TUPLES_TO_DEQUEUE property, capped by the queue size. Tuples from other streams pass
 * through unchanged. Tuples whose stream ID equals queueID are forwarded only when the expression
 * yields Boolean true. Tuples with max timestamp -1 are sync tuples: they go to processSyncTuple
 * and are not forwarded. The expression and queueID must be set before run. The cleanup and state
 * methods do no work, since the operator keeps no tuples between runs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

public class PipeStreamSelectOperatorImp extends
		XATSingleQueueStreamOperatorImp {

	private ExpressionStr expression;
	
	private int queueID;
	
	public void setQueueID(int queueid){
		queueID = queueid;
	}
	
	public int getQueueID(){
		return queueID;
	}
	
	public PipeStreamSelectOperatorImp(XATNode init) {
		super(init);
	}
	
	public boolean run() throws Exception {
		XATTuple dummyTuple = null;
		// Without an input schema yet, nothing is dequeued and false is returned.
		if(this.getInputQueue().getSchemas()==null)
			return false;
		if(this.getOutputQueue()!=null)
		{
			// Gives the output queue the input schema only if it has none yet.
			if(this.getOutputQueue().getSchema() == null)
			{
				this.getOutputQueue().setSchemas(this.getInputQueue().getSchemas());
			}
		}
		XATQueue inputQueue = getInputQueue();
		int size = inputQueue.getQueueSize(this);
		int howMany=0;
		int dequeueHowmany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		// With the property at 50 and 12 tuples queued, 12 are dequeued.
		howMany = dequeueHowmany>size?size:dequeueHowmany;
		XATTuple[] tuples = this.getInputQueue().dequeue(howMany,this);
		Vector tupleList = new Vector();
		// One null slot per input schema, so the expression can look up tuples by stream ID; only
		// slot queueID is ever filled, so queueID must be below the schema count.
		for(int i=0;i<getInputQueue().getSchemas().size();i++)
			tupleList.add(dummyTuple);
		for(int i=0;i<tuples.length;i++)
		{
			if(tuples[i].getMaxTimeStamp()==-1)
			{
				this.processSyncTuple();
				continue;
			}
			if(tuples[i].getStreamID()!=this.queueID)
			{
				this.getOutputQueue().enqueue(tuples[i],this);
				continue;
			}
			
			tupleList.set(this.queueID, tuples[i]);
			Object out = this.expression.eval(tupleList,this);
			// A false or non-Boolean result drops the tuple.
			if(out instanceof Boolean && (Boolean)out){
				this.getOutputQueue().enqueue(tuples[i],this);
				
			}
		}
		return true;
	}
	
	public String toString(){
		return "Select";
	}
	
	public String toToolTipString(){
		return "Select";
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

	/**
	 * No state IDs are used, so the next free ID comes back unchanged.
	 */
	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}
}
