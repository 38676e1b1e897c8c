/*
 * Declares a two-input SQL operator whose left and right inputs are exposed as the output tables
 * of the nodes feeding it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

public interface CartesianProduct extends SQLOperator, XATMultiSourceOperator {
  public XATTable getLeft();

  public XATTable getRight();
}
