/*
 * Marker type for stream OR expressions, tested with instanceof when an AND expression is
 * evaluated.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

public interface BinORExpressionStr extends BinBoolExpressionStr {

}
