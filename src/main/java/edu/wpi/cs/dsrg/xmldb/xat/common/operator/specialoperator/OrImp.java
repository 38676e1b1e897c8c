package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This class implements the <code>Or</code> interface.
 * 
 *  
 * @see XATOperatorImp
 * @see Or
 */

public class OrImp extends XATMultiSourceOperatorImp implements Or {

  /**
   * Stored as given with no range check; negative or out-of-range values are accepted.
   */
  protected int executeBranch;

  /**
   * Constructor for OrImp.
   * 
   * @param node
   */
  public OrImp(XATNode node) {
    super(node);
    // Branch 0 is selected until setExecuteBranch changes it.
    executeBranch = 0;
  }

  public int getExecuteBranch() {
    return executeBranch;
  }

  public void setExecuteBranch(int newExecuteBranch) {
    executeBranch = newExecuteBranch;
  }
}
