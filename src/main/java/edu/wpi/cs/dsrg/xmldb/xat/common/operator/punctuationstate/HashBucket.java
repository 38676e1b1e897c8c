package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.Vector;

/**
 * This class stores a list of tuples having same key
 */
public class HashBucket {
	// the list contains the tuples
	protected Vector objList;
	// the object array keeps the groupby keys only for the last level index entry
	protected Object[] keys;
	
	/**
	 * Constructor for HashBucket
	 */
	public HashBucket() {
		// keys stays null in buckets built this way, so getKeys returns null for them.
		super();
		
		objList = new Vector();
	}
	
	/**
	 * This constructor suits for implementing states in Groupby operator(punctuation approach).
	 * For the groupby state storage, besides the tuple list, it also needs the grouping 
	 * key information in order to process the punctuation based on the grouping attributes.
	 * 
	 * @param ks the groupby keys
	 */
	public HashBucket(Object[] ks) {
		super();
		
		// The groupby key array is kept by reference, not copied.
		this.keys = ks;
		objList = new Vector();
	}
	
	/**
	 * Return the corresponding key array of current hash index bucket/tuple list. 
	 * 
	 * @return null if this is not the last level index bucket; otherwise, return 
	 *  the key array.
	 */
	public Object[] getKeys() {
		return this.keys;
	}
	
	/**
	 * Reset the key array for current index
	 * Only the last level hash bucket will need this key array, denoting the 
	 * grouping attribute values in the current group.
	 */
	public void setKeys(Object[] ks) {
		this.keys = ks;
	}
	
	/**
	 * Return the vector object maintaining the tuples having same key
	 * @return the tuple vector
	 */
	public Vector getObjList() {
		return objList;
	}
	
	/**
	 * return the object in the specified position in the bucket.
	 * @param pos, the position of the object
	 * @return the related object
	 */
	public Object get(int pos) {
		// pos must lie in [0, size()), or the Vector throws ArrayIndexOutOfBoundsException.
		return objList.get(pos);
	}
	
	/**
	 * add the object into the bucket list
	 * @param obj, the object to be added as the bucket member
	 */
	public void add(Object obj) {
		// Appends with no ordering check. After mixing with addTupleByTime, the list stays sorted
		// only if appended tuples are no older than the tail.
		objList.add(obj);
	}
	
	/**
	 * Add the relevant tuple into the objList in the ascending sort,
	 * which is based on the minimum timestamp of the tuple and the insertion 
	 * will finish once find an inserted position.
	 * 
	 * @param tuple, the tuple
	 */
	public void addTupleByTime(XATTuple tuple) {
		// A tuple goes before the first one with a strictly greater min timestamp, so equal
		// timestamps keep arrival order. Example: [1, 3, 5] plus a 3 gives [1, 3, 3, 5], with the
		// new 3 second. An empty list just appends.
		int numTuples = objList.size();
		// if there is no tuple in the objList, no need to sort the tuple, and add it directly
		if (numTuples != 0) {
			long timestamp = tuple.getMinTimeStamp();
			
			for (int i = 0; i < numTuples; i++) {
				XATTuple t = (XATTuple)objList.get(i);
				if (timestamp < t.getMinTimeStamp()) {
					objList.insertElementAt(tuple, i);
					return;
				}
			}
			
			objList.add(tuple);
		} else {
			objList.add(tuple);
		}
	}
	
	/**
	 * remove the obj in the specified position from the hash bucket
	 * @param pos, the position of the object
	 */
	public void remove(int pos) {
		// Later elements shift one place toward the front.
		objList.remove(pos);
	}
	
	/**
	 * get the number of tuples in the bucket
	 * @return the number of objects in the bucket
	 */
	public int size() {
		return objList.size();
	}
}
