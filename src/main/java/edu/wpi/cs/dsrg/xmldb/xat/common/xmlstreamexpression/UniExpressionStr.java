/*
 * Declares a one-operand stream expression whose operand can be read and replaced.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

public interface UniExpressionStr extends ExpressionStr {
	public ExpressionStr getExpression();
	public void setExpression(ExpressionStr exp);
}
