/*
 * Marker type for binary AND expressions, adding nothing to its parent interface.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

public interface BinANDExpressionStr extends BinBoolExpressionStr {

}
