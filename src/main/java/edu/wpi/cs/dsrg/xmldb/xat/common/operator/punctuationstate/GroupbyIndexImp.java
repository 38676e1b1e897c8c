package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is to buffer and index the tuples in the states 
 * of Groupby operator.
 * - Maintain a hash-based index in non-leaf level (Multivalue or single) and hashbucket in 
 *   leaf level.
 * - For generating new group: directly retrieve the tuples from the hash index.
 * - For tuple pairing: Need pair the tuple based on all groupby key attrs. So, besides  
 *   retrieving the tuples from hash index, we need verify the non-key attrs.   
 */
public abstract class GroupbyIndexImp implements GroupbyIndex, Serializable {
	// the initial length of hashtable
	protected int INIT_CAPACITY = 500;
	// the load factor of the hash table
	protected float LOAD_FACTOR = (float) 0.8;
	// the hashtable used to store the hash values and their corresponding index entry
	protected HashMap hashtable = 
		new HashMap(INIT_CAPACITY, LOAD_FACTOR);
	// the list for the ancesterKeys, which is passed from the upper level index.
	protected Object[] ancesterKeys;
	// the list for the searchKeys, which is retrieved from the current INCLUDED punctuation
	protected Object[] searchKeys;
	
	/**
	 * Constructor for GroupbyIndexImp
	 */
	public GroupbyIndexImp() {
		// Field initializers run before this body, in declaration order. hashtable reads
		// INIT_CAPACITY and LOAD_FACTOR, so those two must stay above it. Otherwise the map gets a
		// load factor of 0 and its constructor throws.
		super();
	}
	
	/**
	 * add an object with the given key into the index
	 * 
	 * @param key, the key for the object
	 * @param value, the object which will be put into the index
	 */
	public void put(Object key, Object value) {
		// Replaces any entry under the same key without notice, and the old bucket or subtree
		// leaves the index.
		this.hashtable.put(key, value);
	}
	
	/**
	 * return the iterator of the objects in the index
	 */
	public Iterator iterator() {
		// Iterates the stored entries (buckets or next-level indexes), not the keys. Order follows
		// the HashMap and is unspecified.
		return this.hashtable.values().iterator();
	}
	
	/**
	 * Return the key array retrieved from the key
	 * information in the corresponding upper level index
	 * 
	 * @return the ancesterKeys, the key array 
	 */
	public Object[] getAncesterKeys() {
		return this.ancesterKeys;
	}
	
	/**
	 * Reset the corresponding key information for the 
	 * upper level index as the current index field
	 * 
	 * @param aKeys, the new ancesterKeys for current index object
	 */
	public void setAncesterKeys(Object[] aKeys) {
		// The array is stored by reference, not copied, so later changes by the caller show
		// through.
		this.ancesterKeys = aKeys;
	}
	
	/**
	 * Return the key array retrieved from the current 
	 * INCLUDED punctuation. 
	 * The array is totally similar as the INCLUDED punctuation,
	 * but excludes constant and wildcard.
	 * 
	 * @return the searchKeys, the key array 
	 */
	public Object[] getSearchKeys() {
		return this.searchKeys;
	}
	
	/**
	 * Reset the corresponding key information for the 
	 * current INCLUDED punctuation.
	 * 
	 * @param sKeys, the new searchKeys for current index object.
	 */
	public void setSearchKeys(Object[] sKeys) {
		// Stored by reference like ancesterKeys. equalKeys reads it, so it must be set before any
		// comparison.
		this.searchKeys = sKeys;
	}
	
