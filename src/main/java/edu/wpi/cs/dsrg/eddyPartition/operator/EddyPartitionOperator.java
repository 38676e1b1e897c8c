/*
 * Declares setters for stream count, operator count and router name, a hook named
 * InitializeVariables, an expression getter and setter, and read access to a list of BitSets.
 */
package edu.wpi.cs.dsrg.eddyPartition.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

import java.util.ArrayList;
import java.util.BitSet;

public interface EddyPartitionOperator extends XATMultiQueueWindowStreamOperator {

	public void setNumStreams(int numStreams);

	public void setNumOps(int numOps);
	
	public void setRouter(String router);

	public void InitializeVariables();

	public ExpressionStr getExpression();

	public void setExpression(ExpressionStr expression);

	public ArrayList<BitSet> getPreFilledPerStream();
}
