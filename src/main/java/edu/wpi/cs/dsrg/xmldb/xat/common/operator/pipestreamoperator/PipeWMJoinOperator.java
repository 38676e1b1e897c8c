/*
 * Contract for a pipelined window join over a configurable number of inputs. There is one operator
 * state per input index, and one join expression per ordered input pair (i, j). It also takes a
 * matrix of join orderings and integer window and seg settings, which are read back through
 * getters.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

public interface PipeWMJoinOperator extends XATMultiQueueWindowStreamOperator {
	public void initState(String statetype);
	
	public void setNumOfInputs(int numOfInputs);
	
	public int getNumOfInputs();
	
	public OperatorState getState(int index);
	
	public int getStateSize(int index);
	
	public boolean run();
	
	public ExpressionStr getExpression(int i, int j);
	
	public void setExpression(int i, int j, ExpressionStr expr);
	
    public void setJoinOrderings(int[][] joinOrderings);

    public void setWindow(int window);
    
    public void setSeg(int seg);
	
	public int getWindow();
	
	public int getSeg();	
}
