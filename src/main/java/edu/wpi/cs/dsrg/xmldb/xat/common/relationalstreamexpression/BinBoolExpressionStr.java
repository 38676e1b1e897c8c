/*
 * Groups binary expressions that yield booleans; the AND, OR and comparison interfaces extend it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

public interface BinBoolExpressionStr extends BinExpressionStr {

}
