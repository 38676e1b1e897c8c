package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTimeStampException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * TuplesList is a utility class that saves all tuples of a window
 * and maintains a hash-index to speed up operations such as containment checks
 * and deletions.
 */
public class TuplesList implements Serializable {
	
	/**
	 * Maps the CRC32 of a tuple's concatenated fields to the tuples that share that value, in the
	 * same order as in tuples. Different tuples can share a bucket, so every lookup confirms a
	 * match with compareFields.
	 */
	private TreeMap tuplesHashIndex;
	/**
	 * All tuples in arrival order. Every method changes this list and the index together, so both
	 * always hold the same tuples.
	 */
	private LinkedList tuples;
	private XATQueueSchema schema;
	private String ignorefield;
	
	public TuplesList(XATQueueSchema _schema, String _ignorefield){
		this.tuplesHashIndex = new TreeMap();
		this.tuples = new LinkedList();
		this.schema = _schema;
		this.ignorefield = _ignorefield;
	}
	
	/** Compares the non-ignorefield fields of the two tuples
	 *  @param t1 One tuple to compare.
	 *  @param t2 The other tuple to compare.
	 *  @return boolean of whether they are equal or not.
	 */
	private boolean compareFields(XATTuple t1, XATTuple t2){
		boolean found = true;
		XATDataValue[] data1 = t1.getArrayData();
		XATDataValue[] data2 = t2.getArrayData();
		for(int j = 0; j < data1.length && found; j++){
			// Columns are matched by position against the schema names, so both tuples must follow
			// this list's schema. The ignored column never affects equality, and the loop stops at
			// the first difference.
			if(!this.schema.getColNames().get(j).equals(this.ignorefield)){
				if(!data1[j].getValue().equals(data2[j].getValue()))
					found = false;
			}
		}
		return found;
	}
	
	/** Concatenates the tuple fields excluding the ignorefield.
	 *  Return value is used for calculating CRC value.
	 *  @param t The tuple whose fields are to be concatenated.
	 */
	private String concatTupleFields(XATTuple t){
		StringBuffer concatString = new StringBuffer();
		XATDataValue[] data = t.getArrayData();
		// The bound stops before the last column, so the hash covers only the earlier fields while
		// compareFields checks all of them. The key only narrows the candidates, and equality is
		// decided by compareFields.
		for(int j = 0; j < data.length-1; j++){
			if(!this.schema.getColNames().get(j).equals(this.ignorefield)){
				// Fields are appended with no separator, so different tuples can give the same
				// string and the same key. compareFields tells them apart.
				concatString.append(data[j]);
			}
		}
		return concatString.toString();
	}
	
	/**
	 * Adds a tuple to the end of the list and updates the index.
	 *  @param t The tuple to add.
	 */
	public void addToEnd(XATTuple t){
		this.addToEnd(t, false);
	}
	
	/**
	 * Adds a tuple to the end of the list and updates the index only if it is
	 * new if touching.  Otherwise, it leaves the tuple as is.
	 *  @param t The tuple to add.
	 *  @param unique boolean, true if touching, false if not touching.
	 */
	public void addToEnd(XATTuple t, boolean unique){
		CRC32 crc32 = new CRC32();
		String hashString = concatTupleFields(t);
		crc32.update(hashString.getBytes());
		Long crc32val = new Long(crc32.getValue());
		
		LinkedList hashedTuples = (LinkedList)this.tuplesHashIndex.get(crc32val);
	    if(hashedTuples != null){
	    	
	    	/* if touching, look if it exists in the list of
	    	 * candidates.  If so, return, else add it in.
	    	 */
	    	if(unique){
	    		ListIterator li = hashedTuples.listIterator();
		    	while(li.hasNext()){
		    		XATTuple indexTuple = (XATTuple)li.next();
		    		if(compareFields(t, indexTuple)){
		    			// When unique is set, a tuple equal to one already held goes into neither
		    			// the index nor the list, so the two stay in step.
		    			return;
		    		}
		    	}
	    	}
		    hashedTuples.add(t);
	    }
	    else{
	    	hashedTuples = new LinkedList();
	    	hashedTuples.add(t);
	    	this.tuplesHashIndex.put(crc32val, hashedTuples);
	    }
	    // The tuple is appended after its bucket update, so the list and every bucket grow in the
	    // same order.
	    this.tuples.addLast(t);
	}

