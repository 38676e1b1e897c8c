package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * StreamWindowSplitOperatorImp forwards each tuple to the output queues of all queries
 * whose window fits the input tuple's window size. Each output queue has the schema
 * same as the input queue.
 */
public class StreamWindowSplitOperatorImp extends XATSingleQueueStreamOperatorImp{
	StringBuffer stats_string;

	/**
	 * ArrayList to contain window sizes of queries, sorted from small-large.
	 */
	protected ArrayList queryWindowArray = new ArrayList();
	
	/**
	 * An array list for keeping a list of queues which direct the 
	 * output for each query. 
	 */
	protected ArrayList queryOutputQueueArray = new ArrayList();
	
	/**
	 * A boolean variable used to set the array to be sorted.
	 */
	private boolean sorted = false;
	
	public ArrayList getWindowArray(){
		return this.queryWindowArray;
	}
	
	/**
	 * Constructor which just calls super class's constructor.
	 * @param init
	 */
	public StreamWindowSplitOperatorImp(XATNode init) {
		super(init);
		stats_string = new StringBuffer();
	}
	
	/**
	 * The new query is appended and then both lists are re-sorted together, so queries may be
	 * inserted in any window order.
	 */
	public void insertQuery(int outputQueueID, long windowSize){
		queryWindowArray.add(new Long(windowSize));
		queryOutputQueueArray.add(this.getOutputQueue(outputQueueID));
		this.sortQueryByWindowSizeIncrease();
		sorted = true;
	}
	
	/**
	 * Swap a query's record on queryWindowArray and queryOutputQueueArray
	 * with another query.
	 * @param position1
	 * @param position2
	 */
	private void swapQuery(int position1, int position2){
		Object tempWindowSize;
		Object tempOutputQueue;
		
		tempWindowSize = queryWindowArray.get(position1);
		tempOutputQueue = queryOutputQueueArray.get(position1);
		
		queryWindowArray.set(position1, queryWindowArray.get(position2));
		queryOutputQueueArray.set(position1, queryOutputQueueArray.get(position2));
		 
		queryWindowArray.set(position2, tempWindowSize);
		queryOutputQueueArray.set(position2, tempOutputQueue);
		
	}
	
