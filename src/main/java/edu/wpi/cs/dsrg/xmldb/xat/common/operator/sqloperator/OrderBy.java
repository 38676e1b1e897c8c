/*
 * Contract for a sorting SQL operator whose sort keys are a list of column names.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameList;

public interface OrderBy extends SQLOperator, ColumnNameList {
  public String[] getColumnNames();
  
  public void setColumnNames(String[] columnNames);
  
}
