/*
 * Holds group-by state for one grouping attribute as a table from its value to a GroupbyHashEntry.
 * probe buffers each tuple in its group's entry. Each time the buffer reaches basicWindowSize
 * tuples, probe runs the buffer through the aggregate functions, stores the new aggregate values
 * and empties the buffer. The invalidate methods drop a group's leading tuples older than a given
 * time and remove groups left with no tuples. Values in ignoreValues keep tuples out of the state
 * entirely.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamFunction;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PunctHashSingleAttributeGroupbyStateImp extends PunctGroupbyStateImp {

	protected Hashtable hashtable = new Hashtable();

	/**
	 * Group values whose tuples probe drops; only the keys matter.
	 */
	protected Hashtable ignoreValues = new Hashtable();

	public PunctHashSingleAttributeGroupbyStateImp() {
		super();
	}

	public void init() {
	}

	/**
	 * Always returns null; results are read from the entries.
	 */
	public XATTuple[] probe(XATTuple tuple) {
		Object groupVal = tuple.getCell(indexAttrPosArray[0]).getValue();
		if (ignoreValues.containsKey(groupVal)) {
			return null;
		}
		GroupbyHashEntry hashEntry;
		StreamFunction func;
		Object obj = hashtable.get(groupVal);
		if (obj == null) {
			hashEntry = new GroupbyHashEntry(new Object[] { groupVal });

			// A new group starts every aggregate at its function's initial value.
			double[] currentValueArray = new double[numAggFunctions];
			for (int i = 0; i < numAggFunctions; i++) {
				currentValueArray[i] = aggFunctions[i].getInitialValue();
			}
			hashEntry.setCurrentValueArray(currentValueArray);
			hashEntry.insertTuple(tuple);
			hashEntry.setMaxTimestamp(tuple.getMaxTimeStamp());
			hashEntry.setMinTimestamp(tuple.getMinTimeStamp());

			// Checked here too, so a basicWindowSize of 1 folds the first tuple at once.
			if (hashEntry.getNumTuples() == basicWindowSize) {
				XATTuple[] tuples = (XATTuple[]) hashEntry.getTupleList()
						.toArray(new XATTuple[0]);
				// Each shared function object is first set to this group's stored value, so one
				// set of functions serves every group.
				for (int i = 0; i < numAggFunctions; i++) {
					func = aggFunctions[i];
					func.setCurrentValue(currentValueArray[i]);
					func.increment(tuples);
					hashEntry.setithCurrentValue(i, func.getCurrentValue());
				}
				hashEntry.clearTupleList();
			}
			hashtable.put(groupVal, hashEntry);
		} else {
			hashEntry = (GroupbyHashEntry) obj;
			hashEntry.insertTuple(tuple);
			if (hashEntry.getNumTuples() == basicWindowSize) {
				XATTuple[] tuples = (XATTuple[]) hashEntry.getTupleList()
						.toArray(new XATTuple[0]);
				double[] currentValueArray = hashEntry.getCurrentValueArray();
				for (int i = 0; i < numAggFunctions; i++) {
					func = aggFunctions[i];
					func.setCurrentValue(currentValueArray[i]);
					func.increment(tuples);
					hashEntry.setithCurrentValue(i, func.getCurrentValue());
				}
				hashEntry.clearTupleList();
			}
		}
		return null;
	}

	public GroupbyHashEntry getSingleGroupEntry(Object groupVal) {
		Object entry = hashtable.get(groupVal);
		if (entry == null) {
			return null;
		} else {
			return (GroupbyHashEntry) entry;
		}
	}

	public void addIgnoreValue(Object ignValue) {
		ignoreValues.put(ignValue, Boolean.TRUE);
	}

	public void removeIgnoreValue(Object ignValue) {
		ignoreValues.remove(ignValue);
	}

	public void clearState() {
	}

	public int purge(Object groupVal) {
		hashtable.remove(groupVal);
		return 0;
	}

	/**
	 * Scans each group's tuples from the front and stops at the first whose column timePos is
	 * later than earliestProcessTupleTime. A tuple at exactly that time is dropped here, whereas
	 * invalidate keeps it.
	 */
	public Object[] invalidateEvent(int timePos, long earliestProcessTupleTime) {
		Enumeration en = hashtable.keys();
		Object key;
		GroupbyHashEntry hashEntry;
		ArrayList tupleList;
		while (en.hasMoreElements()) {
			key = en.nextElement();
			hashEntry = (GroupbyHashEntry) hashtable.get(key);
			tupleList = hashEntry.getTupleList();
			while (tupleList.size() > 0) {
				XATTuple firstTupleInGroup = (XATTuple) tupleList.get(0);
				XATDataValue[] firstTupleContent = firstTupleInGroup
						.getArrayData();
				long time = firstTupleContent[timePos].convertToLong();
				if (time > earliestProcessTupleTime) {
					break;
				}
				tupleList.remove(0);
			}
			if (tupleList.size() == 0) {
				hashtable.remove(key);
			}
		}
		return null;
	}

	/**
	 * Reads the timestamp the tuple keeps for the grouping position instead of a column value.
	 */
	public Object[] invalidate(long earliestProcessTupleTime) {
		Enumeration en = hashtable.keys();
		Object key;
		GroupbyHashEntry hashEntry;
		ArrayList tupleList;
		while (en.hasMoreElements()) {
			key = en.nextElement();
			hashEntry = (GroupbyHashEntry) hashtable.get(key);
			tupleList = hashEntry.getTupleList();
			while (tupleList.size() > 0) {
				long time 
				= ((XATTuple) tupleList.get(0)).
					getNthTimeStamp(indexAttrPosArray[0]);
				if (time >= earliestProcessTupleTime) {
					break;
				}
				tupleList.remove(0);
			}
			if (tupleList.size() == 0) {
				hashtable.remove(key);
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctGroupbyStateImp#invalidateSingleGroup(java.lang.Object, long)
	 */
	public Object[] invalidateSingleGroup(Object punctVal, long earliestProcessTupleTime) {
		// Same trimming as invalidate, limited to the group for punctVal; an unknown value changes
		// nothing.
		Object entry = hashtable.get(punctVal);
		if (entry != null) {
			GroupbyHashEntry hashEntry = (GroupbyHashEntry) entry;
			ArrayList tupleList = hashEntry.getTupleList();
			while (tupleList.size() > 0) {
				long time = ((XATTuple) tupleList.get(0)).getNthTimeStamp(indexAttrPosArray[0]);
				if (time >= earliestProcessTupleTime) {
					break;
				} else {
					tupleList.remove(0);
				}
			}
			if (tupleList.size() == 0) {
				hashtable.remove(punctVal);
			}
		}
		return null;
	}

	public ArrayList generateGroups(XATPunct punct) {
		return null;
	}

	/**
	 * Returns the live table itself, so changes made by the caller reach the state.
	 */
	public Object getAllStateTuples() {
		return hashtable;
	}
}
