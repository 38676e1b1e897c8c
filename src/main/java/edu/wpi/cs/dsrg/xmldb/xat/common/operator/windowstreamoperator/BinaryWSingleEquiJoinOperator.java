package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

/**
 * Window join of two streams on one equality attribute, with one join column position per input.
 */
public interface BinaryWSingleEquiJoinOperator extends
		XATMultiQueueWindowStreamOperator {

	public int getLeftJoinAttrPos();

	public int getRightJoinAttrPos();

	public void setLeftJoinAttrPos(int leftJoinAttrPos);

	public void setRightJoinAttrPos(int rightJoinAttrPos);

	// number of new input tuples after which the states of both inputs are
	// purged
	public int getInvalidateThreshold();

	public void setInvalidateThreshold(int invalidateThreshold);
}
