package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;

/**
 * Group state that adds a drop flag, a tuple list and a timestamp range to its parent. insertTuple
 * and clearTupleList keep the inherited numTuples equal to the list size.
 */
public class GroupbyHashEntry extends SimpleGroupbyHashEntry {
	// whether the group is dropped or not
	boolean drop = false;
	// the list for the tuples belong to the group 
	ArrayList tupleList = new ArrayList();
	// the minimum timestamp for the tuples in the group
	long minTimestamp;
	// the maximum timestamp for the tuples in the group
	long maxTimestamp;
	
	/**
	 * Constructor for GroupbyHashEntry
	 */
	public GroupbyHashEntry() {
		super();
	}
	
	/**
	 * this constructor creates an object containing the set of 
	 * grouping attribute values for the tuples in the group
	 * 
	 * @param sKeys the keys to search/insert items in the hash table
	 */
	public GroupbyHashEntry(Object[] sKeys) {
		super(sKeys);
	}
	
	/**
	 * Return whether the group is dropped or not.
	 * 
	 * @return true if the group is dropped already, otherwise false.
	 */
	public boolean ifDrop() {
		return this.drop;
	}
	
	/**
	 * Return the list which contains the tuples belonging to the group.
	 * 
	 * @return the tuple list.
	 */
	public ArrayList getTupleList() {
		return this.tupleList;
	}
	
	/**
	 * Reset the drop flag.
	 * When the group will not satisfy the certain condition, set the 
	 * drop flag as true.
	 * 
	 * @param dFlag the flag.
	 */
	public void setDropFlag(boolean dFlag) {
		this.drop = dFlag;
	}
	
	/**
	 * Insert the tuple into the tuple list.
	 * 
	 * @param tuple the tuple to be inserted.
	 */
	public void insertTuple(XATTuple tuple) {
		// Appending and counting happen together to keep numTuples in step. Adding through the
		// list from getTupleList skips the count.
		this.tupleList.add(tuple);
		this.numTuples++;
	}
	
	/**
	 * Clear the tuple list.
	 */
	public void clearTupleList() {
		// Both the list and the count are reset. The drop flag and timestamps keep their values.
		this.tupleList.clear();
		this.numTuples = 0;
	}
	
	/**
	 * Return the min timestamp of the tuples in the group.
	 * 
	 * @return the min timestamp value.
	 */
	public long getMinTimestamp() {
		// Both timestamps start at 0 and change only through their setters. Nothing here derives
		// them from the tuples.
		return this.minTimestamp;
	}
	
	/**
	 * Reset the min timestamp with the input value.
	 * 
	 * @param minTime the input min timestamp.
	 */
	public void setMinTimestamp(long minTime) {
		this.minTimestamp = minTime;
	}
	
	/**
	 * Return the max timestamp of the tuples in the group.
	 * 
	 * @return the max timestamp value.
	 */
	public long getMaxTimestamp() {
		return this.maxTimestamp;
	}
	
	/**
	 * Reset the max timestamp with the input value.
	 * 
	 * @param maxTime the input max timestamp.
	 */
	public void setMaxTimestamp(long maxTime) {
		this.maxTimestamp = maxTime;
	}
}
