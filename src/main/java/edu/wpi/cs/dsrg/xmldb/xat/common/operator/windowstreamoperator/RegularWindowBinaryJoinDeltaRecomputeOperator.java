/*
 * Declares an empty class with no fields or methods.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

public class RegularWindowBinaryJoinDeltaRecomputeOperator {
}
