package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces;

import java.util.Vector;

public interface MJoinNode extends Node{
	
	/**
	 * Adds a new child to this MJoinNode
	 * @param _child the new child
	 */
	public void addChild(Object _child);
	
	/**
	 * 
	 * @param _index
	 * @return the child node at the specified index
	 */
	public Object getChild(int _index);
	
	/**
	 * 
	 * @return a vector of all this MJoinNode's children
	 */
	public Vector<Object> getChildren();
	
	/**
	 * Associates a probing sequence with the given child
	 * @param e the specified child
	 * @param _sequence
	 */
	public void setProbingSequence(Object e, Plan _sequence);
	
	/**
	 * 
	 * @param e the specified child
	 * @return the sequence of probing associated with the given node
	 */
	public Plan getProbingSequence(Object e);

}