	/**
	 * Deletes a certain count of the oldest tuples in the list and updates
	 * the index.
	 *  @param count The number of tuples to delete.
	 */
	public void deleteStartTo(int count){
		if(this.tuples.size() <= 0)
			return;
		
		// A count larger than the size deletes everything, and a count of zero or less deletes
		// nothing.
		count = Math.min(count, this.tuples.size());
		for(int i = 0; i < count; i++){
			XATTuple t = (XATTuple)this.tuples.getFirst();
			CRC32 crc32 = new CRC32();
			String hashString = concatTupleFields(t);
			crc32.update(hashString.getBytes());
			Long crc32val = new Long(crc32.getValue());
			// The oldest tuple in the list is also first in its bucket, because both were appended
			// in the same order. Taking the bucket head therefore removes this same tuple, and a
			// bucket of one is dropped from the map.
			LinkedList hashedTuples = (LinkedList)this.tuplesHashIndex.get(crc32val);
		    if(hashedTuples == null){
		    	System.err.print("Tuples being deleted with no entry in Hash Index");
		    }
		    else if(hashedTuples.size() <= 1)
		    	this.tuplesHashIndex.remove(crc32val);
		    else
		    	hashedTuples.removeFirst();
		    this.tuples.removeFirst();
		}
	}
	
	/** 
	 * Deletes tuples until the oldest timestamp in tuplelist is no longer 
	 * less than the given timestamp.
	 * @param timestamp The timestamp to delete to.
	 */
	public void deleteStartToTimestamp(long timestamp)
		throws XATTimeStampException{
		if(this.tuples.size() <= 0)
			return;
		
		while(this.tuples.size() > 0){
			XATTuple t = (XATTuple)this.tuples.getFirst();
			// Tuples must arrive in nondecreasing timestamp order, because deletion stops at the
			// first tuple that is not older than timestamp. For example, with the tester's times,
			// 101000 removes tuples 0 to 9 (100000 to 100009).
			if(t.getMinTimeStamp() >= timestamp)
				break;
			
			CRC32 crc32 = new CRC32();
			String hashString = concatTupleFields(t);
			crc32.update(hashString.getBytes());
			Long crc32val = new Long(crc32.getValue());
			LinkedList hashedTuples = (LinkedList)this.tuplesHashIndex.get(crc32val);
		    if(hashedTuples == null){
		    	System.err.print("Tuples being deleted with no entry in Hash Index");
		    }
		    else if(hashedTuples.size() <= 1)
		    	this.tuplesHashIndex.remove(crc32val);
		    else
		    	hashedTuples.removeFirst();
		    this.tuples.removeFirst();
		}
	}
	
	/** Checks the hash index to see if a tuple is in the list.
	 *  @param t The tuple to look for.
	 *  @return boolean of whether or not the tuple was found.
	 */
	public boolean hasTuple(XATTuple t){
		CRC32 crc32 = new CRC32();
		String hashString = concatTupleFields(t);
		crc32.update(hashString.getBytes());
		Long crc32val = new Long(crc32.getValue());
		
		LinkedList hashedTuples = (LinkedList)this.tuplesHashIndex.get(crc32val);
	    if(hashedTuples == null){
	      System.out.println("nothing in the tuplesList"); return false;
	    }
	    else if(hashedTuples.size() == 0){
	    	System.err.print("Tuple has no index entry in Hash Index");
	    	return false;
	    }
	    else{
	    	ListIterator li = hashedTuples.listIterator();
	    	while(li.hasNext()){
	    		XATTuple indexTuple = (XATTuple)li.next();
	    		if(compareFields(t, indexTuple))
	    			return true;
	    	}
	    }
	    return false;
	}
	
