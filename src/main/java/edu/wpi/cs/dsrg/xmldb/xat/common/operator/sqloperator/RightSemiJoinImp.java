/*
 * Right semi-join operator; the join expression and child tables come from JoinImp.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class RightSemiJoinImp extends JoinImp implements RightSemiJoin {

  public RightSemiJoinImp(XATNode xnodInit, Expression expression) {
    super(xnodInit, expression);
  }
  
  public void accept(Visitor visitor) {    
    
  }
  
  /**
   * @return string value
   */
  public String toString() {
    // Prints RSJ[expr]; a null expression shows as RSJ[null] through StringBuilder.append.
    return (new StringBuilder("RSJ[")).append(this.expression).append("]").
           toString();
  }
}
