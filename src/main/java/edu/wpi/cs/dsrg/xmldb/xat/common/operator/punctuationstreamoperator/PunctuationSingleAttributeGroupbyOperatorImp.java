/*
 * Single-attribute group-by that closes groups when punctuations arrive. Data tuples are probed
 * into the hash state and count toward the per-run dequeue limit. Each punctuation looks up the
 * group keyed by its value in the first group-by column, emits one aggregated tuple for that group
 * if the group exists, purges it, and updates the state's ignore values. When propagateFlag is
 * set, the punctuation is then passed on. setState must supply the typed state before run.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.GroupbyHashEntry;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHashSingleAttributeGroupbyStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamFunction;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamGroupbyOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class PunctuationSingleAttributeGroupbyOperatorImp extends StreamGroupbyOperatorImp implements PunctuationStreamOperator {
    /**
     * When true, each punctuation is forwarded after its group is handled.
     */
    protected boolean propagateFlag;
    /**
     * Stored and returned only; the code here does not read it otherwise.
     */
    protected int memoryLimit;

    protected PunctHashSingleAttributeGroupbyStateImp state;    
	
	public PunctuationSingleAttributeGroupbyOperatorImp(XATNode init) {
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
	   
	    // Only data tuples increment tupleCount, so the loop runs until howMany data tuples have
	    // been consumed or an exception occurs.
	    while(tupleCount != howMany) {
	    	try {
	    		tuple = inputQueue.dequeue(this);
	    	    if (tuple.isPunct()) {
	    	    	// The punctuation's value in the first group-by column is the key for lookup,
	    	    	// purge and the ignore-value set.
	    	    	Object punctValue = tuple.getCell(groupAttrPosArray[0]).getValue();
	    			GroupbyHashEntry result = state.getSingleGroupEntry(punctValue);
	    			if (result != null) {
	    			    XATTuple resultTuple = generateResultForSingleGroup(result);    
	    			    getOutputQueue().enqueue(resultTuple, this);
	    			    // Purging after the result is enqueued drops the group so that it is not
	    			    // emitted twice.
	    			    state.purge(punctValue);
	    			}
	    			// Message type 2 adds the value to the state's ignore values; any other type
	    			// removes it.
	    			if ((((XATPunct)tuple).getMesgType() == 2))
	    				state.addIgnoreValue(punctValue);
	    			else
	    				state.removeIgnoreValue(punctValue);
	    			if (propagateFlag)
	    				getOutputQueue().enqueue(generateResultPunct((XATPunct)tuple), this);
	    	    }
	    	    else {
			    	tupleCount++;
			   		state.probe(tuple);
	    	    }
	    	}
	    	catch (Exception e) {
	    		return true;
	    	}
	    }
	    return true;
	}
	
	public String toToolTipString() {
		return "Punct-Groupby";	
	}
	
	/**
	 * Copies the array into states and caches the first entry as the typed hash state; a first
	 * entry of another type raises ClassCastException.
	 */
	public void setState(OperatorState[] state) {
		states = new OperatorState[state.length];
		for (int i = 0; i < states.length; i++) {
			states[i] = state[i];
		}
		this.state = ((PunctHashSingleAttributeGroupbyStateImp) state[0]);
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

	/**
	 * Column 0 holds the group key and column i+1 holds aggregate i, so numOutputColumns must be
	 * at least the number of functions plus one. Function i is seeded with the entry's i-th
	 * current value and then fed the stored tuples. Column 0 keeps timestamp 0.
	 */
	protected XATTuple generateResultForSingleGroup(GroupbyHashEntry entry) {
		int numFunctions = aggFunctions.length;
		XATDataValue[] resultValue = new XATDataValue[numOutputColumns];
		long[] resultTime = new long[numOutputColumns];
		
		long minTime = entry.getMinTimestamp();
		long maxTime = entry.getMaxTimestamp();

		resultValue[0] = new XATDataValueImp(entry.getSearchKeys()[0]);
		
		for (int i = 0; i < numFunctions; i++) {
			StreamFunction func = aggFunctions[i];
			func.setCurrentValue(entry.getithCurrentValue(i));	
			func.increment((XATTuple[]) entry.getTupleList().toArray(new XATTuple[0]));
			
			// Each aggregate is emitted as a Double and stamped with the group's minimum
			// timestamp.
			resultValue[i + 1] = new XATDataValueImp(new Double(func.getCurrentValue()));
			resultTime[i + 1] = minTime;
		}
		
		XATTuple resultTuple = new XATTupleImp(resultValue);
		resultTuple.setTimeStamp(resultTime);
		// Tuple-level bounds come from the hash entry, not from the column timestamps.
		resultTuple.setMinTimeStamp(minTime);
		resultTuple.setMaxTimeStamp(maxTime);
		
		return resultTuple;		
	}	
}
