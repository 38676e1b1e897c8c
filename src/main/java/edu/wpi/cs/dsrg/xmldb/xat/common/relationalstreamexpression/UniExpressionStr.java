/*
 * Adds access to the single child expression that unary operators wrap and evaluate.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

/**
 * Expression implement interface-Unitary  Expression
 *
 *
 */

public interface UniExpressionStr extends ExpressionStr {

    public ExpressionStr getExpression();

    public void setExpression( ExpressionStr exp );

}
