package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameList;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;

/**
 * Column names come from ColumnNameList; the XAT tree holds the functions applied to the group.
 */
public interface GroupBy extends SQLOperator, ColumnNameList {

  /**
   * @return the string array of column names
   */
  public String[] getColumnNames();
  
  public void setColumnNames(String[] columnNames);
  
  /**
   * @return XAT tree of functions on the group
   */
  public XATTree getXATTree();
  
  /**
   * @param newXAT XAT tree of functions on the group
   * @return the old xat funcion tree
   */
  public XATTree setXATTree(XATTree newXAT);
}
