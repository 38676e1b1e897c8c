/*
 * Marker type for the multi-input, two-queue version of the probabilistic operator.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

public interface ProbabilisticMultiStreamOperator extends XATMultiQueueStreamOperator {
}
