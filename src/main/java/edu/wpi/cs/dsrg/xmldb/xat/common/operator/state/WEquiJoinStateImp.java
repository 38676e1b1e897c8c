package edu.wpi.cs.dsrg.xmldb.xat.common.operator.state;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A windowed equi-join state. Each join key maps to an ArrayList bucket of XATTuple objects kept
 * in insertion order.
 */
public class WEquiJoinStateImp extends OperatorStateImp implements WEquiJoinState {

    //The hash table stores the tuples in the state.
    //key => value:  The key could be one attribute value or the combination of several attributes.
    Hashtable hashtable;
    int joinAttrPos;
    //In CET, we will use window length specification to invalidate partial-results.
    long windowSize;
    
    /**
     * For JointState propagation. Track those invalidated partial results.
     */
    Hashtable invalidated_states;

    public WEquiJoinStateImp() {
        hashtable = new Hashtable();
        invalidated_states = new Hashtable();
    }
    
    public WEquiJoinStateImp(Hashtable states) {
    	hashtable = states;
    }        

    /**
     * Reset all the invalidated states ds.
     * @return the number of buckets in invalidated states
     */
    public int purgeInvalidatedStates(){
    	// Counts keys, not tuples.
    	int purged_size = invalidated_states.size();
    	invalidated_states.clear();
    	return purged_size;
    }
    
    /**
     * Wrap invalidated_states into a new state.
     * @return This is the state for build the inter-scribe join state.
     */
    public WEquiJoinStateImp getInvalidatedStates(){
    	// The new state wraps the same table, not a copy, so purgeInvalidatedStates also empties
    	// the state returned here. That state has no invalidated_states table of its own.
    	WEquiJoinStateImp ret = new WEquiJoinStateImp(this.invalidated_states);
    	return ret;
    }
    /**
     * Purging the state by window range. 
     * Get the timestamp at joinPos of each tuple, and compare it with the given timeStamp
     * if the diff is > the given window size, remove the tuple
     */
    public int purgeByWindowSize(int joinPos, long wSize, long latestProcessTupleTime) {

        Enumeration en = hashtable.keys();
        int numTuplesPurged = 0;
        while (en.hasMoreElements()) {
            Object key = en.nextElement();
            Object bucket = hashtable.get(key);
            if (bucket == null) {
                continue;
            } else {
                ArrayList bucketList = (ArrayList) bucket;
                int cursor = 0;
                while (cursor < bucketList.size()) {
                    XATTuple tuple = (XATTuple) bucketList.get(cursor);
                    // Strictly older than latestProcessTupleTime - wSize expires. The cursor is
                    // not advanced after a removal because the next tuple shifts into the same
                    // index.
                    if (tuple.getNthTimeStamp(joinPos) < latestProcessTupleTime - wSize) {
                        bucketList.remove(cursor);
                        ++numTuplesPurged;
                        
                        // transfer it into invalidated_state. For JSP propagation
                        Object invalidated_bucket = invalidated_states.get(key);
                        if (invalidated_bucket == null){
                        	ArrayList invalidated_bucketList = new ArrayList();
                        	invalidated_bucketList.add(tuple);                                                
                        	invalidated_states.put(key, invalidated_bucketList);
                        }else{
                        	((ArrayList)invalidated_bucket).add(tuple);                        	
                        }
                    } else {
                        ++cursor;
                    }
                }
            }
        }
        this.decreStateSize(numTuplesPurged);
        return numTuplesPurged;
    }

    public WEquiJoinStateImp(WEquiJoinStateImp oldstate, XATStreamOperator newop) {
        super(oldstate, newop);
        debugFlag = oldstate.debugFlag;
        isMatched = false;
        hashtable = new Hashtable();
        // The bucket table is shared with oldstate, so inserts and purges on either state are seen
        // by both.
        hashtable = oldstate.getAllStateTuples();
        invalidated_states = new Hashtable();
        joinAttrPos = oldstate.getJoinAttrPos();
        windowSize = oldstate.getWindowSize();
    }

    /**
     * Purging the state by window range. 
     * Get the minTimeStamp of each tuple, and compare it with the given timeStamp
     * if the diff is > the given window size, remove the tuple
     */
    public int purgeByWindow(long wSize, long latestProcessTupleTime) {

        Enumeration en = hashtable.keys();
        int numTuplesPurged = 0;
        while (en.hasMoreElements()) {
            Object key = en.nextElement();
            Object bucket = hashtable.get(key);
            if (bucket == null) {
                continue;
            } else {
                ArrayList bucketList = (ArrayList) bucket;
                int cursor = 0;
                while (cursor < bucketList.size()) {
                    XATTuple tuple = (XATTuple) bucketList.get(cursor);
                    // Uses each tuple's minimum timestamp, so a tuple expires as soon as its
                    // oldest component leaves the window.
                    if (tuple.getMinTimeStamp() < latestProcessTupleTime - wSize) {
                        bucketList.remove(cursor);
                        ++numTuplesPurged;
                    } else {
                        ++cursor;
                    }
                }
            }
        }
        this.decreStateSize(numTuplesPurged);
        return numTuplesPurged;
    }

