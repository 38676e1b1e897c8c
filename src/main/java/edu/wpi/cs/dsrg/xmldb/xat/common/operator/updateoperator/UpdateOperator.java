package edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;

/**
 * This interface defines the methods needed to implement the different update operations. 
 * Update Operator represent the different Update actions in a query syntax.
 * Every operator that represents an update action extends the UpdateOperatorImp.
 * 
 */
public interface UpdateOperator extends XATOperator {

  /**
   * Return the context to this include document, bound to this operator.
   * 
   * @return The context.
   */
  java.lang.String getContext();

  /**
   * Return the variable bound to this update operator.
   * 
   * @return the variable.
   */
  public String getVariable();

  /**
   * Sets the context for this update operator.
   * 
   * @param newContext The new value of the context.
   */
  void setContext(String newContext);

  /**
   * Set the variable used to filter a Node that is inserted, updated or deleted.
   * 
   * @param newVar
   */
  void setVariable(String newVar);
 
}
