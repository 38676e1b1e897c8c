/*
 * Punctuation-driven partition window: data tuples are probed into a hash state, and each
 * punctuation names one group. That group's tuples are aggregated into a single output tuple and
 * the group is then purged from the state. run stops after a quota of data tuples read from the
 * NUMBER_OF_TUPLES_TO_DEQUEUE property, or on any exception, and punctuations do not count toward
 * the quota. When propagateFlag is set, each punctuation is forwarded after its result.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHashSingleAttributePartitionWinStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamGroupbyOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;

public class PunctuationStreamPartitionWindowOperatorImp extends
StreamGroupbyOperatorImp implements PunctuationStreamPartitionWindowOperator {

	/**
	 * Defaults to 1 and is only stored and returned here.
	 */
	int window_size = 1;
	protected PunctHashSingleAttributePartitionWinStateImp state;

	public int getWindowSize() {
		return window_size;
	}

	public void setWindowSize(int wSize) {
		window_size = wSize;
	}

	public PunctuationStreamPartitionWindowOperatorImp(XATNode init) {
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
		int howMany;
		howMany = Integer.
		parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		int tupleCount = 0;
		ArrayList availableGroups = new ArrayList();
		while (tupleCount != howMany) {
			try {
				XATTuple tuple = inputQueue.dequeue(this);
				if (tuple.isPunct()) {
					// Only the first group-by position is read from the punctuation, and its value
					// selects exactly one group in the state.
					Object punctValue = tuple.getCell(
							groupAttrPosArray[0]).getValue();
					XATTuple result[] = state.generateSingleGroup(punctValue); // only generate result for the group specified in the punctuation
					// When the state returns null, nothing is emitted or purged, but the
					// punctuation can still be forwarded.
					if(result!=null)
					{
						XATTuple resultTuple = generateResultForSingleGroup(result);
						getOutputQueue().enqueue(resultTuple,this);
						// The group is purged only after its result tuple has been enqueued.
						state.purge(punctValue);
					}
					if (propagateFlag) {
						getOutputQueue().enqueue(generateResultPunct((XATPunct) tuple), this);
					}
				}
				else{
					++tupleCount;
					state.probe(tuple);
				}
			} catch (Exception e) {
				return true;
			}
		}
		return true;
	}

	@Override
	public int getGroupAttrPos(int pos) {
		return groupAttrPosArray[pos];
	}

	@Override
	public int[] getGroupAttrPosArray() {
		return groupAttrPosArray;
	}

	@Override
	public void setGroupAttrPos(int pos, int gAttrPos) {
		groupAttrPosArray[pos] = gAttrPos;
	}

	/**
	 * Stores the caller's array by reference, so later changes to it alter the positions this
	 * operator reads.
	 */
	@Override
	public  void setGroupAttrPosArray(int[] gAttrPosArray)
	{
		groupAttrPosArray =  gAttrPosArray;
	}
	
	@Override
	public String toToolTipString() {
		return "PartitionWindow";
	}

	@Override
	public void setState(OperatorState[] state) {
		states = new OperatorState[state.length];
		for (int i = 0; i < states.length; i++)
			states[i] = state[i];
		// The first state is cast to PunctHashSingleAttributePartitionWinStateImp; any other type
		// throws ClassCastException.
		this.state = (PunctHashSingleAttributePartitionWinStateImp) state[0];
	}

	protected boolean propagateFlag;
	protected int memoryLimit;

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
