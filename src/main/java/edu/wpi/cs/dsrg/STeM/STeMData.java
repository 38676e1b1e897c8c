package edu.wpi.cs.dsrg.STeM;

import edu.wpi.cs.dsrg.eddy.datastructure.EddyQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Window-bounded store for one stream. TupleList keeps arrival order for purging, and there is one
 * hashmap per key definition, mapping a key string to the tuples that share it.
 */
public class STeMData {
	int MAX_WINDOW_SIZE=500;//maximum number of tuples a STeM can hold at a point of time
	private ArrayList<HashMap<String, EddyQueue>> StoredTuples; //The Operator Data object used to store the tuple data
	int intNumIndexes;//Number of indexes in the hashtable for this STeM
	int intSTREAMId;
	EddyQueue TupleList;
	int intCurrNumberofStoredTuples=0;
	ArrayList<ArrayList<Integer>> HashKeyIndex;
	static int BuildCount=0;//build order over all STeMs, kept in each stored tuple's index (the probes read it)
	
	//create an hashmap of type<String, EddyQueue> for each index possible for the STeM
	public void init(Integer STREAMId, ArrayList<ArrayList<Integer>> HashKeys) {
		// Each inner list of HashKeys gives the cell positions that form one key, so its size sets
		// the number of hashmaps.
		intNumIndexes=HashKeys.size();
		//create "intNumIndexes" number of hashmaps
		StoredTuples=new ArrayList<HashMap<String, EddyQueue>>(intNumIndexes);
		
		for(int i=0;i<intNumIndexes;i++)
		{
			StoredTuples.add(i, new HashMap<String, EddyQueue>());
		}
		
		this.intSTREAMId=STREAMId;
		this.HashKeyIndex=HashKeys;
		//create a EddyQueue
		TupleList=new EddyQueue();
		
	}

	public void Insert(XATTuple tuple) {
		// Insert the tuple into the queue for each possible hashing key. Each key is represented by an hashmap index
		
		//If max window size is reached, purge tuples
		if((intCurrNumberofStoredTuples+1)>MAX_WINDOW_SIZE)
		{
			// Purging runs before the new tuple is counted, so at most MAX_WINDOW_SIZE tuples are
			// held after the insert. For example, with 500 stored, the oldest is dequeued first.
			PurgeTuple();
		}
		//Place the tuple into the EddyQueue 
		tuple.setIndex(++BuildCount);
		TupleList.enqueue(tuple);
		
		//For every hashmap for this STeM enqueue. the tuple appropriately.
		for(int i=0;i<intNumIndexes;i++)
		{
			// The key is each cell's string followed by "---", so cells "a","b" give "a---b---".
			// The separator keeps ("ab","c") apart from ("a","bc").
			String key="";
			for(int y=0;y<HashKeyIndex.get(i).size();y++)
			{
				//key is a string, is it the fastest option? 
				key=key+tuple.getCell(HashKeyIndex.get(i).get(y)).convertToString()+"---";
			}
			
			
			EddyQueue Eq=StoredTuples.get(i).get(key);
			
			if(Eq!=null)//enqueue
			{
				Eq.enqueue(tuple);
			}
			else//define the new key
			{

				EddyQueue eq=new EddyQueue();
				eq.enqueue(tuple);
				StoredTuples.get(i).put(key.toString(), eq);
				
			}
		}
		intCurrNumberofStoredTuples++;

	}

	/**
	 * Dequeues the oldest tuples until one more fits in the window.
	 */
	private void PurgeTuple() {
		//DeQueue the oldest tuple from TupleList, compute its keys and remove those key entries from each hashmap
		
		while((intCurrNumberofStoredTuples+1)>MAX_WINDOW_SIZE)
		{
			XATTuple DeleteTup=(XATTuple)TupleList.dequeue();
			
			for(int i=0;i<intNumIndexes;i++)
			{
				String key="";
				for(int y=0;y<HashKeyIndex.get(i).size();y++)
				{
					//key is a string, is it the fastest option? 
					key=key+DeleteTup.getCell(HashKeyIndex.get(i).get(y)).convertToString()+"---";
				}
				
				// The oldest tuple of its key leaves; the newer ones with the same key stay.
				EddyQueue Eq=StoredTuples.get(i).get(key);
				Eq.dequeue();
				if(Eq.isEmpty())
					StoredTuples.get(i).remove(key);

			}
			intCurrNumberofStoredTuples--;
		}


	}
	
	public int getSTREAMId() {
		return intSTREAMId;
	}

	
	/**
	 * Returns null, not an empty list, for a bad index, a null probe tuple, no matching key, no
	 * match within range, or an empty probe counter.
	 */
	public ArrayList<XATTuple> Probe(XATTuple tup, int NumSTeMIndex, ArrayList<Integer> NumTupleIndex)
	{
		
		
		int numTuplesIterated=0;
		if(NumSTeMIndex<this.intNumIndexes&&NumSTeMIndex>=0)
		{

		}
		else
		{
			System.out.println("Error STeM Probe - NumSTeMIndex out of range");
			return null;
		}
		ArrayList<XATTuple> results=new ArrayList<XATTuple>();

		String key="";
		
		for(int y=0;y<NumTupleIndex.size();y++)
		{
			int tupleIndex= NumTupleIndex.get(y);
			
			if(tup==null)
			{
				System.out.println("tuple is NULL");
				return null;
			}
			Object tupleValue = tup.getCell(tupleIndex);
			
			key=key+tupleValue+"---";
		}
		
		EddyQueue Eq=StoredTuples.get(NumSTeMIndex).get(key.toString());
		if(Eq!=null)
		{
			boolean bCont =true;
			
			for(Iterator<XATTuple> it = Eq.iterator(); it.hasNext()&&bCont; ) 
			{
				numTuplesIterated++;
				XATTuple TupFound=it.next();

				//handle out of order tuples, check the sequence counter between the tuples
				Object strTupleCounter1 = tup.getCell(tup.getLength() - 1);
				
				if(strTupleCounter1.toString().equals(""))
				{
					results=null;
					break;
				}
				// The last cell holds a sequence counter. Stored tuples within 200 of it join, so
				// probe 1000 matches 800 through 1200.
				long tupleCounter1 = Long.parseLong(strTupleCounter1.toString());
				
				Object strTupleCounter2 = TupFound.getCell(TupFound.getLength() - 1);
				long tupleCounter2 = Long.parseLong(strTupleCounter2.toString());
				
				//get the absolute difference between the counters
				long diff = Math.abs(tupleCounter1-tupleCounter2);
				
				//if the difference between the counters less than the threshold (200), then join it
				//else, if the current tuple counter of the stored tuple is greater than the probe tuple, end the iteration, since the rest of the stored tuples(if any) 
				//are also out of the threshold.
				if(diff<=200)
				{
					results.add(TupFound);
				}
				else if(tupleCounter2>tupleCounter1)
				{
					// The bucket is in insertion order, so once a stored counter is past the range
					// above the probe, the rest are skipped.
					bCont=false;
					continue;
				}
			}
			
		}
		else
		{
			results=null;
		}
		
		Eq=null;
		
		if(results!=null)
		{
			if(results.size()>0)
				return results;
			else
				return null;
		}
		else
		{
			return null;
		}
	}

	//Use this function to set the max number of tuples window_size
	public void SetMaxWindowSize(int val)
	{
		// A lower value takes effect at the next Insert, which purges down before adding.
		this.MAX_WINDOW_SIZE=val;
	}
}
