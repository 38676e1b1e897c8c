/*
 * Joins two windowed input streams tuple by tuple, with states[0] holding left tuples and
 * states[1] right ones. Each arriving tuple first purges entries of the other side's state that it
 * pushes out of the window, removing their earlier results from a pending cache. It then probes
 * the other state for new matches and inserts itself into its own state. New results wait in two
 * caches until a tuple beyond start plus windowSize flushes one to the output queue and advances
 * start. run() dequeues a bounded batch, interleaving both inputs by maximum timestamp.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegativeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator.PipeWBinaryJoinOperatorHeadImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

public class RegularWindowBinaryJoinDeltaOperatorImp extends 
									PipeWBinaryJoinOperatorHeadImp {

	/**
	 * Pending results with entries removed as their contributing tuples expire or are invalidated;
	 * emitted by a flush when the output mode flag is true.
	 */
	private TuplesList outputQueueCache=null;
	/**
	 * Pending results that get the same additions but no removals, so it can still hold results
	 * whose inputs expired since the last flush; emitted when the output mode flag is false.
	 */
	private TuplesList outputQueueCacheDelta=null;
	/**
	 * Selects which cache a flush emits: true for outputQueueCache, false for
	 * outputQueueCacheDelta.
	 */
	private boolean OutputModeFlag = true; 
	/**
	 * When false, negative tuples act as invalidations; when true they take the regular purge,
	 * probe and insert path.
	 */
	private boolean InputModeFlag = false;
	/**
	 * Window start. run() adds increment on each call, except in the two early-return branches, and
	 * a flush moves it past the flushing tuple.
	 */
	private long start = 0;
	
	public RegularWindowBinaryJoinDeltaOperatorImp(XATNode node) {
		super(node);
	}
	
	/**
	 * It processes left input tuple.
	 */

	private int processLeftTuple(XATTuple tuple) {
		XATTuple[] joinedtuples = null, prevJoinedtuples = null, prevJoinedNegtuples = null;
		int ret = 0;
		// Both caches are built lazily from the output queue's schema, keyed on "timestamp", so
		// they exist only once a tuple is processed.
		if(outputQueueCache == null)
			outputQueueCache = new TuplesList(this.getOutputQueue().getSchema(),"timestamp");
		if(outputQueueCacheDelta == null)
			outputQueueCacheDelta = new TuplesList(this.getOutputQueue().getSchema(),"timestamp");
		
		// A negative tuple removes its matching entries from the left state; each removed entry is
		// probed against the right state and its results are dropped from outputQueueCache if
		// still pending. Results already flushed, and the delta cache, are left as they are.
		if(!isInputModeFlag() && tuple instanceof XATTupleNegativeImp && ((XATTupleNegativeImp)tuple).isNegativeFlag()){
			List purgedByNegativeTuple = ((PipeWFIFOState)this.states[0]).purgeByNegativeTupleSelf((XATTupleNegativeImp)tuple);
			ListIterator purgedByNegTuplesList = purgedByNegativeTuple.listIterator();
			while(purgedByNegTuplesList.hasNext()){
				XATTuple t = (XATTuple)purgedByNegTuplesList.next();
				prevJoinedNegtuples = ((PipeWFIFOState)this.states[1]).probe(t, this.getExpression(), 0);
				for(int i=0;i<prevJoinedNegtuples.length;i++){
					if(outputQueueCache.hasTuple(prevJoinedNegtuples[i])){
						outputQueueCache.remove(prevJoinedNegtuples[i]);
						System.out.println("\n  invalidating due to negative tuple "+prevJoinedNegtuples[i]);
					}
				}
			}
			//Negative tuple processed do not enter it in sweep area
			return 0;
			
		}
		
		// Right-state entries that this left tuple pushes out of the window are purged and the
		// results they formed with left tuples are removed from the full cache. This precedes the
		// probe so expired right tuples cannot join the new one.
		List purgedTuples = ((PipeWFIFOState)this.states[1]).purgeByTuplePipeCross(tuple);
		ListIterator purgedTuplesList = purgedTuples.listIterator();
		while(purgedTuplesList.hasNext()){
			XATTuple t = (XATTuple)purgedTuplesList.next();
			prevJoinedtuples = ((PipeWFIFOState)this.states[0]).probe(t, this.getExpression(), 0);
			for(int i=0;i<prevJoinedtuples.length;i++){
				if(outputQueueCache.hasTuple(prevJoinedtuples[i])){
					outputQueueCache.remove(prevJoinedtuples[i]);
					System.out.println("\n expiring "+prevJoinedtuples[i]);
				}
			}
		}
		
		// Results are appended to both caches and reach the output only through a flush.
		joinedtuples = ((PipeWFIFOState)this.states[1]).probe(
				tuple, this.getExpression(), 1);
		
		for(int i = 0 ; i< joinedtuples.length; i++){
			outputQueueCache.addToEnd(joinedtuples[i], true);
			outputQueueCacheDelta.addToEnd(joinedtuples[i], true);
		}
		// Flushes when the tuple lies past the current window end. Example: start 0, windowSize
		// 20000, minimum timestamp 25500 gives 25500 > 20000, so the chosen cache is enqueued.
		if(tuple.getMinTimeStamp() > (start + windowSize) ){
			TuplesList toEnqueue;
			if(isOutputModeFlag())
				toEnqueue = outputQueueCache;
			else
				toEnqueue = outputQueueCacheDelta;
			ListIterator cacheIt =toEnqueue.listIterator();
			while(cacheIt.hasNext()){
				XATTuple t = (XATTuple) cacheIt.next();
				getOutputQueue().enqueue(t,this);
			}
			// Both caches are cleared whichever one was emitted, so the next window starts empty.
			outputQueueCache.clear();
			outputQueueCacheDelta.clear();
			// Advances start until the tuple fits; with increment 1000 the example above moves
			// start from 0 to 6000, since 25500 > 25000 but not > 26000.
			while (tuple.getMinTimeStamp() > start + windowSize) {
				start += increment;
			}
		}

		// Counts the new matches added to the caches, not the tuples a flush enqueued.
		ret += joinedtuples.length;
		
		//modifying the join state by new settle in state
		((PipeWFIFOState)this.states[0]).insertTuple(tuple);
			
		return ret;

	}

	/**
	 * It processes right input tuple.
	 */

	private int processRightTuple(XATTuple tuple) {

		XATTuple[] joinedtuples = null, prevJoinedtuples = null, prevJoinedNegtuples = null;
		int ret = 0;
		
		if(outputQueueCache == null)
			outputQueueCache = new TuplesList(this.getOutputQueue().getSchema(),"timestamp");
		if(outputQueueCacheDelta == null)
			outputQueueCacheDelta = new TuplesList(this.getOutputQueue().getSchema(),"timestamp");
		
		// Mirror of the left-side negative path: purges from the right state and probes the left
		// state.
		if(!isInputModeFlag() && tuple instanceof XATTupleNegativeImp && ((XATTupleNegativeImp)tuple).isNegativeFlag()){
			List purgedByNegativeTuple = ((PipeWFIFOState)this.states[1]).purgeByNegativeTupleSelf((XATTupleNegativeImp)tuple);
			ListIterator purgedByNegTuplesList = purgedByNegativeTuple.listIterator();
			while(purgedByNegTuplesList.hasNext()){
				XATTuple t = (XATTuple)purgedByNegTuplesList.next();
				prevJoinedNegtuples = ((PipeWFIFOState)this.states[0]).probe(t, this.getExpression(), 0);
				for(int i=0;i<prevJoinedNegtuples.length;i++){
					if(outputQueueCache.hasTuple(prevJoinedNegtuples[i])){
						outputQueueCache.remove(prevJoinedNegtuples[i]);
						System.out.println("\n invalidating due to negative tuple"+prevJoinedNegtuples[i]);
					}
				}
			}
			//Negative tuple processed do not enter it in sweep area
			return 0;
		}
		
		// Left-state entries expired by this right tuple are purged and their earlier results with
		// right tuples removed from the full cache.
		List purgedTuples = ((PipeWFIFOState)this.states[0]).purgeByTuplePipeCross(tuple);
		ListIterator purgedTuplesList = purgedTuples.listIterator();
		while(purgedTuplesList.hasNext()){
			XATTuple t = (XATTuple)purgedTuplesList.next();
			prevJoinedtuples = ((PipeWFIFOState)this.states[1]).probe(t, this.getExpression(), 0);
			for(int i=0;i<prevJoinedtuples.length;i++){
				if(outputQueueCache.hasTuple(prevJoinedtuples[i])){
					outputQueueCache.remove(prevJoinedtuples[i]);
					System.out.println("\n expiring "+prevJoinedtuples[i]);
				}
			}
		}
		// Probes the left state with 0 as last argument, where the left path probes the right
		// state with 1.
		joinedtuples = ((PipeWFIFOState)this.states[0]).probe(
				tuple, this.getExpression(), 0);

		for(int i = 0 ; i< joinedtuples.length; i++){
			outputQueueCache.addToEnd(joinedtuples[i], true);
			outputQueueCacheDelta.addToEnd(joinedtuples[i], true);
		}
		// Same flush and window advance as on the left side, so a tuple from either input can
		// close a window.
		if(tuple.getMinTimeStamp() > (start + windowSize) ){
			TuplesList toEnqueue;
			if(isOutputModeFlag())
				toEnqueue = outputQueueCache;
			else
				toEnqueue = outputQueueCacheDelta;
			ListIterator cacheIt =toEnqueue.listIterator();
			while(cacheIt.hasNext()){
				XATTuple t = (XATTuple) cacheIt.next();
				getOutputQueue().enqueue(t,this);
			}
			outputQueueCache.clear();
			outputQueueCacheDelta.clear();
			while (tuple.getMinTimeStamp() > start + windowSize) {
				start += increment;
			}
		}

		ret += joinedtuples.length;

		//modifying the join state by new settle in state
		((PipeWFIFOState)this.states[1]).insertTuple(tuple);

		return ret;

	}

	/**
	   * Defines the XAT operator entry function used by thread.
	   */
	  @Override
	  public boolean run() {
		  // One buffered tuple per side during interleaving; null means that side needs a new
		  // tuple.
		  XATTuple leftTuple =null;
		  XATTuple[] leftTuples = null;
		  XATTuple rightTuple =null;
		  XATTuple[] rightTuples = null;
		  long timestart = System.nanoTime();
		  
		  	  
		    try {
		      // Without both input schemas nothing is dequeued and false is returned before any
		      // timing is recorded.
		      if (getLeftInputQueue().getSchema() == null
		          || getRightInputQueue().getSchema() == null) {
		        return false;
		      }

		      if (getOutputQueue().getSchema() == null) {
		        init();
		      }

		      	// Set on every call, so any other values are replaced by an increment of 1000 and
		      	// a window of 20000.
		      	increment = 1000;
				windowSize = 20000;
		    
		      XATQueue lQueue = getLeftInputQueue();
		      XATQueue rQueue = getRightInputQueue();
		      
		      int size1 = lQueue.getQueueSize(this);
		      int size2 = rQueue.getQueueSize(this);
		      
		      int lHowmany = 0, rHowmany = 0;
		      
		      // Upper bound on tuples taken per call; a missing or non-numeric property makes
		      // parseInt throw, which the outer catch prints.
		      int dequeueHowmany =
		    	 Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		      
		      int totalOutput =0;
		      
		      // Only the right queue has tuples, so at most dequeueHowmany of them are taken. This
		      // branch returns early: start is not advanced and no timing line is written.
		      if (size1 <= 0 && size2 > 0) {
		        lHowmany = 0;
		        rHowmany =  dequeueHowmany > size2 ? size2 : dequeueHowmany;
		        try {
		          lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + lHowmany);
		          rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + rHowmany);
		          this.setNumberOfPossibleOutputs();
		        }
		        catch (Exception e) {
		          System.out.println(e);
		        }
		        stats_string.append(System.currentTimeMillis()+"\t");

		        rightTuples= rQueue.dequeue(rHowmany, this);

		        for (int x = 0; x < rightTuples.length; x++) {
		        	totalOutput += this.processRightTuple(rightTuples[x]);
				}
		        stats_string.append(System.currentTimeMillis()+"\t"
		        		+totalOutput+"\n");
		        return true;
		      }
		      else if (size2 <= 0 && size1 > 0) {
		        // Mirror case with only left tuples, with the same early return.
		        rHowmany = 0;
		        lHowmany = dequeueHowmany > size1 ? size1 : dequeueHowmany;
		        try {
		          lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + lHowmany);
		          rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + rHowmany);
		          this.setNumberOfPossibleOutputs();
		        }
		        catch (Exception e) {
		          System.out.println(e);
		        }
		        stats_string.append(System.currentTimeMillis()+"\t");

		        leftTuples= lQueue.dequeue(lHowmany, this);
		        
		        for (int x = 0; x < leftTuples.length; x++) {
		        	totalOutput += this.processLeftTuple(leftTuples[x]);
				}
		        stats_string.append(System.currentTimeMillis()+"\t"+
		        		totalOutput+"\n");
		        return true;
		      }
		      else if (size2 > 0 && size1 > 0) {

		        lHowmany = 0;
		        rHowmany = 0;
		        // Example: size1 3, size2 4 and a limit of 5 give total 5.
		        int total =
		          dequeueHowmany > (size1 + size2) ? (size1 + size2) :
		          dequeueHowmany;
		        
		        stats_string.append(System.currentTimeMillis()+"\t");

		        // Each pass refills an empty slot from its queue and then processes one buffered
		        // tuple, so tuples enter in order of maximum timestamp across both inputs.
		        for (int x = 0; x < total; x++) {
		          if (lHowmany < size1 && leftTuple == null) {
		            leftTuple = lQueue.dequeue(this);
		            lHowmany++;
		          }
		          if (rHowmany < size2 && rightTuple == null) {
		            rightTuple = rQueue.dequeue(this);
		            rHowmany++;
		          }
		          // Right goes first when left is empty or left's maximum timestamp is at least
		          // right's, so ties favor the right tuple.
		          if (((rightTuple != null) && (leftTuple == null)) ||
		              ((rightTuple != null) &&
		               ((leftTuple.getMaxTimeStamp() -
		                 rightTuple.getMaxTimeStamp()) >= 0))) {
		        	  totalOutput += this.processRightTuple(rightTuple);
		            rightTuple = null;
		          }
		          else if (((leftTuple != null) && (rightTuple == null)) ||
		              ((leftTuple != null) &&
		               ((rightTuple.getMaxTimeStamp() -
		                 leftTuple.getMaxTimeStamp()) > 0))) {
		        	  totalOutput += this.processLeftTuple(leftTuple);
		            leftTuple = null;
		          }
		        }
		        // The loop can end with tuples still buffered; they are processed here so nothing
		        // dequeued is skipped.
		        if (leftTuple != null) {
		          totalOutput += this.processLeftTuple(leftTuple);
		          leftTuple = null;
		        }
		        if (rightTuple != null) {
		          totalOutput += this.processRightTuple(rightTuple);
		          rightTuple = null;
		        }
		      }
		        // Also reached when both queues are empty, so start moves by one increment even
		        // when no tuple arrived.
		        start = start + increment;
		        
		        stats_string.append(System.currentTimeMillis()+"\t"+
		        		totalOutput+"\n");
		      try {
		        // Records how many tuples were taken from each side; both stay 0 when neither
		        // queue had tuples.
		        lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + lHowmany);
		        rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + rHowmany);
		        this.setNumberOfPossibleOutputs();
		      }
		      catch (Exception e) {
		        System.out.println(e);
		      }

		    }
		    catch (Exception e) {
		      e.printStackTrace();
		    }
		    // Appends this call's elapsed nanoseconds to a file in the working directory, also
		    // after a caught exception.
		    File file = new File("runtimeJOperatorWithConvertion0.1k10.txt");
		    FileWriter file_writer;
			try {
				file_writer = new FileWriter(file, true);
				file_writer.append(	  (System.nanoTime() - timestart) + "    \n");
				file_writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    
		    return true;
	  }
	  
	  @Override
	  public void printStatsToFile(){
		  String fileName = null;
		  
		try{
			// Each call writes the accumulated stats lines, holding batch start time, end time and
			// result count, to a file named from the current milliseconds.
			fileName = new String("RegularJoinDelta_"+
					System.currentTimeMillis()+".txt");
		      FileWriter out = new FileWriter(fileName, true);
		      out.write(this.stats_string.toString());
		      out.close();
		    }catch(IOException e)
		    {
		      System.out.println(e.toString());
		    }
	  }

	public boolean isInputModeFlag() {
		return InputModeFlag;
	}

	/**
	 * True makes negative tuples take the ordinary path instead of invalidating pending results.
	 */
	public void setInputModeFlag(boolean inputModeFlag) {
		InputModeFlag = inputModeFlag;
	}

	public boolean isOutputModeFlag() {
		return OutputModeFlag;
	}

	/**
	 * True flushes the full cache with expired results removed; false flushes the delta cache.
	 */
	public void setOutputModeFlag(boolean outputModeFlag) {
		OutputModeFlag = outputModeFlag;
	}


}
