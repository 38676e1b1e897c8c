/*
 * Buffers incoming tuples and, when processTuples runs, files them by the value of the first index
 * attribute into the inherited hashtable, keeping at most window_size of the newest tuples per
 * group.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PunctHashPartitionWinStateImp extends PunctHashGroupbyStateImp {

	int window_size = 1;

	ArrayList tuples = new ArrayList();

	public PunctHashPartitionWinStateImp() {
		super();
	}
	
	
	public void insertTuple(XATTuple tuple) {
		tuples.add(tuple);
	}

	public void processTuples() {
		int numTuples = tuples.size();
		Hashtable tempHash = new Hashtable();
		for (int i = 0; i < numTuples; i++) {
			XATTuple tuple = (XATTuple) tuples.get(i);
			//asumming only one group by attribute
			Object groupVal = tuple.getCell(indexAttrPosArray[0]).getValue();
			Object obj = tempHash.get(groupVal);
			if (obj == null) {
				ArrayList bucketList = new ArrayList();
				bucketList.add(tuple);
				tempHash.put(groupVal, bucketList);
			} else {
				((ArrayList) obj).add(tuple);
			}
			increStateSize();
		}
		Enumeration en = tempHash.keys();
		while (en.hasMoreElements()) {
			Object key = en.nextElement();
			ArrayList tupleList = (ArrayList) tempHash.get(key);
			int numTuplesInList = tupleList.size();
			// A batch at least as large as the window replaces the group outright with its last
			// window_size tuples. A smaller batch is appended after the oldest stored tuples are
			// dropped; e.g. with window 3, three stored and one new, one stored tuple is dropped.
			if (numTuplesInList >= window_size) {
				for (int i = 0; i < numTuplesInList - window_size; i++) {
					tupleList.remove(0);
				}
				hashtable.put(key, tupleList);
			} else {
				Object oldEntry = hashtable.get(key);
				if (oldEntry == null) {
					hashtable.put(key, tupleList);
				} else {
					ArrayList oldTupleList = (ArrayList) oldEntry;
					int numTuplesToRemove = oldTupleList.size()+numTuplesInList-window_size;
					for (int i = 0; i < numTuplesToRemove; i++) {
						oldTupleList.remove(0);
					}
					oldTupleList.addAll(tupleList);
				}
			}
		}
		// Clearing the buffer keeps the next call from filing these tuples twice.
		tuples.clear();
	}
	
	
	public int getWindowSize() {
		return window_size;
	}

	public void setWindowSize(int wSize) {
		window_size = wSize;
	}
}
