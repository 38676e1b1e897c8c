package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;

/**
 * This interface defines the view of an or operator.
 * 
 *  
 */

public interface Or extends SpecialOperator, XATMultiSourceOperator {

  /**
   * Index of the branch to run; OrImp starts it at 0.
   */
  public int getExecuteBranch();

  public void setExecuteBranch(int newExecuteBranch);

}
