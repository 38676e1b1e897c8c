package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperator;

/**
 * This is an interface for single queue operators which
 * are capable of handling window operator implementation
 * within our XML Stream Query Processing environment
 * 
 * We assume that window implies some type of operation 
 * (like aggregate or groupby) to be performed on the
 * subset of the stream denoted by the window's length.
 *
 * For information refer to XATWindowStreamOperator.java
 */
public interface XATSingleQueueWindowStreamOperator
	extends XATSingleQueueStreamOperator, XATWindowStreamOperator
{

}
