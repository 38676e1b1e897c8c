/*
 * Holds a named attribute with a sorted list of allowed values kept as strings, so membership
 * checks can binary-search them; a label-only attribute has no values and prints its label.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * This class is designed for the data processing part.
 */

public class Attribute implements Serializable {
	
	String mName;
	Object mLabel; 
	ArrayList mValues; 
	
	public Attribute(String name, boolean[] values) { 
		mName = name;
		String[] strValues = new String[values.length];
		for (int i = 0; i < values.length; i++) strValues[i] = String.valueOf(values[i]);
		Arrays.sort(strValues);
		mValues = new ArrayList(Arrays.asList(strValues));
	}
	
	/**
	 * Sorts the caller's array in place before copying it.
	 */
	public Attribute(String name, String[] values) { 
        mName = name;
        Arrays.sort(values); // sort them alphabetically for binarySearch 
        mValues = new ArrayList(Arrays.asList(values));
    }
	
	public Attribute(String name, int[] values) {
	    mName = name; 
	    Arrays.sort(values);
	    String[] strValues = new String[values.length];
	    for (int i = 0; i < values.length; i++) strValues[i] = String.valueOf(values[i]);
	    // Re-sorting as strings puts "10" before "9", giving the string order that the binary
	    // search in indexValue needs.
	    Arrays.sort(strValues);
	    mValues = new ArrayList(Arrays.asList(strValues));
	}
	
	public Attribute(Object label) { 
		mLabel = label;
		mName = "";
		mValues = null;
	}
	
	public String getAttributeName() { 
		return mName;
	}
	
	public String[] getValues() { 
		if (mValues != null) { 
			return (String[]) mValues.toArray(new String[0]);
		} else {
			return null;
		}
	}
	
	public boolean isValidValue(String value) { 
		if(indexValue(value)>= 0) { 
			return true;
		}
		return false;
	}
	
    /**
     * Returns the binary-search position in the sorted values, negative when the value is absent
     * or the attribute is label-only.
     */
    public int indexValue(String value) {  
        if (mValues != null) {
            Object[] arrValues = mValues.toArray();
            return Arrays.binarySearch(arrValues, value);
        } else {
            return -1; 
        }
    }
	
	/**
	 * The name is returned unless empty; label-only attributes have an empty name, so they print
	 * their label instead.
	 */
	public String toString() { 
		if(!mName.equals("")) { 
			return mName;
		}
		return mLabel.toString();
	}
    

}
