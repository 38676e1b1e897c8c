package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;

/**
 * A Cartesian product plus one join expression; the left and right inputs are inherited.
 */
public interface Join extends CartesianProduct {
  
  /**
   * @return the expression of the join
   */
  public Expression getExpression();
  
  public void setExpression(Expression newExpression);
}
