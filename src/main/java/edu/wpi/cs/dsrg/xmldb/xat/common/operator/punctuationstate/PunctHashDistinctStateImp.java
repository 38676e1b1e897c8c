/*
 * Keeps duplicate-elimination state for a stream: tuples are bucketed in a Hashtable by the value
 * of the first index attribute, and probe passes a tuple on only when no stored tuple in its
 * bucket matches it on every other attribute. Each stored tuple raises the inherited state size,
 * and purge lowers it by the number of tuples dropped. A punctuation on the index attribute tells
 * purge which buckets to drop. setIndexAttrPosArray must be called before probe or purge.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.Hashtable;

public class PunctHashDistinctStateImp extends OperatorStateImp implements PunctAwareState {

    int[] indexAttrPosArray;

    Hashtable hashtable = new Hashtable();

    public PunctHashDistinctStateImp() {
    }

    /**
     * The hashtable field initializer gives this object a new empty table whatever oldstate holds.
     */
    public PunctHashDistinctStateImp(PunctHashDistinctStateImp oldstate, XATStreamOperator newop) {
        super(oldstate, newop);
        isMatched = false;
    }

    public XATTuple[] probe(Object key) {
        return null;
    }

    /**
     * Returns a one-element array with the tuple when it is new, and null when it duplicates a
     * stored tuple. Only indexAttrPosArray[0] is the hash key; further index positions are
     * ignored.
     */
    public XATTuple[] probe(XATTuple tuple) {
        XATDataValue[] thisTupleValue = tuple.getArrayData();
        // hash value
        Object indexValue = thisTupleValue[indexAttrPosArray[0]].getValue();
        Object bucket = hashtable.get(indexValue);

        if (bucket == null) {
            // new bucket
            ArrayList bucketList = new ArrayList();
            bucketList.add(tuple);

            // increase state size
            increStateSize();

            // set into the table
            hashtable.put(indexValue, bucketList);
            XATTuple[] results = {tuple};
            return results;
        } else {
            int numTuplesInBucket;
            ArrayList bucketList = (ArrayList) bucket;
            numTuplesInBucket = bucketList.size();
            boolean matchedTuple = false;
            XATDataValue[] valuesToCompare;
            // matching
            for (int i = 0; i < numTuplesInBucket; i++) {
                XATTuple nextTuple = (XATTuple) bucketList.get(i);
                valuesToCompare = nextTuple.getArrayData();
                // compare each attribute
                boolean unmatchedAttr = false;
                // Every position but the hash position is compared with equals, so the probed
                // tuple needs at least as many cells as the stored one, and a null value in a
                // stored cell throws.
                for (int j = 0; j < valuesToCompare.length; j++) {
                    if ((j != indexAttrPosArray[0]) && (!valuesToCompare[j].getValue().equals(thisTupleValue[j].getValue()))) {
                        unmatchedAttr = true;
                        break;
                    }
                }

                if (!unmatchedAttr) {
                    matchedTuple = true;
                    break;
                }
            }

            // A distinct tuple joins the existing bucket; putting the same list back under the
            // same key leaves the table as it was.
            if (!matchedTuple) {
                // should be inserted into this bucket.
                bucketList.add(tuple);

                // increase state size
                increStateSize();

                // set into the table
                hashtable.put(indexValue, bucketList);
                XATTuple[] results = {tuple};
                return results;
            }
        }

        return null;
    }

    public int purge(Object key) {
        return 0;
    }

    /**
     * Type 1 carries one value for the index attribute and type 3 a list of values; each bucket
     * whose key appears is dropped and its size subtracted from the state size. Any other type
     * purges nothing and returns 0. For example, a type 3 list naming buckets of 2 and 3 tuples
     * returns 5.
     */
    public int purge(XATPunct punct) {
        // get the index attribute information
        int type = punct.getPunctType(indexAttrPosArray[0]);
        int numTuplesPurged = 0;

        // 1: single value punctuation, 3: value list punctuation
        if (type == 1) {
            Object punctValue = punct.getCell(indexAttrPosArray[0]).getValue();
            Object bucket = hashtable.get(punctValue);

            if (bucket != null) {
                numTuplesPurged = ((ArrayList) bucket).size();
                decreStateSize(numTuplesPurged);
            }

            hashtable.remove(punctValue);
        } else if (type == 3) {
            ArrayList punctList = (ArrayList) punct.getCell(indexAttrPosArray[0]);
            Object value, bucket;

            for (int i = 0; i < punctList.size(); i++) {
                value = punctList.get(i);
                bucket = hashtable.get(value);

                if (bucket != null) {
                    numTuplesPurged += ((ArrayList) bucket).size();
                }

                hashtable.remove(value);
            }

            decreStateSize(numTuplesPurged);
            return numTuplesPurged;
        }

        return numTuplesPurged;
    }

    public Object[] invalidate(long latestProcessTupleTime) {
        return null;
    }

    public void copyStateContent(OperatorState newstate) {
    }

    public void clearState() {
    }

    public Object getAllStateTuples() {
        // This is the live table, so changes made through it change this state.
        return hashtable;
    }

    public void setIndexAttrPosArray(int[] indexAttrPosArray) {
        // Copies the positions, so later edits to the caller's array do not move the hash
        // attribute.
        int numAttrs = indexAttrPosArray.length;
        this.indexAttrPosArray = new int[numAttrs];
        for (int i = 0; i < numAttrs; i++)
            this.indexAttrPosArray[i] = indexAttrPosArray[i];
    }
}
