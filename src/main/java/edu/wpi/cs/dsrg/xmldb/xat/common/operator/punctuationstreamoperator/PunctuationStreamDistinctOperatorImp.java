/*
 * Duplicate elimination that relies on punctuations to trim its state. Each data tuple is probed
 * against the hash distinct state, and the array returned by probe is enqueued on the output. Each
 * punctuation purges the state and is forwarded unchanged when propagateFlag is set. Only data
 * tuples count toward the per-run limit. setState must supply the typed state before run.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHashDistinctStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamDistinctOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class PunctuationStreamDistinctOperatorImp extends StreamDistinctOperatorImp implements PunctuationStreamDistinctOperator {
    protected boolean propagateFlag;
    protected int memoryLimit;

	PunctHashDistinctStateImp state;	
	/**
	 * Stored and returned through the interface accessors.
	 */
	int indexAttrPos;
	
	public PunctuationStreamDistinctOperatorImp(XATNode init) {
		super(init);
	}	

	@Override
	public boolean run() throws Exception {	
		if (!hasInit()) {
			init();
			if (!hasInit())
				return false;
		}		
	    
	    XATQueue inputQueue = getInputQueue();		    
	    
	    int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

	    XATTuple tuple = null;
	    int tupleCount = 0;
	   
	    // Punctuations do not advance tupleCount, so the loop ends after howMany data tuples or at
	    // the first exception.
	    while(tupleCount != howMany) {
	    	try {
	    		tuple = inputQueue.dequeue(this);
	    	    if (tuple.isPunct()) {
	    	    	// The purge happens whether or not the punctuation is forwarded, so the state
	    	    	// shrinks even when propagateFlag is false.
	    	    	state.purge((XATPunct) tuple);
				    if (propagateFlag)
				    	getOutputQueue().enqueue(tuple, this);
	    	    }
	    	    else {
			    	tupleCount++;
			    	XATTuple[] result = state.probe(tuple);
			    	// The whole array that probe returns is enqueued in one call.
			    	getOutputQueue().enqueue(result, this);
	    	    }
	    	}
	    	catch (Exception e) {
	    		return true;
	    	}
	    }
	    return true;
	}
	
	public String toToolTipString() {
		return "Distinct";	
	}
	
	public int getIndexAttrPos() {
		return indexAttrPos;
	}
	
	public void setIndexAttrPos(int iAttrPos) {
		indexAttrPos = iAttrPos;
	}	
	
	/**
	 * Copies the array into states and caches the first entry as the distinct state; a first entry
	 * of another type raises ClassCastException.
	 */
	public void setState(OperatorState[] state) {
		states = new OperatorState[state.length];
		for (int i = 0; i < states.length; i++) {
			states[i] = state[i];
		}
		this.state = ((PunctHashDistinctStateImp) state[0]);
	}	

	@Override
	public boolean hasUnmatchedState() {
		
		return false;
	}

	@Override
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		
		return true;
	}

	@Override
	public boolean cleanAllAccumulatedTuples() {
		
		return true;
	}
	
	@Override
	public int setStateID(int startID) {

		return 0;
	}

	@Override
	public boolean recomputeUnmatchedState() {
		
		return true;
	}

	@Override
	public boolean matchStates(XATStreamOperator op) {
		
		return true;
	}

	@Override
	public boolean finalizeOperation() {
		
		return true;
	}
	
	public boolean getPropagateFlag() {
		return propagateFlag;
	}

	public void setPropagateFlag(boolean pFlag) {
		propagateFlag = pFlag;
	}
	
	public int getMemoryLimit() {
		return memoryLimit;
	}

	public void setMemoryLimit(int memLimit) {
		memoryLimit = memLimit;
	}
}
