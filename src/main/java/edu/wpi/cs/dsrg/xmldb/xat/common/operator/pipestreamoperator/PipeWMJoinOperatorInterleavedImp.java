/*
 * Runs a windowed multi-way join stage that stores and probes stream tuples like the basic join
 * but creates no ending markers and keeps no purge counters. Its states are purged only when a
 * realPurge tuple arrives on the last input queue, and the tuples returned by
 * delayedPurgeByTuplePipeCross are released to the per-stream output queues on each probe.
 * numOfInterleave is only stored here; the head subclass reads it as its limit on open stream
 * tuples.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.List;

public class PipeWMJoinOperatorInterleavedImp extends PipeWMJoinOperatorBasicImp implements PipeWMJoinOperator {

	
	public PipeWMJoinOperatorInterleavedImp(PipeWMJoinOperatorInterleavedImp oldop,
			XATNode newnode) {
		super(oldop, newnode);
	}
	
	public PipeWMJoinOperatorInterleavedImp(XATNode init) {
		super(init);
	}
	
	public PipeWMJoinOperatorInterleavedImp(XATNode init, int n) {
		super(init);
		numOfInputs = n;
	}
	
	/**
	 * Limit on how many indexed stream tuples the head subclass keeps open at once; it stays 0
	 * until set.
	 */
	int numOfInterleave=0;

	public int getNumOfInterleave() {
		return numOfInterleave;
	}

	public void setNumOfInterleave(int input) {
		this.numOfInterleave = input;
	}

	/**
	 * Releases delayed purges into each output queue i, echoes the tuple to output `from`, probes
	 * joinOrderings[from][0] and sends the matches to the partial-result queue with
	 * joinOrderings[from][1] as the next state; no dummy is made when nothing matches.
	 */
	int processMaleTuple(XATTuple tuple, int from){
		int i=0;
		int outputCount=0;
		XATTuple[] joinedtuples=(XATTuple[])null;
		
		for (i=0;i<numOfInputs;i++){
			List purgedTuples = ((PipeWFIFOState)states[i]).delayedPurgeByTuplePipeCross(tuple);
			getOutputQueue(i).enqueue(purgedTuples, this);
		}		
		
		getOutputQueue(from).enqueue(tuple, this);		
		int toBeProbe=joinOrderings[from][0];
		joinedtuples=((PipeWFIFOState)states[toBeProbe]).probe(tuple, getExpression(0, 0));		

		
		for (i=0;i<joinedtuples.length;i++){
			joinedtuples[i].setStreamID(from);
			joinedtuples[i].setOpID(getOperatorID());
			joinedtuples[i].setStateToJoin(joinOrderings[from][1]);
			
		}

		
		getOutputQueue(getOutputQueueCount()-2).enqueue(joinedtuples, this);
		outputCount+=joinedtuples.length;
	
		return outputCount;
		
	}
	
	int processIntermediateResult(XATTuple tuple, int z) {
		int i=0;
		int j=0;
		int outputCount=0;
		XATTuple[] joinedtuples=new XATTuple[0];
		boolean finalResult=false;
		

		// Foreign tuples are forwarded before any other check, so foreign dummies and realPurge
		// tuples also pass through.
		if (tuple.getOpID()!=getOperatorID()){
			getOutputQueue(getOutputQueueCount()-2).enqueue(tuple, this); 
		}		
		
		if (tuple.isDummy()){
			return 0;
		}

		
		// A realPurge tuple purges every state; this operator's own ones are forwarded here
		// because the step above skipped them.
		if (tuple.isRealPurge()){
			for (i=0;i<numOfInputs;i++){	 //purge in each state
				((PipeWFIFOState)states[i]).purgeByTuplePipeCross(tuple);				
			}
			if (tuple.getOpID()==getOperatorID()){
				getOutputQueue(getOutputQueueCount()-2).enqueue(tuple, this); 	
			}
			return 0;
		}
		
		
		int toBeProbe=tuple.getStateToJoin();
		joinedtuples=((PipeWFIFOState)states[toBeProbe]).probe(tuple, getExpression(0, 0));

		for (i=0;i<joinedtuples.length;i++){
			joinedtuples[i].setStreamID(tuple.getStreamID());  
			joinedtuples[i].setOpID(getOperatorID());
			// The next state is looked up per joined tuple but depends only on the incoming tuple;
			// with no matches, finalResult stays false and an empty array goes to the
			// partial-result queue.
			for (j=0;j<numOfInputs-2;j++){
				if (joinOrderings[tuple.getStreamID()][j]==tuple.getStateToJoin())
					break;
			}
			if (j==numOfInputs-2){
				finalResult=true;
			}else{
				joinedtuples[i].setStateToJoin(joinOrderings[tuple.getStreamID()][j+1]);
			}
		}			
			
		if (finalResult){
			getOutputQueue(getOutputQueueCount()-1).enqueue(joinedtuples, this);
			outputStat(joinedtuples);
		}else{
			getOutputQueue(getOutputQueueCount()-2).enqueue(joinedtuples, this);
		}
		
		outputCount+=joinedtuples.length;				



		return outputCount;
		
	}
	

}
