/*
 * Holds the routing profile of one operator for one stream. It keeps either a classifier attribute
 * index with a table of selectivities per partition, or a single overall selectivity. The
 * constructor keeps only the fields that match hasClassifierAttribute.
 */
package edu.wpi.cs.dsrg.eddy.operator;

import java.util.Hashtable;

public class CBROperatorProfileEntry 
{
	private boolean hasClassifierAttribute;
	/**
	 * EddyTupleImp looks entries up by the classifier value modulo 10000000 and parses each value
	 * as a double.
	 */
	private Hashtable hashClassifierAttributeDetailedSelectivities;
	private double overallSelectivity; // only set when there is no classifier attribute
	private int classifierAttributeIndex;
		
	
	public CBROperatorProfileEntry(boolean hasClassifierAttributeVal, int classifierAttributeIndexVal, Hashtable hashClassifierAttributeDetailedSelectivitiesVal, double overallSelectivityVal)
	{
		overallSelectivity=0;
		// These defaults remain for the branch not taken. With a classifier attribute,
		// getOverallSelectivity returns 0; without one, the index stays -1 and the table stays
		// null.
		classifierAttributeIndex=-1;
		
		hasClassifierAttribute  = hasClassifierAttributeVal;
		
		
		if (hasClassifierAttribute==true)
		{
			classifierAttributeIndex = classifierAttributeIndexVal;
			hashClassifierAttributeDetailedSelectivities = hashClassifierAttributeDetailedSelectivitiesVal;			
		}
		else
			overallSelectivity = overallSelectivityVal;
		
	}
	
	public double getOverallSelectivity()
	{
		return overallSelectivity;
	}
	
	public Hashtable getHashClassifierAttributeDetailedSelectivities()
	{
		return hashClassifierAttributeDetailedSelectivities;
	}
	
	public boolean getHasClassifierAttribute()
	{
		return hasClassifierAttribute;
	}
	
	public int getClassifierAttributeIndex()
	{
		return classifierAttributeIndex;
	}

}
