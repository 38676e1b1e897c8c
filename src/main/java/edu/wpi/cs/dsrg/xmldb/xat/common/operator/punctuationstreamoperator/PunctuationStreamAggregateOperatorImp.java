/*
 * Punctuation-aware aggregate whose run does no work and returns false. Its state and cleanup
 * overrides return fixed values, and propagateFlag and memoryLimit are only stored and returned.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamAggregateOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class PunctuationStreamAggregateOperatorImp extends StreamAggregateOperatorImp implements PunctuationStreamOperator {
    /**
     * Held for the interface accessors; this class does not read it anywhere else.
     */
    protected boolean propagateFlag;
    protected int memoryLimit;

	public PunctuationStreamAggregateOperatorImp(XATNode init) {		
        super(init);
    }

	/**
	 * Always returns false and consumes nothing from the input.
	 */
	@Override
	public boolean run() throws Exception {
		
		return false;
	}

	@Override
	public boolean hasUnmatchedState() {
		
		return false;
	}

	/**
	 * Removes nothing and always reports true.
	 */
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

	/**
	 * Label shown for this operator.
	 */
	public String toToolTipString() {
		return "Punct-WAggregate";	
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
