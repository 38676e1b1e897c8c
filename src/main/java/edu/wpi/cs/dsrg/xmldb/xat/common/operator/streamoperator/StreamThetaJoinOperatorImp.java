/*
 * Holds a join condition for a multi-input stream operator but does no joining. run returns false
 * without touching any queue, and the state hooks report success with no state kept.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class StreamThetaJoinOperatorImp extends
		XATMultiQueueStreamOperatorImp implements StreamThetaJoinOperator {

	/**
	 * Package-private; set only through setExpression, and nothing here evaluates it.
	 */
	ExpressionStr expression;

	public StreamThetaJoinOperatorImp(XATNode init) {
		super(init);
	}

	public boolean run() throws Exception {
		return false;
	}

	public int getStateSize() {
		return 0;

	}

	public String toToolTipString() {
		return null;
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
		// Hands back nextid unchanged, so this operator takes no state IDs.
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}

}
