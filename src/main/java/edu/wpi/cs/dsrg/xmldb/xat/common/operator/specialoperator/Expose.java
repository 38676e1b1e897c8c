package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

/**
 * The expose operator copies the content of one column to a new one.
 * 
 *  
 */
public interface Expose extends SpecialOperator {

  /**  * Returns the column name to be copied.  */
  public String getColumnName();

  /**  * Sets the column to be copied.
  */
  public void setColumnName(String columnName) ;

}
