package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamFunction;

/**
 * Window aggregate whose functions are held in one array; the aggregating implementation puts each
 * function's result in the output column with the same index.
 */
public interface WStreamAggregateOperator extends XATSingleQueueWindowStreamOperator{

	/**
	 * Note the pos is the position in the aggFunctions array.
	 */
	public StreamFunction getAggFunction(int pos);
	
	public StreamFunction[] getAggFunctions();
	
	public void setAggFunction(int pos, StreamFunction func);
	
	public void setAggFunctions(StreamFunction[] funcs);
	
}
