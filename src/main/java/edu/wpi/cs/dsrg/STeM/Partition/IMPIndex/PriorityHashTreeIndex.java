package edu.wpi.cs.dsrg.STeM.Partition.IMPIndex;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * Fixed-shape multi-level hash index. Each level hashes one index attribute, and the per-level
 * hash values form a mixed-radix offset into a flat array of numDataBuckets leaf DataBuckets.
 */
public class PriorityHashTreeIndex extends WindowGroupbyIndex {

	/*
	 * Controls how window expiry is handled:
	 * If bWindowDeletion == true, removeExpiredTuples deletes the expired tuples
	 *   from all hash buckets.
	 * If bWindowDeletion == false, removeExpiredTuples does nothing.
	 */
	boolean bWindowDeletion = false;	
	
	boolean bActProcTupsDeletion = true;	
	
	
	/**
	 * indexAttrPosArray
	 * Note that index attributes must be involved in groupby
	 * But groupby attributes may not be involved in the index
	 */
	int numLevels;
	int[] indexAttrPosArray;
	
	/**
	 * hashFuncs[i] belongs to indexAttrPosArray[i], so both need numLevels entries. Each hash must
	 * lie in [0, numIndexEntries[i]) or the offset leaves dataBucketArray.
	 */
	HashFunction[] hashFuncs;
	
	
	// define an array of numbers, with each number defining the
	// number of entries at each level
	int[] numIndexEntries;
	/**
	 * intervals[i] is the product of numIndexEntries of all later levels, i.e. the stride of level
	 * i. For numIndexEntries {4, 3} this is {3, 1}.
	 */
	int[] intervals;
		
	int numDataBuckets;	// cardinality at the leaf level
	DataBucket[] dataBucketArray;
	
	
	
	
	@Override
	public void copyStateContent(OperatorState newstate) {
		
	}


	/* according to the tuple, compute hash (then offset) to find a DataBucket and insert the tuple 
	 * into the DataBucket
	 */
	@Override
	public void insertTuple(XATTuple tuple) {
		int offset = 0;
		DataBucket dBucket;
		// Index cells must hold Integer values. With entries {4, 3}, hash values 2 and 1 give
		// offset 2*3 + 1 = 7 of 12 buckets.
		for (int i = 0; i< numLevels; i++) {
			
			//TODO: remove "Math.abs" before extending to support other type of values
			int val = Math.abs( ((Integer)tuple.getCell(indexAttrPosArray[i]).getValue()).intValue() );
			
			int hashVal = hashFuncs[i].hash(val);			
			offset += hashVal * intervals[i];
		}
		dBucket = dataBucketArray[offset];
		dBucket.insertTuple(tuple);
		
		// Of the two insert paths, only this one adds to totalNumTuples, which exceedCapacity
		// reads.
		totalNumTuples++;
	}
	
	public void insertTupleByTime(XATTuple tuple) {
		int offset = 0;
		DataBucket dBucket;
		for (int i = 0; i< numLevels; i++) {
			
			// No Math.abs here, so a negative value reaches the hash function unchanged.
			int val = ( ((Integer)tuple.getCell(indexAttrPosArray[i]).getValue()).intValue());
			
			int hashVal = hashFuncs[i].hash(val);			
			offset += hashVal * intervals[i];
		}
		dBucket = dataBucketArray[offset];
		dBucket.insertTupleByTime(tuple);
	}

