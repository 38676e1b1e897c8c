/*
 * Multi-queue window stream operator carrying a join expression that callers can read and replace.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

public interface WStreamThetaJoinOperator extends XATMultiQueueWindowStreamOperator {

	ExpressionStr getExpression();

	void setExpression(ExpressionStr expression);

}
