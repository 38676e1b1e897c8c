package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

/**
 * Unary minus expression.
 */
public interface UniMinusExpressionStr extends UniExpressionStr {
}
