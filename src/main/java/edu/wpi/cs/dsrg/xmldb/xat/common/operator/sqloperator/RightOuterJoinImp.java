/*
 * Right outer join operator; the join expression and child tables come from JoinImp.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class RightOuterJoinImp extends JoinImp implements RightOuterJoin {

  public RightOuterJoinImp(XATNode xnodInit, Expression exp) {
    super(xnodInit, exp);
  }
  
  public void accept(Visitor visitor) {    
    
  }
  
  /**
   * @return string value
   */
  public String toString() {
    // Prints ROJ[expr]; a null expression shows as ROJ[null] through StringBuilder.append.
    return (new StringBuilder("ROJ[")).append(this.expression).append("]").
           toString();
  }
}
