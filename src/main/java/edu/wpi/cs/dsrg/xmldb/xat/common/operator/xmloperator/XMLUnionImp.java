package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameListImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Adds nothing to ColumnNameListImp but the label; inputs are not checked for matching schemas
 * here.
 */
public class XMLUnionImp extends ColumnNameListImp implements XMLUnion
{
	/**
	 * Creates a new XML Union operator
	 * @param xnode parent node
	 */
	public XMLUnionImp(XATNode xnode)
	{
		super(xnode);
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp#toString()
	 */
	public String toString()
	{
		return "XMLUnion";
	}
}
