package edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;

/*
 * As indicated by its name, the StreamSplitOperator will read in the incoming
 * stream and split them into different queues based on a partition function
 */

public interface StreamSplitOperator extends XATMultiQueueStreamOperator
{
}
