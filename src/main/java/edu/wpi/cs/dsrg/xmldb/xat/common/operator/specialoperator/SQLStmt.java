package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

/**
 * This is a special operator that has as input a SQL statement.
 * 
 *  
 */
public interface SQLStmt extends SpecialOperator {

  /**  * Returns the SQL statement.  */
  public String getStmt();

  /**  * Sets the SQL statement.
  */
  public void setStmt(String newSQL) ;

}
