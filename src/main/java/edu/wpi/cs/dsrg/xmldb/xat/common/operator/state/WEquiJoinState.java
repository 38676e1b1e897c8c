package edu.wpi.cs.dsrg.xmldb.xat.common.operator.state;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Just as a hashtable, a state interface contains all tuple inserted
 */
public interface WEquiJoinState extends OperatorState {
	/**
	 * Gets a hashtable of all tuples inserted
	 *
	 * @return hashtable reference
	 */
	public Hashtable getAllStateTuples();

	/**
	 * HashStatePartitionGroup keeps its own join positions and does not read this value.
	 */
	public int getJoinAttrPos();

	public void setJoinAttrPos(int joinAttrPos);

	/**
	 * @param windowSize
	 * @param latestTimestamp
	 * @return the number of purged tuples
	 */
	public int purgeByWindow(long windowSize, long latestTimestamp);

	/**
	 * Searches tuples based on the probing key
	 *
	 * @param key
	 *            key which stands for a key in join predicate
	 * @return an array of XATTuple instances
	 */
	public XATTuple[] probe(Object key);

	/**
	 * Inserts a tuple into state
	 *
	 * @param key
	 *            probing key
	 * @param inserttuple
	 *            tuple to be inserted
	 */
	public void insertTuple(Object key, XATTuple inserttuple);

	public boolean removeTuple(XATTuple removetuple);

	/**
	 * purgeByWindow takes the window size as an argument, so purging does not use this stored
	 * value.
	 */
	public long getWindowSize();

	public void setWindowSize(long newsize);

	public void init(int hashSize);

	/**
	 * Iterates over the keys under which tuples were inserted.
	 */
	public Iterator getkeys();

	public boolean removeTupleforValue(XATTuple removetuple);
}
