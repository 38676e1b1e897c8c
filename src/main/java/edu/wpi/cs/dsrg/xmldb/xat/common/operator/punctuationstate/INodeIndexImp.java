/*
 * Abstract Serializable base for INodeIndex with no fields or logic of its own, so subclasses such
 * as HashIndexImp implement every storage method.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import java.io.Serializable;

public abstract class INodeIndexImp implements INodeIndex, Serializable{

	public abstract void addIndexNode(Object value, INode node);

	public abstract void addTNode(Object value, TNode node);

	/**
	 * HashIndexImp applies punctFlag to the key's node whether the node is newly created or
	 * already present.
	 */
	public abstract void addTNode(Object key, TNode node, int punctFlag);

	public abstract void removeIndexNode(Object key);

	public abstract INode getIndexNode(Object key);

	public abstract void clear();
}
