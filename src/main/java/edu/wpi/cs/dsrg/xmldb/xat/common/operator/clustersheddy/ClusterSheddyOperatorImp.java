/*
 * Runs one step of a cluster-based join between moving-object updates from the left input queue
 * and moving-query updates from the right input queue, each step covering the interval
 * [count*delta, count*delta+delta) of a shared iteration count. run() sets up statistics and calls
 * executeMotionSCUBAOperator. That method dequeues both queues and clusters the tuples inside the
 * interval through MotionSCUBAHelper. It buffers later tuples in static future lists with a
 * timestamp index and drops earlier ones. Only once both streams have shown tuples beyond the
 * interval does it drain the buffered tuples due in that interval, join clusters cell by cell in
 * the grid, move or dissolve clusters and clear the object and query tables. The next run() then
 * advances the count. The future buffers and the first-iteration flag are static, so every
 * instance shares them, while the push-forward flags belong to one instance.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.clustersheddy;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.MotionSCUBAStatisticsGatherer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.MotionStatisticsGatherer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.ClassType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.UpdateType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GenericSpatioTemporalGrid;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridCellIndex3D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.ResultsRecorder;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.MotionGenericOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBACluster;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterObjectMember;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterQueryMember;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAHelper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAMovingObjectState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAMovingQueryState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAPolarCoordinate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.SCUBAGridEntry;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.collections.MotionDiscreteResultsCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads and changes the inherited clusterGrid, clusterStorage, clusterHome, objectsHash,
 * queriesHash and currentTime. Every helper below relies on executeMotionSCUBAOperator having set
 * currentTime for the interval being processed, so they are meant to run only from inside that
 * method.
 */
public class ClusterSheddyOperatorImp extends MotionSCUBAOperator {
	
	// Flag to dump comments in the DebugWriteLine(string comment) method
	public static int DEBUG = 1;
	// Selects which execution statistics are written to the statistics stream
	// 1 - full statistics
	// otherwise - short statistics
	public static int STATS_FLAG = 0;
	// Flag to dump results into ISTREAM that stores join results
	// 0 - do not dump results 
	// 1 - dump results
	public static int RESULTS_FLAG = 1;	
	// Load shedding factor passed on to the clustering helper
	public static int LOAD_SHEDDING_FACTOR = 1;

	
	// Flag is used to ensure that if there are future tuples in the buffer, then
	// adjust the 'current' time to the first available timestamp  
	private static boolean isTheFirstIteration = true;
	
	// Auxiliary queue (simulates future batches) for moving objects
	public static ArrayList futureTuplesMovingObjects = new ArrayList();
	// Auxiliary queue (simulates future batches) for moving queries
	public static ArrayList futureTuplesMovingQueries = new ArrayList();
	// Index used to keep track of timestamps  for moving objects 
	public static ArrayList futureTuplesMovingObjectsIndex = new ArrayList();
	// Index used to keep track of timestamps for moving queries 
	public static ArrayList futureTuplesMovingQueriesIndex = new ArrayList();
	
	MotionDiscreteResultsCollection results;
	/**
	 * Set by executeMotionSCUBAOperator when the object stream has buffered a tuple at or beyond
	 * the end of the current interval. Together with the query flag it decides whether the
	 * interval closes. run() clears both only after both were true, so a flag set on one call
	 * survives later calls until the other stream catches up.
	 */
	boolean pushTimeIntervalForwardMovingObjects = false;
	/**
	 * Same role as the object flag, for the query stream; neither flag alone closes an interval or
	 * advances time.
	 */
	boolean pushTimeIntervalForwardMovingQueries = false;
	/**
	 * Replaced by a fresh gatherer at the start of every run(), so the per-interval counters and
	 * timings it holds describe only the latest call; running totals live in static
	 * MotionStatisticsGatherer fields.
	 */
	MotionSCUBAStatisticsGatherer motionSCUBAOperatorStatistics;
	/**
	 * Collects join pairs during one executeMotionSCUBAOperator call, from the update helpers and
	 * from the join phase. It is written out and emptied at the end of that call, so nothing
	 * carries over between calls.
	 */
	ArrayList miniResults = new ArrayList ();
	
	
	/**
	 * Marks where a run of buffered tuples with one timestamp begins in a future list. Entries are
	 * appended in rising timestamp order. After a drain, dropDrainedIndexEntries removes consumed
	 * entries and shifts arrayIndex down so it keeps pointing into the shortened list.
	 */
	private class FutureTuplesTimeStampIndex 
    {          
    	public int timestamp;
    	/**
    	 * Position in futureTuplesMovingObjects or futureTuplesMovingQueries of the first tuple
    	 * carrying timestamp, taken as that list's size just before the tuple is appended.
    	 */
    	public int arrayIndex;
    	
    	// Constructor
    	public FutureTuplesTimeStampIndex(int newTimestamp, int newArrayIndex) {
    		timestamp = newTimestamp;
    		arrayIndex = newArrayIndex;
    	}    	
    }
	
	     
    /**
     * Only passes the plan node to the superclass; per-interval state such as the statistics
     * gatherer is built later, in run().
     */
    public ClusterSheddyOperatorImp(XATNode node) {
        super(node);
        
		if (results != null) {
			results.Clear();
		}
        
    }     
     

