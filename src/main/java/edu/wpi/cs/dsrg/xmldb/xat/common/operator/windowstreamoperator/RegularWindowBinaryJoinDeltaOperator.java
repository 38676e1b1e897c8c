/*
 * Declares a marker type adding no members to PipeWBinaryJoinOperator.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator.PipeWBinaryJoinOperator;

public interface RegularWindowBinaryJoinDeltaOperator extends
		PipeWBinaryJoinOperator {

}
