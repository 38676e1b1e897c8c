package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This class is responsible for join operation using  pipeline
 * Unlike its parent, purged tuples and the probing tuple are not forwarded
 * to the per-input output queues.
 */
public class PipeWMJoinOperatorBasicTailImp extends PipeWMJoinOperatorBasicImp {

    /**
     * Create a operator by a existing operator.
     *
     * @param fwp  OperatorImp the initialized operators
     * @param node XATNode
     */
    public PipeWMJoinOperatorBasicTailImp(final PipeWMJoinOperatorBasicImp fwp, final XATNode node) {
        super(fwp,node);
    }

    public PipeWMJoinOperatorBasicTailImp(final XATNode n) {
        super(n);
    }

    public PipeWMJoinOperatorBasicTailImp(final XATNode n, final int in) {
        super(n, in);
    }


    /**
     * Unlike the parent, this purges states but throws the purged tuples away. The probing tuple
     * is not forwarded either; only partial joins reach output queue count-2.
     */
    int processMaleTuple(final XATTuple tuple, final int from) {
        int outputCount = 0;
        XATTuple joinedtuples[] = null;
        //purge all state
        for (int i = 0; i < numOfInputs; i++)
            ((PipeWFIFOState) this.states[i]).purgeByTuplePipeCross(tuple);

        int toBeProbe = joinOrderings[from][0];
        joinedtuples = ((PipeWFIFOState) this.states[toBeProbe]).probe(tuple, this.getExpression(0,0));
        for (int i = 0; i < joinedtuples.length; i++) {
            joinedtuples[i].setStreamID(from); //original stream id
            joinedtuples[i].setOpID(this.getOperatorID());
            // The same ordering rule holds here: row from needs at least two entries.
            joinedtuples[i].setStateToJoin(joinOrderings[from][1]);
        }
        getOutputQueue(getOutputQueueCount() - 2).enqueue(joinedtuples, this);
        outputCount += joinedtuples.length;
        return outputCount;
    }

}
