/*
 * Difference operator bound to its owning node through the multi-source base class; it keeps no
 * state of its own.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class DifferenceImp extends XATMultiSourceOperatorImp implements
                                                            XATMultiSourceOperator, Difference {
  public DifferenceImp(XATNode xnodInit) {
    super(xnodInit);
  }

  public void accept(Visitor visitor) {   

  }
  
  /**
   * @return string value
   */
  public String toString() {
    // Fixed label with no input detail, so every difference node prints the same.
    return "Difference";
  }
}
