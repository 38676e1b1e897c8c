/*
 * Streaming group-by operator that keeps data tuples in a PunctGroupbyStateImp and answers each
 * punctuation with output tuples for the groups the punctuation closes. run dequeues until a
 * configured number of data tuples has been probed into the state, and punctuations do not count
 * toward that number. When propagateFlag is set, a result punctuation follows the group output of
 * each input punctuation. setState must supply the state before run is called.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.GroupbyHashEntry;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctGroupbyStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamGroupbyOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Iterator;

public class PunctuationStreamGroupbyOperatorImp extends StreamGroupbyOperatorImp implements PunctuationStreamOperator {

	public PunctuationStreamGroupbyOperatorImp(XATNode init) {
		super(init);
	}

	protected boolean propagateFlag;
	protected int memoryLimit;
	protected PunctGroupbyStateImp state;

	@Override
	public boolean run() throws Exception {
		if (!hasInit()) {
			init();
			if (!hasInit())
				return false;
		}
		XATQueue inputQueue = getInputQueue();
		// The quota comes from the NUMBER_OF_TUPLES_TO_DEQUEUE property; a missing or non-numeric
		// value makes parseInt throw before any tuple is read.
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		int tupleCount = 0;
		int punctCount = 0;
		while (tupleCount != howMany) {
			try {
				XATTuple tuple = inputQueue.dequeue(this);
				if (tuple.isPunct()) {
                    // generateGroups returns GroupbyHashEntry objects for the groups this
                    // punctuation closes, and entries with no tuples produce no output.
                    ArrayList result = state.generateGroups((XATPunct)tuple);
                    Iterator it = result.iterator();
                    while(it.hasNext())
                    {
                    	GroupbyHashEntry hashEntry = (GroupbyHashEntry)it.next();
                    	ArrayList SingleGroup = hashEntry.getTupleList();
                    	if(SingleGroup.size()!=0)
                    	{
                    		XATTuple resultTuple = new XATTupleImp(numOutputColumns); 
                    		getOutputQueue().enqueue(resultTuple,this);
                    	}
                    }
					// The result punctuation is enqueued after the group tuples produced for the
					// same input punctuation.
					if (propagateFlag) {
						getOutputQueue().enqueue(generateResultPunct((XATPunct) tuple), this);
					}
				}
				else{
					++tupleCount;
					state.probe(tuple);
				}
			} catch (XATQueueException e) {
				return true;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public String toToolTipString() {
		return "Punct-Groupby";
	}

	@Override
	public void setState(OperatorState[] state) {
		states = new OperatorState[state.length];
		for (int i = 0; i < states.length; i++)
			states[i] = state[i];
		this.state = (PunctGroupbyStateImp) state[0];
		this.state.init();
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

	int maxPunctCount = 10;
}
