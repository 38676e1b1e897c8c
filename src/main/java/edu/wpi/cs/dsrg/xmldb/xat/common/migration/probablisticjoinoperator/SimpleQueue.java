package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SimpleQueue {
	Vector tuples = new Vector();
	Vector involvedStreamID;
	
	public void enqueue(XATTuple newtuple){
		tuples.add(newtuple);
	}	

	public XATTuple dequeueOne(){
		XATTuple tuple = (XATTuple) tuples.remove(0);
		return tuple; 
	}
	
	public List dequeueN(int n){
		// n must not exceed the queue size. Clearing the subList view removes those tuples from
		// the queue.
		List head = tuples.subList(0, n);
		// copy the head before removing it from the queue
		List l = new ArrayList(head);
		head.clear();
		return l;
	}
	
	public List dequeueAll(){
		// Returns a copy of all tuples and removes them from the queue.
		List l = new ArrayList(tuples);
		tuples.clear();
		return l;
	}
	
}
