/*
 * Contract for a window join with a left and a right side, exposing each side's OperatorState and
 * size, a join expression, and a run method declared without checked exceptions.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

public interface WindowBinaryDeltaRecomputeJoinOperator extends XATMultiQueueWindowStreamOperator {

	void initState(String stateID);

	OperatorState getLeftState();

	int getLeftStateSize();

	OperatorState getRightState();

	int getRightStateSize();

	boolean run();

	ExpressionStr getExpression();

	void setExpression(ExpressionStr expression);

}
