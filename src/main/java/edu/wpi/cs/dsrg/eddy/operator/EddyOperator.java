/*
 * Declares the configuration and inspection calls of the eddy operator: stream and operator
 * counts, operator string ids, router choice, variable initialization, an expression, per-stream
 * pre-filled bit sets, and a count of held tuples.
 */
package edu.wpi.cs.dsrg.eddy.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

import java.util.ArrayList;
import java.util.BitSet;

public interface EddyOperator extends XATMultiQueueWindowStreamOperator
{
	void setNumStreams(int numStreams);
	void setNumOps(int numOps);
	public void setOpStringIds(String op_string);
	void setRouter(String string);
	void InitializeVariables();
	public ExpressionStr getExpression();
	public void setExpression(ExpressionStr expression);
	public ArrayList<BitSet> getPreFilledPerStream();
	/** The tuples waiting in the levels, which only a run of the eddy routes. */
	public int getNumHeldTuples();
}
