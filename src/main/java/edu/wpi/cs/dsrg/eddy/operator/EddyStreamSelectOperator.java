/*
 * Declares a multi-queue window stream operator whose selection predicate can be read and
 * replaced.
 */
package edu.wpi.cs.dsrg.eddy.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

public interface EddyStreamSelectOperator
extends XATMultiQueueWindowStreamOperator {
 public ExpressionStr getExpression();
 public void setExpression(ExpressionStr expression);
}
