/*
 * Filters a stream. Each call to run dequeues a batch from the single input queue and hands sync
 * tuples to processSyncTuple. It evaluates the stored predicate on every other tuple and enqueues
 * each tuple whose result is Boolean true on every output queue. Before tuples arrive, run calls
 * init for any output queue that still lacks a schema. The state hooks return fixed values, and no
 * tuples are kept between calls.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

public class StreamSelectOperatorImp extends XATSingleQueueStreamOperatorImp
		implements StreamSelectOperator {

	/**
	 * Predicate set through setExpression; run calls eval on it with no null check, so it must be
	 * set before the first data tuple arrives.
	 */
	private ExpressionStr expression;

	public StreamSelectOperatorImp(XATNode init) {
		super(init);
	}

	public boolean run() throws Exception {
		XATQueueSchema inSchema = getInputQueue().getSchema();
		if (inSchema == null) {
			return false;
		}
		int len = inSchema.getLength();

		for (int i = 0; i < this.getOutputQueueCount(); i++) {
			// Init First
			if (getOutputQueue(i).getSchema() == null) {
				this.init(i);
			}
		}

		// The property must hold a decimal integer, or parseInt throws NumberFormatException.
		int howMany = Integer
				.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

		XATTuple[] tuples = getInputQueue().dequeue(howMany, this);
		Vector tupleList = new Vector();

		for (int i = 0; i < tuples.length; i++) {

			// see if we have a SYNC signal

			if (tuples[i].getMaxTimeStamp() == -1) {
				// A maximum timestamp of -1 marks a sync tuple; it goes to processSyncTuple and is
				// neither tested nor forwarded here.
				processSyncTuple();
			}

			else { // do the real work
				// The current tuple is inserted at index 0, so the expression sees it at the head
				// of the list it receives.
				tupleList.add(0, tuples[i]);
				Object out = expression.eval(tupleList, this);
				// Any non-Boolean result, like false, drops the tuple.
				if (out instanceof Boolean) {
					if (((Boolean) out).booleanValue()) {
						// get result if true
						// result to all output queues
						System.out.println("Starting iterating OutputQueue.");
						System.out.println("getOutputQueueCount:"
								+ getOutputQueueCount());
						for (int j = 0; j < this.getOutputQueueCount(); j++) {
							this.getOutputQueue(j).enqueue(tuples[i], this);
							System.out.println("generate tuple:"
									+ tuples[i].toString());
						}
					}
				}
			}
		}

		return true;
	}

	public void init(int index) {
		XATQueueSchema inSchema = getInputQueue().getSchema();

		if ((inSchema == null) || (inSchema.getLength() == 0)) {
			return;
		}
		XATQueueSchema outSchema = getOutputQueue(index).getSchema();
		if ((outSchema == null) || (outSchema.getLength() == 0)) {
			getOutputQueue(index).setSchema(inSchema);
		}
		System.out.println("\t run select Op init ");
		computeOutputPositions();
		// The column count comes from the first row of outputPositions, which
		// computeOutputPositions fills.
		numOutputColumns = outputPositions[0].length;
		setHasInit(true);
	}

	@Override
	public String toString() {
		return "Select";
	}

	public String toToolTipString() {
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

	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}

}
