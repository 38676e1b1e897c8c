/*
 * Marker type for binary OR expressions, adding nothing to its parent interface.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

public interface BinORExpressionStr extends BinBoolExpressionStr {

}
