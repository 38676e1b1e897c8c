package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Same fields and paths as NavCollectionImp; only the toString label differs.
 */
public class NavUnnestImp
	extends NavigateImp implements NavUnnest
{
	/**
	 * Creates a new Navigate Unnest Operator
	 * @param xnodInit a parent node
	 */
	public NavUnnestImp(XATNode xnodInit)
	{
		super(xnodInit);
	}
	
	/**
	 * Creates a new Navigate Unnest Operator with entry point and destination
	 * @param node a parent node
	 * @param ep entry point navigation path
	 * @param d destination relative navigation path
	 */
	public NavUnnestImp(XATNode node, 
					   NavigationStep[] ep, NavigationStep[] d)
	{
		super(node, ep, d);
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp#toString()
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		
		// Null paths print as empty text, so an operator built from a parent alone ends in " :=
		// ->".
		result.append("NavUnnest: " + 
				this.getOutputColumnName() + 
				" := " + this.toXPath(this.entry) + "->" + 
				this.toXPath(this.dest));		
		
		return result.toString();
    }
}
