/*
 * Marks multi-way window join operators and adds no members of its own.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

public abstract interface WMJoinOperator extends XATMultiQueueWindowStreamOperator {

}