	/**
	 * compare whether the input key array is equal to the 
	 * searchKeys. The comparison result will be true 
	 * only if the two key arrays containing the same keys 
	 * and in identical sequence.
	 * 
	 * @param inputKeys, the key array to be compared
	 * @return true if the two key array is equal; otherwise, false
	 */
	public boolean equalKeys(Object[] inputKeys) {
		// inputKeys and searchKeys must both be non-null or this throws NullPointerException. Two
		// empty arrays compare equal.
		int numInputKeys = inputKeys.length;
		if (this.searchKeys.length != numInputKeys) {
			return false;
		}
		
		for (int i = 0; i < numInputKeys; i ++) {
			// Elements are compared with equals, so an Integer 3 and a Long 3 differ. Every
			// searchKeys element must be non-null.
			if (!this.searchKeys[i].equals(inputKeys[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * compare whether the searchKeys key array is equal
	 * to the specified key in input punctuation. 
	 * If a matching key is found, then return true; otherwise, false.
	 * 
	 * @param punctContent, the content of input punct
	 * @param punctType, the type of input punct
	 * @param keysPos, the corresponding positions for the keys in input punct
	 * @return true if the parameter key array is equal to searchKeys; 
	 *  otherwise, return false
	 */
	public boolean equalKeys(XATDataValue[] punctContent, int[] punctType, 
			int[] keysPos) {
		// keysPos[i] is the punctuation position matched against searchKeys[i]. If the lengths
		// differ, the result is false before any value is read.
		int numKeysToCompare = keysPos.length;
		if (this.searchKeys.length != numKeysToCompare) {
			return false;
		}
		
		// Positions whose type is not 1 count as matching, so all-wildcard key positions match any
		// searchKeys of the right length. Example: keysPos {2, 5} with types 1 and 4 there
		// compares only position 2 with searchKeys[0].
		for (int i = 0; i < numKeysToCompare; i ++) {
			int index = keysPos[i];
			// only punctuation fields of type 1 carry a value to compare
			if (punctType[index] == 1 && 
					!this.searchKeys[i].equals(punctContent[index].getValue())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A hash function to build an index key using the given indexing keys
	 * 
	 * @param keys, the indexing keys which will be used to compute the key for the object
	 */
	public abstract Object hash(Object[] keys);
	
	/**
	 * Return the corresponding entry of this indexing random key based on the 
	 * passed parameters.
	 * Case 1: if the hash index object has been existed and the flag leaFlag 
	 * 	is true, then return the hash index object. 
	 * Case 2: if the hash index object has been existed and the flag leaFlag 
	 * is false, then return the hash index object, which is in fact the index 
	 * for the next level
	 * Case 3: if the hash index object does not exist in the index, we create 
	 * it based on the flag leafFlag.
	 * Case 3.1: if the flag leaFlag is true, then create the index entry as 
	 *  a HashBucket
	 * Case 3.2: if the flag leaFlag is false, then invoke a reflection 
	 *  mechanism to create an instance of the class nextIndexType and utilize 
	 *  it as the index for the next level
	 * 
	 * @param keys, the indexing keys which will be used to compute the key for the object
	 * @param gbKeys, the groupby keys. Will be used for leaf level to generate the hash index object 
	 * @param nextIndexType, the class name of the index for the next level
	 * @param leafFlag, the flag to represent whether the entry is for last level index
	 */
	public abstract Object getEntry(Object[] keys, Object[] gbKeys, 
			String nextIndexType, boolean leafFlag);
	
	/**
	 * search and process the input tuple.
	 *  
	 * In case there is no matching entry, then create one for the tuple.
	 * Case 1.1: if there exists an entry having the same key in index, then 
	 *  retrieve the entry and return it.
	 * Case 1.2: if the entry does not exist in index, then create a new entry. 
	 * Case 1.2.1: if we are at last level index, create a HashBucket with the 
	 *   group by key object as the key, and add the tuple into it.
	 *  Case 1.2.2: if we are not at last level index, we create it based on the 
	 *    nextIndexType and return it.
	 * 
	 * @param tuple, the tuple bearing the attribute values
	 * @param gbKeys, the groupby keys. Will be used for leaf level to generate the hash index object 
	 * @param leafLevel, the flag to denote to process tuples or generate reference
	 * @param indexAttrPosArray, the corresponding positions for the keys in the tuple
	 * @param ancKeys, the keys of the upper level index
	 * @param nextIndexType, the type of the index at the next level
	 * @param nextLeafLevelFlag, the flag to indicate whether the next level index is leaf level or not
	 * @param invalidTime, triggerTime - window size. Used to check the valid of tuples in the hash bucket
	 * @return the next level index entry if not leaf level, otherwise an empty vector
	 */
	public abstract Vector probe(XATTuple tuple, Object[] gbKeys, boolean leafLevel, 
			int[] indexAttrPosArray, Object[] ancKeys, String nextIndexType, 
			boolean nextLeafLevelFlag, long invalidTime);
	
	/**
	 * generate references(state tuples) based on the received punctuation.
	 * Case 1: if the leafFlag is true, then drop the expired tuples from the 
	 *  relevant entries and return the tuples satisfying the punctuation.
	 * Case 2: if the leafFlag is false, then find all the relevant entries which 
	 *  satisfy the punctuation(wildcards), and put them in a vector, and return 
	 *  this vector. 
	 * 
	 * @param punctContent, the content of input punct
	 * @param punctType, the type of input punct
	 * @param groupAttrPosArray, the corresponding positions for the keys in the input punctuation
	 * @param leafFlag, the flag to denote to purge tuples or generate reference
	 * @param indexAttrPosArray, the corresponding positions for the keys in the tuple
	 * @param invalidTime, triggerTime - window size. Used to check the valid of tuples in the hash bucket
	 * @return the corresponding tuples if leaf level, otherwise the relevant 
	 * 	entries
	 */
	public abstract Vector generateGroups(XATDataValue[] punctContent, 
			int[] punctType, int[] groupAttrPosArray, boolean leafFlag, 
			int[] indexAttrPosArray, long invalidTime);
}
