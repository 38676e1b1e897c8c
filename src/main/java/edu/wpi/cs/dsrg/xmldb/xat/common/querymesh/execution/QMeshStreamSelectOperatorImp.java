package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

/**
 * Select operator of the query mesh.
 * 
 * 
 */
public class QMeshStreamSelectOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements
		QMeshStreamSelectOperator {

	private ExpressionStr expression;
	
	private OperatorLookUp OpLkUp;
	
	private int QMeshOperatorID;
	
	// Most recent routing token dequeued; kept across runs so later batches can still be routed.
	private RoutingToken rt = null;
	
	// Whether rt has already been forwarded ahead of its tuples.
	private boolean bSentRt = false;
	
	/**
	 * Class constructor.
	 * 
	 * @param init
	 *            initial node reference.
	 */
	public QMeshStreamSelectOperatorImp(XATNode init) {
		super(init);
	}

	/**
	 * Returns false without dequeuing anything while the input queue has no schema yet.
	 */
	public boolean run() throws Exception {
		XATQueueSchema inSchema;
		if ((inSchema = getInputQueue().getSchema()) == null) {
			return false;
		}

		int len;

		len = inSchema.getLength();

		for (int i = 0; i < getOutputQueueCount(); i++) {
			if (getOutputQueue(i).getSchema() == null) {
				init(i);
			}
		}

		// Batch size comes from the NUMBER_OF_TUPLES_TO_DEQUEUE property; Integer.parseInt throws
		// NumberFormatException if its value is not an integer.
		int howMany = Integer.parseInt(
				getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		
		 // From here on len is the number of tuples to dequeue, not the schema length read above.
		 len = howMany;

		/*
		 * Extend the batch past the requested count up to the next
		 * routing token, so the tuples that follow a routing token are
		 * dequeued together with it.
		 */
		XATTuple t = null;
		// The batch grows one tuple at a time until the tuple just past it is a routing token or
		// the queue has no more. For example, with len 5, 9 queued and a token at position 7, len
		// ends at 7.
		if (getInputQueue().getQueueSize() > len) {
			t = getInputQueue().peekNthTuple(len, this);
			while (!t.isRoutingToken()) {
				len++;
				if (getInputQueue().getQueueSize() > len)
					t = getInputQueue().peekNthTuple(len, this);
				else
					break;

			}
		}

		XATTuple tuples[] = getInputQueue().dequeue(len, this);
		
		Vector<XATTuple> tupleList = new Vector<XATTuple>();
		// Each data tuple is routed by the most recent routing token dequeued, possibly in an earlier run.
		for (int i = 0; i < tuples.length; i++) {
			// check for tuple or punctuation
			if (tuples[i].isRoutingToken()) {
				rt = (RoutingToken)tuples[i];
				// Popping removes this operator, so the top of the stack is now the next operator
				// on the route.
				rt.popTopOperator();
				// every time we encouter a new routing token, we reset this
				bSentRt = false;
			} else {
				
				QMeshTuple qmt= (QMeshTuple)tuples[i];				
				
				// The predicate sees the embedded tuple for this operator's stream id, not the
				// mesh tuple itself.
				tupleList.add(0, qmt.getTuple(GetStreamID()));
				
				Object out = expression.eval(
						tupleList, this);
				// A non-Boolean result counts as false, and the tuple is dropped.
				if((out instanceof Boolean) && (Boolean)out){ // selection predicate is true for this tuple
					if(rt.OpStackSize() == 0){ // the query answer is complete, push it to the output queue
						// The whole mesh tuple is forwarded, with every embedded stream tuple, not
						// only the one tested.
						OpLkUp.getOutputQueue().enqueue(tuples[i], this);
					}
					else{ // push this query answer to the first operator in the operator stack of the ruster token
						int nextOp = rt.getTopOperator();
						if (!bSentRt) { // forward the routing token only once, ahead of its tuples
							OpLkUp.getOperatorQueue(nextOp).enqueue(rt, this);
							bSentRt = true;
						}
						OpLkUp.getOperatorQueue(nextOp).enqueue(tuples[i], this);	
						
					}	
				}
			}
		}

		return true;
	}

	/**
	 * Leaves hasInit unset when the input schema is missing or empty. The input schema is copied
	 * only onto an output queue with no schema yet.
	 */
	public void init(int i) {
		XATQueueSchema inSchema;
		if ((inSchema = getInputQueue().getSchema()) == null
				|| inSchema.getLength() == 0) {
			return;
		}

		XATQueueSchema outSchema = getOutputQueue(i).getSchema();
		if (outSchema == null || outSchema.getLength() == 0) {
			getOutputQueue(i).setSchema(inSchema);
		}

		computeOutputPositions();
		// The column count is taken from the first row of outputPositions.
		numOutputColumns = outputPositions[0].length;
		setHasInit(true);
	}

	/**
	 * Returns a tool tip string for the node.
	 * 
	 * @return a tool tip string for the node.
	 */
	public String toToolTipString() {
		return "Select Operator (Query Mesh)";
	}

	/**
	 * returns the expression tree for the select predicate
	 */
	public ExpressionStr getExpression() {
		return(expression);
	}

	/**
	 * sets the select predicate
	 */
	public void setExpression(ExpressionStr expression) {
		this.expression = expression;
	}


	//not needed for this operator
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return(true);
	}
	
	//not needed for this operator
	public boolean cleanAllAccumulatedTuples() {
		return (true);
	}
	
	//not needed for this operator
	public boolean hasUnmatchedState() {
		// its never possible to have an unmatched state
		return(false);
	}
	
	
	//not needed for this operator
	public boolean matchStates(XATStreamOperator op) {
		//its never the case that an output tuple was shared
		return(false);		
	}
	
	
	//not needed for this operator
	public boolean recomputeUnmatchedState() {
		//always return true to note that there is no unmatched state
		//at the point were it needs to be handled
		return(true);
	}
	
	//not needed for this operator
	public int setStateID(int nextid) {
		//there is no state for this operator therefore it does not matter what
		//the next id is, just return it
		return(nextid);
	}
	
	//not needed for this operator
	public boolean finalizeOperation() {
		// return true since in fact all work has been done
		return(true);
	}

	/**
	 * Must be set before run forwards its first matching tuple, because run dereferences this
	 * lookup.
	 */
	public void setOperatorLookUp(OperatorLookUp o){
		OpLkUp = o;
	}

	public void setQMeshOperatorID(int oid){
		QMeshOperatorID = oid;
	}
	
	public int getQMeshOperatorID(){
		return QMeshOperatorID;
	}
}
