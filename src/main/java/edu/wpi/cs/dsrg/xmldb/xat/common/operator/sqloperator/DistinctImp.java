/*
 * Holds the single column name a distinct operator works on, set after construction through its
 * setter.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class DistinctImp extends XATOperatorImp implements Distinct {
  /**
   * Stays null until setInputColumnName runs; the constructor never sets it.
   */
  private String inputColumn;
  
  public DistinctImp(XATNode xnodInit) {
    super(xnodInit);
  }

  public String getInputColumnName() {
    return this.inputColumn;
  }
  
  public void setInputColumnName(String inputCol) {
    this.inputColumn = inputCol;
  }  
}