	/** Checks the hash index to see if a tuple is in the list and has a
	 *  timestamp greater than or equal to the timestamp argument.
	 *  @param t The tuple to look for.
	 *  @param timestamp The timestamp bound for t.
	 *  @return boolean of whether or not the tuple was found.
	 */
	public boolean hasTupleGTETimestamp(XATTuple t, long timestamp) throws XATTimeStampException{
		CRC32 crc32 = new CRC32();
		String hashString = concatTupleFields(t);
		crc32.update(hashString.getBytes());
		Long crc32val = new Long(crc32.getValue());
		
		LinkedList hashedTuples = (LinkedList)this.tuplesHashIndex.get(crc32val);
	    if(hashedTuples == null)
	      return false;
	    else if(hashedTuples.size() == 0){
	    	System.err.print("Tuple has no entry in Hash Index");
	    	return false;
	    }
	    else{
	    	ListIterator li = hashedTuples.listIterator();
	    	while(li.hasNext()){
	    		XATTuple indexTuple = (XATTuple)li.next();
	    		// Candidates are scanned to the end, since older ones come first in the bucket.
	    		if(indexTuple.getMinTimeStamp() >= timestamp
	    				&& (compareFields(t, indexTuple)))
	    			return true;
	    	}
	    }
	    return false;
	}
	
	/** Checks the hash index to see if a tuple is in the list and has a
	 *  timestamp less than or equal to the timestamp argument.
	 *  @param t The tuple to look for.
	 *  @param timestamp The timestamp bound for t.
	 *  @return boolean of whether or not the tuple was found.
	 */
	public boolean hasTupleLTETimestamp(XATTuple t, long timestamp) throws XATTimeStampException{
		CRC32 crc32 = new CRC32();
		String hashString = concatTupleFields(t);
		crc32.update(hashString.getBytes());
		Long crc32val = new Long(crc32.getValue());
		
		LinkedList hashedTuples = (LinkedList)this.tuplesHashIndex.get(crc32val);
	    if(hashedTuples == null)
	      return false;
	    else if(hashedTuples.size() == 0){
	    	System.err.print("Tuple has no entry in Hash Index");
	    	return false;
	    }
	    else{
	    	ListIterator li = hashedTuples.listIterator();
	    	while(li.hasNext()){
	    		XATTuple indexTuple = (XATTuple)li.next();
	    		// This relies on each bucket being in ascending timestamp order: once one
	    		// candidate is past the bound, all later ones are too.
	    		if(indexTuple.getMinTimeStamp() > timestamp)
	    			break;
	    		else if(compareFields(t, indexTuple))
	    			return true;
	    	}
	    }
	    return false;
	}
	
	/** Removes a tuple from the list.
	 *  @param t The tuple to remove.
	 */
	public void remove(XATTuple t){
		CRC32 crc32 = new CRC32();
		String hashString = concatTupleFields(t);
		crc32.update(hashString.getBytes());
		Long crc32val = new Long(crc32.getValue());
		
		LinkedList hashedTuples = (LinkedList)this.tuplesHashIndex.get(crc32val);
	    if(hashedTuples == null)
	      return;
	    else{
	    	// A bucket of one is removed whole when its tuple compares equal to t. Other buckets
	    	// lose only the first tuple that compares equal to t.
	    	if(hashedTuples.size() > 1 || !compareFields(t, (XATTuple)hashedTuples.getFirst())){
	    		ListIterator li = hashedTuples.listIterator();
	    		while(li.hasNext()){
	    			XATTuple indexTuple = (XATTuple)li.next();
	    			if(compareFields(t, indexTuple)){
	    				li.remove();
	    				break;
	    			}
	    		}
	    	}
	    	else{
	    		this.tuplesHashIndex.remove(crc32val);
	    	}
	    }
	    
	    // The list is scanned on its own, and the first tuple equal to t in arrival order is
	    // removed.
	    ListIterator li = this.tuples.listIterator();
	    while(li.hasNext()){
	    	XATTuple listTuple = (XATTuple)li.next();
	    	if(compareFields(t, listTuple)){
	    		li.remove();
	    		break;
	    	}
	    }
	}
	
	/** Returns size of the tuple list.
	 */
	public int size(){
		return this.tuples.size();
	}
	
	/** Clears tuplelist data structures.
	 */
	public void clear(){
		this.tuples.clear();
		// The list and the index are cleared together to keep them in step.
		this.tuplesHashIndex.clear();
	}
	
