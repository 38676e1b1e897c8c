package edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/** 
 * 
 * Base class of the different update operations. 
 * Every operator that represents an update action extends the UpdateOperatorImp.
 *
 * Implements the constructor and the getters and setters for 
 * the variables shared between all the different Update operations.
 *
 */
public class UpdateOperatorImp extends XATOperatorImp 
implements UpdateOperator {
  
	/**
	 * Context is the context variable in the query (for example document("Orders.xml")). 
	 */
    protected String context;

    /**
     * The variable bound to the UpdateOperator.
     */
    protected String variable;
  
  /**
	 * Constructor
	 * @param node the parent node of this UpdateOperatorImp.
	 */
  public UpdateOperatorImp(XATNode node) {
    // Context and variable stay null here; subclass constructors or the setters assign them.
    super(node);
	}
	
	/**
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.UpdateOperator#getContext()
	 */
	public java.lang.String getContext() {
		return context;
  }
  /**
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.UpdateOperator#getVariable()
	 */
	public String getVariable() {
		return variable;
  }
  
  /**
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.UpdateOperator#setContext(java.lang.String)
	 */
	public void setContext(java.lang.String newContext) {
		// There is no validation: null is accepted and getContext returns it unchanged.
		context = newContext;
	}
	
  /**
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.UpdateOperator#setVariable(java.lang.String)
   */
  public void setVariable(String newVar) {
    variable = newVar;
	}
}