	/* according to punctuation, decide which DataBucket should be probed
	 */
	@Override
	public Vector probe(XATPunct query) {
		
		// assumption: all hashed-on attributes have constant values in the query
		// notice, in StreamIMP, we first initialize a TempState. It's possible
		// that, in that TempState, there is no index attribute that appears in
		// the punctuation, and we have to do a fully traverse
		int[] offsets = new int[1];
		// Collects the group attributes the punctuation fixes to a constant (punct type 1).
		// matchVals later filters bucket tuples on these.
		int numConstantVals = 0;
		int[] constantAttrPos = new int[this.numGroupAttrs];
		int[] constantAttrVal = new int[this.numGroupAttrs];
		for (int i = 0 ; i < this.numGroupAttrs; i++) {
			if (query.getPunctType(this.groupAttrPosArray[i]) == 1) {
				constantAttrPos[numConstantVals] = this.groupAttrPosArray[i];
				constantAttrVal[numConstantVals] = ((Integer)query.getCell(this.groupAttrPosArray[i]).getValue()).intValue();
				numConstantVals++;
			}
		}
		
		// A constant index attribute shifts every candidate offset by one stride. An ANY attribute
		// multiplies the candidates by numIndexEntries[i]. With entries {4, 3}, a constant hashing
		// to 2 on level 0 and ANY on level 1 give buckets {6, 7, 8}. With no constants, all 12
		// buckets are scanned.
		for (int i = 0; i< numLevels; i++) {
			int val = 0;
			if (query.getPunctType(indexAttrPosArray[i]) == 1) {
				val = Math.abs( ((Integer)query.getCell(indexAttrPosArray[i]).getValue()).intValue() );
				int hashVal = hashFuncs[i].hash(val);
				int increment = hashVal * intervals[i];
				int numOffsets = offsets.length;
				for (int k = 0; k < numOffsets; k++)
					offsets[k] += increment;					
			} else {  // quantifier == ANY
				int numOffsets = offsets.length;
				int [] newOffsets = new int[numOffsets * numIndexEntries[i]];
				int cursor = 0;
				for (int k = 0; k < numOffsets; k++) {
					for (int m = 0; m < numIndexEntries[i]; m++) {
						newOffsets[cursor] = offsets[k] + (m * intervals[i]);
						cursor++;
					}
				}
				offsets = newOffsets;					
			} 
		}		
				
		Vector result = new Vector();		// entry of TempHashEntry
		
		int numResultBuckets = offsets.length;
		
		// create a temp hash table
		// notice that tuples in the same temp hash bucket don't match with each other
		// the following hash map should only be cleared for each DataBucket
		HashMap tempResult = new HashMap();
		
		for (int i = 0; i < numResultBuckets; i++) {
			DataBucket dBucket = dataBucketArray[offsets[i]];
			
			int numTuples = dBucket.size();
			
			// Cleared per bucket, so a TempHashEntry never gathers tuples from two buckets. Equal
			// group values in different buckets yield separate entries.
			tempResult.clear();
			for (int j = 0; j < numTuples; j++) {
				XATTuple t = dBucket.getTuple(j);
				XATDataValue[] tupleValue = t.getArrayData();
				
				if (matchVals(tupleValue, numConstantVals, constantAttrVal, constantAttrPos)) {
					// notice, in this case, must also consider tuples have the same bordersIds
					int[] vals = new int[this.numGroupAttrs];
					// Needs at least one group attribute, since vals[0] keys the temp table.
					// Tuples colliding on the first group value are split by comparing the whole
					// vals array.
					for (int k = 0; k < this.numGroupAttrs; k++)
						vals[k] = ((Integer)tupleValue[this.groupAttrPosArray[k]].getValue()).intValue();
					
					// consider hash key of the temp table as the first element of vals
					Integer tempHashKey = new Integer(vals[0]);
					Object obj = tempResult.get(tempHashKey);
					if (obj == null) {
						Vector tempBucket = new Vector();
						TempHashEntry tempEntry = new TempHashEntry(vals);
						tempEntry.insertTuple(t);
						tempBucket.add(tempEntry);
						
						tempResult.put(tempHashKey, tempBucket);
					} else {
						boolean foundMatchEntry = false;
						Vector tempBucket = (Vector)obj;
						int numTempEntries = tempBucket.size();
						for (int m = 0; m < numTempEntries; m++) {
							TempHashEntry tempEntry = (TempHashEntry)tempBucket.get(m);
							if (tempEntry.ifMatch(vals)) {
								foundMatchEntry = true;
								tempEntry.insertTuple(t);
								break;								
							}
						}
						if (!foundMatchEntry) {
							TempHashEntry tempEntry = new TempHashEntry(vals);
							tempEntry.insertTuple(t);
							tempBucket.add(tempEntry);
						}
					}
				}
			}
			
			// Each distinct group-value combination in this bucket becomes one result entry.
			// HashMap iteration order is unspecified, so the result order is too.
			Iterator it = tempResult.values().iterator();
			while (it.hasNext()) {
				Vector tempBucket = (Vector)it.next();
				int numTempEntries = tempBucket.size();
				for (int m = 0; m < numTempEntries; m++) {
					TempHashEntry tempEntry = (TempHashEntry)tempBucket.get(m);
					result.add(tempEntry);
				}					
			}
		}	
		
		return result;
	}
	
