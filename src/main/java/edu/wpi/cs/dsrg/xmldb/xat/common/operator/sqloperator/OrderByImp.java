/*
 * Sort operator whose column list and its rendering are inherited from the column-list base class.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameListImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class OrderByImp extends ColumnNameListImp implements OrderBy {
  public OrderByImp(XATNode xnodInit) {
    super(xnodInit);
  }
  
  public void accept(Visitor visitor) {    
    
  }
  
  /**
   * @return string value
   */
  public String toString() {
    // Wraps the base class rendering, so its text appears between OrderBy[ and ].
    return (new StringBuilder("OrderBy[")).append(super.toString()).
            append("]").toString();
  }
}
