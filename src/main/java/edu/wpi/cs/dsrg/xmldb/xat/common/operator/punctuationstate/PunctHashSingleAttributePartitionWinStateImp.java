/*
 * Partition-window variant of the single-attribute group-by state. probe only appends each tuple
 * to a plain list for its group value, with no aggregation and no ignore check.
 * generateSingleGroup reads back the newest window_size tuples of a group, or null for an unknown
 * group.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;

public class PunctHashSingleAttributePartitionWinStateImp extends PunctHashSingleAttributeGroupbyStateImp {

	int window_size = 1;

	public PunctHashSingleAttributePartitionWinStateImp() {
		super();
	}

	public XATTuple[] probe(XATTuple tuple) {
		Object obj;
		Object groupVal = tuple.getCell(indexAttrPosArray[0]).getValue();
		obj = hashtable.get(groupVal);
		if (obj == null) {
			ArrayList entry = new ArrayList();
			entry.add(tuple);
			hashtable.put(groupVal, entry);
		} else {
			((ArrayList) obj).add(tuple);
		}
		return null;
	}

	public XATTuple[] generateSingleGroup(Object groupVal) {
		Object obj;
		obj = hashtable.get(groupVal);
		if (obj == null) {
			return null;
		} else {
			ArrayList entry = (ArrayList) obj;
			int numTuples = entry.size();
			// Copies the tail in arrival order; e.g. five stored tuples and a window of 2 yield
			// the fourth and fifth.
			if (numTuples > window_size) {
				XATTuple[] result = new XATTuple[window_size];
				int cursor = 0;
				int i = window_size;
				while (i > 0) {
					result[cursor] = (XATTuple) entry.get(numTuples - i);
					cursor++;
					i--;
				}
				return result;
			} else {
				return (XATTuple[]) entry.toArray(new XATTuple[0]);
			}
		}
	}

	public int getWindowSize() {
		return window_size;
	}

	public void setWindowSize(int wSize) {
		window_size = wSize;
	}
}
