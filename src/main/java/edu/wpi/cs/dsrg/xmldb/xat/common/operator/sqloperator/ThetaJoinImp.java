/*
 * Theta join operator; the join expression and child tables come from JoinImp.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class ThetaJoinImp extends JoinImp implements ThetaJoin {
  public ThetaJoinImp(XATNode xnodInit, Expression exp) {
    super(xnodInit, exp);
  }
  
  public void accept(Visitor visitor) {    
    
  }
  
  /**
   * @return string value
   */
  public String toString() {
    // Labelled Join[expr] rather than ThetaJoin; a null expression prints as Join[null].
    return (new StringBuilder("Join[")).append(this.expression).append("]").
           toString();
  }
}