	/**
	 * Appends matching tuples whose counter lies in [tupleMinCounter, tupleMaxCounter] to the
	 * caller's list without clearing it. Returns false if any scanned bucket held a tuple past
	 * tupleMaxCounter.
	 */
	public boolean probe2(XATPunct query, long tupleMaxCounter, long tupleMinCounter, ArrayList<XATTuple> results) {
		// assumption: all hashed-on attributes have constant values in the query
		// notice, in StreamIMP, we first initialize a TempState. It's possible
		// that, in that TempState, there is no index attribute that appears in
		// the punctuation, and we have to do a fully traverse
		int[] offsets = new int[1];
		int numConstantVals = 0;
		int[] constantAttrPos = new int[this.numGroupAttrs];
		int[] constantAttrVal = new int[this.numGroupAttrs];
		boolean bCont = true;
		
		for (int i = 0 ; i < this.numGroupAttrs; i++) {
			if (query.getPunctType(this.groupAttrPosArray[i]) == 1) {
				constantAttrPos[numConstantVals] = this.groupAttrPosArray[i];
				constantAttrVal[numConstantVals] = Math.abs(((Integer)query.getCell(this.groupAttrPosArray[i]).getValue()).intValue());
				numConstantVals++;
			}
		}
		
		for (int i = 0; i< numLevels; i++) {
			int val = 0;
			if (query.getPunctType(indexAttrPosArray[i]) == 1) {
				val = Math.abs( ((Integer)query.getCell(indexAttrPosArray[i]).getValue()).intValue() );
				int hashVal = hashFuncs[i].hash(val);
				int increment = hashVal * intervals[i];
				int numOffsets = offsets.length;
				for (int k = 0; k < numOffsets; k++)
					offsets[k] += increment;					
			} else {  // quantifier == ANY
				int numOffsets = offsets.length;
				int [] newOffsets = new int[numOffsets * numIndexEntries[i]];
				int cursor = 0;
				for (int k = 0; k < numOffsets; k++) {
					for (int m = 0; m < numIndexEntries[i]; m++) {
						newOffsets[cursor] = offsets[k] + (m * intervals[i]);
						cursor++;
					}
				}
				offsets = newOffsets;					
			} 
		}
		
		// results should already be initialized
		long tupleCounter2;
		
		for (int i = 0; i < offsets.length; i++) {
			DataBucket dBucket = null;
			dBucket = dataBucketArray[offsets[i]];
			
			for (int j = 0; j < dBucket.size(); j++) {
				XATTuple t = dBucket.getTuple(j);
				// The counter is read through the cell's string form, so that cell must print as a
				// long.
				tupleCounter2 = Long.parseLong(t.getCell(t.getLength() - 2).toString());	// the last 2nd cell of t contains a tupleCounter
				if ( (tupleCounter2 >= tupleMinCounter) && (tupleCounter2 <= tupleMaxCounter) ) {
					if (matchVals(t.getArrayData(), numConstantVals, constantAttrVal, constantAttrPos))
						results.add(t);
				} else if (tupleCounter2 > tupleMaxCounter) {
					j = dBucket.size();
					bCont = false;
					
				}
			}
		}
		
		return bCont;
	}
	
