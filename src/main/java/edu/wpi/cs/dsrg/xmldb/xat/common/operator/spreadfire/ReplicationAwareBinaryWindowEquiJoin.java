package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WBinaryJoinOperator;

/**
 * Replication-aware window equi-join; adds DelCmdMsg over tuple batches to WBinaryJoinOperator.
 */
public interface ReplicationAwareBinaryWindowEquiJoin extends WBinaryJoinOperator {

	public XATTuple[] DelCmdMsg(XATTuple[] tuplelist_array);
    
}
