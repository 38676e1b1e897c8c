package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Differs from NavUnnestImp only in the label toString prints and in the constructor that copies
 * another Navigate.
 */
public class NavCollectionImp
	extends NavigateImp implements NavCollection
{
	/**
	 * Creates a new Navigate Collection Operator from an existing Navigate operator
	 * @param nav the navigate operator to copy node, paths and output column from
	 */
	public NavCollectionImp(Navigate nav)
	{
		// The entry and destination arrays from nav are stored as returned, not copied, so both
		// operators may share them.
		super(nav.getNode(), nav.getEntryPoint(), nav.getDestination());
		// The output column is set after super because the superclass constructor takes no column
		// name.
		this.setOutputColumnName(nav.getOutputColumnName());
	}
	
	/**
	 * Creates a new Navigate Collection Operator
	 * @param xnodInit a parent node
	 */
	public NavCollectionImp(XATNode xnodInit)
	{
		super(xnodInit);
	}
	
	/**
	 * Creates a new Navigate Collection Operator with entry point and destination
	 * @param node a parent node
	 * @param ep entry point navigation path
	 * @param d destination relative navigation path
	 */
	public NavCollectionImp(XATNode node, 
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
		
		result.append("NavCollection: " + 
				this.getOutputColumnName() + 
				" := " + this.toXPath(this.entry) + "->" + 
				this.toXPath(this.dest));		
		
		return result.toString();
	}
}
