package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.Iterator;
import java.util.Vector;

/**
 * GroupbySingleValueHashIndexImp is to implement the GroupbyIndex, maintaining the single-value
 *  index on certain grouping attributes.
 * The implementation just utilizes the first index key as the hashKey of the 
 * index
 */
public class GroupbySingleValueHashIndexImp extends GroupbyIndexImp {
	
	/**
	 * Constructor for GroupbySingleValueHashIndexImp
	 */
	public GroupbySingleValueHashIndexImp() {
		super();
	}
	
	/**
	 * Return the first indexing key as the index key
	 * 
	 * @param keys the indexing keys
	 * @return the first key
	 */
	public Object hash(Object[] keys) {
		// Only keys[0] is used, so keys must hold at least one element, and entries that differ
		// only in later keys share one entry. The key object itself is the map key, so its equals
		// and hashCode decide grouping.
		return keys[0];
	}
	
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
	 * @param keys, the indexing keys; the first one is used as the key for the object
	 * @param gbKeys, the groupby keys. Will be used for leaf level to generate the hash index object 
	 * @param nextIndexType, the class name of the index for the next level
	 * @param leafFlag, the flag to represent whether the entry is for last level index
	 */
	public Object getEntry(Object[] keys, Object[] gbKeys, String nextIndexType, 
			boolean leafFlag) {
		// Looks up keys[0] directly, which is the same key hash(keys) would give.
		Object obj = hashtable.get(keys[0]);
		
		// if the index entry has not been created
		if (obj == null) {
			// if the index entry is for the leaf level, then create a hash index 
			// entry object and put it into the index
			if (leafFlag) {
				// when creating the hash bucket, pass the group by keys to this bucket 
				// in order to facilitate further operations
				obj = new HashBucket(gbKeys); 
				hashtable.put(keys[0], obj);
			// if not, allocate the instance of the Class with the name = nextIndexType,
			// and put it into the index
			} else {
				GroupbyIndex index = null;
				try {
					index = (GroupbyIndex)Class.forName(nextIndexType).newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The whole keys array becomes searchKeys here, while probe stores only keys[0].
				index.setSearchKeys(keys);
				hashtable.put(keys[0], index);
				
				obj = index;
			}
		}
		
		return obj;
	}
	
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
	public Vector probe(XATTuple tuple, Object[] gbKeys, boolean leafLevel, 
			int[] indexAttrPosArray, Object[] ancKeys, String nextIndexType, 
			boolean nextLeafLevelFlag, long invalidTime) {
		Vector result = new Vector();
		// get the corresponding keys for the entry in the index 
		// to process this tuple
		Object key_0 = tuple.getCell(indexAttrPosArray[0]).getValue();
		Object obj = hashtable.get(key_0);
		
		// if the relevant hash index object has not been created in the index,
		// we need create an entry for this tuple
		if (obj == null) {
			if (leafLevel) {
				// if the relevant index entry has not been created, we create 
				// a corresponding hash bucket, and add this tuple into it.
				// when creating the hash bucket, pass the group by keys to this bucket 
				// in order to facilitate further operations
				HashBucket hashBucket = new HashBucket(gbKeys);
				hashBucket.add(tuple);
				
				// put the new created hash bucket into the index
				hashtable.put(key_0, hashBucket);
			} else {
				GroupbyIndex index = null;
				try {
					index = (GroupbyIndex)Class.forName(nextIndexType).newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				index.setAncesterKeys(ancKeys);
				// searchKeys holds only this level's single key, so equalKeys compares one value.
				Object[] sKeys = {key_0};
				index.setSearchKeys(sKeys);
				hashtable.put(key_0, index);
				
				result.add(index);
			}
		} else {
			// if the relevant index entry has been created
			// if this is leaf level, then add this tuple into 
			if (leafLevel) {
				// the relevant index entry
				HashBucket tupleHashBucket = (HashBucket)obj;
				// Expired tuples are removed from the front of the oldest-first bucket, stopping
				// at the first one at or above invalidTime.
				int numTuplesInBucket = tupleHashBucket.size();
				
				// check the valid of the tuples in the relevant hashBucket
				for (int i = 0; i < numTuplesInBucket; i++) {
					if (((XATTuple)tupleHashBucket.get(0)).getMinTimeStamp() < invalidTime) {
						tupleHashBucket.remove(0);
					} else {
						break;
					}
				}
				
				// Appended without ordering, so trimming relies on tuples arriving in
				// min-timestamp order.
				tupleHashBucket.add(tuple);
				return result;
			} else {
				result.add(obj);
			}
		}
		
		return result;
	}
	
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
	 * @return the corresponding tuples if leaf level, otherwise the relevant hash entries
	 */
	public Vector generateGroups(XATDataValue[] punctContent, int[] punctType, 
			int[] groupAttrPosArray, boolean leafFlag, int[] indexAttrPosArray, 
			long invalidTime) {
		Vector result = new Vector();
		
		// check the type of the effective punctuation
		int punctValueType = punctType[indexAttrPosArray[0]];
		// get all the entries in case of a wildcard
		if (punctValueType == 4) {
			Iterator it = hashtable.values().iterator();
			
			// if the corresponding reference is a hash bucket, purge the bucket 
			// and return the matching tuples
			if (leafFlag) {
				// Each bucket is trimmed even when none of its tuples match. Matching tuples are
				// copied into the result and stay in the bucket.
				while(it.hasNext()) {
					// each hash bucket
					HashBucket bucket = (HashBucket)it.next();
					int numEntries = bucket.size();
					// check the valid of the tuples in the relevant hashBucket
					for (int i = 0; i < numEntries; i++) {
						XATTuple entry = (XATTuple)bucket.get(0);
						if (entry.getMinTimeStamp() < invalidTime) {
							bucket.remove(0);
						} else {
							break;
						}
					}
					
					numEntries = bucket.size();
					for (int i = 0; i < numEntries; i++) {
						XATTuple entry = (XATTuple)bucket.get(i);
						if (entry.equalKeys(punctContent, punctType, groupAttrPosArray)) {
							result.add(entry);
						}
					}
				}
			} else {
				// if this index object is not for the last level, then repeatedly add all the index 
				// entries into the result
				while(it.hasNext()) {
					// Non-leaf: every next-level index is returned for the caller to search
					// further.
					result.add(it.next());
				}
			}
			
			return result;
		} 
		
		if (punctValueType == 1) {
			Object key = punctContent[indexAttrPosArray[0]].getValue();
			Object obj = hashtable.get(key);
			// A missing key gives an empty vector, and nothing is created.
			if (obj != null) {
				if (leafFlag) {
					HashBucket bucket = (HashBucket)obj;
					int numEntries = bucket.size();
					// check the valid of the tuples in the relevant hashBucket
					for (int i = 0; i < numEntries; i++) {
						XATTuple entry = (XATTuple)bucket.get(0);
						if (entry.getMinTimeStamp() < invalidTime) {
							bucket.remove(0);
						} else {
							break;
						}
					}
					
					numEntries = bucket.size();
					// Tuples under one first-key value can differ in other group attributes, so
					// each is checked against the punctuation.
					for (int i = 0; i < numEntries; i++) {
						XATTuple entry = (XATTuple)bucket.get(i);
						if (entry.equalKeys(punctContent, punctType, groupAttrPosArray)) {
							result.add(entry);
						}
					}
					return result;
				} else {
					result.add(obj);
				}
			}
		}
		
		return result;
	}
}
