package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

/**
 * Unary logical negation expression.
 */
public interface UniNotExpressionStr extends UniExpressionStr {
}
