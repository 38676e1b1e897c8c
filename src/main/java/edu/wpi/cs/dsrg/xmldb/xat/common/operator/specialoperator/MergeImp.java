package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This class implements the <code>Merge</code> interface.
 * 
 *  
 * @see XATOperatorImp
 * @see Merge
 */

public class MergeImp extends XATMultiSourceOperatorImp implements Merge {

  /**
   * Constructor for MergeImp.
   * 
   * @param node
   */
  public MergeImp(XATNode node) {
    // Adds no behavior; all multi-source handling comes from XATMultiSourceOperatorImp.
    super(node);
  }

}
