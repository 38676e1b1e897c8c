/*
 * Extends projection with a list of expressions, and each expression becomes an extra output
 * column after the retained ones.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

public interface StreamProjectFunctionOperator extends StreamProjectOperator{

	public ExpressionStr[] getExpression();

	public void setExpression(ExpressionStr[] expr);
}
