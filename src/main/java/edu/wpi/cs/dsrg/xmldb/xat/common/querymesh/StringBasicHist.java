/*
 * Counts how often each distinct string is added, keyed by the string itself, so every distinct
 * value is its own bin and the bin name is the value.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import java.io.Serializable;
import java.util.Hashtable;

public class StringBasicHist implements Serializable {
	Hashtable<String, Integer> bins = new Hashtable();
	
	public void add(String key) {
		
		if (!bins.containsKey(key)) {
			  // first occurrence of this value: start its count at 1
			    bins.put(key, 1);
		}
		else 
		{	
			int counter = Integer.parseInt(bins.get(key).toString());
			counter += 1;
			bins.put(key, counter);
		}
	}
	
	public String getBinByValue(String key) {
		return key;
	}
	
	public void clear() {
		bins.clear();
	}
	
	/**
	 * A key that was never added makes bins.get return null, so this throws NullPointerException
	 * instead of returning zero.
	 */
	public int getValue (String key) {
		return Integer.parseInt(bins.get(key).toString());
	}

}
