/*
 * Adds an expression getter and setter to the window stream operator contract;
 * DoNothingOperatorImp keeps the expression in a field that run() never reads.
 */
package edu.wpi.cs.dsrg.eddyBatch.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

public interface DoNothingOperator extends XATMultiQueueWindowStreamOperator {

  public ExpressionStr getExpression();

  public void setExpression(ExpressionStr expression);
}
