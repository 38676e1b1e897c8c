package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Each child of the owner node supplies one source table, in child order.
 */
public class OuterUnionImp extends XATMultiSourceOperatorImp implements
                                                          OuterUnion {
  public OuterUnionImp(XATNode xnodInit) {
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
    
    // A missing child prints a stack trace and yields null instead of throwing.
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
      
      // Produces one output table per child, in child order; a node with no children gives an
      // empty array.
      int iNumChildren = Array.getLength(this.xnodOwner.getChildren());
      XATNode[] xnodChildren = new XATNode[iNumChildren];
      xnodChildren = this.xnodOwner.getOpChildren();
      Vector vXtables = new Vector(); 
      int iNumNodes = iNumChildren;
        for(int i=0; i < iNumNodes; i++){ 
          vXtables.addElement(xnodChildren[i].getOperator().
          getOutput());
      }
      // The typed toArray yields an XATTable[] rather than Object[], so the cast holds.
      return (XATTable[]) vXtables.toArray(new XATTable[0]); 
  }

  /**
   * @return string value
   */
  public String toString() {
    return "OuterUnion";
  }
}
