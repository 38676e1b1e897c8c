package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This class implements the <code>NameColumn</code> interface.
 * 
 *  
 * @see SpecialOperator
 * @see NameColumn
 */

public class NameColumnImp extends XATOperatorImp implements NameColumn {
    
  /** 
   * The new column name. 
   */
  protected String sNewColumnName;
  
  /** 
   * The original column name.
   */
  protected String sOrgColumnName;

  /**
   * Null unless the four-argument constructor or setColumnPath supplies it. The array is stored as
   * given, not copied.
   */
  protected NavigationStep[] columnPath;

  protected String desc = null;

  /**
   * Constructor for NameColumnImp.
   * 
   * @param xnodInit
   */
  public NameColumnImp(XATNode xnodInit) {
    // Both column names stay null after this constructor.
    super(xnodInit);
  }


  /**
   * Constructor for NameColumnImp.
   * 
   * @param xnodInit
   */
  public NameColumnImp(XATNode xnodInit, String sOrgNameInit, 
	  String sNewNameInit) {
    super(xnodInit);
    sOrgColumnName = sOrgNameInit;
    sNewColumnName = sNewNameInit;
  }

  /**
   * The only constructor that sets the column path.
   */
  public NameColumnImp(XATNode xnodInit, String sOrgNameInit,
	  String sNewNameInit,
	  NavigationStep[] colPath) {
    super(xnodInit);
    sOrgColumnName = sOrgNameInit;
    sNewColumnName = sNewNameInit;
    columnPath = colPath;
  }

  /**
   * @see Visitor#accept(Visitor)
   */
  public void accept(Visitor visitor) {
  }

  public String getBlockDesc() {
    return desc;
  }


  /**
   * This method returns the column path.
   */
  public NavigationStep[] getColumnPath() {
    // Returns the stored array itself, so caller changes show here.
    return columnPath;
  }
  

  /**
   * This method returns the name of the new (renamed) column.
   */
  public String getNewColumnName() {
    return sNewColumnName;
  }

  /**
   * This method returns the name of the original column.
   */
  public String getOriginalColumnName() {
    return sOrgColumnName;
  }

  public void setBlockDesc(String desc) {
    this.desc = desc;
  }

  /**
   * This method sets the column path.
   */
  public void setColumnPath(NavigationStep[] newColumnPath) {
    // Keeps the caller's array by reference.
    columnPath = newColumnPath;
  }

  /**
   * This method sets the name of the new (renamed) column.
   */
  public void setNewColumnName(String new_name) {
    sNewColumnName = new_name;
  }

  /**
   * This method sets the name of the original column.
   */
  public void setOriginalColumnName(String original_name) {
    sOrgColumnName = original_name;
  }

  /**
	 * @see java.lang.Object#toString()
	 */
  public String toString() {
    // Null names print as "null".
    return new StringBuilder("NameColumn: Old - ").append(
	  this.getOriginalColumnName()).append(", New - ").append(
	  this.getNewColumnName()).toString();
  }
}
