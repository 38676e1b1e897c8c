/*
 * Declares a set operator over several input queues in which every method returns a fixed value.
 * run reads no queue and reports false, the state size is zero, and the tooltip is null. The state
 * hooks report success, no unmatched state and no match, and setStateID hands back its argument.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class StreamDifferenceOperatorImp extends StreamSetOperatorImp
                        implements XATMultiQueueStreamOperator
{
    public StreamDifferenceOperatorImp(XATNode init) {
        super(init);
    }

    @Override
    public boolean run() throws Exception {
        // Returns false before touching any input or output queue, so a call moves no tuples.
        return false;
    }

    @Override
    public int getStateSize()
    {
        return 0;
    }

    @Override
    public String toToolTipString() {
        return null;
    }
    
    @Override
    public boolean cleanAccumulatedTuples(long maxtimestamp) {
        return true;
        
    }
    @Override
    public boolean cleanAllAccumulatedTuples(){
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
    public int setStateID(int nextid){
        // Gives back nextid unchanged, so this operator takes no state ID from the shared
        // sequence.
        return nextid;
    }
    @Override
    public boolean finalizeOperation(){
        return true;
    }
}
