/*
 * Keeps group-by state as a tree of nested hash maps, one level per index attribute, where the
 * maps on the last level map the final key to a GroupbyHashEntry holding that group's tuples.
 * probe walks or builds the path for a tuple's key values, and createHashtable takes any
 * intermediate maps it needs from a recycle stack. generateGroups follows a punctuation down the
 * tree, matching one value or fanning out over all entries, returns the matched leaf entries and
 * prunes the matched subtree, pushing pruned maps back on the stack. init must run before either
 * method.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class PunctHashHierarchyGroupbyStateImp extends PunctGroupbyStateImp {

	/**
	 * Root map, keyed by the value of the first index attribute.
	 */
	protected HashMap hashtable;

	/**
	 * Stack of discarded maps; numHashtables is kept equal to its size, so the top sits at index
	 * numHashtables - 1.
	 */
	protected ArrayList hashtableRecycle;

	protected int numHashtables;

	public void init() {
		hashtable = new HashMap(INIT_CAPACITY, LOAD_FACTOR);
		hashtableRecycle = new ArrayList();
		numHashtables = 0;
	}

	/**
	 * Pushes htable and then, level by level, every map beneath it down to the maps whose values
	 * are leaf entries; the GroupbyHashEntry leaves themselves are not pushed. indexLevel is the
	 * depth of htable, with the root at depth 0.
	 */
	private void recycleHashtable(HashMap htable, int indexLevel) {
		hashtableRecycle.add(htable);
		numHashtables++;
		if (indexLevel < numIndexAttrs - 1) {
			ArrayList oldEntries = new ArrayList();
			oldEntries.add(htable.values().iterator());
			for (int i = indexLevel + 1; i < numIndexAttrs - 1; i++) {
				ArrayList newEntries = new ArrayList();
				Iterator it = oldEntries.iterator();
				while (it.hasNext()) {
					Iterator mapIt = (Iterator) it.next();
					while (mapIt.hasNext()) {
						HashMap hMap = (HashMap) mapIt.next();
						hashtableRecycle.add(hMap);
						numHashtables++;
						newEntries.add(hMap.values().iterator());
					}
				}
				oldEntries = newEntries;
			}
			// oldEntries now holds iterators over the entries of the last level
			int numEntries = oldEntries.size();
			for (int i = 0; i < numEntries; i++) {
				Iterator it = (Iterator) oldEntries.get(i);
				while (it.hasNext()) {
					hashtableRecycle.add(it.next());
					numHashtables++;
				}
			}
			return;
		}
	}

	/**
	 * Reuses the most recently recycled map after clearing its old entries, or allocates a new one
	 * when the stack is empty.
	 */
	private HashMap createHashtable() {
		if (numHashtables > 0) {
			numHashtables--;
			HashMap nextHashMap = (HashMap) hashtableRecycle.get(numHashtables);
			hashtableRecycle.remove(numHashtables);
			nextHashMap.clear();
			return nextHashMap;
		} else {
			return new HashMap(INIT_CAPACITY, LOAD_FACTOR);
		}
	}

	/**
	 * Always returns null; the tuple is only filed under the leaf for its key values.
	 */
	public XATTuple[] probe(XATTuple tuple) {
		XATDataValue[] tupleContent = tuple.getArrayData();
		Object[] keyArray = new Object[numIndexAttrs];
		HashMap currentTable = hashtable;
		HashMap nextTable;

		Object hashEntryObj = null;
		Object key = null;
		int cursor = 0;
		while (cursor < numIndexAttrs) {
			key = tupleContent[indexAttrPosArray[cursor]].getValue();
			keyArray[cursor] = key;
			cursor++;
			hashEntryObj = currentTable.get(key);
			if (hashEntryObj == null) {
				if (cursor == numIndexAttrs) {
					GroupbyHashEntry leafHashEntry = new GroupbyHashEntry(
							keyArray);
					leafHashEntry.insertTuple(tuple);
					currentTable.put(key, leafHashEntry);
				} else {
					// From the first missing key on, builds one fresh map per remaining attribute
					// so the leaf lands at full depth; e.g. with three attributes and the root
					// entry missing, two maps are created before the leaf is put.
					while (cursor < numIndexAttrs) {
						nextTable = createHashtable();
						currentTable.put(key, nextTable);
						currentTable = nextTable;
						key = tupleContent[indexAttrPosArray[cursor]].getValue();
						keyArray[cursor] = key;
						cursor++;
					}
					GroupbyHashEntry leafHashEntry = new GroupbyHashEntry(
							keyArray);
					leafHashEntry.insertTuple(tuple);
					currentTable.put(key, leafHashEntry);
				}
				break;
			} else {
				if (cursor == numIndexAttrs) {
					GroupbyHashEntry leafHashEntry = (GroupbyHashEntry) hashEntryObj;
					leafHashEntry.insertTuple(tuple);
				} else {
					currentTable = (HashMap) hashEntryObj;
				}
			}
		}
		return null;
	}

	public ArrayList generateGroups(XATPunct punct) {
		ArrayList tempResult = new ArrayList();
		tempResult.add(hashtable);
		ArrayList newTempResult = new ArrayList();
		HashMap nextTable;
		Iterator it;
		XATDataValue[] punctContent = punct.getArrayData();
		int[] punctType = punct.getPunctTypeArray();

		boolean[] deleteFlags = new boolean[numIndexAttrs];
		// levels whose matched entries get removed; filled from rear to front
		// till a position with punct type other than 4 is found
		int cursor = numIndexAttrs - 1;
		// E.g. with three attributes and punct types 1, 1, 4 in index order, the flags become
		// false, true, true, so the matched entry on the second level is removed from its parent.
		while (cursor > 0) {
			deleteFlags[cursor] = true;
			cursor--;
			if (punctType[indexAttrPosArray[cursor]] != 4) {
				deleteFlags[cursor] = true;
				break;
			}
		}
		cursor--;
		while (cursor >= 0) {
			deleteFlags[cursor] = false;
			cursor--;
		}

		boolean foundGroups = true;
		Object key, newEntryObj, nextEntryObj;
		// tempResult holds this level's candidates: maps, or value collections of maps after a
		// wildcard level. Type 1 keeps only the entry under the punctuation's value, type 4 keeps
		// every entry, and any other type keeps nothing, so no group comes back.
		for (int i = 0; i < numIndexAttrs; i++) {
			if (tempResult.size() == 0) {
				foundGroups = false;
				break;
			}
			it = tempResult.iterator();
			int index = indexAttrPosArray[i];
			if (punctType[index] == 1) {
				key = punctContent[index].getValue();
				while (it.hasNext()) {
					nextEntryObj = it.next();
					if (nextEntryObj instanceof HashMap) {
						nextTable = (HashMap) nextEntryObj;
						newEntryObj = nextTable.get(key);
						if (newEntryObj != null) {
							newTempResult.add(newEntryObj);
							if (deleteFlags[i]) {
								nextTable.remove(key);
							}
						}
						continue;
					}
					if (nextEntryObj instanceof Collection) {
						HashMap[] hMapCollection = 
							(HashMap[]) ((Collection) nextEntryObj)
								.toArray(new HashMap[0]);
						int numMapsInCollection = hMapCollection.length;
						for (int k = 0; k < numMapsInCollection; k++) {
							nextTable = hMapCollection[k];
							newEntryObj = nextTable.get(key);
							if (newEntryObj != null) {
								newTempResult.add(newEntryObj);
								if (deleteFlags[i]) {
									// Only removed entries that are maps above the last map level
									// go back on the stack; the depth is i + 1 because the entry
									// sits one level below nextTable.
									if (i < numIndexAttrs - 2) {
										recycleHashtable(
												(HashMap) newEntryObj, i + 1);
									}
									nextTable.remove(key);
								}
							}
						}
					}
				}
			} else if (punctType[index] == 4) {
				while (it.hasNext()) {
					nextEntryObj = it.next();
					if (nextEntryObj instanceof HashMap) {
						newTempResult.add(((HashMap) nextEntryObj).values());
						continue;
					}
					if (nextEntryObj instanceof Collection) {
						HashMap[] hMapCollection = 
							(HashMap[]) ((Collection) nextEntryObj)
								.toArray(new HashMap[0]);
						int numMapsInCollection = hMapCollection.length;
						for (int k = 0; k < numMapsInCollection; k++) {
							newTempResult.add(hMapCollection[k].values());
						}
					}
				}
			}
			tempResult = newTempResult;
			newTempResult = new ArrayList();
		}

		// The survivors are leaf entries or collections of them; both are flattened into one list.
		ArrayList result = new ArrayList();
		if (foundGroups) {
			it = tempResult.iterator();
			while (it.hasNext()) {
				nextEntryObj = it.next();
				if (nextEntryObj instanceof Collection) {
					result.addAll((Collection) nextEntryObj);
				} else {
					result.add(nextEntryObj);
				}
			}
			return result;
		} else {
			return result;
		}
	}

	public void clearState() {
	}
}
