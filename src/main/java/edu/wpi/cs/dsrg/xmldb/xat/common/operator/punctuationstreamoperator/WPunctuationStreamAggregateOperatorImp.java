package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WStreamAggregateOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Aggregate operator with the punctuation-stream interface; run only initializes it.
 */
public class WPunctuationStreamAggregateOperatorImp extends
		WStreamAggregateOperatorImp implements PunctuationStreamOperator {
	protected boolean propagateFlag;
	protected int memoryLimit;


	/**
	 * wStream version of AggregateOperator
	 * 
	 * @param init
	 */
	public WPunctuationStreamAggregateOperatorImp(XATNode init) {
		super(init);
	}


	/** initializes the operator if needed; does no further processing */
	@Override
	public boolean run() throws Exception {
		// Returns false only when init leaves the operator uninitialized; otherwise true without
		// dequeuing anything.
		if (!hasInit()) {
			init();
			if (!hasInit())
				return false;
		}
		return true;
	}


	/**
	 * @return Returns the propagateFlag.
	 */
	public boolean getPropagateFlag() {
		return propagateFlag;
	}


	/**
	 * @param pFlag
	 *            The propagateFlag to set.
	 */
	public void setPropagateFlag(boolean pFlag) {
		propagateFlag = pFlag;
	}


	/**
	 * @return Returns the memoryLimit.
	 */
	public int getMemoryLimit() {
		return memoryLimit;
	}


	/**
	 * @param memLimit
	 *            The memoryLimit to set.
	 */
	public void setMemoryLimit(int memLimit) {
		memoryLimit = memLimit;
	}

}
