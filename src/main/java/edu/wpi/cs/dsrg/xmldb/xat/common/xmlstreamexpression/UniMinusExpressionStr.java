/*
 * Marks a one-operand stream expression as arithmetic negation, adding no methods.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

public interface UniMinusExpressionStr extends UniExpressionStr {
}
