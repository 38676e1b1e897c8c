package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This class implements the <code>All</code> interface.
 * 
 *  
 * @see XATOperatorImp
 * @see All
 */

public class AllImp extends XATMultiSourceOperatorImp implements All {

  /**
   * Constructor for AllImp.
   * 
   * @param node
   */
  public AllImp(XATNode node) {
    // Adds no behavior; all multi-source handling comes from XATMultiSourceOperatorImp.
    super(node);
  }

}
