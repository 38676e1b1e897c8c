package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Represents the aggregation operator in an XAT plan
 */
public class AggregateImp extends XATOperatorImp implements Aggregate
{	
	/** local xat plan of functions */
	XATTree xtreFunctions;
	
	/**
	 * Creates a new aggregation operator
	 * @param xnodInit parent operator
	 */
	public AggregateImp(XATNode xnodInit)
	{
		// Without a function tree, xtreFunctions stays null until setXATTree is called, and
		// getXATTree returns null.
		super(xnodInit);
	}
	
	/**
	 * Creates a new aggregation operator
	 * @param xnodInit parent operator
	 * @param xtreFuncInit local tree of functions to run over aggregation
	 */
	public AggregateImp(XATNode xnodInit, XATTree xtreFuncInit)
	{
		super(xnodInit);
		
		// The tree is kept by reference, so changes made to it elsewhere show up here.
		xtreFunctions = xtreFuncInit;
	}
	
	/**
	 * Accepts a visitor; does nothing
	 */
	public void accept(Visitor visitor)
	{
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate#getXATTree()
	 */
	public XATTree getXATTree()
	{
		return xtreFunctions;
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate#setXATTree(edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree)
	 */
	public void setXATTree(XATTree newXAT)
	{
		xtreFunctions = newXAT;
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp#toString()
	 */
	public String toString()
	{
		// The label is fixed and does not include the function tree.
		return "Aggregate";
	}
}
