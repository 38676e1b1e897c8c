/*
 * Keeps group-by state for a stream, where each group is a GroupbyHashEntry holding its key values
 * and its tuples. probe builds a key from the tuple's index attributes, hashes it to an Integer
 * and adds the tuple to the entry with equal keys in that slot, creating one if none matches.
 * generateGroups removes every group a punctuation's single-value positions match and returns
 * them. init must run before probe or generateGroups.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PunctHashFlatGroupbyStateImp extends PunctGroupbyStateImp {

    protected HashMap hashtable;

    protected static int HASH_FACTOR = 128;

    public PunctHashFlatGroupbyStateImp() {
    }

    public void init() {

        hashtable = new HashMap(INIT_CAPACITY, LOAD_FACTOR);
    }

    /**
     * Sums, for each index attribute, its int value times a position-dependent multiplier and
     * HASH_FACTOR. Every key must be a Number or the cast throws. Different key arrays can give
     * the same sum, which is why each slot holds a list of entries told apart by equalKeys.
     */
    private int hash(Object[] keys) {

        int hashValue = 0;
        int hashKey;

        for (int i = 0; i < numIndexAttrs; i++) {

            hashKey = ((Number) keys[i]).intValue();
            hashValue += ((hashKey) * (2 ^ i)) * HASH_FACTOR;
        }

        return hashValue;
    }

    /**
     * inserts the coming tuple into the entry of its group
     *
     * @param tuple the coming tuple to be hashed
     * @return always null
     */
    public XATTuple[] probe(XATTuple tuple) {

        XATDataValue[] tupleContent = tuple.getArrayData();
        Object[] keyArray = new Object[numIndexAttrs];

        // generate a group key
        for (int i = 0; i < numIndexAttrs; i++) {
            keyArray[i] = tupleContent[indexAttrPosArray[i]].getValue();
        }

        Integer hashKey = new Integer(hash(keyArray));
        Object obj = hashtable.get(hashKey);

        if (obj == null) {

            // new bucket
            ArrayList entryList = new ArrayList();
            GroupbyHashEntry newEntry = new GroupbyHashEntry(keyArray);
            newEntry.insertTuple(tuple);
            entryList.add(newEntry);

            // insert it into the hashtable
            hashtable.put(hashKey, entryList);
        } else {
            ArrayList entryList = (ArrayList) obj;
            int numEntries = entryList.size();

            // A slot can be empty because generateGroups removes entries but leaves their list in
            // the map.
            if (numEntries == 0) {
                //the first tuple with that hash key
                GroupbyHashEntry newEntry = new GroupbyHashEntry(keyArray);
                newEntry.insertTuple(tuple);
                entryList.add(newEntry);
            } else {
                Iterator it = entryList.iterator();
                GroupbyHashEntry nextEntry;
                boolean foundGroup = false;

                // At most one entry per slot has keys equal to the tuple's, since a new entry is
                // only added when none matched.
                while (it.hasNext()) {

                    nextEntry = (GroupbyHashEntry) it.next();
                    if (nextEntry.equalKeys(keyArray)) {
                        nextEntry.insertTuple(tuple);
                        foundGroup = true;
                        break;
                    }
                }

                if (!foundGroup) {
                    GroupbyHashEntry newEntry = new GroupbyHashEntry(keyArray);
                    newEntry.insertTuple(tuple);
                    entryList.add(newEntry);
                }
            }
        }

        return null;
    }

    /**
     * to generate a list of groups
     *
     * @return the list of generated groups (ArrayList)
     */
    public ArrayList generateGroups(XATPunct punct) {

        XATDataValue[] punctContent = punct.getArrayData();
        int[] punctType = punct.getPunctTypeArray();

        Object[] keys = new Object[numIndexAttrs];
        ArrayList singleValueAttrPos = new ArrayList();

        // generate a group key
        for (int i = 0; i < numIndexAttrs; i++) {

            // i is the position in the key array and index the attribute position in the
            // punctuation, so punctType is read by attribute position while keys is filled by key
            // position.
            int index = indexAttrPosArray[i];
            // 1: single value punctuation
            if (punctType[index] == 1) {
                singleValueAttrPos.add(new Integer(i));

                // generate keys
                keys[i] = punctContent[index].getValue();
            } else {
                keys[i] = null;
            }
        }

        int numSingleValueAttrs = singleValueAttrPos.size();
        ArrayList result = new ArrayList();

        // With every index attribute single-valued the punctuation names exactly one group, found
        // with one hash lookup; at most one entry is removed.
        if (numSingleValueAttrs == numIndexAttrs) {
            // fast generating
            Integer hashKey = new Integer(hash(keys));
            ArrayList entryList = (ArrayList) hashtable.get(hashKey);
            if (entryList != null) {
                int numEntries = entryList.size();
                for (int i = 0; i < numEntries; i++) {

                    GroupbyHashEntry nextEntry = (GroupbyHashEntry) entryList.get(i);

                    if (nextEntry.equalKeys(keys)) {
                        result.add(nextEntry);
                        entryList.remove(i);
                        break;
                    }
                }
            }
        } else {

            // Otherwise every slot is scanned, comparing only single-valued key positions. For
            // example, with index attributes at positions 2 and 4 and only position 2
            // single-valued, keys is {v, null} and indexToCompare is {0}, so each group whose
            // first key equals v is returned.
            int[] indexToCompare = new int[numSingleValueAttrs];
            for (int i = 0; i < numSingleValueAttrs; i++) {
                indexToCompare[i] = ((Integer) singleValueAttrPos.get(i)).intValue();
            }

            // get hashtable iterator
            Iterator entryListIterator = hashtable.values().iterator();
            while (entryListIterator.hasNext()) {

                ArrayList nextEntryList = (ArrayList) entryListIterator.next();

                // compare the entries in the entry list
                int numEntries = nextEntryList.size();
                int cursor = 0;
                // cursor stays put after a removal because the next entry shifts into its place,
                // and numEntries shrinks to match.
                while (cursor < numEntries) {
                    GroupbyHashEntry nextEntry = (GroupbyHashEntry) nextEntryList.get(cursor);
                    if (nextEntry.equalKeys(keys, indexToCompare)) {

                        // matched group
                        result.add(nextEntry);
                        nextEntryList.remove(cursor);
                        numEntries--;
                    } else {
                        cursor++;
                    }
                }
            }
        }

        return result;
    }

    public void clearState() {
    }
}