	/**
	 * Removes every tuple in the candidate buckets whose constant group attributes match the
	 * punctuation, and returns how many were removed.
	 */
	public int deleteTuple(XATPunct query) {
		// assumption: all hashed-on attributes have constant values in the query
		// notice, in StreamIMP, we first initialize a TempState. It's possible
		// that, in that TempState, there is no index attribute that appears in
		// the punctuation, and we have to do a fully traverse
		int[] offsets = new int[1];
		int numConstantVals = 0;
		int[] constantAttrPos = new int[this.numGroupAttrs];
		int[] constantAttrVal = new int[this.numGroupAttrs];
		
		int nNumTupsRemoved = 0;

		// Get the set of main DataBuckets to check
		for (int i = 0 ; i < this.numGroupAttrs; i++) {
			if (query.getPunctType(this.groupAttrPosArray[i]) == 1) {
				constantAttrPos[numConstantVals] = this.groupAttrPosArray[i];
				constantAttrVal[numConstantVals] = ((Integer)query.getCell(this.groupAttrPosArray[i]).getValue()).intValue();
				numConstantVals++;
			}
		}

		// Again, get the set of main DataBuckets to check
		for (int i = 0; i< numLevels; i++) {
			int val = 0;
			if (query.getPunctType(indexAttrPosArray[i]) == 1) {
				val = Math.abs( ((Integer)query.getCell(indexAttrPosArray[i]).getValue()).intValue() );
				int hashVal = hashFuncs[i].hash(val);
				int increment = hashVal * intervals[i];
				int numOffsets = offsets.length;
				for (int k = 0; k < numOffsets; k++)
					offsets[k] += increment;					
			} else {  // quantifier == ANY
				int numOffsets = offsets.length;
				int [] newOffsets = new int[numOffsets * numIndexEntries[i]];
				int cursor = 0;
				for (int k = 0; k < numOffsets; k++) {
					for (int m = 0; m < numIndexEntries[i]; m++) {
						newOffsets[cursor] = offsets[k] + (m * intervals[i]);
						cursor++;
					}
				}
				offsets = newOffsets;					
			} 
		}
		
		Vector result = new Vector();		// entry of TempHashEntry
		
		int numResultBuckets = offsets.length;
		
		long removeThresh = Math.max(0L, query.getMinTimeStamp() - this.window);
		
		// create a temp hash table
		// notice that tuples in the same temp hash bucket don't match with each other
		// the following hash map should only be cleared for each DataBucket
		HashMap tempResult = new HashMap(100);
		
		for (int i = 0; i < numResultBuckets; i++) {
			DataBucket dBucket = dataBucketArray[offsets[i]];
			
			int numTuples = dBucket.size();
			
			tempResult.clear();
			
			int nPosOffset = 0;

			// Remove all tuples in the DataBuckets to be probed that have
			// the same attribute values as in the punctuation
			for (int j = 0; j < numTuples; j++)
			{
				// Relies on removeTuple shifting later tuples down one place. j - nPosOffset is
				// then the current index of the j-th original tuple.
				XATTuple t = dBucket.getTuple(j - nPosOffset);
				XATDataValue[] tupleValue = t.getArrayData();
				
				if (matchVals(tupleValue, numConstantVals, constantAttrVal, constantAttrPos) ) {
					dBucket.removeTuple(j - nPosOffset);
					nPosOffset++;
					totalNumTuples--;

					nNumTupsRemoved++;
				}
			}
			
		}	
		return nNumTupsRemoved;
	}

	public boolean delete(int partitionNumber) {
		int[] offsets = new int[1];
		int numConstantVals = 0;
		int[] constantAttrVal = new int[this.numGroupAttrs];
		constantAttrVal[numConstantVals] = partitionNumber;
		numConstantVals++;
		for (int i = 0; i< numLevels; i++) {
			int val = 0;
			if (i == numLevels - 1) {
				val = partitionNumber;
				int hashVal = hashFuncs[i].hash(val);
				int increment = hashVal * intervals[i];
				int numOffsets = offsets.length;
				for (int k = 0; k < numOffsets; k++)
					offsets[k] += increment;					
			} else {  // quantifier == ANY
				int numOffsets = offsets.length;
				int [] newOffsets = new int[numOffsets * numIndexEntries[i]];
				int cursor = 0;
				for (int k = 0; k < numOffsets; k++) {
					for (int m = 0; m < numIndexEntries[i]; m++) {
						newOffsets[cursor] = offsets[k] + (m * intervals[i]);
						cursor++;
					}
				}
				offsets = newOffsets;					
			} 
		}
		
		int numResultBuckets = offsets.length;
		
		HashMap tempResult = new HashMap(100);
		DataBucket dBucket;
		boolean bCont = true, bRemove = true;
		// Stops at the first candidate bucket with no tuples. Returns true only if every visited
		// bucket was non-empty.
		for (int i = 0; i < numResultBuckets & bCont; i++)
		{
			dBucket = dataBucketArray[offsets[i]];
					if(bRemove & dBucket.numTuples > 0)
					{
						dBucket.removeOldestTuple();
						totalNumTuples--;
						bRemove = false;
					}
			if (dBucket.numTuples == 0)
				bCont = false;
			else
				dBucket = null;
			
		}	
		return bCont;
	}

	// Use a fixed-seed generator to pick a random databucket and remove its oldest tuple
	public void delete() {
		// A new generator with the same seed on every call, so each call draws the same bucket
		// sequence.
		Random generator = new Random( 19580427 );
		boolean bAnyTuples = false;
		for (int i = 0; i < numDataBuckets; i++)
			if (this.dataBucketArray[i].numTuples > 0)
				bAnyTuples = true;
		if (!bAnyTuples)
			return;
		// random comes between 0 and numDataBuckets - 1
		int d = generator.nextInt(numDataBuckets);
		
		while(this.dataBucketArray[d].numTuples == 0)
			d = generator.nextInt(numDataBuckets);
		
		this.dataBucketArray[d].removeOldestTuple();
		totalNumTuples--;
	}
	
