/*
 * Marks a one-operand stream expression as logical negation, adding no methods.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

public interface UniNotExpressionStr extends UniExpressionStr {
}
