package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

public class CartesianProductImp extends XATMultiSourceOperatorImp implements
    XATMultiSourceOperator, CartesianProduct {

  public CartesianProductImp(XATNode xnodInit) {
    super(xnodInit);
  }

  /**
   * Returns the output table of the owner node's first child (index 0), or null when that child
   * does not exist.
   */
  public XATTable getLeft() {
    try {
      return ((XATNode) xnodOwner.getChild(0)).getOperator().getOutput();
      } catch (XATNodeDoesNotExistException e) {
      // should not come here
      // the CartesianProduct does not have a left child
      return null;
    }
  }

  /**
   * Same as getLeft but reads the second child (index 1); yields null when it is absent.
   */
  public XATTable getRight() {
    try {
      return ((XATNode) xnodOwner.getChild(1)).getOperator().getOutput();
    } catch (XATNodeDoesNotExistException e) {
      // should not come here
      // the CartesianProduct does not have a right child
      return null;
    }
  }

  public String toString() {
    return "Cartesian Product";
  }
}
