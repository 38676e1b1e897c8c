/*
 * Declares a multi-output spreadfire operator that can emit a token-passing message naming a
 * target machine.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;

public interface ReplicatedStreamSplitOperator extends XATMultiQueueStreamOperator, SpreadfireOperator{

	public void generateTokenPassingMessage(String TargetMachineName);
}