	/**
	 * Compares absolute values on both sides, so -5 matches 5. With numSearchKeys 0, every tuple
	 * matches.
	 */
	private boolean matchVals(XATDataValue[] tupleVal, int numSearchKeys, int[] searchKeys, int[] searchAttrPos) {
		for (int i = 0; i < numSearchKeys; i++) {
			if ( Math.abs(((Integer)tupleVal[searchAttrPos[i]].getValue()).intValue()) != Math.abs(searchKeys[i]) ) {
				return false;
			}
		}
		return true;
	}
	
	protected void removeExpiredTuples(long windowStart) {
		if (bWindowDeletion) {
			for (int i = 0; i < numDataBuckets; i++) {
				int numDeletedTuples = dataBucketArray[i].removeExpiredTuples(windowStart);
				// Keeps totalNumTuples in step with the buckets so exceedCapacity stays accurate.
				totalNumTuples -= numDeletedTuples;
			}
		}
	}
	

	/**
	 * Returns the live array, not a copy.
	 */
	public DataBucket[] getDataBuckets() {
		return dataBucketArray;
 	}


	public int[] getIndexAttrPosArray() {
 		return indexAttrPosArray;
	}


	public int getNumDataBuckets() {
 		return numDataBuckets;
 	}


 	public int[] getNumIndexEntries() {
 		return numIndexEntries;
	}
	
	public int getNumLevels() {
 		return numLevels;
	}
		
	
	/**
	 * The array length becomes numDataBuckets. It must equal the product of numIndexEntries, or
	 * offsets built from intervals can fall outside it.
	 */
	public void setDataBucketArray(DataBucket[] dBucketArray) {
		this.dataBucketArray = dBucketArray;
		this.numDataBuckets = dBucketArray.length;
	}


	/**
	 * Sets the tree shape and replaces existing buckets with empty ones. Entries {4, 3, 2} give 24
	 * buckets and intervals {6, 2, 1}. The array must be non-empty with positive entries, or the
	 * interval computation fails. The product must fit in an int.
	 */
	public void setNumIndexEntries(int[] nIndexEntries) {
		this.numLevels = nIndexEntries.length;
		this.numIndexEntries = new int[this.numLevels];
		this.numDataBuckets = 1;
 		for (int i = 0; i < this.numLevels; i++) {
 			this.numIndexEntries[i] = nIndexEntries[i];
 			this.numDataBuckets *= nIndexEntries[i];
 		}
 		
 		// initialize the dataBucketArray with all empty buckets
 		this.dataBucketArray = new DataBucket[this.numDataBuckets];
 		for (int i = 0; i < this.numDataBuckets; i++) {
 			DataBucket dBucket = new DataBucket();

 			this.dataBucketArray[i] = dBucket;
 		}
 		
 		// calculate intervals
 		this.intervals = new int[this.numLevels];
 		this.intervals[0] = this.numDataBuckets / this.numIndexEntries[0];
 		for (int i = 1; i < this.numLevels; i++)
 			this.intervals[i] = this.intervals[i-1] / this.numIndexEntries[i];
	}
	
	public void setIndexAttrPosArray(int[] iAttrPosArray) {
		int nLevels = iAttrPosArray.length;
		this.indexAttrPosArray = new int[nLevels];
 		for (int i = 0; i < nLevels; i++) {
 			this.indexAttrPosArray[i] = iAttrPosArray[i];
 		}
	}
	
	
	public void setHashFuncs(HashFunction[] hFuncs) {
		int nLevels = hFuncs.length;
		this.hashFuncs = new HashFunction[nLevels];
 		for (int i = 0; i < nLevels; i++) {
 			this.hashFuncs[i] = hFuncs[i];
 		}
	}
	
	public void clearState() {
		
	}

	/**
	 * Drops the level configuration as well as the tuples, so the setters must be called again
	 * before inserts or probes. Returns the number of tuples removed.
	 */
	public int clearState2() {
		int nNumTupsRemoved = 0;
		
		this.indexAttrPosArray = null;				
		this.hashFuncs = null;				
		this.numIndexEntries = null;
		this.intervals = null;
        for(int i = 0; i< this.numDataBuckets; i++) {
        	nNumTupsRemoved += this.dataBucketArray[i].getTupleList().size();                                   	
        	this.dataBucketArray[i].getTupleList().clear();		
         }
        totalNumTuples = 0;
        
        return nNumTupsRemoved;
	}
}
