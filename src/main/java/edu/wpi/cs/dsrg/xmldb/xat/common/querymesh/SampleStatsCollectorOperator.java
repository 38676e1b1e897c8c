/*
 * Declares a single-queue stream operator contract that adds only a window size setter and getter.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperator;

/**
 * 
 *Sample Stats Collector
 * 
 */

public interface SampleStatsCollectorOperator extends XATSingleQueueStreamOperator {

	
	/**
	 * @param window_size
	 */
	public void setWindowSize(int window_size);

	public int getWindowSize();
	
}
