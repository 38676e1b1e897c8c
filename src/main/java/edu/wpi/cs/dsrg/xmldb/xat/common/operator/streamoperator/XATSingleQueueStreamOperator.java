package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

/**
 *
 * Defines an operator of a stream query execution plan, which contains 
 * exactly one or zero input queue, and one output queue. 
 *
 */
public interface XATSingleQueueStreamOperator 
extends XATStreamOperator {
}
