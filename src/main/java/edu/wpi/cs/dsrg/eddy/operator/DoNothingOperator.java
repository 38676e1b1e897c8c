/*
 * Declares a pass-through multi-queue window stream operator for the eddy that also holds an
 * ExpressionStr.
 */
package edu.wpi.cs.dsrg.eddy.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

public interface DoNothingOperator extends XATMultiQueueWindowStreamOperator
{
	public ExpressionStr getExpression();
	public void setExpression(ExpressionStr expression);
}
