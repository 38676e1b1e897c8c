package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * The cost associated with a single node.
 */
public class NodeCost
{
	//the associative value
	double cost;
	//the operator/node
	XATNode node;
	
	/**
	 * Pairs a node with a cost. Both fields are package-visible and can be changed after
	 * construction.
	 */
	public NodeCost(XATNode node, double cost)
	{
		this.node = node;
		this.cost = cost;
	}//constructor
	
	public double getCost()
	{
		return this.cost;
	}//getCost

	public XATNode getNode()
	{
		return this.node;	
	}//getNode

	public void setCost(double d)
	{
		this.cost = d;
	}//setCost

	public void setNode(XATNode node)
	{
		this.node = node;
	}//setNode

	public String toString()
	{	
		// The node's operator must be an XATStreamOperator, or the cast throws ClassCastException.
		return ((XATStreamOperator)node.getOperator()).toShortString()+", "+cost;
	}//toString
	
}//class
