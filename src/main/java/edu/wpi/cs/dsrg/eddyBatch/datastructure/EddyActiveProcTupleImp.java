/*
 * Stores the count map for EddyActiveProcTuple on top of XATTupleImp. The map is kept by
 * reference, not copied, so later changes the caller makes to it are seen here. The no-argument
 * constructor leaves the map null.
 */
package edu.wpi.cs.dsrg.eddyBatch.datastructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;

import java.io.Serializable;
import java.util.HashMap;

public class EddyActiveProcTupleImp extends XATTupleImp implements EddyActiveProcTuple, Serializable {
	private HashMap<Integer, Integer> PartitionProcTupCount;
	
	public EddyActiveProcTupleImp()
	{
		
	}
	
	public EddyActiveProcTupleImp(HashMap<Integer, Integer> P)
	{
		PartitionProcTupCount = P;
	}
	
	public HashMap<Integer, Integer> GetPartitionProcTupCount()
	{
		return PartitionProcTupCount;
	}
	
	public void PartitionProcTupCount(HashMap<Integer, Integer> P)
	{
		PartitionProcTupCount = P;
	}	
}
