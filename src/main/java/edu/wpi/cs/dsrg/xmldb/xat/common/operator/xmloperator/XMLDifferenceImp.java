package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Represents the XML Difference operator between two XML ItemSources
 */
public class XMLDifferenceImp extends XATMultiSourceOperatorImp implements XMLDifference
{
	/**
	 * Creates a new XML Difference operator
	 * @param xnode parentNode
	 */
	public XMLDifferenceImp(XATNode xnode)
	{
		// Source handling comes from XATMultiSourceOperatorImp; nothing is added here.
		super(xnode);
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp#toString()
	 */
	public String toString()
	{
		// Fixed label; it names the operator only, not its sources.
		return "XMLDifference";
	}
}
