package edu.wpi.cs.dsrg.STeM.Partition.IMPIndex;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.Vector;

/**
 * Holds tuples in a Vector. numTuples is kept beside the list and every add or remove path here
 * adjusts it, so size() does not ask the Vector.
 */
public class DataBucket {
    /**
     * The vector of Expiration List
     */
    protected Vector tupleList = null;
    
    /**
     * The number of total tuples in the bucket
     */
    protected int numTuples = 0;

    /**
     * Constructor
     */
    public DataBucket(){
        tupleList = new Vector();
    }
    
   
    /**
     * Returns the tuple list.
     * @return The tuple list
     */
    public Vector getTupleList(){
        return tupleList;
    }
    
    
    
    /**
     * Returns a specified tuple.
     * @param pos The specified position
     * @return The required tuple
     */
    public XATTuple getTuple(int pos){
        return (XATTuple)tupleList.get(pos);
    }
    
    
    /**
     * Inserts a tuple into the bucket at the end.
     * @param tuple The tuple to be inserted
     */
    public void insertTuple(XATTuple tuple){
        tupleList.add(tuple);
        numTuples++;
    }
    
    
    /**
     * Inserts a tuple based on its timestamp: those at the front has smaller value.
     * @param tuple The tuple to be inserted
     */
    public void insertTupleByTime(XATTuple tuple){
        // An empty bucket takes the tuple as is, with no scan.
        if(numTuples == 0){
            tupleList.add(tuple);
            numTuples++;
            return;
        }
        
        long timestamp = tuple.getMinTimeStamp();
        for(int i = 0; i < numTuples; i++){
            XATTuple t = (XATTuple)tupleList.get(i);
            // Strict less-than puts a tuple after existing ones with an equal timestamp, so ties
            // keep arrival order. Times [3,5,5,8] plus a 5 insert it at index 3, before 8.
            if( timestamp<t.getMinTimeStamp()){
                tupleList.insertElementAt(tuple, i);
                numTuples++;
                return;
            }
        }
        
        tupleList.add(tuple);
        numTuples++;        
    }
    
    
    /**
     * Merges the incoming data bucket with the given bucket.
     * @param dBucket The bucket to be merged
     */
    public void mergeBucket(DataBucket dBucket){
        int numTuples_b = dBucket.size();
        
        if(numTuples_b == 0)
            return;
        
        // An empty bucket adopts the other bucket's Vector object itself, so both buckets then
        // share one list.
        if(this.numTuples == 0){
            Vector tupleList_b = dBucket.getTupleList();
            tupleList = tupleList_b;
            numTuples = numTuples_b;
            return;
        }
        
        Vector tupleList_b = dBucket.getTupleList();
        int counter_a = 0;
        int counter_b = 0;
        int cursor_a = 0;
        XATTuple t_a = (XATTuple)tupleList.get(0);
        XATTuple t_b = (XATTuple)tupleList_b.get(0);
        
        while(true){
            long time_a = t_a.getMinTimeStamp();
            long time_b = t_b.getMinTimeStamp();
            // Tuples of the given bucket that start earlier than this bucket's first tuple are
            // placed ahead of it, in their own order.
            if(time_a<=time_b)
                break;
            
            //insert b into a's list before cursor a
            this.tupleList.add(cursor_a, t_b);
            cursor_a++;
            this.numTuples++;
            
            counter_b++;
            if(counter_b==numTuples_b)
                return;        //no more tuples from b to insert
            t_b = (XATTuple)tupleList_b.get(counter_b);
        }   //end while(true)
        
        counter_a++;
        if(counter_a + counter_b ==this.numTuples){
            //no more tuples from a to compare
            for(; counter_b < numTuples_b; counter_b++){
                    tupleList.add(tupleList_b.get(counter_b));
                    numTuples++;
            }
            return;
        }
        for(; counter_b < numTuples_b; counter_b++){
            insertTupleByTime((XATTuple)tupleList_b.get(counter_b));
        }
    }
    
    
    /**
     * Removes a specified tuple.
     * @param pos The specified position
     */
    public void removeTuple(int pos){
        tupleList.remove(pos);
        numTuples--;
    }
    
    /**
     * Remove expired tuples in the bucket.
     * @param windowStart The start of the valid window
     * @return The number of removed tuples
     */
    public int removeExpiredTuples(long windowStart){
        int counter;
        
        // Assumes the list is ordered by min timestamp, as insertTupleByTime keeps it. It stops at
        // the first tuple still inside the window. Times [2,4,7] with windowStart 5 drop two
        // tuples and return 2.
        for(counter = 0; counter<numTuples; counter++){
            XATTuple t = (XATTuple)tupleList.get(0);
            long time = t.getMinTimeStamp();
            if(time >= windowStart )
                break;
            
            tupleList.remove(0);
        }
        
        // counter equals the removals, because the loop breaks before removing the first kept
        // tuple.
        this.numTuples -= counter;
        return counter;
    }
    
    
    /**
     * The front tuple is the oldest only when tuples were inserted in time order.
     */
    public void removeOldestTuple(){
        if(numTuples >0){
            tupleList.remove(0);
            numTuples--;
        }
    }
    
    
    /**
     * Returns the number of tuples in the bucket.
     * @return The number of tuples
     */
    public int size(){
        return numTuples;
    }
}
