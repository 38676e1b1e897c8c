/*
 * Declares a single-queue operator configured by one ExpressionStr, read and replaced through this
 * getter and setter.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

public interface StreamSelectOperator extends XATSingleQueueStreamOperator {

	public ExpressionStr getExpression();

	public void setExpression(ExpressionStr expr);
}
