package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;

/**
 * Multi-way join in which partial results are probed further by recursion within the same call,
 * instead of being put on a queue.
 */
public class RegularWMJoinOperatorImp extends PipeWMJoinOperatorBasicImp{
    public RegularWMJoinOperatorImp(XATNode node) { super(node); }
	
	public RegularWMJoinOperatorImp(RegularWMJoinOperatorImp oldop, XATNode newnode){
		super(oldop, newnode);
    }
    
    public RegularWMJoinOperatorImp(XATNode init, int n){
    	super(init, n);
    }
    
    /* 
     * Processes up to ten tuples from all inputs in timestamp order; each
     * tuple is handled first as female, then as male.
     */
    @Override
    public boolean run() {
        XATTuple[] tuples = new XATTuple[getInputQueueCount()];

        // Every input except the last must have a schema.
        for(int i = 0; i < getInputQueueCount()-1; i++) {
            if(getInputQueue(i).getSchema() == null) return false;
        }
        
        if(getOutputQueue(getOutputQueueCount()-1) != null) {
            if(getOutputQueue(getOutputQueueCount()-1).getSchema() == null) {
                initResult(getOutputQueueCount()-1);
            }
        }

        Iterator it = getInputQueues();

        int size = 0;
        while (it.hasNext()) {
            XATQueue inputQueue = (XATQueue) it.next();
            size = size+inputQueue.getQueueSize(this);
        }
        int dequeueHowmany = 10;
        final int total = (dequeueHowmany > (size)) ? (size) : dequeueHowmany;
        int totalOutput = 0;
        
        //statistics on every second
        final long timeNow = System.currentTimeMillis()/1000;
    	// The state size is sampled before processing, at most once per wall-clock second.
    	if(timeNow != secondCounter){
    		state_string.append(getStateSize()+"\n");
    		secondCounter = timeNow;
    	}
        
        XATTuple tempTuple = null;
        XATQueue tempQueue = null;
        
        
        for(int y = 0; y < getInputQueueCount(); y++) {
        	tempTuple = null;
            tempQueue = null;

        	tempQueue = getInputQueue(y);
        	if(tempQueue.getQueueSize() > 0) tempTuple = tempQueue.dequeue(this);
        	tuples[y] = tempTuple;
        }
                
        for(int x=0; ;x++) {
            int z = findTupleWithMinTimestamp(tuples);
            if(z == -1) break;
            XATTuple tuple = tuples[z];
            if(tuple.getTimeEnter() == 0) tuple.setTimeEnter(System.currentTimeMillis());
            // For each tuple, the female step always runs before the male step.
            processFemaleTuple(tuple,z);
            processMaleTuple(tuple,z);
            tempTuple = null;
            tempQueue = null;
            
            tempQueue = getInputQueue(z);
            if(x < total-1 && tempQueue.getQueueSize() > 0) tempTuple = tempQueue.dequeue(this);
            tuples[z] = tempTuple;
        }
        return true;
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
        	((PipeWFIFOState)(states[i])).purgeByTuplePipeCross(tuple);
        }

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
        // Each partial result is probed further at once. The count returned covers only the first
        // probe's matches.
        for (int i=0;i<joinedtuples.length;i++) {
        	processIntermediateResult(joinedtuples[i], from);
		}
        outputCount += joinedtuples.length;
        return outputCount;
    }

    /**
     *
     * Female step (for intermediate results)
     * will be called by processMaleTuple()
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

        int toBeProbe = tuple.getStateToJoin();
		joinedtuples = ((PipeWFIFOState)(states[toBeProbe])).probe(tuple,getExpression(0,0));
		for (int i=0;i<joinedtuples.length;i++) {
            joinedtuples[i].setStreamID(tuple.getStreamID());
            joinedtuples[i].setOpID(getOperatorID());
            //process probed tuples
            //if there are more streams to join, probe the state accordingly
            int j=0;
            for(j=0;j<numOfInputs-2&&joinOrderings[tuple.getStreamID()][j]!=tuple.getStateToJoin();j++);
            if(j==(numOfInputs-2))
            	finalResult = true;//probe final state
            else
            	joinedtuples[i].setStateToJoin(joinOrderings[tuple.getStreamID()][j+1]);
		}
		
        
        //probe partial results further, put complete ones in the output queue
        if(!finalResult){
        	// Each level moves stateToJoin one step along the ordering, so the recursion depth is
        	// bounded by the ordering's length. Only complete results reach an output queue.
        	for(int ii=0; ii<joinedtuples.length; ii++){
        		processIntermediateResult(joinedtuples[ii], z);
        	}
        }else{
			getOutputQueue(getOutputQueueCount()-1).enqueue(joinedtuples,this);
			//update output stat
			outputStat(joinedtuples);
        }
		outputCount += joinedtuples.length;
        return outputCount;
    }

}
