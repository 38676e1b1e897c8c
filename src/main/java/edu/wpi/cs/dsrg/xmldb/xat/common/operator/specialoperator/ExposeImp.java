package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This class implements the <code>Expose</code> interface. 
 * 
 *  
 * @see XATOperatorImp
 * @see Expose
 */

public class ExposeImp extends XATOperatorImp implements Expose {
    
  /** The name of the column to be copied.  */
  protected String sColumnName;

  /**
   * Constructor for ExposeImp.
   * 
   * @param xnodInit
   */
  public ExposeImp(XATNode xnodInit) {
    // The column name stays null until setColumnName is called.
    super(xnodInit);
  }


  /**
   * This method returns the column name to be copied.
   */
  public String getColumnName() {
    return sColumnName;
  }

  /**
   * This method sets the input column.
   */
  public void setColumnName(String columnName) {
    sColumnName = columnName;
  }
    
  /**
	 * @see java.lang.Object#toString()
	 */
  public String toString() {
    // A null column name prints as "Expose[null]".
    return new StringBuilder("Expose[").append(sColumnName).append(
		  "]").toString();
  }
}