    /**
     * Purging the state by bulking (batch) deletion.
     * Get the maxTimeStamp of each tuple, and compare it with the given timeStamp
     * if the diff is > the given window size, the tuple is purged.
     * Expired tuples are deleted from bucketList in contiguous chunks
     * rather than one by one during the traversal.
     */
    public int purgeByWindow(long wSize, XATTuple purgetuple, boolean isSenderJoinDuringPT) {

        // The purge tuple's minimum timestamp sets the cut-off. With wSize 30 and a minimum of
        // 100, tuples whose max timestamp is below 70 expire, and 70 itself is kept.
        long latestProcessTupleTime = purgetuple.getMinTimeStamp();
        Enumeration en = hashtable.keys();
        int numTuplesPurged = 0;
        while (en.hasMoreElements()) {
            Object key = en.nextElement();
            Object bucket = hashtable.get(key);
            if (bucket == null) {
                continue;
            } else {
                ArrayList bucketList = (ArrayList) bucket;
                // endpos == cursor means the current tuple directly follows the open expired run
                // [startpos, endpos), so the run can be extended without moving anything.
                int cursor = 0, startpos = 0, endpos = 0;
                if (purgetuple.isSingletonTuple()) {
                    while (cursor < bucketList.size()) {
                        XATTuple tuple = (XATTuple) bucketList.get(cursor);
                        //getMaxTimeStamp is ok for singleton tuples.
                        if (tuple.getMaxTimeStamp() < latestProcessTupleTime - wSize) {
                            if (endpos == cursor) {
                                /* 1st step
                                current positions record the startpos of a chunk
                                that should be purged.
                                
                                2nd step
                                if the subsequent tuples are still in the purged
                                chunk, move the current ptr to subsequent tuple
                                until if gets a valid tuple, and at this time 
                                we need to set up a new startpos and a new endpos
                                for next purge chunk
                                
                                3rd step
                                once we cannot find any tuple in the chunk, we
                                purge the chunk immediately
                                
                                4th step
                                repeat step 1, 2, and 3
                                 */
                                ++endpos;
                                ++cursor;
                            } else {
                                // A run of expired tuples has ended and valid tuples follow, so
                                // the run [startpos, endpos) is cleared in one call. The current
                                // expired tuple then moves down by the run length and becomes the
                                // start of a new run. For example, with [E,E,V,E], reaching index
                                // 3 clears [0,2), leaving [V,E]; startpos becomes 3-2=1, and the
                                // final clear removes [1,2).
                                bucketList.subList(startpos, endpos).clear();
                                startpos = cursor - (endpos - startpos); //same as cursor - chunk.size, a new startpos recorded here!!!
                                cursor = startpos + 1;
                                endpos = cursor;
                            }
                            
                            //If this state(this sender join) is in the state ITTP phase and its sender tuple is new. 
                            // It doesn't belong to the state purging, but it is not results generation either.
                            if(isSenderJoinDuringPT && tuple.isNew()){
                            	continue;
                            }
                            ++numTuplesPurged;
                        } else {
                            ++cursor;
                        }
                    }
                    // Clears the run still open when the scan ends; if there is none, the range is
                    // empty and nothing is removed.
                    bucketList.subList(startpos, endpos).clear();
                } else {
                    while (cursor < bucketList.size()) {
                        XATTuple tuple = (XATTuple) bucketList.get(cursor);
                        if (tuple.getMaxTimeStamp() < latestProcessTupleTime - wSize) {
                            if (endpos == cursor) {
                                ++endpos;
                                ++cursor;
                            } else {
                                bucketList.subList(startpos, endpos).clear();
                                startpos = cursor - (endpos - startpos);
                                cursor = startpos + 1;
                                endpos = cursor;
                            }
                            //If this state(this sender join) is in the state ITTP phase and its sender tuple is new. 
                            // It doesn't belong to the state purging, but it is not results generation either.
                            if(isSenderJoinDuringPT && tuple.isNew()){
                            	continue;
                            }
                            ++numTuplesPurged;
                        } else {
                            ++cursor;
                        }
                    }
                    bucketList.subList(startpos, endpos).clear();
                }
            }
        }
        this.decreStateSize(numTuplesPurged);
        return numTuplesPurged;
    }

