package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.Iterator;
import java.util.Vector;

/**
 * One level of a multi-level groupby index. A non-leaf entry is itself a GroupbyIndex, built by
 * class name when first needed, so the chain of levels grows as tuples arrive. A leaf entry is a
 * HashBucket of tuples kept oldest first. Both probe and generateGroups drop tuples from the front
 * of a bucket while their min timestamp is below invalidTime. Callers pass leafFlag for each
 * level, so one implementation class can serve at any depth.
 */
public interface GroupbyIndex {
	/**
	 * Tags for whether index key values are numbers or strings. The multi-value hash casts every
	 * key to Number, so it needs numeric keys.
	 */
	public static final int NUMBER = 0;
	public static final int STRING = 1;
	
	// A hash function to build an index key using the given indexing keys
	public Object hash(Object[] keys);
	// add an object with the given key into the index
	public void put(Object key, Object value);
	// return the iterator of the objects in the index
	public Iterator iterator();
	// Return the corresponding entry of this indexing random key based on the 
	// passed parameters.
	// Case 1: if the hash index object has been existed and the flag leaFlag 
	//	is true, then return the hash index object. 
	// Case 2: if the hash index object has been existed and the flag leaFlag 
	//  is false, then return the hash index object, which is in fact the index 
	//  for the next level
	// Case 3: if the hash index object does not exist in the index, we create 
	// it based on the flag leafFlag.
	// Case 3.1: if the flag leaFlag is true, then create the index entry as 
	//  a HashBucket
	// Case 3.2: if the flag leaFlag is false, then invoke a reflection 
	//  mechanism to create an instance of the class nextIndexType and utilize 
	//  it as the index for the next level
	public Object getEntry(Object[] keys, Object[] gbKeys, 
			String nextIndexType, boolean leafFlag);
	// Return the key array retrieved from the key information in the 
	// corresponding upper level index
	public Object[] getAncesterKeys();
	// Set the corresponding key information for the upper level index as the 
	// current index field
	public void setAncesterKeys(Object[] ancKeys);
	// Return the key array retrieved from the current INCLUDED punctuation.
	// The array is totally similar as the INCLUDED punctuation, but excludes 
	// constant and wildcard.
	public Object[] getSearchKeys();
	// Set the corresponding key information for the current INCLUDED punctuation
	public void setSearchKeys(Object[] sKeys);
	// Compare whether the input key array is equal to the searchKeys. The 
	// comparison result will be true only if the two key arrays contain the same 
	// keys and in identical sequence.
	public boolean equalKeys(Object[] inputKeys);
	// Compare whether the searchKeys key array is equal to the specified key 
	// in input punctuation. If a matching key is found, then return true; 
	// otherwise, false.
	public boolean equalKeys(XATDataValue[] punctContent, int[] punctType, int[] keysPos);
	// probe the index to find the entry(s) to process the tuple; In case there is 
	// no matching entry, then create one for the tuple.
	// Case 1:
	// Case 1.1: if there exists an entry having the same key in index, then 
	//  retrieve the entry and return it.
	// Case 1.2: if the entry does not exist in index, then create a new entry 
	// 	Case 1.2.1: if we are at last level index, create a HashBucket with the 
	//   group by key object as the key, and add the tuple into it.
	//  Case 1.2.2: if we are not at last level index, we create it based on the 
	//    nextIndexType and return it.
	public Vector probe(XATTuple tuple, Object[] gbKeys, boolean leafFlag, int[] indexAttrPosArray, 
			Object[] ancKeys, String nextIndexType, boolean nextLeafFlag, long invalidTime);
	// Generate the matching entries within the index based on the received punctuation, and return them.
	public Vector generateGroups(XATDataValue[] punctContent, int[] punctType, 
			int[] groupAttrPosArray, boolean leafFlag, int[] indexAttrPosArray, long invalidTime);
}
