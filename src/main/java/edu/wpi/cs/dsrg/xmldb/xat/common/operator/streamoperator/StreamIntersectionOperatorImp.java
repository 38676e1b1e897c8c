/*
 * Registers a set operator under the multi-queue stream operator interface, and as written it
 * keeps no state. run returns false without reading any queue, and the state size is zero. The
 * cleanup, state-matching, recompute and finalize hooks return fixed answers, setStateID hands
 * nextid back unchanged, and the tooltip text is null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class StreamIntersectionOperatorImp extends StreamSetOperatorImp implements XATMultiQueueStreamOperator {
    public StreamIntersectionOperatorImp(XATNode init) {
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
