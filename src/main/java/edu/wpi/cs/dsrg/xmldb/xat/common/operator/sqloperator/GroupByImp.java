/*
 * Group-by operator whose grouping columns and output column come from the column-list base class,
 * plus an optional tree of functions for each group that is supplied at construction or swapped
 * later.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameListImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class GroupByImp extends ColumnNameListImp implements GroupBy {
  /**
   * Null when the one-argument constructor is used.
   */
  protected XATTree xtreFunctions;  

  public GroupByImp(XATNode xnodInit) {
    super(xnodInit);
  }
  
  /**
   * Adds xtreFunctions
   * @param xnodInit
   * @param xtreFuncInit
   */
  public GroupByImp(XATNode xnodInit, XATTree xtreFuncInit) {
    super(xnodInit);
    this.xtreFunctions = xtreFuncInit;
  }
  
  public void accept(Visitor visitor) {   

  }
  
  public XATTree getXATTree() {
    return this.xtreFunctions;
  }

  /**
   * Returns the replaced tree so callers can restore or reuse it.
   */
  public XATTree setXATTree(XATTree newXAT) {
    XATTree xtreFuncTemp = this.xtreFunctions;
    this.xtreFunctions = newXAT;
    return xtreFuncTemp;
  }
  
  /**
   * @return string output of the object
   */
  public String toString() {
    StringBuffer output = new StringBuffer("GroupBy");
    String[] cols = this.getColumnNames();
    (output).append("[");
    // For columns {a, b} and output column c this prints GroupBy[a, b]:c, while null or empty
    // columns give GroupBy[]:c.
    if (cols != null && cols.length > 0) {
      for (int i=0;i<cols.length-1;i++)
        output.append(cols[i]+", ");
      (output).append(cols[cols.length-1]);
    }
    (output).append("]");
    (output).append(":");
    (output).append(getOutputColumnName());
    return output.toString();
  }
}
