/*
 * Wraps a java.util.BitSet of per-operator flags together with the count Size it was built for, so
 * callers can mark, clear and scan positions and test whether all Size positions are set. Methods
 * that check for a missing BitSet print a message instead and return 0, false or an empty string.
 */
package edu.wpi.cs.dsrg.eddy.datastructure;

import java.io.Serializable;
import java.util.BitSet;

public class BitStructure   implements Serializable
{
	private BitSet Bits;
	/**
	 * Number of positions requested at construction, which AllDone compares against; the
	 * no-argument constructor leaves it at 0.
	 */
	int Size;
	public BitStructure(int sz)
	{
		this.Bits = new BitSet(sz);
		this.Size=sz;
	}
	public BitStructure()
	{
		// Bits stays null until CreateCopyFrom attaches a copy.
		this.Bits=null;
	}
	
	
	public int countNumCompletedBits()
	{
			if(Bits!=null)
			{
				System.out.println("Bits.cardinality()="+Bits.cardinality());
				return Bits.cardinality();
			}
			else
				System.out.println("tuple is null");
		return 0;
	}
	public BitSet getBits()
	{
		return this.Bits;
	}

	public String getSetBitsToString()
	{
		if(Bits!=null)
				return this.Bits.toString();
			else
				System.out.println("tuple is null");
		return "";
	}
	public void set(int indx) 
	{
		if(Bits!=null)
		this.Bits.set(indx,true);
		else
			System.out.println("tuple is null");
	}
	public void clear(int indx) 
	{
		if(Bits!=null)
		this.Bits.clear(indx);
		else
			System.out.println("tuple is null");
	}
	
	public void clear() 
	{
		if(Bits!=null)
		{
			for(int i=0;i<Bits.length();i++)
				this.Bits.clear();
		}
		else
			System.out.println("tuple is null");
	}
	public boolean AllDone() 
	{
		
		if(Bits!=null)
		{
			System.out.println("Size"+Size);
			// With Size 4, bits {0,1,2,3} give cardinality 4 and true, while bits {1,3} give
			// false.
			if(this.Bits.cardinality()==Size)
			   return true;
			else
			   return false;
		}
		else
			System.out.println("tuple is null");
		return false;
	} 
	public int FirstNotCompleted()
	{
		// The search starts at index 1, so position 0 is never reported; for bits {1,2} the result
		// is 3.
		return this.Bits.nextClearBit(1);
	}
	public int FirstReady()
	{
		return Bits.nextSetBit(0);
	}
	
	public void CreateCopyFrom(BitSet bs)
	{
		// The clone means later changes to the caller's bs do not reach this structure.
		this.Bits=(BitSet)bs.clone();
		 
	}
	public int getSize()
	{
		// length() is the highest set bit plus one, not Size: bits {2} give 3, and an empty set
		// gives 0.
		return Bits.length();
	}

}
