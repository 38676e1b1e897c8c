package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This class implements the <code>SQLStmt</code> interface. 
 * 
 *  
 * @see XATOperatorImp
 * @see SQLStmt
 */

public class SQLStmtImp extends XATOperatorImp implements SQLStmt {
    
  /** 
   * The SQL statement. 
   */
  protected String sSqlStmt;
  
  /** 
   * The original column name. 
   */
  protected String sOrgColumnName;
  
 
  /**
   * Constructor for SQLStmtImp.
   * 
   * @param xnodInit
   */
  public SQLStmtImp(XATNode xnodInit) {
    // The statement stays null until setStmt is called.
    super(xnodInit);
  }


  /**
   * Constructor for SQLStmtImp.
   * 
   * @param xnodInit
   */
  public SQLStmtImp(XATNode xnodInit, String sSqlStmtInit) {
    super(xnodInit);
    sSqlStmt = sSqlStmtInit;
  }

    /**
     * @see Visitor#accept(Visitor)
     */
  public void accept(Visitor visitor) {
  }
	
  /**
   * This method returns the SQL statement.
   */
  public String getStmt() {
    return sSqlStmt;
  }

  /**
   * This method sets the operator's SQL statement.
   */
  public void setStmt(String newSQL) {
    sSqlStmt = newSQL;
  }
    
  /**
	 * @see java.lang.Object#toString()
	 */
  public String toString() {
    // A null statement prints as "SQL[null]".
    return new StringBuilder("SQL[").append(sSqlStmt).append("]")
      .toString();
  }
}
