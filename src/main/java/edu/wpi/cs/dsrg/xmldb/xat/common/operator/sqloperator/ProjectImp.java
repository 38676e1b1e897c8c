/*
 * Projection operator whose kept column list comes entirely from the column-list base class.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameListImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class ProjectImp extends ColumnNameListImp implements Project {

  public ProjectImp(XATNode xnodInit) {
    super(xnodInit);

  }
  
  public void accept(Visitor visitor) {    
    
  }

  /**
   * @return string value
   */
  public String toString() {
    // Wraps the base class rendering between Project[ and ].
    return (new StringBuilder("Project[")).append(super.toString()).append("]").
           toString();
  }
}