	/**
	 * Returns false only when either input queue still has no schema, in which case nothing is
	 * dequeued. Every other path, including a caught exception, returns true, so a failure inside
	 * the step shows only in the debug output and the stack trace.
	 */
	@Override
	public boolean run() {
	
		// A fresh gatherer per call: executeMotionSCUBAOperator fills its fields, and run() reads
		// them after it returns.
		motionSCUBAOperatorStatistics = new MotionSCUBAStatisticsGatherer();
		
		try {

			if (DEBUG == 1) {
				Helper.DebugWriteLine("\nINSIDE CLUSTERSHEDDY RANGE OPERATOR!!!");
			}								
			
			if ((this.getLeftInputQueue().getSchema()) == null || this.getRightInputQueue().getSchema() == null) {
				return false;
			}				
						
			if ((this.getOutputQueue().getSchema()) == null) {
				// The output schema is set up lazily, on the first call that finds both input
				// schemas present.
				this.init();
			}		
			
			
			/**
			 * Execution count (iterations) should only be incremented when both flags are 'true' which indicates 
			 * that on the previous iteration BOTH streams had tuples beyond the current interval.
			 * 
			 */
			if ((pushTimeIntervalForwardMovingObjects == true) && (pushTimeIntervalForwardMovingQueries == true)) {							
				
				// Advancing the count moves the interval forward by delta, because
				// executeMotionSCUBAOperator sets the time to count times delta: a count of 12
				// becomes 13 and [12, 13) becomes [13, 14). Clearing both flags means each stream
				// has to signal again before the next advance.
				MotionGenericOperator.executionIterationCount++;	
				pushTimeIntervalForwardMovingObjects = false;
				pushTimeIntervalForwardMovingQueries = false;
			}
			
			
			if (DEBUG == 1) {
				Helper.DebugWriteLine("\nNumber of supported objects = " + MotionGenericOperator.numberOfSupportedObjects);
				Helper.DebugWriteLine("Number of supported queries = " + MotionGenericOperator.numberOfSupportedQueries + "\n");
				Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
				Helper.DebugWriteLine("Current delta = " + MotionGenericOperator.delta);			
			}
	
			// Reset delta
			MotionGenericOperator.delta = 1;
						
			// delta was just forced to 1, so every interval computed in this call is one time unit
			// wide, whatever value another component left in the shared field.
			if (DEBUG == 1) {
				Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
				Helper.DebugWriteLine("Current delta = " + MotionGenericOperator.delta);			
			}
			
		
			results = new MotionDiscreteResultsCollection();
						
			/** Register used memory before executing the operator */
			motionSCUBAOperatorStatistics.memoryBefore = MotionStatisticsGatherer.getUsedMemory();				
								
			// Stored one above the shared count, so the first interval processed is reported as
			// execution 1 rather than 0.
			motionSCUBAOperatorStatistics.executionCount = MotionGenericOperator.executionIterationCount + 1;					
			// Start of the overall timing. The matching end is stamped near the close of
			// executeMotionSCUBAOperator, which must therefore finish before the total below is
			// accumulated.
			motionSCUBAOperatorStatistics.timeOverallStart = System.currentTimeMillis();
										
			/** Execute run-time operator to process updates and compute results */
			executeMotionSCUBAOperator();					

			
			// Adds this call's elapsed milliseconds to the static running total, truncated to int.
			MotionStatisticsGatherer.totalTimeElapsed = (int)(MotionStatisticsGatherer.totalTimeElapsed + (motionSCUBAOperatorStatistics.timeOverallEnd - motionSCUBAOperatorStatistics.timeOverallStart));

			
			/** Register used memory after executing the operator */
			motionSCUBAOperatorStatistics.memoryAfter = MotionStatisticsGatherer.getUsedMemory();
			
			// Statistics are written only for calls that closed an interval, which is the same
			// condition under which the next run() advances the iteration count. Calls that only
			// buffered tuples leave no statistics line.
			if ((pushTimeIntervalForwardMovingObjects == true) && (pushTimeIntervalForwardMovingQueries == true)) {	
				
				if (STATS_FLAG == 1) {
					Helper.StatsWriteLine(motionSCUBAOperatorStatistics.SCUBAStatisticsToString());
				}
				else {
					Helper.StatsWriteLine(motionSCUBAOperatorStatistics.ShortSCUBAStatisticsToString());					
				}				
			}			
			
		} catch (Exception e) {
			// The exception is reported and not rethrown, so run() still returns true. Tuples
			// dequeued in this call before the failure are not returned to their queues.
			Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED. Exception = " + e.toString());
			Helper.DebugWriteLine(String.valueOf(e.getCause()));
			e.printStackTrace();
		}  

		// true tells the caller the step ran, even when both queues were empty and nothing
		// changed.
		return true;
	}

    
	/**
	 * Registers one object update and hands it to the clustering helper. An ID missing from
	 * objectsHash counts as a new object, and because the hash maps each ID to itself it serves as
	 * a membership set. The helper receives the grid, the storage, the home table, the current
	 * time, delta, the statistics gatherer and the load shedding factor, and it returns an int
	 * that is then used as a cluster ID.
	 */
	private ArrayList clusterUpdateMovingObject(Time currentTime, int delta, MotionSCUBAMovingObjectState movingObjectUpdate) {
      
		ArrayList joinResults = new ArrayList();		
                
        // Check if this object is already in the system (update) or is a new entry
		if (objectsHash.get(new Integer(movingObjectUpdate.GetID())) == null) {				
	                	
			// Within one interval a repeated update for the same ID is counted once here, while
			// every update counts toward the location-update total below.
			numberOfSupportedObjects++;
			MotionStatisticsGatherer.totalNumberObjectsEnteredIntoHashTable++;
		}
		                   
        MotionStatisticsGatherer.totalNumberObjectsLocationUpdates++;
        // Stored under the ID, so repeated updates overwrite the entry instead of adding one; the
        // table is emptied only when an interval closes.
        objectsHash.put(new Integer(movingObjectUpdate.GetID()), new Integer(movingObjectUpdate.GetID()));      				
		        
	    /**  Cluster the location update */	    
        boolean IsOverlappingWithMultipleCells = false;
        
        int clusterID = MotionSCUBAHelper.clusterMovingObject(clusterGrid, clusterStorage, clusterHome, movingObjectUpdate, currentTime, delta, motionSCUBAOperatorStatistics, IsOverlappingWithMultipleCells, LOAD_SHEDDING_FACTOR);
        
        if (IsOverlappingWithMultipleCells) {        	
        	motionSCUBAOperatorStatistics.numberOfClustersOverlappingWithMoreThanOneGridCell++;        	
        }	    
        
        clusterStorage.getClusterByCID(new Integer(clusterID));
        
        new MotionSCUBAClusterObjectMember(movingObjectUpdate.GetID(),  
        		MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(movingObjectUpdate.GetPosition()));                    
        
        return joinResults;
    }
    
    
    /**
     * Mirrors clusterUpdateMovingObject for queries, except that queriesHash keeps the latest
     * query state object for each ID rather than the ID itself, so a later update of the same
     * query replaces the stored state.
     */
    private ArrayList clusterUpdateMovingQuery(Time currentTime, int delta, MotionSCUBAMovingQueryState movingQueryUpdate) {
      
		ArrayList joinResults = new ArrayList();
        
        // Check if this query is already in the system (update) or is a new entry
		if (queriesHash.get(new Integer(movingQueryUpdate.GetID())) == null) {	      	
         
			numberOfSupportedQueries++;
			MotionStatisticsGatherer.totalNumberQueriesEnteredIntoHashTable++;
		}
		
        MotionStatisticsGatherer.totalNumberQueriesLocationUpdates++;
        queriesHash.put(new Integer(movingQueryUpdate.GetID()), movingQueryUpdate);
							        
	    /**  Cluster the location update */
	    boolean IsOverlappingWithMultipleCells = false;
        int clusterID = MotionSCUBAHelper.clusterMovingQuery(clusterGrid, clusterStorage, clusterHome, movingQueryUpdate, currentTime, delta, motionSCUBAOperatorStatistics, IsOverlappingWithMultipleCells, LOAD_SHEDDING_FACTOR);        
                              
        if (IsOverlappingWithMultipleCells) {        	
        	motionSCUBAOperatorStatistics.numberOfClustersOverlappingWithMoreThanOneGridCell++;        	
        }	    
        
        
        clusterStorage.getClusterByCID(new Integer(clusterID));
        
        new MotionSCUBAClusterQueryMember(movingQueryUpdate.GetID(),  
        		MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(movingQueryUpdate.GetPosition()), movingQueryUpdate.GetQueryBoundary());
                
        
        return joinResults;
    }

	
	/**
	 * Processes one time interval: tuples inside the interval are clustered, later ones are buffered
	 * as future tuples, older ones are dropped. Once both streams have moved past the interval, the
	 * buffered tuples are processed, the join phase runs and clusters are maintained.
	 */
	private void executeMotionSCUBAOperator() {   		
		
        
        this.getOutputQueue();
        XATQueue linputQueue = this.getLeftInputQueue();
        XATQueue rinputQueue = this.getRightInputQueue();
          
        // These stay null when a queue is empty; every later use of them sits behind a null check
        // or a lHowmany or rHowmany check.
        XATTuple[] tuplesMovingObjects = null;
        XATTuple[] tuplesMovingQueries = null;
        XATTuple[] tuplesMovingObjectsToBeProcessed = null;
        // Will hold only the tuples inside the current interval, copied from the keep lists.
        XATTuple[] tuplesMovingQueriesToBeProcessed = null;
        
        // Grab current 'time' from the iteration count
        currentTime = new Time();        
            
        // Re-adjust current time stamp
        currentTime.SetTime(MotionGenericOperator.executionIterationCount * MotionGenericOperator.delta);   
        
        // Update beginning and ending of the timeframe that's about to be processed.
        motionSCUBAOperatorStatistics.intervalTimeStart = (int)currentTime.GetTime();
        // Provisional interval bounds. The first-iteration alignment below may overwrite them once
        // the first timestamps are known.
        motionSCUBAOperatorStatistics.intervalTimeEnd = (int)(currentTime.GetTime() + MotionGenericOperator.delta);
        // Cluster count before any update of this call, paired with the count taken at the very
        // end of the method.
        motionSCUBAOperatorStatistics.numberOfClustersAtTheBeginningOfExecution = clusterStorage.storage.entrySet().size();

        
        if (DEBUG == 1) {
        	Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
    		Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " 
        		    + (currentTime.GetTime() + MotionGenericOperator.delta) + "]");
    		
            Helper.DebugWriteLine("Starting Location Updates Gathering Phase...");
            Helper.DebugWriteLine("Updating locations of moving objects...");
        }
                          
