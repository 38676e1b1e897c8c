/*
 * Left outer join operator; the join expression and child tables come from JoinImp.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class LeftOuterJoinImp extends JoinImp implements LeftOuterJoin {
  public LeftOuterJoinImp(XATNode xnodInit, Expression expInit) {
    super(xnodInit, expInit);
  }
  
  public void accept(Visitor visitor) {    
    
  }
  
  /**
   * @return string value
   */
  public String toString() {
    // Prints LOJ[expr]; a null expression shows as LOJ[null] through StringBuilder.append.
    return new StringBuilder("LOJ[").append(this.expression).append("]").
           toString();
  }
}
