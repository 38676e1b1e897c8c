package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Tail variant of the interleaved multi-way join. Partial results go to the second-to-last output
 * queue, and complete results go to the last one.
 */
public class PipeWMJoinOperatorInterleavedTailImp extends PipeWMJoinOperatorInterleavedImp {
	
	public PipeWMJoinOperatorInterleavedTailImp(PipeWMJoinOperatorInterleavedImp oldop, XATNode newnode){
		super(oldop, newnode);
    }

    public PipeWMJoinOperatorInterleavedTailImp(XATNode init){
    	super(init);
    }
    
    public PipeWMJoinOperatorInterleavedTailImp(XATNode init, int n){
    	super(init, n);
    }


     /**
     *
     * Male step (for new tuple from base table)
     * will be called by run()
     *
     */
    @Override
    int processMaleTuple(XATTuple tuple, int from) {
        int outputCount = 0;
        XATTuple[] joinedtuples=(XATTuple[])null;

        //activation table
        for(int i=0;i<numOfInputs;i++){
        	((PipeWFIFOState)(states[i])).delayedPurgeByTuplePipeCross(tuple);
        }

        // The first state to probe is the first entry of the source stream's join ordering. Each
        // joined tuple then carries the second entry as the next state it must probe.
        int toBeProbe = joinOrderings[from][0];

		/*
		 * join new tuple with tuples in the corresponding opposite window
		 */
        joinedtuples = ((PipeWFIFOState)(states[toBeProbe])).probe(tuple,getExpression(0,0));
        for (int i=0;i<joinedtuples.length;i++) {
            // set streamID to inform operators where to find its stateToJoin
            joinedtuples[i].setStreamID(from);
            joinedtuples[i].setOpID(getOperatorID());
            joinedtuples[i].setStateToJoin(joinOrderings[from][1]);
        }
        // Partial results always use the second-to-last output queue, because the last queue is
        // kept for complete results.
        getOutputQueue(getOutputQueueCount()-2).enqueue(joinedtuples,this);

        outputCount += joinedtuples.length;

        return outputCount;
    }

    /**
     *
     * Female step (for intermediate results)
     * will be called by run()
     *
     * we use a different function to process intermediate results
     * because they may come from any source stream and their
     * acictivation tables can be different even though they are
     * in the same relative position to the source stream
     *
     */
    @Override
    int processIntermediateResult(XATTuple tuple, int z) {
        int outputCount = 0;
        XATTuple[] joinedtuples=new XATTuple[0];
        boolean finalResult = false;


        // A real purge tuple cuts every state. Any other tuple that this operator did not produce
        // is passed on unchanged.
        if(tuple.isRealPurge()){
            for(int i=0;i<numOfInputs;i++){
                ((PipeWFIFOState)(states[i])).purgeByTuplePipeCross(tuple);
            }
        }else{
            if(tuple.getOpID()!=getOperatorID()) getOutputQueue(getOutputQueueCount()-2).enqueue(tuple,this);
        }
        // A dummy tuple only purges or is forwarded; it is never probed.
        if(tuple.isDummy()) return 0;
        
        int toBeProbe = tuple.getStateToJoin();
		joinedtuples = ((PipeWFIFOState)(states[toBeProbe])).probe(tuple,getExpression(0,0));
		for (int i=0;i<joinedtuples.length;i++) {
            joinedtuples[i].setStreamID(tuple.getStreamID());
            joinedtuples[i].setOpID(getOperatorID());
            //if there are more streams to join, probe the state accordingly
            int j=0;
            // This finds where the current state sits in the stream's join ordering. With 4
            // inputs, stopping at index 2 means that state was the last one to join.
            for(j=0;j<numOfInputs-2&&joinOrderings[tuple.getStreamID()][j]!=tuple.getStateToJoin();j++);
            if(j==(numOfInputs-2))
            	finalResult = true;//probe final state
            else
            	joinedtuples[i].setStateToJoin(joinOrderings[tuple.getStreamID()][j+1]);
		}
		// Every result of one probe shares the input's stream and state, so the results are either
		// all final or all partial.
		if(finalResult){
			getOutputQueue(getOutputQueueCount()-1).enqueue(joinedtuples,this);
			//update output stat
			outputStat(joinedtuples);
        }else
			getOutputQueue(getOutputQueueCount()-2).enqueue(joinedtuples,this);
		outputCount += joinedtuples.length;
        
        return outputCount;
    }

}
