/*
 * Window distinct operator over one input queue that processes nothing: run returns false without
 * dequeuing any tuples, and the tooltip text is null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class WStreamDistinctOperatorImp extends XATSingleQueueWindowStreamOperatorImp {

	public WStreamDistinctOperatorImp(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception {
		// This operator will be overridden
		return false;
	}

	public String toToolTipString() {
		return null;
	}
	
	/***************************** Not used functions **********************************/
	
	public boolean cleanAccumulatedTuples(long maxtimestamp){
		// The state hooks below all return fixed values and touch no state.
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
	
	public boolean recomputeUnmatchedState(){
		return true;
	}

	/* Not implemented */
	@Override
	public int setStateID(int nextid) {
		// The id counter is handed back unchanged, so this operator claims no state ids.
		return nextid;
	}

	/* Not implemented */
	public boolean finalizeOperation(){
		return true;
	}
	
}
