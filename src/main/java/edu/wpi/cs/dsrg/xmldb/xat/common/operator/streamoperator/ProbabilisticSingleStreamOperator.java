/*
 * Contract for a single-input probabilistic operator that carries a leaf flag and a stream name.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

public interface ProbabilisticSingleStreamOperator extends
		XATSingleQueueStreamOperator {

	public String getStreamName();

	public void setLeaf(boolean val);

	public void setStreamName(String s);
}
