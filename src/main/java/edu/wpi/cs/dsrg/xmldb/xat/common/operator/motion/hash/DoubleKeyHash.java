package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.hash;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class builds on the Internal Hash by having the value of
 * the internal hash be another hash.
 * 
 * This method is not thread safe, and should be synchronized upon
 * when being used in a multithreaded enviroment.
 * 
 *
 */
public class DoubleKeyHash extends OperatorStateImp {

	/**
	 * Maps each first key, boxed as Integer, to an inner HashMap from the second key, also boxed
	 * as Integer, to the stored value. The field is public, and some getters hand out inner maps
	 * directly.
	 */
	public HashMap InternalHash = new HashMap();	
	
	public DoubleKeyHash()
	{
		
	}
	
	/***
	 * Returns the number of keys for the first key
	 * @return
	 */
	public int getNumberOfFirstKeyEntries()
	{
		// Counts first keys even when their inner map is empty, as it is after
		// forEachFirstKeyRemoveAll or after removing every second key.
		return InternalHash.keySet().size();
	}
	
	/***
	 * gets the object stored under both given keys, or null if there is none.
	 * @param keyOne
	 * @return
	 */
	public Object get(int keyOne, int keyTwo)
	{
		HashMap secondInternalHash;
		Object returnObject = null;
		// Integer keys compare by value, so a fresh boxed instance finds an existing entry. Null
		// is returned both for a missing entry and for a stored null.
		if(InternalHash.containsKey(new Integer(keyOne)))
		{
			secondInternalHash = (HashMap) InternalHash.get(new Integer(keyOne));
			if(secondInternalHash.containsKey(new Integer(keyTwo)))
			{
				return secondInternalHash.get(new Integer(keyTwo));
				
			}
		}
		else
			return returnObject;
		return returnObject;
	}
	
	/***
	 * Gets the Where the Hash for the first key matches.
	 * Do not modify the Hash that is returned, as it is the 
	 * 2nd key Hash, and modifying it could change the state.
	 * @param keyOne
	 * @return
	 */
	public Object getByFirstKey(int keyOne)
	{		
		Object returnObject = null;
		if(InternalHash.containsKey(new Integer(keyOne)))
		{
			// Returns the live inner map, not a copy, so changes made through it change this
			// state.
			return InternalHash.get(new Integer(keyOne));		
		}
		else
			return returnObject;
		
	}
	
	/***
	 * Returns the total number of entries over all second key hashes.
	 * @return
	 */
	public int getNumberOfBothKeyEntries()
	{
		int totalCount = 0;
		HashMap secondKeyInternalHash;
		Map.Entry entry;
		
		// Walks every inner entry, so the cost grows with the total number of stored values.
		for (Iterator iterator = InternalHash.entrySet().iterator(); iterator.hasNext();) { 
			entry = (Map.Entry) iterator.next(); 
			secondKeyInternalHash = (HashMap)entry.getValue();
	
			for (Iterator secondIterator = secondKeyInternalHash.entrySet().iterator(); secondIterator.hasNext();) { 
				secondIterator.next();
				totalCount++;			
			}
		}				
		return totalCount;
		
	}
	
	/***
	 * Adds an entry to the double hash.
	 * @param keyOne
	 * @param keyTwo
	 * @param newObject
	 */
	public void add(int keyOne, int keyTwo, Object newObject)
	{
		HashMap secondHash;
		// The first insert under keyOne creates its inner map, and a key mapped to null gets a
		// fresh map too. A value already stored under keyTwo is replaced.
		if(!InternalHash.containsKey(new Integer(keyOne)))
		{
			InternalHash.put(new Integer(keyOne), new HashMap());
			secondHash = (HashMap) InternalHash.get(new Integer(keyOne));
			secondHash.put(new Integer(keyTwo),newObject);		
			
		}
		else if(InternalHash.get(new Integer(keyOne)) == null)
		{
			InternalHash.put(new Integer(keyOne), new HashMap());
			secondHash = (HashMap) InternalHash.get(new Integer(keyOne));
			secondHash.put(new Integer(keyTwo),newObject);		
		}
		else
		{					
			secondHash = (HashMap) InternalHash.get(new Integer(keyOne));
			secondHash.put(new Integer(keyTwo),newObject);				
		}
	}
	
