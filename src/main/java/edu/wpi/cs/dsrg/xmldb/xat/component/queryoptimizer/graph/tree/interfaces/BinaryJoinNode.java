/*
 * A join node with two child slots, left and right, each read and added as a plain Object.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces;

public interface BinaryJoinNode extends Node{
	/**
	 * 
	 * @return left child
	 */
	public Object getLeftChild();
	/**
	 * 
	 * @return right child
	 */
	public Object getRightChild();
	
	public void addLeftChild(Object _child);

	public void addRightChild(Object _child);

}
