package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperator;

/**
 * 
 * Histogram builder: samples a stream into a training tuple file
 * 
 */

public interface HistogramBuilderOperator extends XATSingleQueueStreamOperator {

	/**
	 * @param window_size
	 */
	public void setWindowSize(int window_size);

	/**
	 * Returns the value last passed to setWindowSize.
	 */
	public int getWindowSize();

}
