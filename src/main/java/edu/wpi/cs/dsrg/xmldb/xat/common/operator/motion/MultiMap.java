package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Here's an implementation of a MultiMap that is 
 * optimized for the common use case of having only 
 * one object per key.
 */ 
public class MultiMap extends HashMap
	{
	/**
	 * A temporary class used to hold multiple entries with
	 * the same key.  If there are multiple values with a key,
	 * they will be stored in one of these. 
	 */
	private class MultiMapList extends ArrayList {
	}

	/**
	 * <b>Note</b>: Don't get clever and check to see if two values are 
	 * equal using the <code>equal()</code> method.  In this case,
	 * two equal values are actually different from the point of
	 * view of the MultiMap. 
	 */
	@Override
	public Object put(Object key, Object value) {
		// A key mapped to null counts as absent, so a stored null is replaced rather than added to
		// a list.
		Object existingValue = get(key);
		if (existingValue == null) {
			super.put(key, value);
		} else {
			MultiMapList list;
			// The first value is stored bare, and the second turns it into a MultiMapList. Values
			// are never compared, so duplicates are kept.
			if (existingValue instanceof MultiMapList) {
				((List) existingValue).add(value);
				return value;
			} else {
				list = new MultiMapList();
				list.add(get(key));
				list.add(value);
				super.put(key, list);
			}
		}
		// Returns the value just added, not the previous value as HashMap.put does.
		return value;
	}

	/** 
	 * Get the number of values associated with the given key.
	 */
	public int getValueCount(Object key)
	{
		Object value = get(key);
		if (value == null) {
			return 0;
		} else if (value instanceof MultiMapList) {
			return ((List)value).size();
		} else {
			return 1;
		}
	}




	/**
	 * Get an {@link Iterator} that may be used to loop through all 
	 * of the values for a given key.
	 */
	public Iterator getValueIterator(Object key) {
		// Counts of 0 and 1 get small iterators, so single values need no list. Calling next()
		// past the end returns null instead of throwing.
		int count = getValueCount(key);
		if (count == 0) {
			return new Iterator() {
				public boolean hasNext() { return false; }
				public Object next() { return null; }
				public void remove() { throw new UnsupportedOperationException(); }
			};
		} else if (count == 1) {
			final Object stored = get(key);
			final Object value = (stored instanceof MultiMapList) ? ((List) stored).get(0) : stored;
			return new Iterator() {
				private boolean done = false;
				public boolean hasNext() { return !done; }
				public Object next() {
					if (done) {
						return null;
					} else {
						done = true;
						return value;
					}
				}
				public void remove() { throw new UnsupportedOperationException(); }
			};
		} else /* count > 1 */ {
			// This iterator runs over the stored list itself, so its remove() changes the map.
			return ((List)get(key)).iterator();
		}
	}


	/**
	 * For debugging.
	 */
	private static String valuesToString(Iterator iterator)
	{
		if (!iterator.hasNext()) {
			return "<no values";
		}
		StringBuffer sb = new StringBuffer();
		while (iterator.hasNext()) {
			sb.append(iterator.next().toString()).append(", ");
		}
		return sb.toString();
	}
	}
