/*
 * Marks multi-queue window stream operators used for MJoin probing; it declares no members of its
 * own.
 */
package edu.wpi.cs.dsrg.Mjoin;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;

public interface MJoinProbeOperator extends XATMultiQueueWindowStreamOperator
{
	
}
