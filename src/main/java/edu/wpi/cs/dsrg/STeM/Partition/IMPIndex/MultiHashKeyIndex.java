package edu.wpi.cs.dsrg.STeM.Partition.IMPIndex;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class defines a multi-key hashing index used for stem storage.
 */
public class MultiHashKeyIndex extends WindowGroupbyIndex {
    
    /**
     * A long value added for serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * The hash factor for each key
     */
    int []hashFactors;
   /**
     * The position array of the indexing attributes
     */
    int []indexAttrPos;
    
    /**
     * The data buckets
     */
    DataBucket []dataBuckets;
    
    /**
     * The total number of tuples stored in the index.
     */
    int totalNumTuples;
    
    /**
     * The interval value for hashing
     */
    int []intervals;
    
    /**
     * The number of wildcards in the index.
     * */
    int numWildcards = 0;
    
    /**
     * The method used to hash an index key.
     * @param tupleValue The input tuple
     * @return The bucket number
     */
    private int hash(XATDataValue[] tupleValue){
        // Builds a mixed-radix bucket number in 0..buckets-1. With factors {4,3}, intervals are
        // {3,1}, and values (10,-7) give 10%4*3 + 7%3*1 = 7. Index attributes must hold Number
        // values.
        int numHashAttrs = indexAttrPos.length;
        
        int hashValue = 0;
        for(int i = 0; i<numHashAttrs; i++){
           
            Number val = (Number)tupleValue[indexAttrPos[i]].getValue();
            
            int hashKey = Math.abs( val.intValue() );
            
            hashValue += hashKey%hashFactors[i] * intervals[i];
        }
        
        return hashValue;
    }
    

