/*
 * Tuple type that carries a map from integer keys to integer counts, read with
 * GetPartitionProcTupCount and replaced with PartitionProcTupCount.
 */
package edu.wpi.cs.dsrg.eddyBatch.datastructure;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.HashMap;

public interface EddyActiveProcTuple extends XATTuple {
	public HashMap<Integer,Integer> GetPartitionProcTupCount();
	public void PartitionProcTupCount(HashMap<Integer,Integer> P);
}
