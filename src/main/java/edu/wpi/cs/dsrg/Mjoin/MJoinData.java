/*
 * Keeps a sliding window of the most recent tuples from one stream, with hash indexes over chosen
 * columns so that other tuples can probe it for matches. init must run before Insert or Probe; it
 * creates one map per key column, from a cell's text plus "---" to the queue of tuples with that
 * value. Insert adds each tuple to the arrival-order list and to every index, first evicting the
 * oldest tuples once the window is full. Probe looks a key up in one index and keeps the matches
 * whose last-cell counters are close.
 */
package edu.wpi.cs.dsrg.Mjoin;

import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MJoinData 
{
	
	/**
	 * Window capacity: inserting the 1001st tuple first evicts the oldest one, so at most 1000
	 * tuples are held.
	 */
	int MAX_WINDOW_SIZE=1000;
	
	private ArrayList<HashMap <String,TupleQueue>> StoredTuples;
	
	int intNumIndexes;
	
	int intSTREAMId;
	
	/**
	 * Stored tuples in arrival order; eviction dequeues from the front.
	 */
	EddyQueue TupleList;
	
	/**
	 * Column position in the tuple for each index, where entry i feeds map i of StoredTuples.
	 */
	ArrayList<Integer> HashKeyIndex;
	
	int intCurrNumberofStoredTuples=0;
	
	public MJoinData()
	{

	}	
	
	public void init(Integer STREAMId,ArrayList<Integer> HashKeys)
	{
		intNumIndexes=HashKeys.size();
		StoredTuples=new ArrayList(intNumIndexes);
		for(int i=0;i<intNumIndexes;i++)
		{
			StoredTuples.add(i, new HashMap());
		}
		intSTREAMId=STREAMId;
		
		HashKeyIndex=HashKeys;
		TupleList=new EddyQueue();
		
	}
	
	public void Insert(XATTuple tuple)
	{
		
		
		if(intCurrNumberofStoredTuples+1>MAX_WINDOW_SIZE)
		{
			PurgeTuple();
		}
		
		TupleList.enqueue(tuple);
		
		
		for(int i=0;i<intNumIndexes;i++)
		{
			String key="";
			// The key is the cell text with a "---" suffix, so a cell "7" yields key "7---"; Probe
			// builds its keys the same way so that they match.
			key+=(tuple.getCell(HashKeyIndex.get(i))).convertToString()+"---";
			TupleQueue Tq=StoredTuples.get(i).get(key);
			
			if(Tq!=null)
			{
				Tq.enqueue(tuple);
			}
			else
			{
				TupleQueue tq=new TupleQueue();
				tq.enqueue(tuple);
				StoredTuples.get(i).put(key.toString(), tq);
			}
		
		}
		intCurrNumberofStoredTuples+=1;
	}
	
	private void PurgeTuple ()
	{
		//delete oldest tuple from queue
		
		while(intCurrNumberofStoredTuples+1>MAX_WINDOW_SIZE)
		{
			// Removal relies on the oldest tuple being at the front of both the arrival list and
			// each key queue, because both are filled in insertion order.
			XATTuple DeleteTup=(XATTuple) TupleList.dequeue();
			
			for(int i=0;i<intNumIndexes;i++)
			{
				String key="";
				key+=(DeleteTup.getCell(HashKeyIndex.get(i))).convertToString()+"---";
				
				TupleQueue Tq=StoredTuples.get(i).get(key);
				if(Tq!=null)
				{
					// The oldest tuple of its key is first in its queue; the newer ones stay.
					Tq.dequeue();
					// Empty queues are removed so that a later probe on that key finds no entry.
					if(Tq.isEmpty())
						StoredTuples.get(i).remove(key);
				}
				
			}
			intCurrNumberofStoredTuples-=1;
		}
		
	}
	
	public int getSTREAMId()
	{
		return intSTREAMId;
	}
	
	public ArrayList<XATTuple> Probe(XATTuple tup, int indexProber,int indexProbee)
	{
		if(indexProber>intNumIndexes || indexProber < 0 )
		{
			System.out.println("Error STeM Probe - NumSTeMIndex out of range");
			return null;
		}
		
		
		ArrayList<XATTuple> results= new ArrayList<XATTuple>();
		
		//construct the key to probe with
		String key="";
		// The probe key comes from the probing tuple's cell at position indexProber and is looked
		// up in the map at position indexProbee.
		key+=tup.getCell(indexProber).convertToString() +"---";
		
		//probe with the key
		TupleQueue Tq=StoredTuples.get(indexProbee).get(key.toString());
		
		System.out.println("probe tuple ts: "+ tup.getCell(tup.getLength()-1));
		
		if(Tq!=null)
		{
			Iterator<XATTuple> it=Tq.iterator();
			while(it.hasNext())
			{
				XATTuple TupFound=it.next();
				
				// Both tuples must carry a numeric counter in their last cell, or parseLong
				// throws. Counters 100 and 104 differ by 4 and match, while 100 and 106 do not.
				Object strTupleCounter1 = tup.getCell(tup.getLength()-1);
				long tupleCounter1 = Long.parseLong(strTupleCounter1.toString());
				
			    Object strTupleCounter2 = TupFound.getCell(TupFound.getLength()-1) ;
				long tupleCounter2 = Long.parseLong(strTupleCounter2.toString());
				
				
				System.out.println("		matching key ts: "+ tupleCounter2);
				
				long diff = Math.abs(tupleCounter1 - tupleCounter2);
				
				// Only match tuples whose last-cell counters are at most 5 apart
				if(diff<=5)
					results.add(TupFound);
				
			}
		}
		else
			results=null;
		
		// Callers get null both when the key is absent and when no candidate is close enough,
		// never an empty list.
		if(results!=null)
		{
			if(results.size()>0)
				return results;
			else
				return null;
		}
		else
			return null;
	}
}
