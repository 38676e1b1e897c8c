package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

/**
 * XATMultiSourceOperator.java Purpose: Interface for all operators in the XAT that
 * may have zero or more input tables but produce only one output table
 */
public interface XATMultiSourceOperator extends XATOperator
{
	/**
	 * One entry per child node, in child order.
	 */
	public XATDataSource[] getDataSources();

	public XATDataSource getDataSourceAt(int position);

	/**
	 * Each child's output must be an XATTable.
	 */
	public XATTable[] getSources();

	public XATTable getSourceAt(int position);
}