	/** Returns value of tuple at index specified.
	 *  @param index The index of the tuple desired.
	 *  @return The tuple.
	 */
	public XATTuple get(int index){
		return (XATTuple)this.tuples.get(index);
	}
	
	/** Returns an iterator at the beginning of the list of tuples.
	 */
	public ListIterator listIterator(){
		return this.tuples.listIterator();
	}
	
	/** Returns an iterator at specified index of the list of tuples.
	 *  @param index The index to start at.
	 */
	public ListIterator listIterator(int index){
		return this.tuples.listIterator(index);
	}
	
	/** Returns a ListIterator at a specified timestamp.
	 *  @param timestamp The timestamp.
	 *  @return The ListIterator at ts.
	 */
	public ListIterator listIteratorTimestamp(long timestamp)
		throws XATTimeStampException{
		ListIterator li = this.tuples.listIterator();
		while(li.hasNext()){
			XATTuple t = (XATTuple)li.next();
			if(t.getMinTimeStamp() >= timestamp){
				// Steps back so that the next call to next() returns the first tuple at or after
				// timestamp. If there is none, the iterator is left at the end.
				li.previous();
				break;
			}
		}
		return li;
	}
	
	/** tester code
	 */
	public static void main(String[] args)
		throws XATTimeStampException{
		final int TOTAL_TUPLES = 20000;
		final int SEARCHES = 10000;
		final int RANDOM_STRLEN = 100;
		final int FIELDS = 4;
		final boolean RANDOM_FIELDS = false;
		
		Random ran = new Random();
		
		/* Create the TuplesList */
		XATQueueSchema schema = new XATQueueSchema();
		Vector cols = new Vector();
		for(int k = 0; k < FIELDS; k++){
			cols.add("field" + k);
		}
		schema.setColNames(cols);
		// An empty ignorefield matches no column name here, so every field is hashed and compared.
		TuplesList tl = new TuplesList(schema, "");
		
		long totaltime = 0;
		
	    /* Create TOTAL_TUPLES tuples with FIELDS fields each */
		ArrayList al = new ArrayList();
		for(int i = 0; i < TOTAL_TUPLES; i++){
			XATTupleImp t = new XATTupleImp();
			for(int j = 0; j < FIELDS; j++){
				t.addCell(new XATDataValueImp("field" + j + ":" + i));
			}
			// Every cell of tuple i gets 100000 + 1000*(i/10) + i%10; for example, tuple 23 gets
			// 102003.
			long newtimes[] = new long[t.getLength()];
			for(int x = 0; x < t.getLength(); x++){
				/* starts at 100000; each group of 10 tuples advances by 1000 */
				newtimes[x] = (100000 + 1000*(i/10) + (i%10));
			}
			t.setTimeStamp(newtimes);
			t.setMinTimeStamp(newtimes[0]); t.setMaxTimeStamp(newtimes[0]);
			al.add(t);
		}
		
		/* Add all of the tuples */
		Calendar start = Calendar.getInstance();
		ListIterator li = al.listIterator();
		while(li.hasNext()){
			tl.addToEnd((XATTuple)li.next());
		}
		Calendar end = Calendar.getInstance();
		
		totaltime = (end.getTimeInMillis() - start.getTimeInMillis());
		System.out.println("Added " + tl.size() + " tuples in " + totaltime + " ms.");
		
		
		/* Make a bunch of requests for tuples that should exist */
		if(tl.size() > 0){
			start = Calendar.getInstance();
			for(int j = 0; j < 10000; j++){
				int index = ran.nextInt(20000);
				// The probe has no timestamps, because compareFields looks only at values.
				XATTupleImp t = new XATTupleImp();
				for(int k = 0; k < FIELDS; k++){
					t.addCell(new XATDataValueImp("field" + k + ":" + index));
				}
				
				if(!tl.hasTuple(t)){
					System.err.println("Did not find tuple that should exist.");
				}
			}
			end = Calendar.getInstance();
			
			totaltime = (end.getTimeInMillis() - start.getTimeInMillis());
			System.out.println("Finished " + SEARCHES + " searches in " + totaltime + " ms.");
			double avgsearchtime = (double)totaltime / (double)SEARCHES;
			System.out.println("Average Search Time is " + avgsearchtime + " ms.");
		}
		
		/* Print element at index 2 */
		System.out.println("Tuple #3: " + tl.get(2));
		
		/* Delete until timestamp of 101000 */
		System.out.println("Deleting tuples with timestamp < 101000.");
		start = Calendar.getInstance();
		try{
			tl.deleteStartToTimestamp(101000);
		} catch(XATTimeStampException e){
			e.printStackTrace();
			return;
		}
		end = Calendar.getInstance();
		
		totaltime = (end.getTimeInMillis() - start.getTimeInMillis());
		System.out.println("New size is " + tl.size());
		System.out.println("Deletes took " + totaltime + " ms.");
		
		/* Delete 100 tuples */
		System.out.println("Deleting next 100 elements.");
		start = Calendar.getInstance();
		tl.deleteStartTo(100);
		System.out.println("New size is " + tl.size());
		end = Calendar.getInstance();
		totaltime = (end.getTimeInMillis() - start.getTimeInMillis());		
		System.out.println("Deletes took " + totaltime + " ms.");

		if(tl.size() > 0){
			// The 10 tuples removed by timestamp plus the 100 removed by count. This is the lowest
			// index still held.
			int totaldeleted = 110;
			start = Calendar.getInstance();
			for(int j = 0; j < 10000; j++){
				int index = ran.nextInt(tl.size() - totaldeleted) + totaldeleted;
				XATTupleImp t = new XATTupleImp();
				for(int k = 0; k < FIELDS; k++){
					t.addCell(new XATDataValueImp("field" + k + ":" + index));
				}
				
				switch(ran.nextInt(3)){
					case 0:
						if(!tl.hasTuple(t)){
							System.err.println("Did not find tuple that should exist.");
						}
						break;
					case 1:
						{
						// This is the start time of the tuple's group of ten. It is never above
						// the tuple's own time, so the GTE search must find it.
						long timestamp = (100000 + 1000*(index/10));
						if(!tl.hasTupleGTETimestamp(t, timestamp)){
							System.err.println("Did not find tuple that should exist with hasTupleGTETimstamp.");
						}
						break;
						}
					case 2:
						{
						// This is the start time of the next group, which is always above the
						// tuple's own time, so the LTE search must find it.
						long timestamp = (100000 + 1000*((index/10)+1));
						if(!tl.hasTupleLTETimestamp(t, timestamp)){
							System.err.println("Did not find tuple that should exist with hasTupleLTETimstamp.");
						}
						break;
						}
				}
			}
			end = Calendar.getInstance();
			
			totaltime = (end.getTimeInMillis() - start.getTimeInMillis());
			System.out.println("Finished " + SEARCHES + " searches in " + totaltime + " ms.");
			double avgsearchtime = (double)totaltime / (double)SEARCHES;
			System.out.println("Average Search Time is " + avgsearchtime + " ms.");
		}
		
		/* Delete last one */
		System.out.println("Deleting the last tuple.");
		start = Calendar.getInstance();
		XATTupleImp t = new XATTupleImp();
		// The 110 tuples deleted earlier shift the held indices, so the last one is size-1+110.
		int index = tl.size()-1 + 110;
		for(int k = 0; k < FIELDS; k++){
			t.addCell(new XATDataValueImp("field" + k + ":" + index));
		}
		tl.remove(t);
		end = Calendar.getInstance();
		
		totaltime = (end.getTimeInMillis() - start.getTimeInMillis());
		System.out.println("New size is " + tl.size());
		System.out.println("Delete took " + totaltime + " ms.");
		
		/* Delete everything else */
		System.out.println("Deleting the rest.");
		start = Calendar.getInstance();
		tl.deleteStartTo(tl.size());
		end = Calendar.getInstance();
		
		totaltime = (end.getTimeInMillis() - start.getTimeInMillis());
		System.out.println("New size is " + tl.size());
		System.out.println("Deletes took " + totaltime + " ms.");
		
		/* Finish */
		System.out.print("Done!");
	}
}
