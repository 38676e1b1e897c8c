package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is the implementation of a hash join state with punctuation.
 * It is working for the simple equi-join whose indexing attribute is
 * single.
 * Specifically, there is only one indexing attribute, which can be the 
 * wholeTupleCoder or any simple value with single cell struct. It has one
 * hashtable, a <code>Hashtable</code> which 
 * maintains the buckets of tuples.
 */
public class PunctHashSingleEquiJoinStateImp 
	                      extends OperatorStateImp
	                      implements PunctHashSingleEquiJoinState {

	/* the hashtable data structure */
	protected Hashtable hashtable;	
	/* the array for the index positions in the xattuple to indexing into */
	protected int[] indexAttrPosArray;
	/* the store of punctuations keyed by their indexing value */
	protected Hashtable punctuationStore;
	/* the list of punctuation values not purged yet */
	protected ArrayList unpurgedPunctList;

	/** 
	 * Default constructor.
	 */
	public PunctHashSingleEquiJoinStateImp() {
		// Each indexing value maps to an ArrayList bucket of tuples. Hashtable rejects null keys,
		// so every indexing and punctuation value passed to this state must be non-null.
		super() ;
		
		// allocate internal data structures
		hashtable = new Hashtable();
        punctuationStore = new Hashtable();
        unpurgedPunctList = new ArrayList();
	}
	
	/** 
	 * Constructor. It copies transferable content from the old state.
	 * 
	 * @param oldstate			the old state from which necessary information
	 * 							is transferred to the new one
	 * @param newop				the new operator that will use this state.
	 */
	public PunctHashSingleEquiJoinStateImp(PunctHashSingleEquiJoinStateImp oldstate,
	                              XATStreamOperator newop) {
		super(oldstate, newop);
        hashtable = new Hashtable();
        // Only the state named by the superclass constructor is taken from oldstate. Buckets and
        // punctuations start empty here; copyStateContent brings tuples and punctuations across.
        isMatched = false;

        punctuationStore = new Hashtable();
        unpurgedPunctList = new ArrayList();
	}
    public void clearState(){
    
    }
	
	/**
	 * Given a tuple, find the matched tuples in the hash state for this tuple.
	 * This method should not be called because the join methods will use
	 * the other <code>probe</code> method.
	 * 
	 * @param tuple			the given tuple
	 * @return 				always null
	 */
	public XATTuple[] probe(XATTuple tuple) {
		return null;
	}

	/**
	 * Given an indexing correlation value, find the bucket in the hash
	 * state for which this correlation value indexes to.
	 * 
	 * @param value			the indexing value
	 * @return 				the array of tuples in the bucket that have the
	 * 						same indexing value, or null if there are none
	 */
	public XATTuple[] probe(Object value) {
		// An absent bucket and an empty bucket both give null, so callers only need a null check.
		// An empty bucket can exist when insertTuples is given an empty list.
		Object bucket = hashtable.get(value);
		if (bucket == null) return null;
		ArrayList bucketList = (ArrayList)bucket;
		if (bucketList.size() == 0) return null;
		else return (XATTuple[])(bucketList.toArray(new XATTuple[0]));
	}
	
	/**
	 * Purge the state storage with the given punctuation.
     * This method should not be called.
	 * @param punct	the given punctuation
	 * @return 		the number of purged tuples.
	 */
	public int purge(XATPunct punct) {
		return 0;
	}
	public int purgeByUnpurgedPuncts(ArrayList punctList){
		int numTuplesPurged=0;
		for (int i=0;i<punctList.size();i++){
		   	// get returns Object, so this calls purge(Object), not purge(XATPunct). Each element
		   	// is treated as an indexing value, as insertPunct adds them.
		   	numTuplesPurged+=purge(punctList.get(i));
		}
		return numTuplesPurged;
	}
	/**
	 * Purge the state storage with the value extracted from the given punctuation.
	 * @param punctValue	the given punctuation value
	 * @return 			the number of purged tuples.
	 */
	public int purge(Object punctValue) {
		int numTuplesPurged = 0;
		// The count is taken before removal. A missing key gives 0, and its remove is a no-op. The
		// punctuation itself stays in punctuationStore until propagate releases it.
		Object bucket = hashtable.get(punctValue);
		if (bucket != null) {
			numTuplesPurged = ((ArrayList)bucket).size();
		}
		hashtable.remove(punctValue);
		return numTuplesPurged;
	}

	/**
	 * Insert a tuple into the hash index state.
	 * 
	 * @param value			the indexing value
	 * @param tuple			the tuple to be inserted into the state 
	 */
	public void insertTuple(Object value, XATTuple tuple) {
		// Duplicate tuples for one value are appended in arrival order.
		Object bucket = hashtable.get(value);
		if (bucket == null) {
			ArrayList bucketList = new ArrayList();
			bucketList.add(tuple);
			hashtable.put(value, bucketList);
		} else {
			ArrayList bucketList = (ArrayList)bucket;
			bucketList.add(tuple);
		}
	}

	/**
	 * Insert an array of tuples with the same indexing value into the hash index state.
	 * 
	 * @param value			the indexing value
	 * @param tuples		the ArrayList object of tuples all with this indexing value
	 */
	public void insertTuples(Object value, ArrayList tuples) {
		Object bucket = hashtable.get(value);
		if (bucket == null) {
			// The caller's list becomes the bucket itself, so later inserts for this value append
			// to that same list.
			hashtable.put(value, tuples);
		} else {
			ArrayList bucketList = (ArrayList)bucket;
			bucketList.addAll(tuples);
			hashtable.put(value, bucketList);
		}
	}
    
	/**
     * Insert a punctuation into the store according to 
     * its value for the indexing attribute.
     * 
	 * @param punctValue	the punctuation value for the indexing attribute
	 * @param punct			the punctuation to be inserted
	 */
	public void insertPunct(Object punctValue, XATPunct punct) {
		// A second punctuation with the same value replaces the stored one, but the value is
		// appended to unpurgedPunctList again. The list can therefore hold duplicates.
		punctuationStore.put(punctValue, punct);
        unpurgedPunctList.add(punctValue);
	}

    /**
     * Delete the punctuation with the given punctuation
     * value for the indexing attribute.
     * 
	 * @param punctValue	the punctuation value for the indexing attribute
	 */
	public void deletePunct(Object punctValue) {
		// Only the store is updated. The value stays in unpurgedPunctList.
		punctuationStore.remove(punctValue);
	}

	/**
	 * Check whether a punctuation exists with the join value, 
     * so that the given tuple can be dropped.
	 * 
	 * @param value	the given indexing value
	 * @param hasJoined	whether the tuple has joined; not used here
     * @return      the boolean to show whether the tuple with this
     *              joining value can be dropped from other states
	 */
	public boolean checkDropCondition(Object value, boolean hasJoined) {
		// Any stored punctuation for the value allows the drop, whatever hasJoined says.
		if (punctuationStore.get(value) != null)
            return true;
        else return false;
	}
	
	/**
	 * @return the punctuation stores
	 */
    public Hashtable getPunctuationStore() {
    	return punctuationStore;
    }
	/**
	 * Check the state to find out which punctuation can be pushed
	 * down to output. A punctuation is propagated once there is no
	 * bucket left in the state for its indexing value.
	 * 
	 * @return 		the array of punctuation to send out, or null if there is none
	 */	
	public XATTuple[] propagate() {
		// initialize an array list for return
		ArrayList propagatePuncts = new ArrayList();
		// check each punctuation in the punctuation store
		Enumeration en = punctuationStore.keys();
		// Keys are removed from the table while this enumeration is open. Hashtable's key
		// Enumeration is not fail-fast, so this does not throw.
		while (en.hasMoreElements()) {
			Object key = en.nextElement();
			// A punctuation is released only once its value has no bucket at all, normally after
			// purge removed it. A present but empty bucket still holds it back.
			Object bucket = hashtable.get(key);
			if (bucket == null) {
				propagatePuncts.add(punctuationStore.get(key));
				// delete the punctuation in the storage
				punctuationStore.remove(key);
			}
		}
		// Stored XATPunct objects go into an XATTuple[], which relies on XATPunct being an
		// XATTuple subtype.
		if (propagatePuncts.size() > 0)
			return (XATTuple[])propagatePuncts.toArray(new XATTuple[0]);
		else return null;
	}
	
    /**
     * This returns the same live table as getPunctuationStore, not a copy.
     */
    public Hashtable getPunctuationstore() {
        return punctuationStore;
    }
    
    public ArrayList getUnpurgedPunctList() {
        return unpurgedPunctList;
    }
    public void setPunctuationStore(Hashtable punctStore) {
    	punctuationStore = punctStore;
    }
    
    public void setUnpurgedPunctList(ArrayList unpurgedPunctList) {
    	this.unpurgedPunctList = unpurgedPunctList;
    }
    
    public void clearUnpurgedPunctList() {
    	unpurgedPunctList.clear();
    }
	
	/**
	 * Copy the contents of a newly configured operator state into the current
	 * one according to the necessary characteristics.
	 * 
	 * @param newstate			the new operator's state
	 */
	public void copyStateContent(OperatorState newstate) {
        // shallow copy the hashtable and then copy punctuation lists
		hashtable = (Hashtable)(((PunctHashSingleEquiJoinState)newstate).getAllStateTuples());
        // Both states share these tables by reference afterwards. The keys are appended to
        // whatever unpurgedPunctList already holds, and indexAttrPosArray is not transferred.
        punctuationStore = ((PunctHashSingleEquiJoinState)newstate).getPunctuationstore();
        Enumeration en = punctuationStore.keys();
        while(en.hasMoreElements()) {
            unpurgedPunctList.add(en.nextElement());
        }
	}
	
	/**
	 * Invalidation is not supported by this state.
	 * 
	 * @param latestProcessTupleTime	the max timestamp for invalidation
	 * @return							always null
	 */
	public Object[] invalidate(long latestProcessTupleTime) {
		return null;
	}	
	
	/**
	 * Get the whole hash index list for data tuples in state.
	 * 
	 * @return			the hash table of all tuples in the state
	 */
	public Object getAllStateTuples() {
		return hashtable;	
	}
    
    /**
	 * Purging a single group by window is not supported by this state.
	 *
	 * @param groupByKeyVal			the grouping attribute value
	 * @param earliestProcessTupleTime	the minimum timestamp for invalidation
	 * @return							always null
	 */
	public Object[] purgeSingleGroupByWindow(Object groupByKeyVal, long earliestProcessTupleTime) {
		return null;
	}
	
	public void setIndexAttrPosArray(int[] indexAttrPosArray) {
		// The array is copied, so later changes to the caller's array do not reach this state. A
		// null argument throws here.
		int numAttrs = indexAttrPosArray.length;
		this.indexAttrPosArray = new int[numAttrs];
		for(int i=0;i<numAttrs;i++){
		 this.indexAttrPosArray[i] = indexAttrPosArray[i];
		}
		
	}

}