        // The whole current content of each queue is taken in one dequeue, so every tuple that has
        // arrived is classified in this call and none is left on the input queues.
        int lHowmany = linputQueue.getQueueSize();
        int rHowmany = rinputQueue.getQueueSize();
        
        // Dequeue objects from moving objects queue
        if (lHowmany != 0) {
        	tuplesMovingObjects = linputQueue.dequeue(lHowmany, this);
		}
        
        // Dequeue queries from moving queries queue
        if (rHowmany != 0) {
        	tuplesMovingQueries = rinputQueue.dequeue(rHowmany, this);
		}

        
        if (DEBUG == 1) {
    		Helper.DebugWriteLine("\nSize of left queue = " + lHowmany);
    		Helper.DebugWriteLine("Size of right queue = " + rHowmany + "\n");            
        }
      	
        /*** On first iteration ensure that that the 'current time' is adjusted to the first available timestamp */
		int veryFirstObjectUpdateTimestamp = -1;
		int veryFirstQueryUpdateTimestamp = -1;
		int veryFirstMostProgressiveTimestamp = -1;

		// isTheFirstIteration is static, so this start-time alignment and the statistics header
		// run once for the loaded class, not once per operator instance. Later calls keep the
		// clock that run() advances. A call with both queues empty leaves alignment to a later
		// call.
		if (isTheFirstIteration && (lHowmany != 0 || rHowmany != 0)) {	

			// The statistics header is written once, just before the first interval gets its start
			// time, so it comes before every statistics line.
			Helper.StatsWriteLine(motionSCUBAOperatorStatistics.ShortSCUBAStatisticsHeaderToString());
			
			// Cell 4 of both streams holds the update timestamp. It is parsed as an int here and
			// as a long in the classification loops below, so a non-numeric cell throws and ends
			// the call through run()'s catch.
			if (tuplesMovingObjects != null && tuplesMovingObjects.length > 0) {
				veryFirstObjectUpdateTimestamp = Integer.parseInt(tuplesMovingObjects[0].getCell(4).toString());
			}
			
			if (tuplesMovingQueries != null && tuplesMovingQueries.length > 0) {
				veryFirstQueryUpdateTimestamp = Integer.parseInt(tuplesMovingQueries[0].getCell(4).toString());
			}
			
			// The start time follows whichever stream's first timestamp is larger. A stream with
			// no tuples contributes -1, so the other stream decides. With delta 1,
			// an object stream starting at 12 and a query stream starting
			// at 9 give iteration count 12 and interval [12, 13). Query tuples stamped 9 to 11 are
			// then dropped as past.
			if (veryFirstObjectUpdateTimestamp >= veryFirstQueryUpdateTimestamp) {
				veryFirstMostProgressiveTimestamp = veryFirstObjectUpdateTimestamp;
			}
			else {
				veryFirstMostProgressiveTimestamp = veryFirstQueryUpdateTimestamp;
			}
	        
	        if (DEBUG == 1) {
	    		Helper.DebugWriteLine("The very first timestamp from objects stream = " + veryFirstObjectUpdateTimestamp);
	    		Helper.DebugWriteLine("The very first timestamp from queries stream = " + veryFirstQueryUpdateTimestamp);	            
	        }
	        	


			// Start from timestamp after setting executionCount
			MotionGenericOperator.executionIterationCount = veryFirstMostProgressiveTimestamp / MotionGenericOperator.delta;
			// Re-adjust current time stamp
			currentTime.SetTime(MotionGenericOperator.executionIterationCount * MotionGenericOperator.delta);
			isTheFirstIteration = false;
			
			// Update beginning and ending of the timeframe that's about to be processed.
			motionSCUBAOperatorStatistics.intervalTimeStart = (int)currentTime.GetTime();
			// The bounds are recomputed so that the statistics describe the aligned interval
			// rather than the provisional one.
			motionSCUBAOperatorStatistics.intervalTimeEnd = (int)(currentTime.GetTime() + MotionGenericOperator.delta);			
	
			if (DEBUG == 1) {
					Helper.DebugWriteLine("\nAdjusting Time Interval...");
					Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
					Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
					Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " 
							                + (currentTime.GetTime() + MotionGenericOperator.delta) + "]");			   
			}			
        }
        
        
        
        /**
         * TIMING in SCUBA operator for objects' processing
         * *****************************************************************************
         * *****************************************************************************
         */
        
        motionSCUBAOperatorStatistics.timeObjectsUpdateStart = System.currentTimeMillis();        
        
        /**
         * MOVING OBJECTS UPDATE PHASE: 
         */           

		if (lHowmany != 0) {
			
			// Per-call lists: kept tuples are clustered immediately, dropped ones are only
			// counted, and later ones go into the static future buffer, which outlives this call.
			ArrayList tuplesToKeep = new ArrayList();
			ArrayList tuplesToDrop = new ArrayList();
				
			if (DEBUG == 1) {
				// Prints cells 0 to 8 of the first and last dequeued tuple, which shows the
				// timestamp span of the batch when tuples arrive in time order.
				Helper.DebugWriteLine("First tuple on the queue (MO): " + tuplesMovingObjects[0].getCell(0) + " | " + tuplesMovingObjects[0].getCell(1) + " | " + tuplesMovingObjects[0].getCell(2) + " | " + tuplesMovingObjects[0].getCell(3) 
				                                            + " | " + tuplesMovingObjects[0].getCell(4) + " | " + tuplesMovingObjects[0].getCell(5) + " | " + tuplesMovingObjects[0].getCell(6) 
				                                            + " | " + tuplesMovingObjects[0].getCell(7) + " | " + tuplesMovingObjects[0].getCell(8));
				Helper.DebugWriteLine("Last tuple on the queue (MO): " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(0) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(1) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(2) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(3) 
						                                    + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(4) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(5) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(6) 
						                                    + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(7) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(8));					
				Helper.DebugWriteLine(" *** ");
			}			


			// Each object tuple lands in exactly one of three classes by its cell-4 timestamp ts
			// against the interval [t, t+delta): keep when t <= ts < t+delta, drop when ts < t,
			// buffer when ts >= t+delta. With t = 5 and delta = 1, stamps 5, 4 and 7 are kept,
			// dropped and buffered.
			for(int i = 0; i < tuplesMovingObjects.length; i++) {	

	    		if (isTheFirstIteration) {
	    			
	    			// Start from timestamp after setting executionCount
	    			MotionGenericOperator.executionIterationCount = Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()) / MotionGenericOperator.delta;
	    			// Re-adjust current time stamp
	    			currentTime.SetTime(MotionGenericOperator.executionIterationCount * MotionGenericOperator.delta);
	    			isTheFirstIteration = false;
	
					if (DEBUG == 1) {
						Helper.DebugWriteLine("\nAdjusting Time Interval...");
						Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
						Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
						Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " 
								                + (currentTime.GetTime() + MotionGenericOperator.delta) + "]");			   
					}							    			
	    		}
				

				// Case when tuples's timestamp is within range [time, time+delta), keep (these will be processed by SCUBA operator) 
				if ((Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) >= currentTime.GetTime()) && 
						(Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < (currentTime.GetTime() + MotionGenericOperator.delta))) {					
				
					tuplesToKeep.add(tuplesMovingObjects[i]);
				}   
				// Else if tuple's timestamp is in the past (< time), drop
				else if (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < currentTime.GetTime()) {					
					
					// Past tuples are discarded without touching the clusters; only their number
					// reaches the statistics.
					tuplesToDrop.add(tuplesMovingObjects[i]);
				}
				// Else push the tuple forward and save it into the future tuples queue
				else {
						
					// Record the queue position of the first tuple of each new, later timestamp
					if (futureTuplesMovingObjectsIndex.size() == 0) {
						futureTuplesMovingObjectsIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()), futureTuplesMovingObjects.size()));
					}
					else {
						
						// Only a timestamp greater than the last indexed one opens a new entry,
						// and a tuple whose stamp is equal or lower is appended under that entry.
						// Buffering 7, 7, 8, 6 onto empty lists gives entries (7, 0) and (8, 2),
						// and the 6 sits at position 3, inside the range of the 8 entry.
						FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex)futureTuplesMovingObjectsIndex.get(futureTuplesMovingObjectsIndex.size() - 1);
						
						if (Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()) > ft.timestamp) {
							futureTuplesMovingObjectsIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()), futureTuplesMovingObjects.size()));
						}
					}
					
					// Every buffered tuple is appended in arrival order. The drain loop later
					// reads only from the head, so this order decides which tuples are processed
					// together.
					futureTuplesMovingObjects.add(tuplesMovingObjects[i]);					
				}											
			}	
			
			if (DEBUG == 1) {
				Helper.DebugWriteLine("\nMoving Objects:");
				Helper.DebugWriteLine("---------------------------");
				Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]");
				Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingObjects.size() + "]");
				Helper.DebugWriteLine("# of time indicies for future tuples = [" + futureTuplesMovingObjectsIndex.size() + "]");
				
				Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]");
			}
			
			// These counters are written only when the left queue was non-empty; on an empty queue
			// they keep whatever the fresh gatherer started with.
			motionSCUBAOperatorStatistics.tuplesObjectsDequeued = lHowmany;
			// Kept and dropped are counts for this call only, while the returned counter below is
			// taken over the whole static index, including entries left from earlier calls.
			motionSCUBAOperatorStatistics.tuplesObjectsKept = tuplesToKeep.size();
			// "Returned" is the number of index entries, that is, distinct future timestamps
			// still buffered, not the number of future tuples.
			motionSCUBAOperatorStatistics.tuplesObjectsReturned = futureTuplesMovingObjectsIndex.size();
			motionSCUBAOperatorStatistics.tuplesObjectsDropped = tuplesToDrop.size();
			
			// If this call buffered any tuple, the last entry is at or beyond t+delta, because a
			// buffered stamp either becomes the last entry or is no larger than it, so the flag
			// gets set. Otherwise the outcome depends on entries left from earlier calls.
			if (futureTuplesMovingObjectsIndex.size() > 0) {
				
				FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex)futureTuplesMovingObjectsIndex.get(futureTuplesMovingObjectsIndex.size() - 1);
				
				if (ft.timestamp >= (currentTime.GetTime() + MotionGenericOperator.delta)) {
					pushTimeIntervalForwardMovingObjects = true;
										
					if (DEBUG == 1) {
						Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING OBJECTS TO TRUE !!!\n");
					}
				}
			}
			
			// The kept tuples are copied into a typed array and the lists are released; only the
			// array is used from here on.
			tuplesToDrop = null;
			tuplesMovingObjectsToBeProcessed = new XATTuple[tuplesToKeep.size()];
			tuplesMovingObjectsToBeProcessed = (XATTuple[])(tuplesToKeep.toArray(tuplesMovingObjectsToBeProcessed));
			tuplesToKeep = null;                      
			
	                		
			// If there are updates to process
			if (tuplesMovingObjectsToBeProcessed.length > 0) { 
				
				if (DEBUG == 1) {
					Helper.DebugWriteLine("# of moving objects' updates = [" + tuplesMovingObjectsToBeProcessed.length + "]");
				}

				for (int i = 0; i < tuplesMovingObjectsToBeProcessed.length; i++) {
					
					// Cells are parsed by position: 1, 4 and 3 as ints, with 3 mapped through
					// ClassType; 5, 6, 8 and 9 as longs; 0 through UpdateType; and 7 as a float
					// truncated toward zero, so 12.9 becomes 12. The second argument is a constant
					// for the object stream. A malformed cell throws and ends the rest of the
					// call.
					MotionSCUBAMovingObjectState movingObjectUpdate = new MotionSCUBAMovingObjectState
					                                                      (Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(1).toString()), 
					                                                    		  1, 
					                                                    		  Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(5).toString()),
					                                                    		  Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(6).toString()), 
					                                                    		  Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(4).toString()), 
					                                                    		  UpdateType.FromStringToEnum(tuplesMovingObjectsToBeProcessed[i].getCell(0).toString()),
					                                                    		  ClassType.FromIntToEnum(Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(3).toString())),                                          
					                                                    		  Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(8).toString()),
					                                                    		  Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(9).toString()),                                            
					                                                    		  (int)Float.parseFloat(tuplesMovingObjectsToBeProcessed[i].getCell(7).toString()));
					

						// Each kept update is clustered as soon as it is parsed, in queue order,
						// so a later update for the same ID in the batch is applied after the
						// earlier one.
						ArrayList immediateResults = clusterUpdateMovingObject(currentTime, MotionGenericOperator.delta, movingObjectUpdate);

						if (immediateResults.size() > 0) {
							// Non-empty helper lists are appended, so the results of the whole
							// call are written together at its end.
							miniResults.addAll(immediateResults);
						}  
					
				} // for all batch tuples
				
			} // else no moving objects tuples to process
    										
			if (DEBUG == 1) {
				Helper.DebugWriteLine("Location update phase for moving objects is done.");
			}
			
		} // if leftQueue is not empty
		
		
		
		
		// Object-phase timing covers the classification and clustering of this call's object
		// tuples, not the later drain of buffered ones, which has its own timestamps.
		motionSCUBAOperatorStatistics.timeObjectsUpdateEnd = System.currentTimeMillis();
		// Running total across all calls, kept in int milliseconds.
		MotionStatisticsGatherer.totalTimeElapsedObjectsUpdate = (int)(MotionStatisticsGatherer.totalTimeElapsedObjectsUpdate + (motionSCUBAOperatorStatistics.timeObjectsUpdateEnd - motionSCUBAOperatorStatistics.timeObjectsUpdateStart));	
        
        
		/**
		 * TIMING in SCUBA operator for queries' processing
		 * *****************************************************************************
		 * *****************************************************************************
		 */

		motionSCUBAOperatorStatistics.timeQueriesUpdateStart = System.currentTimeMillis();
         

		/**
		 * MOVING QUERIES UPDATE PHASE: 
		 */
		
		
        if (DEBUG == 1) {
			Helper.DebugWriteLine("Updating locations of moving queries...");
        }      
		
		// The query tuples get the same three-way split as the objects, against the same interval
		// and the same static buffering scheme.
		if (rHowmany != 0) {

			ArrayList tuplesToKeep = new ArrayList();
			ArrayList tuplesToDrop = new ArrayList();
				
			if (DEBUG == 1) {
				Helper.DebugWriteLine("Moving Query Timestamp = " + Long.parseLong(tuplesMovingQueries[0].getCell(4).toString()));
				Helper.DebugWriteLine("First tuple on the queue (MQ): " + tuplesMovingQueries[0].getCell(0) + " | " + tuplesMovingQueries[0].getCell(1) + " | " + tuplesMovingQueries[0].getCell(2) + " | " + tuplesMovingQueries[0].getCell(3) 
				                                            + " | " + tuplesMovingQueries[0].getCell(4) + " | " + tuplesMovingQueries[0].getCell(5) + " | " + tuplesMovingQueries[0].getCell(6) 
				                                            + " | " + tuplesMovingQueries[0].getCell(7) + " | " + tuplesMovingQueries[0].getCell(8));
				Helper.DebugWriteLine("Last tuple on the queue (MQ): " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(0) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(1) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(2) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(3) 
						                                    + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(4) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(5) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(6) 
						                                    + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(7) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(8));			
				Helper.DebugWriteLine(" *** ");
			}			

			
			for(int i = 0; i < tuplesMovingQueries.length; i++) {				

				// Case when tuples's timestamp is within range [time, time+delta), keep (these will be processed by SCUBA operator) 
				if ((Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) >= currentTime.GetTime()) && (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < (currentTime.GetTime() + MotionGenericOperator.delta))) { 					
					
					tuplesToKeep.add(tuplesMovingQueries[i]);
				}   
				// Else if tuple's timestamp is in the past (< time), drop
				else if (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < currentTime.GetTime()) {										
					tuplesToDrop.add(tuplesMovingQueries[i]);
				}
				// Else push the tuple forward and save it into the future tuples queue
				else {					

					// Record the queue position of the first tuple of each new, later timestamp
					if (futureTuplesMovingQueriesIndex.size() == 0) {
						futureTuplesMovingQueriesIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()), futureTuplesMovingQueries.size()));
					}
					else {
						
						FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex)futureTuplesMovingQueriesIndex.get(futureTuplesMovingQueriesIndex.size() - 1);
						
						// As with objects, only a strictly later stamp opens an index entry, so
						// equal stamps share one entry whose arrayIndex stays at the first of
						// them.
						if (Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()) > ft.timestamp) {
							futureTuplesMovingQueriesIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()), futureTuplesMovingQueries.size()));
						}
					}
					
					futureTuplesMovingQueries.add(tuplesMovingQueries[i]);
				}											
			}
			
			
			if (DEBUG == 1) {
				Helper.DebugWriteLine("\nMoving Queries:");
				Helper.DebugWriteLine("---------------------------");
				Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]");
				Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingQueries.size() + "]");
				Helper.DebugWriteLine("# of time indicies for future tuples = [" + futureTuplesMovingQueriesIndex.size() + "]");
				
				Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]");
			}			
			

			motionSCUBAOperatorStatistics.tuplesQueriesDequeued = rHowmany;
			motionSCUBAOperatorStatistics.tuplesQueriesKept = tuplesToKeep.size();
			motionSCUBAOperatorStatistics.tuplesQueriesReturned = futureTuplesMovingQueriesIndex.size();
			motionSCUBAOperatorStatistics.tuplesQueriesDropped = tuplesToDrop.size();			

			if (futureTuplesMovingQueriesIndex.size() > 0) {
				
				FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex)futureTuplesMovingQueriesIndex.get(futureTuplesMovingQueriesIndex.size() - 1);
				
				// As on the object side, any query tuple buffered in this call guarantees that
				// this flag is set.
				if (ft.timestamp >= (currentTime.GetTime() + MotionGenericOperator.delta)) {
					pushTimeIntervalForwardMovingQueries = true;
										
					if (DEBUG == 1) {
						Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING QUERIES TO TRUE !!!\n");
					}
				}
			}

			tuplesToDrop = null;
			tuplesMovingQueriesToBeProcessed = new XATTuple[tuplesToKeep.size()];
			tuplesMovingQueriesToBeProcessed = (XATTuple[])(tuplesToKeep.toArray(tuplesMovingQueriesToBeProcessed));
			tuplesToKeep = null;

			// If there are updates to process
			if (tuplesMovingQueriesToBeProcessed.length > 0) {

				if (DEBUG == 1) {
					Helper.DebugWriteLine("# of moving queries' updates = [" + tuplesMovingQueriesToBeProcessed.length + "]");
				} 	
                
                // Query updates of this call are clustered after all object updates of this call,
                // each stream in its own queue order.
                for (int i = 0; i < tuplesMovingQueriesToBeProcessed.length; i++) {                	
                
                    // Query updates use one cell more than object updates: cell 10 is parsed as an
                    // int, and the literal 1 before it is passed unchanged. The remaining cells
                    // map as in the object branch, with a different constant as the second
                    // argument.
                    MotionSCUBAMovingQueryState movingQueryUpdate = new MotionSCUBAMovingQueryState
                                                                            (Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(1).toString()), 
                                                                            		2,
                                                                            		Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(5).toString()),
                                                                            		Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(6).toString()), 
                                                                            		Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(4).toString()), 
                                                                            		UpdateType.FromStringToEnum(tuplesMovingQueriesToBeProcessed[i].getCell(0).toString()),
                                                                            		ClassType.FromIntToEnum(Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(3).toString())),
                                                                            		1,
                                                                            		Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(10).toString()),                                        
                                                                            		Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(8).toString()),
                                                                            		Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(9).toString()),                                            
                                                                            		(int)Float.parseFloat(tuplesMovingQueriesToBeProcessed[i].getCell(7).toString()));
                                                                            
						
						ArrayList immediateResults = clusterUpdateMovingQuery(currentTime, MotionGenericOperator.delta, movingQueryUpdate);
						
						if (immediateResults.size() > 0) {
							miniResults.addAll(immediateResults);
						}					

				} // for all tuples
                            
			} // moving query tuples to process
            
			if (DEBUG == 1) {
				Helper.DebugWriteLine("Location update for moving queries is done.");
			}
            
		} // if inputQueue is not empty
		

		
		// Like the object timing, this covers only the query tuples dequeued in this call.
		motionSCUBAOperatorStatistics.timeQueriesUpdateEnd = System.currentTimeMillis();
		MotionStatisticsGatherer.totalTimeElapsedQueriesUpdate = (int)(MotionStatisticsGatherer.totalTimeElapsedQueriesUpdate + (motionSCUBAOperatorStatistics.timeQueriesUpdateEnd - motionSCUBAOperatorStatistics.timeQueriesUpdateStart));

   
		
		// a stream may deliver nothing new while its future tuples already reach past the interval
		if (LastTupleReaches(futureTuplesMovingObjects, currentTime.GetTime() + MotionGenericOperator.delta))
		    pushTimeIntervalForwardMovingObjects = true;
		if (LastTupleReaches(futureTuplesMovingQueries, currentTime.GetTime() + MotionGenericOperator.delta))
		    pushTimeIntervalForwardMovingQueries = true;

		// The interval closes only when both streams have gone past it. Until then, updates
		// clustered in earlier calls stay in the clusters, the object and query tables keep
		// accumulating across calls, and the interval's start time stays where it is.
		if ((pushTimeIntervalForwardMovingObjects == true) && (pushTimeIntervalForwardMovingQueries == true)) {
			
			/**
			 * TIMING in SCUBA operator for objects' processing
			 * *****************************************************************************
			 * *****************************************************************************
			 */
	                
	        // *** Dequeue tuples from the future tuples queue and process them
	        if (DEBUG == 1) {
	    		Helper.DebugWriteLine("\nProcessing moving objects from the 'FAKE QUEUE'...");
	    		Helper.DebugWriteLine("Total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
	        }
	        
	        // Drain timing starts even when the buffer is empty, while its end is stamped only
	        // inside the non-empty branch.
	        motionSCUBAOperatorStatistics.timeFakeQObjectsStart = System.currentTimeMillis();
	        
	        // Dequeue from the futureTuples queue
	        if (futureTuplesMovingObjects.size() > 0) {		        	                      

	        	// Draining reads the head of the buffer and stops at the first tuple at or beyond
	        	// t+delta; any head stamp below t+delta qualifies, including one below t. With t =
	        	// 6, delta = 1 and buffered stamps 6, 6, 7, 6, the loop processes the first two
	        	// and stops at 7, leaving the trailing 6 for a later interval.
	        	XATTuple tupleToBeProcessed = (XATTuple)futureTuplesMovingObjects.get(0);
	        	// Counts removed tuples so the index positions can afterwards be shifted by the
	        	// same amount.
	        	int counter = 0;
	        	
	        	// Process tuples whose timestamps are < current timeStamp + delta
	        	while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < (currentTime.GetTime() + MotionGenericOperator.delta)) {
	        		
	                counter++;
	        		
					MotionSCUBAMovingObjectState movingObjectUpdate = new MotionSCUBAMovingObjectState
			 															(Integer.parseInt(tupleToBeProcessed.getCell(1).toString()), 
			 																	 1, 
			 																	 Long.parseLong(tupleToBeProcessed.getCell(5).toString()),
			 																	 Long.parseLong(tupleToBeProcessed.getCell(6).toString()), 
			 																	 Integer.parseInt(tupleToBeProcessed.getCell(4).toString()), 
			 																	 UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()),
			 																	 ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString())),                                          
			 																	 Long.parseLong(tupleToBeProcessed.getCell(8).toString()),
			 																	 Long.parseLong(tupleToBeProcessed.getCell(9).toString()),                                            
			 																	 (int)Float.parseFloat(tupleToBeProcessed.getCell(7).toString()));
					
			 		// Buffered updates are clustered under the current interval's time and delta,
			 		// the same as tuples kept directly in this call.
			 		ArrayList immediateResults = clusterUpdateMovingObject(currentTime, MotionGenericOperator.delta, movingObjectUpdate);
					
					if (immediateResults.size() > 0) {
						miniResults.addAll(immediateResults);
					}									
								
			 		// Only the head tuple is read, so removing it is enough
			 		futureTuplesMovingObjects.remove(0);
			 		
			 		// Stops once the buffer is empty, since reading index 0 of an empty list would
			 		// throw.
			 		if (futureTuplesMovingObjects.size() == 0) {			 			
			 			break;
			 		}			 		
			 		
			 		tupleToBeProcessed = (XATTuple)futureTuplesMovingObjects.get(0);
			 		
	        	} // end of while
	        		                  
				// Must run after the loop, with the number actually removed, so the remaining
				// index entries still point at the right positions in the shortened list.
				dropDrainedIndexEntries(futureTuplesMovingObjectsIndex, counter);

				motionSCUBAOperatorStatistics.timeFakeQObjectsEnd = System.currentTimeMillis();
	        	
		 		if (DEBUG == 1) {		 
		 			Helper.DebugWriteLine("Dequeued total " + counter + " objects updates from the 'FAKE QUEUE'...");
		    		Helper.DebugWriteLine("Now total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
		 		}			 		
	        }
	        
	        
	        if (DEBUG == 1) {
	    		Helper.DebugWriteLine("Done discrete updates for tuples from the 'fake' queue");
	    		Helper.DebugWriteLine("Done removing tuples from the 'fake' queue");
	        }	            
	        
			

			/**
			 * TIMING in SCUBA operator for queries' processing
			 * *****************************************************************************
			 * *****************************************************************************
			 */
	                
	        // *** Dequeue tuples from the future tuples queue and process them
	        if (DEBUG == 1) {
	    		Helper.DebugWriteLine("\nProcessing moving queries from the 'fake queue'...");
	        }
	        
	        // The query drain mirrors the object drain and runs after it, so all buffered object
	        // updates of the interval are clustered before any buffered query update.
	        motionSCUBAOperatorStatistics.timeFakeQQueriesStart = System.currentTimeMillis();
	        
	        // Dequeue from the futureTuples queue
	        if (futureTuplesMovingQueries.size() > 0) {		        	                      

	        	XATTuple tupleToBeProcessed = (XATTuple)futureTuplesMovingQueries.get(0);
	        	int counter = 0;
	        	
	        	// Process tuples whose timestamps are < current timeStamp + delta
	        	while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < (currentTime.GetTime() + MotionGenericOperator.delta)) {
	        		
	                counter++;
	        		
					MotionSCUBAMovingQueryState movingQueryUpdate = new MotionSCUBAMovingQueryState
                                                                        (Integer.parseInt(tupleToBeProcessed.getCell(1).toString()), 
                                                                          2,
                                                                          Long.parseLong(tupleToBeProcessed.getCell(5).toString()),
                                                                          Long.parseLong(tupleToBeProcessed.getCell(6).toString()), 
                                                                          Integer.parseInt(tupleToBeProcessed.getCell(4).toString()), 
                                                                          UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()),
                                                                          ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString())),
                                                                          1,
                                                                          Integer.parseInt(tupleToBeProcessed.getCell(10).toString()),                                        
                                                                          Long.parseLong(tupleToBeProcessed.getCell(8).toString()),
                                                                          Long.parseLong(tupleToBeProcessed.getCell(9).toString()),                                            
                                                                          (int)Float.parseFloat(tupleToBeProcessed.getCell(7).toString()));
					
			 		ArrayList immediateResults = clusterUpdateMovingQuery(currentTime, MotionGenericOperator.delta, movingQueryUpdate);
					
					if (immediateResults.size() > 0) {
						miniResults.addAll(immediateResults);
					}					
								
			 		// Only the head tuple is read, so removing it is enough
			 		futureTuplesMovingQueries.remove(0);
			 		
			 		if (futureTuplesMovingQueries.size() == 0) {			 			
			 			break;
			 		}			 		
			 		
			 		tupleToBeProcessed = (XATTuple)futureTuplesMovingQueries.get(0);
			 		
	        	} // end of while
	        		                  
				dropDrainedIndexEntries(futureTuplesMovingQueriesIndex, counter);

				motionSCUBAOperatorStatistics.timeFakeQQueriesEnd = System.currentTimeMillis();
	        	
		 		if (DEBUG == 1) {		 
		 			Helper.DebugWriteLine("Dequeued total " + counter + " queries updates from the 'FAKE QUEUE'...");
		    		Helper.DebugWriteLine("Now total entries on the queries 'FAKE QUEUE' = " + futureTuplesMovingQueries.size());
		 		}			 		
	        }
	        
	        
	        if (DEBUG == 1) {
	        	Helper.DebugWriteLine(clusterStorage.toString());	   	        	
	        }
   
	        
	        
		    /**
		     * JOIN PHASE:       
		     */                        

	        if (DEBUG == 1) {
				Helper.DebugWriteLine("\nSTARTING JOIN PHASE...\n");
				Helper.DebugWriteLine(clusterGrid.toString());
	        }
            
    		// The join sees the clusters after both the fresh updates and the drained ones have
    		// been applied, so it reflects every update kept for the closing interval.
    		motionSCUBAOperatorStatistics.timeJoinStart = System.currentTimeMillis();
            
	        // Invoke SCUBA Joining phase to compute join results
	    	SCUBAJoiningPhase(currentTime, MotionGenericOperator.delta);
	    	
			motionSCUBAOperatorStatistics.timeJoinEnd = System.currentTimeMillis();
			// Counts all pairs gathered in this call, including any returned by the update helpers
			// before the join.
			motionSCUBAOperatorStatistics.numberOfIntersectionResults = miniResults.size();
			
			
			if (DEBUG == 1) {
				Helper.DebugWriteLine("Joining Phase is done");
				Helper.DebugWriteLine("# of intersection results = [" + miniResults.size() + "]");	    	
				Helper.DebugWriteLine("Clearing the grid");
			}
	    	
	        // The grid is cleared after the join and before maintenance, which re-inserts each
	        // surviving cluster at its advanced center; dissolved clusters therefore leave the
	        // grid as well.
	        clusterGrid.Cleanup();	    	    	
	        	    	
	        
	        if (DEBUG == 1) {
	    		Helper.DebugWriteLine("Do cluster maintenance");	    		
	        }
	   
	        motionSCUBAOperatorStatistics.timeClusterMaintenanceStart = System.currentTimeMillis();
	        	        
	        // Clusters move one step for each closed interval; calls that do not close an interval
	        // leave them where they are.
	        clusterMaintenance();	                	   

			motionSCUBAOperatorStatistics.timeClusterMaintenanceEnd = System.currentTimeMillis();	               

	        
	        if (DEBUG == 1) {
	    		Helper.DebugWriteLine("Clearing Objects and Queries tables");
	        }
	        
	        // Clearing the tables and the supported counts ends the interval, so in the next
	        // interval every ID counts as new again.
	        cleanupObjectsAndQueriesTables();
	        
			motionSCUBAOperatorStatistics.numberOfObjectsInTheSystem = objectsHash.keySet().size();
			motionSCUBAOperatorStatistics.numberOfQueriesInTheSystem = queriesHash.keySet().size();
		}

		if (DEBUG == 1) {
			
			Helper.DebugWriteLine("# of objects in the Objects table: " + objectsHash.keySet().size());
			Helper.DebugWriteLine("# of queries in the Queries table: " + queriesHash.keySet().size());
		}
		
		// Overall end time, which run() uses to compute this call's elapsed time; it is set on
		// every normal path, whether or not the interval closed.
		motionSCUBAOperatorStatistics.timeOverallEnd = System.currentTimeMillis();

        // Results are written at the end of every call that produced any, whether or not the
        // interval closed. The list is then emptied unconditionally, so with RESULTS_FLAG off the
        // pairs are discarded.
        if ((RESULTS_FLAG == 1) && (miniResults.size() > 0)) {
        	ResultsRecorder.SCUBAResultsWriteLine(miniResults);
        }

        miniResults.clear();
        
		// On closing calls this is taken after maintenance, so dissolved clusters are no longer
		// counted.
		motionSCUBAOperatorStatistics.numberOfClustersAtTheEndOfExecution = clusterStorage.storage.entrySet().size();	

		// Requests a garbage collection just before run() reads memoryAfter.
		System.gc();		                     
	}      
        	
    
	/**
	 * Empties both membership tables and zeroes the shared supported counts. It is called only
	 * when an interval closes, so the counts reset once per interval.
	 */
	private void cleanupObjectsAndQueriesTables() {
		 
		// clean out both tables 
        objectsHash.clear();
        
        queriesHash.clear();
        
        MotionGenericOperator.numberOfSupportedObjects = 0;   
        MotionGenericOperator.numberOfSupportedQueries = 0;        
        
	}

	
	/**
	 * Removes each member's entry from the home table using keys made of "o" or "q" followed by
	 * the member ID, so an object and a query with the same numeric ID do not collide. The cluster
	 * itself stays in clusterStorage, and callers remove it there.
	 */
	private void DissolveCluster(MotionSCUBACluster clusterToDissolve) {
        // Remove the cluster's objects and queries from the cluster home table
        
		for (int i = 0; i < clusterToDissolve.objects.size(); i++) {
        	MotionSCUBAClusterObjectMember o = (MotionSCUBAClusterObjectMember)clusterToDissolve.objects.get(i);
            
        	clusterHome.clusterHome.remove("o" + o.id);
		}
		
        for (int j = 0; j < clusterToDissolve.queries.size(); j++) {
        	MotionSCUBAClusterQueryMember q = (MotionSCUBAClusterQueryMember)clusterToDissolve.queries.get(j);
            
            clusterHome.clusterHome.remove("q" + q.id);            
		}
	}

	/**
	 * Advances every stored cluster one step toward its next node, then keeps or dissolves it. The
	 * step length is the cluster's speed along the straight line from its center to the next node.
	 * Clusters with no members, or already at their node, are dissolved at once.
	 */
	private void clusterMaintenance() {
		
		Iterator i = clusterStorage.storage.entrySet().iterator();

		while (i.hasNext()) {

			try {

				Map.Entry entry = (Map.Entry) i.next();

				if (entry != null) {
					MotionSCUBACluster currCluster = (MotionSCUBACluster) entry.getValue();

					// Straight-line distance from the center to the next node; zero means the
					// cluster has reached it.
					double distanceUntilDestination = Math.sqrt(	Math.pow(
																		(currCluster.nextNodeX - currCluster.centerPoint.GetX()),
																		2D) + Math.pow((currCluster.nextNodeY - currCluster.centerPoint.GetY()), 2D));

					// A cluster is moved only when it still has distance to cover and has at least
					// one member.
					if (distanceUntilDestination > 0D && currCluster.memberCount > 0) {
						
						// The ratio of speed to distance is the fraction of the way covered in one
						// step. Center (0, 0), next node (30, 40) and speed 10 give distance 50
						// and a ratio of 0.2, so the center moves to (6, 8). A speed of 50 or more
						// gives a ratio of at least 1, and the cluster is dissolved.
						float slope = (float) (currCluster.speed / distanceUntilDestination);

						float xDestdiff = currCluster.nextNodeX - currCluster.centerPoint.GetX();
						float yDestdiff = currCluster.nextNodeY - currCluster.centerPoint.GetY();

						// The int cast truncates the new coordinates toward zero, so 6.9 becomes
						// 6.
						long expectedX = (int) (slope * xDestdiff + currCluster.centerPoint.GetX());
						long expectedY =  (int) (slope * yDestdiff + currCluster.centerPoint.GetY()); 
						
						// The center is updated before the keep-or-dissolve test, so a dissolved
						// cluster has also been moved.
						currCluster.centerPoint.SetX(expectedX);
						currCluster.centerPoint.SetY(expectedY);

						currCluster.centerPoint.SetT(currCluster.centerPoint.GetT() + 1.0f);

						// A moved cluster is kept only while its step falls short of the next
						// node. Otherwise it is dissolved. The time
						// coordinate of the center advances by 1 per completed interval either
						// way.
						if (slope >= 1.0f) {
							
							// dissolve cluster, 
							DissolveCluster(currCluster);							
							// Removing through the iterator keeps the walk over the storage
							// entries valid while entries are deleted.
							i.remove();
							motionSCUBAOperatorStatistics.numberOfClustersDissolved++;
						} 
						else {
							// reinsert into grid
							GridInsertCluster(currCluster);
						}
					} 
					else {										            
						// Empty or arrived clusters are dissolved without being moved or
						// re-inserted into the grid.
						DissolveCluster(currCluster);						
						i.remove();
						motionSCUBAOperatorStatistics.numberOfClustersDissolved++;
					}
				}
			} catch (Exception e) {

			}
		}

	}

	
	
    /**
     * The joining phase of SCUBA
     */
    private void SCUBAJoiningPhase(Time T, int delta) {        

        int numJoinComparisons = 0;

        // Visits every cell of the X by Y by T directory; cells without a directory entry or
        // without a cluster map are skipped.
        for (int i = 0; i < MotionSCUBAOperator.MotionSCUBAClusterGridDimensionXCellCount; i++) {
            for (int j = 0; j < MotionSCUBAOperator.MotionSCUBAClusterGridDimensionYCellCount; j++) {
                for (int k = 0; k < GenericSpatioTemporalGrid.GetTDimensionCellCount(); k++) {
                    if (clusterGrid.directory[i][j][k] != null) {
                        if (clusterGrid.directory[i][j][k].GetClusters() != null) {
                           
                        	// Snapshots the cell's cluster entries into an array so that pairs can
                        	// be addressed by position.
                        	Object[] arrClusters = clusterGrid.directory[i][j][k].GetClusters().entrySet().toArray();
                            
                            for (int q = 0; q < arrClusters.length; q++) {
                                // Starting the inner index at q visits each unordered pair once,
                                // plus each entry paired with itself. A cell with three entries
                                // gives six pairs: three self pairs and three distinct pairs.
                                for (int o = q; o < arrClusters.length; o++) {

                                    Map.Entry entry1 = (Map.Entry)arrClusters[q];
                                    Map.Entry entry2 = (Map.Entry)arrClusters[o];
                                    SCUBAGridEntry clusterGridEntry1 = (SCUBAGridEntry)entry1.getValue();
                                    SCUBAGridEntry clusterGridEntry2 = (SCUBAGridEntry)entry2.getValue();

                                    // Equal IDs, including every self pair, go straight to the
                                    // within-cluster join.
                                    if (clusterGridEntry1.GetID() == clusterGridEntry2.GetID()) {
                                        ArrayList joinResults = clusterGrid.DoWithinJoin(clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D(i, j, k), clusterStorage);
                                        
                                        if (joinResults != null) {
                                        	miniResults.addAll(joinResults);
                                        }
                                    }

                                    // Different IDs count as one comparison each, and the
                                    // between-cluster test for the pair's cell decides whether
                                    // DoWithinJoin runs for the pair. In the three-entry example
                                    // with distinct IDs, numJoinComparisons rises by three.
                                    if (clusterGridEntry1.GetID() != clusterGridEntry2.GetID()) {
                                    	
                                        numJoinComparisons++;

                                        if (clusterGrid.DoBetweenJoin(clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D(i, j, k), clusterStorage)) {

                                            ArrayList joinResults = clusterGrid.DoWithinJoin(clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D(i, j, k), clusterStorage);
                                                                                        
                                            if (joinResults != null) {
                                            	miniResults.addAll(joinResults);
                                            }
                                        }
                                    }
                                }
                            }                          
                        }
                    }
                }
            }
        }
        
		if (DEBUG == 1) {
			Helper.DebugWriteLine("Total # of join comparisons is " + numJoinComparisons);	
		}
          
    }


	/**
	 * Walks clusterStorage once. A cluster with no members is taken out of the grid, has its
	 * members removed from the home table and is deleted from storage; every other cluster is
	 * inserted into the grid and counted. The count is stored as numberOfClustersBeingJoined.
	 */
	private void flushAllClustersToGrid() {

		int totalClustersFlushed = 0;
		
		if (DEBUG == 1) {
			Helper.DebugWriteLine("Flushing CLUSTERS to grid...");
			Helper.DebugWriteLine("Total [" + clusterStorage.storage.keySet().size() + "] clusters to flush");			
		}
		
        Iterator i = clusterStorage.storage.entrySet().iterator();
       
        while (i.hasNext()) {
        	
        	Map.Entry entry = (Map.Entry)i.next();
        	MotionSCUBACluster cluster = (MotionSCUBACluster)entry.getValue();
        	            	
        	if (cluster.memberCount == 0) {
        		if (DEBUG == 1) {
        			Helper.DebugWriteLine("Dissolving cluster: " + cluster);
        		}
        		GridRemoveCluster(cluster);
        		DissolveCluster(cluster);
        		clusterStorage.storage.remove(new Integer(cluster.cid));
        		motionSCUBAOperatorStatistics.numberOfClustersDissolved++;
			} 
        	else {
        		GridInsertCluster(cluster);
        		
        		totalClustersFlushed++;
        	}
        } 
        
        motionSCUBAOperatorStatistics.numberOfClustersBeingJoined = totalClustersFlushed;
    }
	

	/**
	 * Index entries whose timestamp is below t+delta describe tuples the drain just consumed, so
	 * they are removed from the front, and the rest have arrayIndex reduced by drained. With
	 * entries (6, 0), (7, 2), (9, 5), t = 6, delta = 1 and 2 drained, the result is (7, 0), (9,
	 * 3). currentTime must not change between the drain and this call.
	 */
	private void dropDrainedIndexEntries(ArrayList index, int drained) {
		while (index.size() > 0 && ((FutureTuplesTimeStampIndex) index.get(0)).timestamp <
			currentTime.GetTime() + MotionGenericOperator.delta)
			index.remove(0);
		for (int n = 0; n < index.size(); n++)
			((FutureTuplesTimeStampIndex) index.get(n)).arrayIndex -= drained;
	}

	/**
	 * Delegates directly to clusterGrid; called from maintenance for each moved cluster and from
	 * flushAllClustersToGrid for each non-empty cluster.
	 */
	private void GridInsertCluster(MotionSCUBACluster mc) {
		clusterGrid.InsertCluster(mc);
	}

	
	/**
	 * Delegates directly to clusterGrid; used when an empty cluster is dissolved during flushing.
	 */
	private void GridRemoveCluster(MotionSCUBACluster mc) {
		clusterGrid.RemoveCluster(mc);
	}

}
