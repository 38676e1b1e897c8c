/*
 * Union over several windowed input queues built on WStreamSetOperatorImp, whose init makes the
 * output schema the first input's schema; each method below returns a constant, so run yields
 * false and no tuples or state are kept.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class WStreamUnionOperatorImp extends WStreamSetOperatorImp {

	public WStreamUnionOperatorImp(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception {
        // todo: implement this
        return false;
	}

	@Override
	public int getStateSize() {
		return 0;
	}

	@Override
	public String toToolTipString() {
		return null;
	}

	/**
	 * Returns true where the parent returns false, so callers see cleanup as completed.
	 */
	@Override
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return true;
	}

	@Override
	public boolean cleanAllAccumulatedTuples() {
		return true;
	}

	@Override
	public boolean hasUnmatchedState() {
		return false;
	}

	@Override
	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	@Override
	public boolean recomputeUnmatchedState() {
		return true;
	}

	@Override
	public int setStateID(int nextid) {
		return nextid;
	}

	@Override
	public boolean finalizeOperation() {
		return true;
	}

}