    /**
     * @param value
     * @return An array of XATtuple[], because the values can be duplicated
     * Note: XATTuple[] could be null;
     */
    public XATTuple[] probe(Object value) {
        try {
            Object bucket = hashtable.get(value);
            if (bucket == null) {
                return null;
            } else {
            	// Returns a fresh array. Buckets are never dropped from the table, so a purged key
            	// yields an empty array rather than null.
            	return (XATTuple[]) ((ArrayList) bucket).toArray(new XATTuple[0]);
            }
            
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return null;
        }
    }

    /**
     * inserting a new tuple into state, change state_size
     * @param key
     * @param tuple
     */
    public void insertTuple(Object key, XATTuple tuple) {
        // Duplicates are kept. Each insert appends to the bucket and raises the state size by one.
        Object bucket = hashtable.get(key);
        if (bucket == null) {
        	ArrayList bucketList = new ArrayList();
            bucketList.add(tuple);
            hashtable.put(key, bucketList);
        } else {
            ((ArrayList) bucket).add(tuple);
        }
        this.increStateSize();
    }

    public Hashtable getAllStateTuples() {
        return hashtable;
    }

    public int getJoinAttrPos() {
        return joinAttrPos;
    }
    
    /**
     * For logger join state.
     * @return the partition ID of the first tuple in the first non-empty bucket, or -1
     */
    public int getTuplePartitionID(){
		int id =-1; 
		Enumeration en = hashtable.keys();
    	while (en.hasMoreElements()) {
    		Object key = en.nextElement();
    		Object bucket = hashtable.get(key);
    		if (bucket == null) {    			
    			continue;
    		}else{
        		ArrayList bucketlist = (ArrayList)bucket;
        		// Buckets stay in the table after being emptied by a purge. The loop stops at the
        		// first non-empty bucket, so empty ones are skipped.
        		if(bucketlist.size()>0){
        			id = ((XATTuple)bucketlist.get(0)).getPartitionID();
        			break;
        		}
        	}
    	}
    	return id;
	}

    public void setJoinAttrPos(int jAttrPos) {
        joinAttrPos = jAttrPos;
    }

    public long getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(long wSize) {
        windowSize = wSize;
    }

    public void copyStateContent(OperatorState newstate) {
    }

    public void clearState() {
        // Only the bucket table is cleared. invalidated_states keeps its contents.
        hashtable.clear();
        this.setStateSize(0);
    }

    public void init(int stateID) {
        this.stateID = stateID;
    }

    public String toString() {
        StringBuilder s = new StringBuilder();
        Enumeration en = hashtable.keys();
    	while (en.hasMoreElements()) {
    		Object key = en.nextElement();
    		Object bucket = hashtable.get(key);
    		if (bucket == null) {
    			continue;
    		}else{
        		ArrayList bucketlist = (ArrayList)bucket;        		
    			s.append("\nbucket key: "+key+"\n"+bucketlist); 		
        	}       
    	}
        return s.toString();
    }
    
    public Iterator getkeys() {
        return hashtable.keySet().iterator();
    }

    public boolean removeTuple(XATTuple tuple) {
        // Finds the bucket only when the tuple was inserted under the key that makeKey builds from
        // its data values.
        Object bucket = hashtable.get(makeKey(tuple));
        if (bucket == null) {
            return false;
        } else {
            ArrayList array = (ArrayList) bucket;

            for (int i = 0; i < array.size(); i++) {
                // Matches on equal min and max timestamps only, and removes just the first such
                // tuple.
                if ((tuple.getMaxTimeStamp() == ((XATTuple) array.get(i)).getMaxTimeStamp()) &&
                        (tuple.getMinTimeStamp() == ((XATTuple) array.get(i)).getMinTimeStamp())) {
                    array.remove(i);
                    this.decreStateSize();
                    return true;
                }
            }
            return false;
        }
    }

    public boolean removeTupleforValue(XATTuple tuple) {
        Object bucket = hashtable.get(makeKey(tuple));
        if (bucket == null) {
            return false;
        } else {
            ArrayList array = (ArrayList) bucket;
            for (int i = 0; i < array.size(); i++) {
                // Removes just the earliest inserted tuple of the same data values.
                if (makeKey((XATTuple) array.get(i)).equals(makeKey(tuple))) {
                    array.remove(i);
                    this.decreStateSize();
                    return true;
                }
            }
            return false;
        }
    }

    private String makeKey(XATTuple newObj) {
        String key = "";
        XATDataValue[] array = newObj.getArrayData();
        // The key is the concatenated string form of every data value, with no separator between
        // them.
        for (int i = 0; i < array.length; i++) {
            key = key + array[i].toString();
        }
        return key;
    }
}
