/*
 * Keeps group-by state for a stream, bucketing tuples in a Hashtable under one Integer built from
 * two integer index attributes. probe appends each tuple to its bucket, generateGroups removes and
 * returns the buckets whose recovered index value equals a given value, purge drops one bucket by
 * key, and the invalidate methods trim old tuples from bucket fronts. setIndexAttrPosArray must be
 * called first with at least two positions; the aggregate-function fields are only stored and read
 * back here.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamFunction;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Description: Group-by state that hashes tuples on two integer index
 * attributes and keeps the aggregate functions to be updated.</p>
 */
public class PunctHashGroupbyStateImp extends OperatorStateImp implements PunctAwareState {

    // multiplier combining the two index values into one hash key
    static int INTERVAL = 100000;

    protected int[] indexAttrPosArray;

    protected Hashtable hashtable = new Hashtable();

    protected int basicWindowSize = Integer.MAX_VALUE;

    protected StreamFunction[] aggFunctions;
    protected int numAggFunctions;

    /**
     * inserts the coming tuple into the bucket of its group
     *
     * @param tuple the coming tuple to be hashed
     * @return always null
     */
    public XATTuple[] probe(XATTuple tuple) {
        Object hashValue = hash(tuple);

        Object obj = hashtable.get(hashValue);

        // Tuples are appended, so each bucket keeps arrival order, which the invalidate methods
        // rely on when trimming from the front.
        if (obj == null) { // new bucket
            ArrayList bucketList = new ArrayList();
            bucketList.add(tuple);

            hashtable.put(hashValue, bucketList);
        } else {
            ((ArrayList) obj).add(tuple);
        }
        return null;
    }

    /**
     * Both cells must hold Integer values. For example, value_0 = 42 and value_1 = 7 give 7 *
     * 100000 + 42 = 700042. The two values can be read back only while value_0 lies in 0 to 99999
     * and the product stays within int range.
     */
    private Object hash(XATTuple tuple) {

        int value_0 = ((Integer) tuple.getCell(indexAttrPosArray[0]).getValue()).intValue();
        int value_1 = ((Integer) tuple.getCell(indexAttrPosArray[1]).getValue()).intValue();
        Integer hashValue = new Integer(INTERVAL * value_1 + value_0);

        return hashValue;
    }

    public XATTuple[] probe(Object key) {

        return null;
    }

    /**
     * to generate a list of groups
     *
     * @return the list of generated groups (ArrayList)
     */
    public ArrayList generateGroups(Object groupVal, int attrPos) {
        // groupVal must be an Integer. attrPos equal to the first index position compares key %
        // INTERVAL, any other value key / INTERVAL; key 700042 gives 42 and 7. Each matching
        // bucket, an ArrayList of tuples, becomes one result element and is removed from the
        // table.
        ArrayList result = new ArrayList();
        int groupValue = ((Integer) groupVal).intValue();
        Object hashKey;

        Enumeration en = hashtable.keys();

        while (en.hasMoreElements()) {
            hashKey = en.nextElement();
            int keyValue = ((Integer) hashKey).intValue();

            int restoreValue;
            if (attrPos == indexAttrPosArray[0]) {
                restoreValue = keyValue % INTERVAL;
            } else {
                restoreValue = keyValue / INTERVAL;
            }

            if (restoreValue == groupValue) {
                Object matchTupleList = hashtable.get(hashKey);
                if (matchTupleList != null)
                    result.add(matchTupleList);

                hashtable.remove(hashKey);
            }
        }

        return result;
    }

    /**
     * to purge the group identified by the input key
     *
     * @return the number of tuples purged in that group
     */
    public int purge(Object key) {
        // key must be the combined Integer from hash, not a raw attribute value; a missing key
        // returns 0.
        int numTuplesPurged = 0;
        Object bucket = hashtable.get(key);

        if (bucket != null) {
            numTuplesPurged = ((ArrayList) bucket).size();
        }

        // clear the group
        hashtable.remove(key);
        return numTuplesPurged;
    }

    public int purge(XATPunct tuple) {
        return 0;
    }

    public void copyStateContent(OperatorState newstate) {
    }

    /**
     * Always returns null. Each bucket loses tuples from the front while their timestamp at the
     * first index position is before the bound; the first tuple at or after it stops the scan. For
     * example, times 3, 5, 9 with bound 6 leave only 9. Emptied buckets are removed.
     */
    public Object[] invalidate(long earliestProcessTupleTime) {
        Enumeration en = hashtable.keys();
        while (en.hasMoreElements()) {
            Object key = en.nextElement();
            ArrayList tupleList = (ArrayList) hashtable.get(key);
            while (tupleList.size() > 0) {
                long time = ((XATTuple) tupleList.get(0)).getNthTimeStamp(indexAttrPosArray[0]);
                if (time >= earliestProcessTupleTime)
                    break;
                else
                    tupleList.remove(0);
            }

            if (tupleList.size() == 0)
                hashtable.remove(key);
        }
        return null;
    }

    public Object[] invalidateSingleGroup(Object key, long earliestProcessTupleTime) {

        // Same front trimming for the one bucket under key; an absent key does nothing.
        Object entry = hashtable.get(key);

        if (entry != null) {
            ArrayList tupleList = (ArrayList) entry;

            while (tupleList.size() > 0) {
                long time = ((XATTuple) tupleList.get(0)).getNthTimeStamp(indexAttrPosArray[0]);
                if (time >= earliestProcessTupleTime)
                    break;
                else
                    tupleList.remove(0);
            }
            if (tupleList.size() == 0)
                hashtable.remove(key);

        }

        return null;
    }

    public Object getAllStateTuples() {
        return hashtable;
    }

    public void setIndexAttrPosArray(int[] indexAttrPosArray) {
        // hash reads the first two copied positions, so at least two are needed.
        int numAttrs = indexAttrPosArray.length;
        this.indexAttrPosArray = new int[numAttrs];
        for (int i = 0; i < numAttrs; i++)
            this.indexAttrPosArray[i] = indexAttrPosArray[i];
    }

    public int getBasicWindowSize() {
        return basicWindowSize;
    }

    public void setBasicWindowSize(int bWindowSize) {
        basicWindowSize = bWindowSize;
    }

    public StreamFunction getAggFunction(int pos) {
        return aggFunctions[pos];
    }

    public StreamFunction[] getAggFunctions() {
        return aggFunctions;
    }

    public void setAggFunction(int pos, StreamFunction function) {
        // setAggFunctions must have supplied the array first; numAggFunctions is left unchanged.
        aggFunctions[pos] = function;
    }

    public void setAggFunctions(StreamFunction[] functions) {
        aggFunctions = functions;
        numAggFunctions = functions.length;
    }

    public int getNumAggFunctions() {
        return numAggFunctions;
    }

    public void setNumAggFunctions(int numAggFuncs) {
        numAggFunctions = numAggFuncs;
    }

    public void clearState() {

    }
}
