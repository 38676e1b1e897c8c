/*
 * Wraps a java.util.BitSet and a declared Size so callers can mark numbered slots, count them and
 * test whether all are set. While the set is null, most methods do nothing or return a neutral
 * value. The set is null after the no-argument constructor until CreateCopyFrom supplies one.
 */
package edu.wpi.cs.dsrg.eddyBatch.datastructure;

import java.io.Serializable;
import java.util.BitSet;

public class BitStructure implements Serializable
{
	 private BitSet Bits;
	 
	 /**
	  * Package-private and read directly by EddyBatchTupleImp.getSize. It stays 0 after the
	  * no-argument constructor, and CreateCopyFrom does not change it.
	  */
	 int Size;
	 
	 public BitStructure()
	 {
		 Bits=null;
	 }
	 
	  	public BitStructure(int sz)
	  	{
	  		Bits = new BitSet(sz);
	  		Size=sz;
	  	}
	  	
	  	public int countNumCompletedBits()
	  	{
	  		if(Bits!=null)
	  			return Bits.cardinality();
	  		else
	  			return 0;
	  	}
	  	
	  	public BitSet getBits()
	  	{
	  		return Bits;
	  	}
	  	
	  	public String getSetBitsToString()
	  	{
	  		if(Bits!=null)
	  			return Bits.toString();
	  		else
	  			return "";
	  	}
	  	
	  	public void set(int indx)
	  	{
	  		if(Bits!=null)
	  		{
	  		  Bits.set(indx, true);
	  		}
	  	}
	  	
	  	public void clear(int indx)
	  	{
	  		if(Bits!=null)
	  		{
	  			Bits.clear(indx);
	  		}	
	  	}
	  	
	  	//This will clear all the bits in the structure
	  	public void clear()
	  	{
	  		if(Bits!=null)
	  		{
	  		    for(int i=0;i<Bits.length();i++)
	  			{
	  		    	Bits.clear();
	  			}
	  		}	
	  	}
	  	
	  	public boolean AllDone()
	  	{
	  		if(Bits!=null)
	  		{
	  			// Complete only when the set-bit count equals Size; for example, Size 3 with bits
	  			// 0, 1 and 2 set gives true.
	  			if(Bits.cardinality()==Size)
	  				return true;
	  			else
	  				return false;
	  		}	
	  		else
	  		{
	  		   return false;
	  		}
	  	}  
	  	
	  	public int FirstNotCompleted()
	  	{
	  		// The search starts at index 1, so bit 0 is never reported; with bits 0 and 1 set it
	  		// returns 2.
	  		return Bits.nextClearBit(1);//The structure designates the first process as operator with id = 0
	  	}
	  	
	  	public int FirstReady()
	  	{
	  		// Returns -1 when no bit is set.
	  		return Bits.nextSetBit(0);
	  	}
	  	
	  	public void CreateCopyFrom(BitSet bs)
	  	{
	  		// Cloned, so later changes to the caller's BitSet do not alter this structure.
	  		Bits = (BitSet) bs.clone();
	  	}
	  	
	  	public int getSize()
	  	{
	  		return Size;
	 }
}
