/*
 * Shared base for the join variants: a two-child operator that also carries a join expression,
 * which each concrete subclass prints inside its own label.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public abstract class JoinImp extends CartesianProductImp implements
                                                         XATMultiSourceOperator, Join {
  /**
   * Subclasses read this directly in their toString methods.
   */
  protected Expression expression;
  
  public JoinImp(XATNode node, Expression exp) {
    super(node);
    this.expression = exp;
  }

  public Expression getExpression() {
    return this.expression;
  }

  public void setExpression(Expression newExpression) {
    this.expression = newExpression;
  }

}
