/*
 * Contract for a union over any number of inputs, read one by one by position or all at once as
 * tables.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

public interface Union extends SQLOperator, XATMultiSourceOperator {
  public XATTable getSourceAt(int position);
  
  public XATTable[] getSources();
}
