/*
 * Combines the multi-queue window stream operator and punctuation stream operator contracts, and
 * adds a setter that takes the immediate window semantics as a string.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.PunctuationStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;

public interface FenceQuerySpaceOperator extends XATMultiQueueWindowStreamOperator,
		PunctuationStreamOperator {
	
	public void setImmediateWindowSemantics(String semantics);	
	
}
