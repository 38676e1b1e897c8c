/*
 * Marker type for multi-queue stream operators that perform a symmetric m-way hash join.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;

public interface SymmMwayHashJoinOperator extends XATMultiQueueStreamOperator {
	

}
