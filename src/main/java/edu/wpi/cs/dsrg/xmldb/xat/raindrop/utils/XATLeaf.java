/*
 * XAT node that carries an integer depth; the copying constructor takes the given node's parent
 * and operator, not its children.
 */
package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

public class XATLeaf extends XATNodeImp {
  private int depth;

  public XATLeaf() {

  }

  public XATLeaf(int dep) {
    depth = dep;
  }

  public XATLeaf(XATNode node, int dep) {
    setParent(node.getParent());
    setOperator(node.getOperator());
    depth = dep;
  }

  public int getDepth() {
    return depth;
  }

  public void setDepth(int dep) {
    depth = dep;
  }
}
