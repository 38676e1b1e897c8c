/*
 * Declares a multi-queue window stream operator that also carries a relational stream expression,
 * read and replaced through a getter and setter pair.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

public interface DoNothingOperator extends XATMultiQueueWindowStreamOperator {
    
    public ExpressionStr getExpression();
    
    public void setExpression(ExpressionStr inExpression);
}
