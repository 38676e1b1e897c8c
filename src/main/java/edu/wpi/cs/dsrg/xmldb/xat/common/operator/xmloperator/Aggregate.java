package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;

/**
 * Represents the aggregation operator in an XAT plan
 */
public interface Aggregate extends XMLOperator
{
	/**
	 * Returns the local xat that defines the sequence of functions to run on the
	 * aggregated stream (structured in global xat)
	 */
	public XATTree getXATTree();
	/**
	 * Sets the local xat to functions
	 * @param newXAT the local xat
	 */
	public void setXATTree(XATTree newXAT);
}
