/*
 * Stores the theta-join expression supplied through the interface, and otherwise gives fixed
 * answers. run reports false and the state size is 0. Cleanup, recompute and finalize report true.
 * No unmatched state is reported, and matchStates returns false for every operator passed in.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class WStreamThetaJoinOperatorImp extends XATMultiQueueWindowStreamOperatorImp
		implements WStreamThetaJoinOperator {

	/**
	 * Package-private join condition, kept exactly as passed to setExpression (null is accepted)
	 * and returned as-is by getExpression.
	 */
	ExpressionStr expression;

	public WStreamThetaJoinOperatorImp(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception {
		return false;
	}

	@Override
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
        // todo: not implemented
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
        // todo: not implemented
		return true;
	}

	public boolean hasUnmatchedState() {
        // todo: not implemented
        return false;
	}

	public boolean matchStates(XATStreamOperator op) {
        // todo: not implemented
        return false;
	}

	public boolean recomputeUnmatchedState() {
        // todo: not implemented
        return true;
	}

	/**
	 * Passes nextid straight back, so numbering continues from the same value and this operator
	 * consumes no state IDs.
	 */
	public int setStateID(int nextid) {
        // todo: not implemented
		return nextid;
	}

	public boolean finalizeOperation() {
        // todo: not implemented
		return true;
	}


}