	/***
	 * Removes an Entry from the internalHash using the twoKeys
	 * @param keyOne
	 * @param keyTwo
	 */
	public void remove(int keyOne, int keyTwo)
	{
		HashMap secondInternalHash;
		if(InternalHash.containsKey(new Integer(keyOne)))
		{
			if(InternalHash.get(new Integer(keyOne)) != null)
			{
				// get the second hash
				secondInternalHash = (HashMap) InternalHash.get(new Integer(keyOne));
				// An entry holding null is left in place. The inner map stays even when it becomes
				// empty.
				if(secondInternalHash.containsKey(new Integer(keyTwo)) && secondInternalHash.get(new Integer(keyTwo)) != null)
				{
					Object objectToRemove = secondInternalHash.get(new Integer(keyTwo));
					secondInternalHash.remove(new Integer(keyTwo));
				}
			}

		}
		
	}
	
	/***
	 * Removes the Hash Keyed by the firstKey.
	 * @param keyOne
	 */
	public void removeByFirstKey(int keyOne)
	{
		HashMap secondInternalHash;
		if(InternalHash.containsKey(new Integer(keyOne)))
		{
			if(InternalHash.get(new Integer(keyOne)) != null)
			{
				secondInternalHash = (HashMap) InternalHash.get(new Integer(keyOne));
				// Drops the inner map together with every entry under it.
				InternalHash.remove(new Integer(keyOne));				
			}
						
		}		
	}
	
	public void forEachFirstKeyRemoveAll()
	{
		HashMap secondKeyInternalHash;
		
		// Empties each inner map but keeps the first keys. getNumberOfFirstKeyEntries is unchanged
		// while getNumberOfBothKeyEntries drops to zero.
		for (Iterator iterator = InternalHash.entrySet().iterator(); iterator.hasNext();) { 
			Map.Entry entry = (Map.Entry) iterator.next(); 
			secondKeyInternalHash = (HashMap)entry.getValue();
			secondKeyInternalHash.clear();
		}				
	
	}
	
	public Object getLargestFirstKey()
	{		
		Set keySet = InternalHash.keySet();		
		// Returns the numerically largest first key, or null when there are no first keys.
		if(keySet.isEmpty())
			return null;
		return new TreeMap(InternalHash).lastKey();
	}
	
	public void forEachFirstKeyRemoveAllButLastTwoForSecondKey()
	{
		HashMap secondKeyInternalHash;
		int secondKeyCount;
		for (Iterator iterator = InternalHash.entrySet().iterator(); iterator.hasNext();) { 
			Map.Entry entry = (Map.Entry) iterator.next(); 
			secondKeyInternalHash = (HashMap)entry.getValue();
									
			// The sorted copy only decides which keys go; removals hit the original inner map.
			// Example: second keys {3, 7, 1, 9} sort to [1, 3, 7, 9], so 1 and 3 are removed and 7
			// and 9 stay.
			TreeMap treeSecondKeyInternalHash = new TreeMap(secondKeyInternalHash);
			
			secondKeyCount = treeSecondKeyInternalHash.size();
						
			int currentCount = 0;
			Set keySet = treeSecondKeyInternalHash.keySet();
			Object[] keySetArray = keySet.toArray();
			keySet = null;
			
			
			// With two or fewer second keys the bound is zero or less and nothing is removed. The
			// outer map is never changed, so the outer iterator stays valid.
			for(int index = 0; index < secondKeyCount - 2;index++)
			{
				//remove the smallest second keys until only the
				//two largest remain.
				secondKeyInternalHash.remove(keySetArray[index]);
			}
			
		}				
		
	}

	public String toString()
	{
		// for each first key a "key = ..." line, followed by
		// its values in second key order.
		
		HashMap secondKeyInternalHash;
		String result = "";
		for (Iterator iterator = InternalHash.entrySet().iterator(); iterator.hasNext();) { 
			Map.Entry entry = (Map.Entry) iterator.next(); 
			secondKeyInternalHash = (HashMap)entry.getValue();
			
			// First keys appear in HashMap iteration order. Only the values under each key are
			// sorted.
			result += new StringBuilder("key = ").append(entry.getKey().toString()).append(":\n").toString();
									
			TreeMap treeSecondKeyInternalHash = new TreeMap(secondKeyInternalHash);
			
			for (Iterator secondIterator = treeSecondKeyInternalHash.entrySet().iterator(); secondIterator.hasNext();) { 
				Map.Entry entry2 = (Map.Entry) secondIterator.next(); 
				// Every stored value must be an XATTuple, or ClassCastException is thrown.
				XATTuple val2 = (XATTuple)entry2.getValue();				
				result += new StringBuilder("value = ").append(val2).append("\n").toString();
			}
		}				
		return result;
	}
			
	public void copyStateContent(OperatorState newstate) {
		
	}
	
	public void clearState() {
		
	}
	
	
}
