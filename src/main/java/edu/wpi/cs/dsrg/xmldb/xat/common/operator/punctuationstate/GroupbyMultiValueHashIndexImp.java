package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.Iterator;
import java.util.Vector;

/**
 * GroupbyMultiValueHashIndexImp is to implement the GroupbyIndex, maintaining the multi-value
 *  index on certain grouping attributes.
 */
public class GroupbyMultiValueHashIndexImp extends GroupbyIndexImp {
	// the factor used to compute the hash value
	protected static int HASH_FACTOR = 128;
	
	/**
	 * Constructor for GroupbyMultiValueHashIndexImp
	 */
	public GroupbyMultiValueHashIndexImp() {
		super();
	}
	
	/**
	 * A hash function to build an index key using the given indexing keys
	 * using a hashing function
	 * 
	 * @param keys the indexing keys which will be used to compute the integer 
	 *  key for the object
	 * @return a object from a number key
	 */
	public Object hash(Object[] keys) {
		// Every key must be a Number, and a String key throws ClassCastException. Key i is
		// weighted by 2^i * HASH_FACTOR and the weights are summed in int arithmetic, which wraps
		// on large values. Example: {3, 5} gives 3*1*128 + 5*2*128 = 1664. Different arrays can
		// share a value ({2, 0} and {0, 1} both give 256), so the leaf paths of generateGroups
		// still filter with equalKeys.
		int hashValue = 0;
		
		// hashvalue = value0 * 2^0 * HASH_FACTOR + value1 * 2^1 * HASH_FACTOR + value2 * 2^2 * HASH_FACTOR .....
		// in this approach, suppose the values are all integer number
		int numKeys = keys.length;
		for (int i = 0; i < numKeys; i++) {
			int hashKey = ((Number)keys[i]).intValue();
			hashValue += hashKey * (1 << i) * HASH_FACTOR;
		}
		
		// Boxed so it can serve as a HashMap key, where equal sums give the same entry.
		return new Integer(hashValue);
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
	 * @param keys, the indexing keys which will be used to compute the integer key for the object
	 * @param gbKeys, the groupby keys. Will be used for leaf level to generate the hash index object 
	 * @param nextIndexType, the class name of the index for the next level
	 * @param leafFlag, the flag to represent whether the entry is for last level index
	 */
	public Object getEntry(Object[] keys, Object[] gbKeys, String nextIndexType, 
			boolean leafFlag) {
		// Returns the existing entry for this hash, or creates and stores one, so repeated calls
		// return the same object.
		Object hashKey = hash(keys);
		Object obj = this.hashtable.get(hashKey);
		// if the index entry has not been created
		if (obj == null) {
			// if the index entry is for the leaf level, then create a hash index 
			// entry object and put it into the index
			if (leafFlag) {
				// when creating the hash bucket, pass the group by keys to this bucket 
				// in order to facilitate further operations
				obj = new HashBucket(gbKeys); 
				this.hashtable.put(hashKey, obj);
			// if not, allocate the instance of the Class with the name = nextIndexType,
			// and put it into the index
			} else {
				GroupbyIndex index = null;
				try {
					// nextIndexType must name a GroupbyIndex class with a public no-argument
					// constructor.
					index = (GroupbyIndex)Class.forName(nextIndexType).newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Unlike probe, only searchKeys is set here, so ancesterKeys of the new level
				// stays null.
				index.setSearchKeys(keys);
				this.hashtable.put(hashKey, index);
				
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
		// Stays empty on the leaf path, and holds exactly one next-level index otherwise.
		Vector result = new Vector();
		int numIndexAttrs = indexAttrPosArray.length;
		
		// Get the corresponding keys for the entry in the index to process this tuple
		Object[] keys = new Object[numIndexAttrs];
		// The order of indexAttrPosArray matters because the hash weights each position
		// differently.
		for (int i = 0; i < numIndexAttrs; i ++) {
			keys[i] = tuple.getCell(indexAttrPosArray[i]).getValue();
		}
		// Get the entry used to process this tuple
		Object hashKey = hash(keys);
		Object obj = this.hashtable.get(hashKey);
		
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
				this.hashtable.put(hashKey, hashBucket);
			} else {
				GroupbyIndex index = null;
				try {
					index = (GroupbyIndex)Class.forName(nextIndexType).newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The new level records the keys above it and its own key values, which equalKeys
				// later compares.
				index.setAncesterKeys(ancKeys);
				index.setSearchKeys(keys);
				this.hashtable.put(hashKey, index);
				
				result.add(index);
			}
		} else {
			// if the relevant index entry has been created
			// if this is leaf level, then add this tuple into 
			if (leafLevel) {
				// the relevant index entry
				HashBucket tupleHashBucket = (HashBucket)obj;
				// Buckets are kept oldest first, so expired tuples are removed from the front
				// until the first one at or above invalidTime. The size is read beforehand to
				// bound the loop.
				int numTuplesInBucket = tupleHashBucket.size();
				
				// check the valid of the tuples in the relevant hashBucket
				for (int i = 0; i < numTuplesInBucket; i++) {
					if (((XATTuple)tupleHashBucket.get(0)).getMinTimeStamp() < invalidTime) {
						tupleHashBucket.remove(0);
					} else {
						break;
					}
				}
				
				// Appended with no timestamp check, so the front trimming relies on tuples
				// arriving in min-timestamp order.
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
		// A single wildcard (type 4) at any index position rules out an exact lookup and forces a
		// full scan. The partly filled keys are then unused.
		int numIndexAttrs = indexAttrPosArray.length;
		
		// Generate the key array
		Object[] keys = new Object[numIndexAttrs];
		boolean wildcardExist = false;
		for (int i = 0; i < numIndexAttrs; i ++) {
			int index = indexAttrPosArray[i];
			// if there is a wildcard field in the key fields, then break;
			if (punctType[index] == 4) {
				wildcardExist = true;
				break;
			}
			// get the value in the corresponding position in the input punctuation
			keys[i] = punctContent[index].getValue();
		}
		
		Vector result = new Vector();
		if (wildcardExist) {
			// if wildcard value exists in the index keys, we cannot find the unique index 
			// entry. Iterate all index entries to get all the satisfied references, and 
			// return them as the result.
			Iterator it = hashtable.values().iterator();
			
			// Every bucket is trimmed of expired tuples, even where nothing matches. Matching
			// tuples are returned but stay in their buckets.
			if (leafFlag) {
				while(it.hasNext()) {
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
				// Non-leaf: every next-level index is returned so the caller can search deeper.
				while(it.hasNext()) {
					result.add(it.next());
				}
			}
			
			return result;
		} 
		
		// if there is no wildcard literal in index keys,we can generally get the unique entry
		Object hashKey = hash(keys);
		// A missing entry gives an empty vector, and unlike probe nothing is created.
		Object obj = this.hashtable.get(hashKey);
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
				// Tuples are still filtered by equalKeys, since one hash value can cover several
				// key combinations.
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
		
		return result;
	}
}
