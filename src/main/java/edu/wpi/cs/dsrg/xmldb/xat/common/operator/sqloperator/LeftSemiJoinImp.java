/*
 * Left semi-join operator; the join expression and child tables come from JoinImp.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class LeftSemiJoinImp extends JoinImp implements LeftSemiJoin {
  public LeftSemiJoinImp(XATNode xnodInit, Expression expression) {
    super(xnodInit, expression);
  }
  
  public void accept(Visitor visitor) {    
    
  }
  
  /**
   * @return string value
   */
  public String toString() {
    // Prints LSJ[expr]; a null expression shows as LSJ[null] through StringBuilder.append.
    return new StringBuilder("LSJ[").append(this.expression).append("]").
           toString();
  }
}
