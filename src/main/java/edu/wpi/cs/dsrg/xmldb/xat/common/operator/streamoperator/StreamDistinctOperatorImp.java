/*
 * Declares a single-queue operator in which every method returns a constant. run reports true
 * without dequeuing anything, so tuples stay in its input queue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class StreamDistinctOperatorImp extends XATSingleQueueStreamOperatorImp
{

    public StreamDistinctOperatorImp(XATNode init) {
        super(init);
    }


    @Override
    public boolean run() throws Exception {
        // Reports a completed step even though no tuple is read or written.
        return true;
    }

    public String toToolTipString() {
        return "Distinct";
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
    @Override
    public int setStateID(int nextid){
        // Returns nextid as is, so no state ID is reserved here.
        return nextid;
    }
    public boolean finalizeOperation(){
        return true;
    }
}
