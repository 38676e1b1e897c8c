package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Each child of the owner node supplies one source table, in child order.
 */
public class UnionImp extends XATMultiSourceOperatorImp implements
                                                       XATMultiSourceOperator, Union {
  public UnionImp(XATNode xnodInit) {
    super(xnodInit);
  }
  
  public void accept(Visitor visitor) {    
    
  }
 
  /**
   * Returns the output XATTable of the corresponding 
   * xatnode at indx position 
   * @param position the position of the node you want the getOutput from
   * @return the Source at given index position
   */

  public XATTable getSourceAt(int position) {
    
    // A missing child prints a stack trace and yields null instead of throwing, so callers must
    // check for null.
    try{
      return ((XATNode) this.xnodOwner.getChild(position)).getOperator().
      getOutput();
    }catch(XATNodeDoesNotExistException e){e.printStackTrace(); return null;}
  }

  /**
   * Returns the Sources
   * @return XATTable[] - array of the output tables of the source XATNodes
   */  
  public XATTable[] getSources(){
    
    // Produces one output table per child, in child order; a node with no children gives an empty
    // array.
    int iNumChildren = Array.getLength(this.xnodOwner.getChildren());
    XATNode[] xnodChildren = new XATNode[iNumChildren];
    xnodChildren = this.xnodOwner.getOpChildren();
    Vector vXtables = new Vector(); 
    XATTable[] xReturn = new XATTable[0];
    int iNumNodes = iNumChildren;
      for(int i=0; i < iNumNodes; i++){ 
         vXtables.addElement(xnodChildren[i].getOperator().
          getOutput());
         
    }
    // Passing a zero-length XATTable array makes toArray allocate a typed array of the right size,
    // so the cast to XATTable[] holds.
    return (XATTable[]) vXtables.toArray(xReturn);
  }
  
  /**
   * @return string value
   */
  public String toString() {
    return "Union";
  }
}