    /**
     * Inserts a tuple into the index.
     * @param tuple The tuple to be inserted
     */
    @Override
    public void insertTuple(XATTuple tuple){
        
        XATDataValue[] tupleValue = tuple.getArrayData();
        
        int bucketNo = this.hash(tupleValue);
        
        // Needs setHashFactors and setIndexAttrPosArray called first, with one factor per index
        // attribute.
        dataBuckets[bucketNo].insertTuple(tuple);
        totalNumTuples++;
    }
    
    
    /**
     * Inserts a tuple to the index in the timestamp order.
     * Not supported by this index; does nothing.
     * @param tuple The tuple to be inserted
     */
    @Override
    public void insertTupleByTime(XATTuple tuple){}
    
    
    /**
     * Removes a stored tuple from the bucket it hashes to.
     * @param tuple The tuple to be removed
     */
    public void deleteTuple(XATTuple tuple){
        DataBucket dBucket = dataBuckets[this.hash(tuple.getArrayData())];
        int pos = dBucket.getTupleList().indexOf(tuple);
        if(pos >= 0){
            dBucket.removeTuple(pos);
            totalNumTuples--;
        }
    }
    
    
    /**
     * Probes the index.
     * The generated result is inserted into a temporary hashtable after
     *      filtering out the unsatisfying tuples.
     * @param query The probing query
     * @return The vector of grouped result entries
     */
    @Override
    @SuppressWarnings("unchecked")
    public Vector probe(XATPunct query){        
        
        int [] punctTypeArray = query.getPunctTypeArray();
        
        int numConstantVals = 0;
        int[] constantAttrPos = new int[numGroupAttrs];
        int[] constantAttrVal = new int[numGroupAttrs];
        for(int i = 0; i< numGroupAttrs; i++){
            // Punct type 1 marks a constant cell. Only those group attributes are matched, and
            // their values must be Integer.
            if(punctTypeArray[groupAttrPosArray[i]] == 1){
                constantAttrPos[numConstantVals] = groupAttrPosArray[i];
                constantAttrVal[numConstantVals] = ((Integer)query.getCell(groupAttrPosArray[i]).getValue()).intValue();
                numConstantVals++;
            }
        }
        
        
        // The query can be hashed to a single bucket only when every index attribute is constant.
        // Otherwise all buckets are scanned.
        boolean equalityQuery = true;        
        int numAttrs = indexAttrPos.length;
        for(int i = 0; i< numAttrs; i++){
            if(punctTypeArray[indexAttrPos[i]] != 1){
                equalityQuery = false;
                break;
            }
        }
        
        
        DataBucket []dataBucketArray = null;
        if(equalityQuery){
            // The query cells sit at the same indexAttrPos positions as tuple cells, so they hash
            // to the bucket the tuples went to.
            int bucketNo = this.hash(query.getArrayData());
            dataBucketArray = new DataBucket[1];
            dataBucketArray[0] = dataBuckets[bucketNo];
        }
        else{
            dataBucketArray = dataBuckets;
        }
        
        
        Vector result = new Vector();
        
        int numResultBuckets = dataBucketArray.length;
        // Clamped at 0 so an early query does not yield a negative window start.
        long windowStart = Math.max( 0, query.getMinTimeStamp()-window );
        HashMap tempResult = new HashMap( 100 );
        for(int i = 0; i< numResultBuckets; i++){
            DataBucket dBucket = dataBucketArray[i];
            
            // Probing changes the buckets: tuples older than windowStart are removed from the
            // bucket itself.
            totalNumTuples -= dBucket.removeExpiredTuples( windowStart );
            
            int numTuples = dBucket.size();
            // Grouping is per bucket. Equal group values found in two buckets become separate
            // entries in the result.
            tempResult.clear();
            
            for( int j = 0; j< numTuples; j++){
                XATTuple t = dBucket.getTuple(j);
                XATDataValue[] tupleValue = t.getArrayData();
                
                if(matchVals( tupleValue, numConstantVals, constantAttrVal, constantAttrPos ) == true){
                        int vals[] = new int[numGroupAttrs];
                        for(int k = 0; k<numGroupAttrs; k++)
                            vals[k] = ((Integer)tupleValue[groupAttrPosArray[k]].getValue()).intValue();
                        
                        // Entries are keyed only by the first group value. Entries that share that
                        // value are chained in a Vector and told apart by ifMatch on the full
                        // value array.
                        Integer tempHashKey = new Integer( vals[0] );
                        Object obj = tempResult.get( tempHashKey );
                        if(obj == null){
                            Vector tempBucket = new Vector();
                            TempHashEntry tempEntry = new TempHashEntry(vals);
                            tempEntry.insertTuple(t);
                            tempBucket.add(tempEntry);
                            tempResult.put( tempHashKey, tempBucket );
                        }
                        else{
                            boolean foundMatchEntry = false;
                            Vector tempBucket = (Vector)obj;
                            int numTempEntries = tempBucket.size();
                            for(int m = 0; m< numTempEntries; m++){
                                TempHashEntry tempEntry = (TempHashEntry)tempBucket.get(m);
                                if(tempEntry.ifMatch(vals)){
                                    foundMatchEntry = true;
                                    tempEntry.insertTuple(t);
                                    break;
                                }
                            }
                            
                            if(!foundMatchEntry){
                                TempHashEntry tempEntry = new TempHashEntry(vals);
                                tempEntry.insertTuple(t);
                                tempBucket.add(tempEntry);
                            }
                        }
                }                
            }
            
            
            Iterator it = tempResult.values().iterator();
            while(it.hasNext()){
                Vector tempBucket = (Vector)it.next();
                int numTempEntries = tempBucket.size();
                for(int m = 0; m< numTempEntries; m++){
                    TempHashEntry tempEntry = (TempHashEntry)tempBucket.get(m);
                    result.add(tempEntry);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Performs the probing and inserts all matching tuples into a list.
     * 
     * @param query The probing query (punct+xatnodeset)
     * @param tupleMaxCounter The largest accepted tuple counter value
     * @param tupleMinCounter The smallest accepted tuple counter value
     * @param results The list receiving the matching tuples
     * @return true if search of index should continue; false otherwise
     */
    public boolean probe2(XATPunct query, long tupleMaxCounter, long tupleMinCounter, 
    		ArrayList<XATTuple> results)
    {
        int [] punctTypeArray = query.getPunctTypeArray();
        
        int numConstantVals = 0;	//number of constant values in query
        int[] constantAttrPos = new int[numGroupAttrs];
        int[] constantAttrVal = new int[numGroupAttrs];
        for(int i = 0; i< numGroupAttrs; i++){
            if(punctTypeArray[groupAttrPosArray[i]] == 1){
                constantAttrPos[numConstantVals] = groupAttrPosArray[i];
				// Constants are stored as absolute values, and matchVals also takes the absolute
				// value of both sides, so -5 and 5 match.
				constantAttrVal[numConstantVals] = Math.abs((Integer)query.getCell(groupAttrPosArray[i]).getValue());
                numConstantVals++;
            }
        }
        
        
        boolean equalityQuery = true;        
        int numAttrs = indexAttrPos.length;
        for(int i = 0; i< numAttrs; i++){
            if(punctTypeArray[indexAttrPos[i]] != 1){
                equalityQuery = false;
                break;
            }
        }
        
        
        DataBucket []dataBucketArray = null;
        if(equalityQuery){
            int bucketNo = this.hash(query.getArrayData());
            dataBucketArray = new DataBucket[1];
            dataBucketArray[0] = dataBuckets[bucketNo];
        }
        else{
            dataBucketArray = dataBuckets;
        }
        
        boolean bCont = true;
        int numResultBuckets = dataBucketArray.length;
        for(int i = 0; i< numResultBuckets; i++){
            DataBucket dBucket = dataBucketArray[i];
            
            // Unlike probe, this method removes no expired tuples, and size is read again on each
            // step.
            for( int j = 0; j< dBucket.size(); j++){
                XATTuple t = dBucket.getTuple(j);
                
                // the tuple counter is kept in the second to last cell
                long tupleCounter2 = Long.parseLong( t.getCell(t.getLength()-2).toString() );
                
                // The counter range is inclusive at both ends. A tuple past the max ends the scan
                // of this bucket and sets the return value to false, but later buckets are still
                // scanned.
                if (tupleCounter2 >= tupleMinCounter && tupleCounter2 <= tupleMaxCounter)
                {
                	if( matchVals(t.getArrayData(), numConstantVals, constantAttrVal, constantAttrPos) == true)
                		results.add(t);
                }
                else if (tupleCounter2 > tupleMaxCounter)
                {
                	//we need to signal not to search the rest of the indices as well
                	j = dBucket.size();
                	bCont = false;
                }
            }
        }        
        
        return bCont;
    }
    
    
    
    /**
     * Removes tuples whose timestamps are older than the starting timestamp value of the current
     * window.
     * @param windowStart The starting value of the current window
     */
    protected void removeExpiredTuples(long windowStart){
        int numDataBuckets = dataBuckets.length;
        
        for(int i = 0; i<numDataBuckets;i++){
            int numDeletedTuples = dataBuckets[i].removeExpiredTuples( windowStart );
            // Keeps totalNumTuples in step with what the buckets dropped.
            totalNumTuples -= numDeletedTuples;
        }
    }
    
    
    /**
     * Find out if the input tuple value matches the search key values.
     * Skip the attributes whose value is not a constant.
     * @param tupleVal The input tuple value
     * @return true if matched; otherwise false
     */
    private boolean matchVals(XATDataValue[] tupleVal, int numSearchKeys, int[] searchKeys, int[] searchAttrPos){        
        int intTupleVal = 0;
        
        for(int i = 0; i< numSearchKeys; i++){
            
            // Cells at the search positions must hold Integer values. Comparison is by absolute
            // value.
            intTupleVal = Math.abs( ((Integer)tupleVal[searchAttrPos[i]].getValue()).intValue() );          
            
            if ( intTupleVal != Math.abs(searchKeys[i])) {
				return false;
			}
        }

        return true;
    }
         
        
    /**
     * Returns the array of hash factors.
     * @return The array of hash factors
     */
    public int[] getHashFactors(){
        return hashFactors;
    }
    
    
    /**
     * Sets the hashing parameters and creates data buckets.
     * @param hFactors The array of hashing factors
     */
    public void setHashFactors(int[] hFactors){
        // Any existing buckets are replaced by empty ones, so stored tuples are dropped.
        totalNumTuples = 0;
        int numHashEntries = 1;
        int numFactors = hFactors.length;
        // Copies the factors, so later changes to the caller's array do not alter hashing.
        this.hashFactors = new int[numFactors];
        for(int j = 0; j<numFactors; j++){            
            hashFactors[j] = hFactors[j];
            numHashEntries *= hFactors[j];
        }
        
        // One bucket for each combination: the product of all factors, for example {4,3} gives 12.
        // Every factor must be non-zero.
        dataBuckets = new DataBucket[numHashEntries];
        for(int j = 0; j<numHashEntries; j++)
            dataBuckets[j] = new DataBucket();
        
        
        intervals = new int[numFactors];
        // Each interval is the previous one divided by its factor, so the last is always 1. For
        // {4,3} this gives {3,1}. At least one factor is required.
        intervals[0] = numHashEntries/hashFactors[0];
        for(int j = 1; j< numFactors; j++)
            this.intervals[j] = intervals[j-1]/hashFactors[j];
    }
        
    
    /**
     * Sets the indexing attribute position array.
     * @param iAttrPos The indexing attribute position array
     */
    public void setIndexAttrPosArray(int[] iAttrPos){
        int numAttrs = iAttrPos.length;
        // A copy, so the caller's array can change without moving tuples to other buckets.
        indexAttrPos = new int[numAttrs];
        for(int j = 0; j< numAttrs; j++){
            indexAttrPos[j] = iAttrPos[j];
        }
    }
    
    
    /**
     * Returns the indexing attribute position array
     * @return The indexing attribute position array
     */
    public int[] getIndexAttrPosArray(){
        return indexAttrPos;
    }    
    
    
    /**
     * Returns the number of wildcards in the hashtable.
     * @return The number of wildcards in the hashtable
     */
    public int getNumWildcards(){
        return numWildcards;
    }


	public void clearState() {		
	}


	/**
	 * Returns how many tuples were emptied, counted from each list's size. Afterwards the hashing
	 * arrays are null, so hash-based calls need setHashFactors and setIndexAttrPosArray again.
	 */
	public int clearState2() {
		int nNumTupsRemoved = 0;
		hashFactors = null;
		indexAttrPos = null;
		intervals = null;
		intervals = null;
		for (int i = 0; i < dataBuckets.length; i++) 
		{
			nNumTupsRemoved += dataBuckets[i].getTupleList().size();
			dataBuckets[i].getTupleList().clear();
		}
		totalNumTuples = 0;
		return nNumTupsRemoved;
	}
	
}
