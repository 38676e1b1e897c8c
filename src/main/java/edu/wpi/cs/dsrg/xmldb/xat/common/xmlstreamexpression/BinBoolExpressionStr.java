/*
 * Marker type shared by the AND, OR and comparison stream expression interfaces.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

public interface BinBoolExpressionStr extends BinExpressionStr{

}
