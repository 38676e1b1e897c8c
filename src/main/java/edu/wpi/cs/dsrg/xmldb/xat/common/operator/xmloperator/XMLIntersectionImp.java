package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Represents a XML Intersection operator among two XML ItemSources
 */
public class XMLIntersectionImp extends XATMultiSourceOperatorImp implements XMLIntersection
{
	/**
	 * Creates a new XML Intersection operator
	 * @param xnode parent node
	 */
	public XMLIntersectionImp(XATNode xnode)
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
		return "XMLIntersection";
	}
}