	/**
	 * 
	 * Compare the window sizes of the queries at the given positions.
	 *  
	 * @param position1
	 * @param position2
	 * @return 1 if > ,0 if =, -1 if <
	 */
	private int compareWindowSize(int position1, int position2){
		long window1 = ((Long)queryWindowArray.get(position1)).longValue();
		long window2 = ((Long)queryWindowArray.get(position2)).longValue();
		if(window1 > window2){
			return 1;
		} else if(window1 == window2){
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * Sort the query's window size arraylist and query's output queue arraylist by
	 * increasing order
	 */
	private void sortQueryByWindowSizeIncrease(){
		// With an empty list, right is -1, so this does nothing.
		quickSort(0, queryWindowArray.size()-1);
	}	
	
	/**
	 * Quicksort algorithm for sorting the arraylist
	 * @param left
	 * @param right
	 */
	private void quickSort(int left, int right){
		int pivot;
		if(right > left){
			pivot = partition(left, right);
			quickSort(left, pivot -1);
			quickSort(pivot+1, right);
		}
	}
	
	/**
	 * seperate the array list into 2 parts according to the pivot value
	 * @param left
	 * @param right
	 * @return the newpivot position
	 */
	private int partition(int left, int right){
		// The leftmost element is the pivot. Entries strictly smaller than it are moved just after
		// it, and entries equal to it stay to the right. The pivot is then swapped into its final
		// slot.
		int pivot = left;
		int temp = left;
		for(int i= left +1; i<= right; i++){
			if(compareWindowSize(temp, i) == 1){
				pivot ++;
				swapQuery(pivot, i);
			}
		}
		swapQuery(pivot, left);
		return pivot;
	}
	
	/**
	 * Find the suitable query start for the tuple based on it's delta window size.
	 * eg: the smallest query with it's window size larger than the tuple's delta window.
	 * @param tupleDeltaWindow
	 * @return the suitable query
	 */
	protected int findQuery(long tupleDeltaWindow){
		// Requires at least one query, because the lookup reads index 0 unconditionally.
		return findQueryLinear(tupleDeltaWindow);
	}
	
	/**
	 * Find query using Linear search 
	 * @param tupleDeltaWindow
	 * @return the suitable query
	 */
	 private int findQueryLinear(long tupleDeltaWindow){		
		// For windows [10, 20, 40]: a delta of 5 gives 0, a delta of 15 gives 1, and a delta of 20
		// or more up to 39 gives 2. Any delta of 40 or above also gives the last index, 2.
		if(((Long)queryWindowArray.get(0)).longValue() > tupleDeltaWindow){
			return 0;
		} else {
			int position = queryWindowArray.size()-1;
			for(int i=0; i< queryWindowArray.size()-1; i++){
				if(((Long)queryWindowArray.get(i+1)).longValue() > tupleDeltaWindow &&
						((Long)queryWindowArray.get(i)).longValue() <= tupleDeltaWindow){
					position = i+1;
					break;
				}
			}
			return position;
		}			
	}
	
	/*
	 * Forward each tuple to the output queues of the matching query and all larger-window queries.
	 */
	public boolean run() throws Exception {

		// source stream's schema (i.e. xmlstream)
		XATQueueSchema inSchema;
		// input queue is a schema queue.
		if ((inSchema = getInputQueue().getSchema()) == null) {
			return false;// return not successful
		}

		inSchema.getLength();

		// initialize the output queue's with the schema of the input queue
		for (int i = 0; i < getOutputQueueCount(); i++) {
			if (getOutputQueue(i).getSchema() == null) {
				init(i);
			}
		}

		int howMany = Integer.parseInt(this
				.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

		int totalOutput = 0;
		stats_string.append(System.currentTimeMillis()+ "\t");
		
		XATTuple[] tuples = getInputQueue().dequeue(howMany, this);

		//determine the query that the tuple match.
		for (int i = 0; i < tuples.length; i++) {
			long tupleWindowDelta = tuples[i].getMaxTimeStamp() - tuples[i].getMinTimeStamp();
			int j = this.findQuery(tupleWindowDelta);
			
			// The tuple is enqueued for the matched query and for every larger-window query. For
			// example, with windows [10, 20, 40] and a delta of 15, it goes to queues 1 and 2, and
			// totalOutput grows by 2. As a result, totalOutput can exceed the number of tuples
			// dequeued.
			for (; j < queryWindowArray.size(); j++) {
				((XATQueue) queryOutputQueueArray.get(j)).enqueue(tuples[i], this);
				totalOutput ++;
			}
		}
		
		stats_string.append(System.currentTimeMillis()+ "\t"+ Integer.toString(totalOutput) + "\n");					

		return true;
	}

	/**
	 * initialize the schema of the output when run() is called for the first time.
	 */
	public void init(int i) {
		// source stream's schema (i.e. xmlstream)
		XATQueueSchema inSchema = getInputQueue().getSchema();
		// If the input schema is still empty, return early; hasInit stays unset and the output
		// schema stays unset.
		if ((inSchema == null) || inSchema.getLength() == 0) {
			return;
		}

		XATQueueSchema outSchema = getOutputQueue(i).getSchema();

		if (outSchema == null || outSchema.getLength() == 0) { // only
																// initialize
																// the output
																// schema if
																// it's empty.
			getOutputQueue(i).setSchema(inSchema);
		}

		computeOutputPositions(); // get the positions of the projected columns
									// on the result
		numOutputColumns = outputPositions[0].length; // get the number of
														// output columns.

		setHasInit(true); // set the initialization variable.
	
		// Sorts here only if insertQuery never ran, so queries added directly to the lists are
		// ordered before findQuery uses them.
		if(!sorted){
			sortQueryByWindowSizeIncrease();
			sorted = true;
		}
			
	}

	public String toToolTipString(){														 
		return "Select";
	}

	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return true;
	}
	
	public boolean cleanAllAccumulatedTuples(){	
		return true;
	}
	
	public boolean hasUnmatchedState() {
		return false;
	}
	
	public boolean matchStates(XATStreamOperator op) {
		return false;
	}
	
	public boolean recomputeUnmatchedState() {
		return true;
	}

	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		this.printStatsToFile();
		System.out.println("\n\nStatistic Collection Done\n");
		return true;
	}
	
	/**
	 * Write the collected statistics of this operator to a file.
	 */
	public void printStatsToFile() {
			
		try {
			String fileName = new String("WindowSplit_"+ System.currentTimeMillis()+ ".txt");
			
			FileWriter out = new FileWriter( fileName, true);
			try {
				out.write(stats_string.toString());
			} finally {
				out.close();
			}

		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}
}
