/*
 * Declares a multi-queue window stream operator of the query mesh. It holds an ExpressionStr,
 * receives an OperatorLookUp for reaching operator queues, and has an integer query-mesh operator
 * id.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

/**
 * this interface holds the query mesh operator.
 */
public interface QMeshStreamSelectOperator extends XATMultiQueueWindowStreamOperator {

	public ExpressionStr getExpression();
	
	public void setExpression(ExpressionStr expression);
	
	public void setOperatorLookUp(OperatorLookUp lookUp);
	
	public void setQMeshOperatorID(int o);
	
	public int getQMeshOperatorID();
	
}
