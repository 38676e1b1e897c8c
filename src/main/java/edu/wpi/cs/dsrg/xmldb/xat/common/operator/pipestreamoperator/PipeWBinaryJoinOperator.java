/*
 * Declares a windowed join over two inputs that keeps a state per side. initState takes a strategy
 * name, the state and size getters expose each side, and the join condition is read and set as an
 * expression.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

/*
 * PipeWBinaryJoinOperator.java
 */
public interface PipeWBinaryJoinOperator extends
		XATMultiQueueWindowStreamOperator {
	public void initState(String strategy);
	public OperatorState getLeftState();
	public int getLeftStateSize();
	public int getRightStateSize();
	public OperatorState getRightState();
	
	public boolean run();
	
	public ExpressionStr getExpression();
	public void setExpression(ExpressionStr expression);
}
