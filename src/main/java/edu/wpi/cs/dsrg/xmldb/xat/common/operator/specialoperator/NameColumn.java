package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;

/**
 * Interface realizes a mapping of columns between two schemas.
 * This is intended to rename columns during the tagging phase.
 * 
 */
public interface NameColumn extends SpecialOperator {
  /**
   * Free-text description; NameColumnImp starts it as null.
   */
  public String getBlockDesc();
  public void setBlockDesc(String desc);

  /**  * Returns the old column name.  */
  public String getOriginalColumnName();

  /**  * Returns the new column name.  */
  public String getNewColumnName();

  /**  * Sets the original column name.
  */
  public void setOriginalColumnName(String original_name);

  /**  * Sets the new column name.
   */
   public void setNewColumnName(String new_name) ;

  /**
   * May be null when the operator was built without a path.
   */
  public NavigationStep[] getColumnPath();
  public void setColumnPath(NavigationStep[] newColumnPath);
}
