package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

/**
 * INodeIndex is an interface defining an indexing structure for the state of the query operator. 
 * The index maintains the index nodes indicated by INode instances which are pointed to the 
 * corresponding state tuples with same join values. 
 * 
 */
public interface INodeIndex {
	/**
	 * Add an index node into the index. Directly put it based on the value.
	 * @param value for build the index node
	 * @param node, index node
	 */
	public void addIndexNode(Object value, INode node);
	/**
	 * Add an tuple node into the index based on the value of its join attribute.
	 * If such kind of node does not exist, it will create a 
	 * index node and into the index; if exist, then it will add the node into its 
	 * duplication list.
	 * @param value for build the index node
	 * @param node, TNode node bearing a tuple
	 */
	public void addTNode(Object value, TNode node);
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
	public void addTNode(Object key, TNode node, int punctFlag);
	/**
	 * remove the index node from the index.
	 * @param value, for remove the index node
	 */
	public void removeIndexNode(Object value);
	/**
	 * Get an index node from the index for a given value.
	 * @param value, the index node value
	 * @return, the index node, or null
	 */
	public INode getIndexNode(Object value);
	/**
	 * Release all the index nodes in the index
	 */
	public void clear();
}
