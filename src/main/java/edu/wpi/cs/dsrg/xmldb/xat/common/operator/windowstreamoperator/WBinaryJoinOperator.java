package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

/**
 * WBinaryJoinOperator is a window join operator over two input queue streams,
 * keeping a separate state for the left and the right input and joining them
 * based on a join expression.
 */
public interface WBinaryJoinOperator extends XATMultiQueueWindowStreamOperator {	
	void initState(String boxid);
	void enqueueKeptTuples();
	boolean getAllOldPurgedFlag();
	/**
	 * The left and right inputs keep separate states, so each side's state and size are read on
	 * their own.
	 */
	OperatorState getLeftState();
	int getLeftStateSize();
	int getRightStateSize();
	OperatorState getRightState();
	boolean run();
	int runForMigration1();
	int runForMigration2(long timestamp);
	void setOldBoxOperators(XATStreamOperator[] oldOperators);
	/**
	 * The join expression decides which left and right tuples are joined.
	 */
	public ExpressionStr getExpression();
	public void setExpression(ExpressionStr expr);
}
