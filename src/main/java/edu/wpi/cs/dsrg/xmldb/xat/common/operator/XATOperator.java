package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.util.Iterator;

/**
 * Interface for all operators in the XAT.
 */
public interface XATOperator extends XATQueryObject, Cloneable
{

	/**
	 * Redeclared as public so callers can copy an operator through this interface; Object.clone
	 * itself is protected.
	 */
	public Object clone();

	/**
	 * Get this operators XATNode.
	 * 
	 * @return This operator's XATNode
	 */
	public XATNode getNode();

	/**
	 * Get the name of the column that is output from this node.
	 * 
	 * @return Output column
	 */
	public String getOutputColumnName();

	/**
	 * Get the output data source from this operator.
	 * 
	 * @return The output data source
	 */
	public XATDataSource getOutputDataSource();

	public Iterator getOutputDataSources();

	/**
	 * Get the primary data source of this operator.
	 * 
	 * @return The primary data source
	 */
	public XATDataSource getPrimaryDataSource() throws XATNodeDoesNotExistException;

	/**
	 * Typed as XATTable, which is narrower than the XATDataSource that setOutput accepts.
	 */
	public XATTable getOutput();

	/**
	 * Table-typed counterpart of getPrimaryDataSource; both declare XATNodeDoesNotExistException
	 * for a node that is not there.
	 */
	public XATTable getPrimarySource() throws XATNodeDoesNotExistException;

	/**
	 * Set the XATNode for this operator.
	 * 
	 * @param node
	 *            The XATNode for this operator
	 */
	public void setNode(XATNode node);

	/**
	 * Set the name of the column that is output from this node.
	 * 
	 * @param newName
	 *            Output column
	 */
	public void setOutputColumnName(String newName);

	/**
	 * Set the output data source for this operator.
	 * 
	 * @param output
	 *            The output data source
	 */
	public void setOutput(XATDataSource output);
}
