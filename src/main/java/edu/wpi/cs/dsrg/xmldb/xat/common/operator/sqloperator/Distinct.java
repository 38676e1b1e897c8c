/*
 * Contract for a duplicate-removing SQL operator keyed on one named input column.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

public interface Distinct extends SQLOperator {

  /**
   * @return input column name
   */
  public String getInputColumnName();
  
  public void setInputColumnName(String inputCol);

}
