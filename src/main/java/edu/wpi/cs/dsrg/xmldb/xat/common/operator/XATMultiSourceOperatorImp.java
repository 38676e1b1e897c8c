/*
 * Gives a multi-input operator the outputs of its child nodes as its inputs. Each getter walks the
 * children of getNode() and asks each child's operator for its output data source, either at one
 * position or for all children in order. The table variants cast those outputs to XATTable. The
 * lookups by position print the stack trace and return null when no child exists there.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * XATMultiSourceOperatorImp.java Purpose: Implementation class for XATMultiSourceOperator
 */
public abstract class XATMultiSourceOperatorImp extends XATOperatorImp implements XATMultiSourceOperator
{

	public XATMultiSourceOperatorImp(XATNode init)
	{
		super(init);

	}

	public XATDataSource getDataSourceAt(int position)
	{
		try
		{
			return ((XATNode) getNode().getChild(position)).getOperator().getOutputDataSource();

		}
		catch (XATNodeDoesNotExistException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public XATDataSource[] getDataSources()
	{
		// The count comes from getChildren but the elements come from getOpChildren, so both must
		// have the same length, and the array allocated next is replaced at once by the
		// getOpChildren result.
		int iNumChildren = Array.getLength(getNode().getChildren());
		XATNode[] xnodChildren = new XATNode[iNumChildren];
		xnodChildren = getNode().getOpChildren();
		Vector vXtables = new Vector();
		for (int i = 0; i < iNumChildren; i++)
			vXtables.addElement(xnodChildren[i].getOperator().getOutputDataSource());
		return (XATDataSource[]) vXtables.toArray(new XATDataSource[0]);
	}

	public XATTable getSourceAt(int position)
	{
		try
		{
			return (XATTable) ((XATNode) getNode().getChild(position)).getOperator().getOutputDataSource();
		}
		catch (XATNodeDoesNotExistException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public XATTable[] getSources()
	{
		int iNumChildren = Array.getLength(getNode().getChildren());
		XATNode[] xnodChildren = new XATNode[iNumChildren];
		xnodChildren = getNode().getOpChildren();
		Vector vXtables = new Vector();
		for (int i = 0; i < iNumChildren; i++)
			vXtables.addElement(xnodChildren[i].getOperator().getOutputDataSource());
		return (XATTable[]) vXtables.toArray(new XATTable[0]);
	}

	public void setProperty(String newName, String newScheme) throws Exception
	{
	}

}
