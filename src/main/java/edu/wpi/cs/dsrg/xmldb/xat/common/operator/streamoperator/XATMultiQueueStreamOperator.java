/*
 * Declares queue access by position for stream operators with several inputs and outputs: adding,
 * reading and replacing queues at the left end, the right end or a given index.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;

public interface XATMultiQueueStreamOperator extends XATMultiSourceOperator,
		XATStreamOperator {
	// these methods allow for non-sequential access to input and output queues

	public void addInputQueue(XATQueue queue);

	public void addOutputQueue(XATQueue queue);

	/**
	 * In the implementing class, left means the first queue and right the last.
	 */
	public XATQueue getLeftInputQueue();

	public XATQueue getLeftOutputQueue();

	/**
	 * Declares ArrayIndexOutOfBoundsException for an index outside the list.
	 */
	public XATQueue getNthInputQueue(int n) throws ArrayIndexOutOfBoundsException;

	public XATQueue getNthOutputQueue(int n)
			throws ArrayIndexOutOfBoundsException;

	public XATQueue getRightInputQueue();

	public XATQueue getRightOutputQueue();

	public void setLeftInputQueue(XATQueue newQueue);

	public void setLeftOutputQueue(XATQueue newQueue);

	public void setNthInputQueue(XATQueue newQueue, int n);

	public void setNthOuputQueue(XATQueue newQueue, int n);

	public void setRightInputQueue(XATQueue newQueue);

	public void setRightOutputQueue(XATQueue newQueue);

}
