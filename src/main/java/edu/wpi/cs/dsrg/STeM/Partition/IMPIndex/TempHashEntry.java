/*
 * Groups tuples that share one array of group-by key values: probe builds one entry per distinct
 * key combination in a data bucket, finds existing entries with ifMatch and adds tuples with
 * insertTuple.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndex;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;

public class TempHashEntry {

	int[] searchKeys;
	ArrayList tupleList;
	
	/**
	 * Kept equal to tupleList's size by insertTuple and clearTupleList.
	 */
	int numTuples;
	
	public TempHashEntry() {
		tupleList = new ArrayList();
		numTuples = 0;
	}
	
	public TempHashEntry(int [] sKeys) {
		int numKeys = sKeys.length;
		searchKeys = new int[numKeys];
		for (int i = 0; i < numKeys; i++)
			searchKeys[i] = sKeys[i];
		
		tupleList = new ArrayList();
		numTuples = 0;
	}


	public int[] getSearchKeys() {
		return searchKeys;
	}
	
	public int getNumTuples() {
		return numTuples;
	}

	public ArrayList getTupleList() {
		return tupleList;
	}


	public void insertTuple(XATTuple tuple) {
		tupleList.add(tuple);
		numTuples++;
	}
	
	public void clearTupleList() {
		tupleList.clear();
		numTuples = 0;
	}


	/**
	 * Compares only as many positions as sKeys holds; in probe both arrays have numGroupAttrs
	 * entries.
	 */
	public boolean ifMatch(int [] sKeys) {
		int numKeys = sKeys.length; 
		for (int i = 0; i < numKeys; i++) {
			if (searchKeys[i] != sKeys[i])
				return false;
		}
		return true;
	}
}
