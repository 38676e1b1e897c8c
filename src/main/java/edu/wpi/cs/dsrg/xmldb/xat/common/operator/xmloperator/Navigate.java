package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;

/**
 * XML Navigate Operator, Superclass of 
 * (@link NavCollection) and (@link NavUnnest)
 */
public interface Navigate extends XMLOperator
{
	/**
	 * Returns the binding of this operator
	 * In general, the binding is the same as the output columnName,
	 * however, this method is convenient for viewing operators as
	 * a data structure for binding columns to information retrieved from
	 * source
	 * @return the binding
	 */
	String getBinding();
	
	/**
	 * Returns the destination path relative to the column the path started from
	 * (Previous Navigate Operator's output column)
	 * @return destination path
	 */
	NavigationStep[] getDestination();
	
	/** 
	 * Returns the entry point for the navigation (previous Navigate Operator's output).
	 * If this is the first Navigate operator than the entry point is the XTable name.
	 * @return the entry point to the navigation operator.
	 */
	NavigationStep[] getEntryPoint();
	
	/**
	 * Prints information about the navigate node
	 * @return String
	 */
	String printNode();
	
	/**
	 * Sets the binding of this operator
	 * In general, the binding is the same as the output columnName,
	 * however, this method is convenient for viewing operators as
	 * a data structure for binding columns to information retrieved from
	 * source
	 * @param bind the binding to set
	 */
	void setBinding(String bind);
	
	/**
	 * Sets the destination path relative to the column the path started from
	 * (Previous Navigate Operator's output column)
	 * @param destination path
	 */
	void setDestination(NavigationStep[] destination);
	
	/** 
	 * Sets the entry point for the navigation (previous Navigate Operator's output).
	 * If this is the first Navigate operator than the entry point is the XTable name.
	 * @param ept the entry point to set
	 */
	void setEntryPoint(NavigationStep[] ept);
}
