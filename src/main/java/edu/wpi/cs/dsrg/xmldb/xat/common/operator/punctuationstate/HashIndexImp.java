package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import java.util.Hashtable;

/**
 * HashIndexImp is a kind of outermost index implementation. It is to implement the TNode instances
 * into the IndexNode groups based on the value. For HashIndex, it directly implements the method
 * addIndexNode(Object key, INode node) and addTNode(Object key, TNode node) to have more
 * efficient operations. 
 * When a punctuation comes, we can directly get the index node in the index based on the value information
 * in punctuation, and purge the index node. 
 *
 */

public class HashIndexImp extends INodeIndexImp implements INodeIndex{
	/**
	 * Hashtable rejects null keys and values, so a null key throws NullPointerException here.
	 */
	Hashtable iNodeHash;
	
	/**
	 * Constructor for HashIndexImp
	 */
	public HashIndexImp() {
		super();
		iNodeHash = new Hashtable();
	}
	
	/**
	 * Add an index node into the index. Directly put it based on the value.
	 * @param key value for build the index node
	 * @param node, index node
	 */
	public void addIndexNode(Object key, INode node) {
		// Replaces any INode already under this key, and that node's TNodes are no longer
		// reachable through the index.
		iNodeHash.put(key, node);
	}
	
	/**
	 * Add an tuple node into the index based on the value of its join attribute.
	 * In this implementation, if such kind of node does not exist, it will create a 
	 * index node and into the index; if exist, then it will add the node into its 
	 * duplication list.
	 * @param key value for build the index node
	 * @param node, TNode node bearing a tuple
	 */
	public void addTNode(Object key, TNode node) {
		// The first TNode for a key starts an INode as both head and tail. Later ones are appended
		// at the tail in arrival order.
		INode iNode = (INode)iNodeHash.get(key);
		if (iNode == null) {
			iNode = new INodeImp(key, node);
			iNodeHash.put(key, iNode);
		} else {
			iNode.addTNode(node);
		}
	}
	
	/**
	 * Add an tuple node into the index based on the value of its join attribute and a punctuation mark.
	 * 
	 * If such kind of node does not exist, it will create an index node, initialize its punctuation mark,
	 * and insert it into the index; if exist, then it will add the node into its duplication list,
	 * and reset its punctuation flag.
	 * 
	 * @param key, value of the join attribute
	 * @param node, TNode node bearing a tuple
	 * @param punctFlag, the punctuation mark whose join value is the same as the above join value
	 */
	public void addTNode(Object key, TNode node, int punctFlag) {

		INode iNode = (INode)iNodeHash.get(key);
		if (iNode == null) {
			iNode = new INodeImp(key, node);
			// The flag is set on both paths, so the most recent call decides the flag for that
			// key.
			iNode.setPunctFlag(punctFlag);
			
			iNodeHash.put(key, iNode);
		} else {
			iNode.addTNode(node);
			iNode.setPunctFlag(punctFlag);
		}
	}
	
	/**
	 * remove the index node from the index.
	 * @param key, for remove the index node
	 */
	public void removeIndexNode(Object key) {
		// Only unlinks the INode from the index. Its TNodes are not recycled here.
		iNodeHash.remove(key);
	}
	
	/**
	 * Get an index node from the index for a given value.
	 * @param key, the index node value
	 * @return, the index node, or null
	 */
	public INode getIndexNode(Object key) {
		return (INode)iNodeHash.get(key);
	}
	
	/**
	 * Release all the index nodes in the index
	 */
	public void clear() {
		iNodeHash.clear();
	}
}
