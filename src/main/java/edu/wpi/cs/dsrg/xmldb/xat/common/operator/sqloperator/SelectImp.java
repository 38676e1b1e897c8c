/*
 * Select operator that filters by a single expression, held in a field set at construction and
 * replaceable through setExpression.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class SelectImp extends XATOperatorImp implements Select {
  /**
   * Protected so subclasses can read it; it holds whatever was passed in, including null.
   */
  protected Expression expression;
  
  public SelectImp(XATNode node, Expression exp) {
    super(node);
    this.expression = exp;
  }
  
  public void accept(Visitor visitor) {   
    
  }
  /**
   * @return Expresssion for the select
   */
  public Expression getExpression() {
    return this.expression;
  }

  public void setExpression(Expression newExpression) {
    this.expression = newExpression;
  }
  /**
   * @return string value
   */
  public String toString() {
    // Prints Select[expr]; a null expression shows as Select[null].
    return new StringBuilder("Select[").append(this.expression).append("]").
           toString();
  }
}
