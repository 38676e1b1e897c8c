/*
 * Multi-queue stream join operator whose join condition is an ExpressionStr, read and replaced
 * through these accessors.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

public interface StreamThetaJoinOperator extends XATMultiQueueStreamOperator {

	public abstract ExpressionStr getExpression();

	public abstract void setExpression(ExpressionStr expression);

}
