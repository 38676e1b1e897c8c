package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;

/**
 * Holds a single expression, which these accessors read and replace outright.
 */
public interface Select extends SQLOperator {
  /**
   * @return the expression of the select
   */
  public Expression getExpression();
  
  public void setExpression(Expression newExpression);
}
