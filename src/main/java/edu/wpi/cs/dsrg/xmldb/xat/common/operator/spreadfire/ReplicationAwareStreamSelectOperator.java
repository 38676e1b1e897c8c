package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperator;

/**
 * Declares no methods beyond StreamSelectOperator; it only tags the select as replication aware.
 */
public interface ReplicationAwareStreamSelectOperator extends StreamSelectOperator {

	
    
}
