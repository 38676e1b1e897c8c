/*
 * Runs one execution step of a clustering-based range join between a stream of moving-object
 * updates (left input) and a stream of moving-query updates (right input), over time intervals of
 * length delta. Each call empties both input queues, keeps tuples whose timestamp (cell 4) falls
 * in the current interval, drops older ones, and parks later ones in static future lists with a
 * timestamp index. Kept tuples become state objects that are handed to MotionSCUBAHelper together
 * with the inherited cluster grid, storage and home tables. Only once both streams show data at or
 * past the interval end are the parked tuples of that interval drained, the per-cell joins run,
 * the grid cleared, clusters moved or dissolved and the per-interval tables reset. The next call
 * then advances the shared execution count by one. Counters, timings and intersection results go
 * to static statistics, debug and results writers.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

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
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.collections.MotionDiscreteResultsCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MotionSCUBARangeOperator extends MotionSCUBAOperator {
	/**
	 * When 1, every phase writes progress, counts and the first and last tuple of each batch
	 * through Helper.DebugWriteLine; any other value silences those writes. Static, so it applies
	 * to every instance.
	 */
	public static int DEBUG = 1;
	
	/**
	 * When 1, the full statistics string is written at the end of an interval-completing
	 * execution; otherwise the short form is written, which matches the header line written on the
	 * first execution with data.
	 */
	public static int STATS_FLAG = 0;
	/**
	 * When 1, the non-empty intersection results of each execution are written through
	 * ResultsRecorder before miniResults is cleared.
	 */
	public static int RESULTS_FLAG = 1;
	
	/**
	 * Passed unchanged to both clustering helper calls, for objects and for queries.
	 */
	public static int LOAD_SHEDDING_FACTOR = 1;
	
	/**
	 * Static, so only the first execution that sees data in either queue, across all instances,
	 * realigns the interval to the stream's own timestamps.
	 */
	private static boolean isTheFirstIteration = true;
	
	/**
	 * Static buffers of tuples whose timestamp was at or past the end of the interval current when
	 * they were dequeued. They keep arrival order and are drained from the front only by an
	 * execution in which both push flags are set.
	 */
	public static ArrayList futureTuplesMovingObjects = new ArrayList();	
	public static ArrayList futureTuplesMovingQueries = new ArrayList();
	
	/**
	 * Indexes into the future lists: one FutureTuplesTimeStampIndex per strictly increasing
	 * timestamp, holding that timestamp and the list position of its first tuple. The newest entry
	 * decides the push flag for its stream.
	 */
	public static ArrayList futureTuplesMovingObjectsIndex = new ArrayList();
	public static ArrayList futureTuplesMovingQueriesIndex = new ArrayList();
	
	MotionDiscreteResultsCollection results;
	
	/**
	 * Each flag is set when its stream shows data at or beyond the current interval end. The
	 * drain, join and maintenance phase runs only when both are true, and run clears both and
	 * advances the execution count at the start of the next call.
	 */
	boolean pushTimeIntervalForwardMovingObjects = false;
	boolean pushTimeIntervalForwardMovingQueries = false;
	
	/**
	 * Recreated at the start of each run, so its fields describe one execution; the static totals
	 * in MotionStatisticsGatherer accumulate across executions.
	 */
	MotionSCUBAStatisticsGatherer motionSCUBAOperatorStatistics;
	
	/** 
	 * Raw intersection results gathered during the current execution
	 * */
	ArrayList miniResults = new ArrayList();
	
	/**
	 * Entry of a future index. Example: with an empty future list, tuples stamped 49, 49 and 50
	 * give entries (49, 0) and (50, 2); after front tuples are drained, dropDrainedIndexEntries
	 * lowers arrayIndex by the number removed.
	 */
	private class FutureTuplesTimeStampIndex {
		public int timestamp = 0;
		public int arrayIndex = 0;
		
		public FutureTuplesTimeStampIndex(int newTimestamp, int newArrayIndex) {
			this.timestamp = newTimestamp;
			this.arrayIndex = newArrayIndex;
		}
	}
	
	public MotionSCUBARangeOperator(XATNode node) {
		super(node);
		if (results != null) results.Clear();
	}
	
	/**
	 * Performs one execution step. It returns false without doing any work only when either input
	 * queue has no schema yet; otherwise it returns true, even when an exception was thrown. Such
	 * an exception is logged and ends the step where it occurred, so later phases of that
	 * execution, such as the join or the table reset, do not run.
	 */
	public boolean run() {
		
		motionSCUBAOperatorStatistics = new MotionSCUBAStatisticsGatherer();
		try {
			if (DEBUG==1)
				Helper.DebugWriteLine("\nINSIDE SCUBA RANGE OPERATOR!!!");
			
			XATQueue lqueueIn = getLeftInputQueue();
			XATQueue rqueueIn = getRightInputQueue();
			
			// Should not come here, since query plan is not fully connected
			
			if (lqueueIn.getSchema() == null || rqueueIn.getSchema() == null) {
				return false;
			}
			
			// The very first time, initialize the operator
			if (getOutputQueue().getSchema() == null) {
				// Initialization is keyed on the output queue having no schema yet.
				init();
			}
			
			// Check to see if time interval updates are needed			
			if (pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries) {
				// Adjust Execution Count
				MotionGenericOperator.executionIterationCount++;
				
				// Both flags still being set means the previous execution drained and joined its
				// interval. The count was just incremented, which moves currentTime one interval
				// forward. Clearing the flags here makes the new interval collect its own evidence
				// before it can be joined.
				pushTimeIntervalForwardMovingObjects = false;
				pushTimeIntervalForwardMovingQueries = false;
			}

			if (DEBUG==1) {
				Helper.DebugWriteLine("\nNumber of supported objects = " + MotionGenericOperator.numberOfSupportedObjects);
				Helper.DebugWriteLine("Number of supported queries = " + MotionGenericOperator.numberOfSupportedQueries + "\n");
				Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
				Helper.DebugWriteLine("Current delta = " + MotionGenericOperator.delta);				
			}
			
			/*********************************************************************
			 *                    Adjust Delta/Execution Counts 
			 *********************************************************************/
			
			// Delta is fixed to a single time unit
			MotionGenericOperator.delta = 1;			
			
			if (DEBUG==1) {
				Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
				Helper.DebugWriteLine("Current delta = " + MotionGenericOperator.delta);				
			}
			/********************************************************************/
			/********************************************************************/
			
			/*****************************************************************************
			 *              Create result collection for this instance 
			 *****************************************************************************/
			this.results = new MotionDiscreteResultsCollection();
			// Memory and start time are sampled around executeMotionSCUBAOperator; the end time is
			// set inside it, just before results are written.
			motionSCUBAOperatorStatistics.memoryBefore = MotionStatisticsGatherer.getUsedMemory();
			motionSCUBAOperatorStatistics.executionCount = MotionGenericOperator.executionIterationCount + 1;
			motionSCUBAOperatorStatistics.timeOverallStart = System.currentTimeMillis();
			
			executeMotionSCUBAOperator();

			// Adds this execution's wall time to the static running total over all executions.
			MotionStatisticsGatherer.totalTimeElapsed += motionSCUBAOperatorStatistics.timeOverallEnd - motionSCUBAOperatorStatistics.timeOverallStart;
			
			motionSCUBAOperatorStatistics.memoryAfter = MotionStatisticsGatherer.getUsedMemory();
			
			// Statistics are written only for executions that completed an interval, that is, when
			// both push flags are still set after the step.
			if (pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries) {
				if (STATS_FLAG == 1)
					Helper.StatsWriteLine(motionSCUBAOperatorStatistics.SCUBAStatisticsToString());
				else
					Helper.StatsWriteLine(motionSCUBAOperatorStatistics.ShortSCUBAStatisticsToString());
			}
			
		} catch (Exception e) {
			Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED. Exception = " + e.toString());
			if (e.getCause() != null)
				Helper.DebugWriteLine(e.getCause().toString());
			e.printStackTrace();
		}
		
		return true;
	}


	/*****************************************************************
	 * New SCUBA Operator execution logic 							 *
	 *****************************************************************/
		
	private ArrayList clusterUpdateMovingObject(Time currentTime, int delta,
			MotionSCUBAMovingObjectState movingObjectUpdate) {
		// Records the object ID in the per-interval table, counts the ID as supported the first
		// time it appears in the interval, and hands the update to
		// MotionSCUBAHelper.clusterMovingObject with the cluster grid, storage and home tables,
		// the interval start and delta.
		ArrayList joinResults = new ArrayList();
				
		// If we haven't seen this object yet in the system, put it in the hash table
		if (objectsHash.get(new Integer(movingObjectUpdate.GetID())) == null) {
			// objectsHash is cleared at the end of each completed interval, so an ID is counted
			// once per interval. Example: two updates from object 7 in one interval add one to
			// numberOfSupportedObjects and two to the location-update total.
			numberOfSupportedObjects++;
			MotionStatisticsGatherer.totalNumberObjectsEnteredIntoHashTable++;
		}
		
		MotionStatisticsGatherer.totalNumberObjectsLocationUpdates++;
		objectsHash.put(new Integer(movingObjectUpdate.GetID()), new Integer(movingObjectUpdate.GetID())); // Object ID is a key for HashTable
		
		// Clustering Logic
				
		boolean IsOverlappingWithMultipleCells = false;
		int clusterID = MotionSCUBAHelper.clusterMovingObject(clusterGrid, clusterStorage, clusterHome, movingObjectUpdate, currentTime, delta, motionSCUBAOperatorStatistics, IsOverlappingWithMultipleCells, LOAD_SHEDDING_FACTOR);
		if (IsOverlappingWithMultipleCells)
			motionSCUBAOperatorStatistics.numberOfClustersOverlappingWithMoreThanOneGridCell++;
		
		clusterStorage.getClusterByCID(new Integer(clusterID));
		new MotionSCUBAClusterObjectMember(movingObjectUpdate.GetID(),
				MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(movingObjectUpdate.GetPosition()));

		return joinResults;
	}
	
	private ArrayList clusterUpdateMovingQuery( Time currentTime, int delta,
			MotionSCUBAMovingQueryState movingQueryUpdate) {
		ArrayList joinResults = new ArrayList();
				
		// If we haven't seen this query yet in the system, put it in the hash
		// table
		if (queriesHash.get(new Integer (movingQueryUpdate.GetID())) == null) {
			// Same per-interval counting as for objects. Unlike objectsHash, queriesHash stores
			// the full query state as its value, so a later update for the same ID in the interval
			// replaces the earlier state.
			numberOfSupportedQueries++;
			MotionStatisticsGatherer.totalNumberQueriesEnteredIntoHashTable++;
		}
		
		MotionStatisticsGatherer.totalNumberQueriesLocationUpdates++;
		queriesHash.put(new Integer(movingQueryUpdate.GetID()), movingQueryUpdate);	// Query ID is a key for HashTable

		// Clustering Logic
		boolean IsOverlappingWithMultipleCells = false;		
		int clusterID = MotionSCUBAHelper.clusterMovingQuery(clusterGrid, clusterStorage, clusterHome, movingQueryUpdate, currentTime, delta, motionSCUBAOperatorStatistics, IsOverlappingWithMultipleCells, LOAD_SHEDDING_FACTOR);
		if (IsOverlappingWithMultipleCells)
			motionSCUBAOperatorStatistics.numberOfClustersOverlappingWithMoreThanOneGridCell++;
				
		clusterStorage.getClusterByCID(new Integer(clusterID));
		new MotionSCUBAClusterQueryMember(movingQueryUpdate.GetID(),
		MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(movingQueryUpdate.GetPosition()),
		movingQueryUpdate.GetQueryBoundary());

		return joinResults;
	}	
	
	/**
	 * Core of one execution. It fixes the interval from the execution count, dequeues both inputs
	 * in full, then classifies and clusters objects before queries. When both streams have moved
	 * past the interval, it drains the buffered tuples, runs the join and maintains the clusters.
	 */
	private void executeMotionSCUBAOperator() {

		getOutputQueue();
		XATQueue linputQueue = getLeftInputQueue();
		XATQueue rinputQueue = getRightInputQueue();

		XATTuple[] tuplesMovingObjects = null;
		XATTuple[] tuplesMovingQueries = null;
		
		XATTuple[] tuplesMovingObjectsToBeProcessed = null;
		XATTuple[] tuplesMovingQueriesToBeProcessed = null;
				
		// The current time of execution will be - {0, 1, 2, 3, 4, ...} * DELTA
		currentTime = new Time();
		// The interval start is count times delta. Example: with delta 1 and count 47 the active
		// interval is [47, 48).
		currentTime.SetTime(MotionGenericOperator.executionIterationCount * MotionGenericOperator.delta); // Start of current Time interval
		
		motionSCUBAOperatorStatistics.intervalTimeStart = (int) currentTime.GetTime();
		motionSCUBAOperatorStatistics.intervalTimeEnd = (int) (currentTime.GetTime() + MotionGenericOperator.delta);
		
		// Cluster count before any update of this execution, recorded alongside the count taken at
		// its end.
		motionSCUBAOperatorStatistics.numberOfClustersAtTheBeginningOfExecution = clusterStorage.storage.entrySet().size();
		
		if (DEBUG==1) {
			Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
			Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " + ((currentTime.GetTime() + MotionGenericOperator.delta)) +"]");
			Helper.DebugWriteLine("Starting Location Updates Gathering Phase...");

			Helper.DebugWriteLine("Updating locations of moving objects...");
		}
		
		// Both queues are emptied entirely. Whatever does not belong to the current interval is
		// dropped or buffered in the static future lists; it is never put back on a queue.
		int lHowmany = linputQueue.getQueueSize();
		int rHowmany = rinputQueue.getQueueSize();
		
		if (lHowmany != 0)
			tuplesMovingObjects = linputQueue.dequeue(lHowmany, this);
		if (rHowmany != 0)
			tuplesMovingQueries = rinputQueue.dequeue(rHowmany, this);

		if (DEBUG == 1) {
			Helper.DebugWriteLine("\nSize of left queue = " + lHowmany);
			Helper.DebugWriteLine("Size of right queue = " + rHowmany + "\n");
		}

		// The very first time, make sure that the 'currentTime' is adjusted.
		// because data stream doesn't necessary starts at t=0. It may start
		// at t=45 for example. If we don't adjust the time on the very first
		// iteration, the first delta interval window will be 'wasted'
		int veryFirstObjectUpdateTimestamp= -1;
		int veryFirstQueryUpdateTimestamp = -1;
		int veryFirstMostProgressiveTimestamp = -1;
		// Alignment waits for the first execution that sees data; an execution with both queues
		// empty leaves the flag set for the next call.
		if (isTheFirstIteration && (lHowmany != 0 || rHowmany != 0)) {
			
			// The short statistics header is written once, on this first execution with data.
			Helper.StatsWriteLine(motionSCUBAOperatorStatistics.ShortSCUBAStatisticsHeaderToString());
			
			// Before we check timestamps, make sure that arrays are not empty
			if (tuplesMovingObjects != null && tuplesMovingObjects.length > 0)
				veryFirstObjectUpdateTimestamp = Integer.parseInt(tuplesMovingObjects[0].getCell(4).toString());
			// Only element 0 of each array is read. A stream with no tuples keeps -1, so the
			// comparison below picks the other stream's timestamp.
			if (tuplesMovingQueries != null && tuplesMovingQueries.length > 0)
				veryFirstQueryUpdateTimestamp = Integer.parseInt(tuplesMovingQueries[0].getCell(4).toString());
			
			// Try to adjust the time to the most progressed between 2 values						
			if (veryFirstObjectUpdateTimestamp >= veryFirstQueryUpdateTimestamp)
				veryFirstMostProgressiveTimestamp = veryFirstObjectUpdateTimestamp;
			else
				veryFirstMostProgressiveTimestamp = veryFirstQueryUpdateTimestamp;
			
			if (DEBUG==1) {
				Helper.DebugWriteLine("The very first timestamp from objects stream = " + veryFirstObjectUpdateTimestamp);
				Helper.DebugWriteLine("The very first timestamp from queries stream = " + veryFirstQueryUpdateTimestamp);
			}
			
			// Adjust the execution count											
			MotionGenericOperator.executionIterationCount = veryFirstMostProgressiveTimestamp / MotionGenericOperator.delta;
			
			// Now adjust the current time, based on the execution count
			currentTime.SetTime(MotionGenericOperator.executionIterationCount * MotionGenericOperator.delta); // Start of current Time interval
			
			// Make sure isTheFirstIteration doesn't take place anymore
			isTheFirstIteration = false;
			
			// Example: objects start at 45 and queries at 47, so the larger value, 47, is chosen.
			// With delta 1 the count becomes 47 and the interval [47, 48), so object tuples
			// stamped 45 and 46 in this batch are dropped below. The interval bounds in the
			// statistics are recomputed to match.
			motionSCUBAOperatorStatistics.intervalTimeStart = (int) currentTime.GetTime();
			motionSCUBAOperatorStatistics.intervalTimeEnd = (int) (currentTime.GetTime() + MotionGenericOperator.delta);
			
			if (DEBUG==1) {
				Helper.DebugWriteLine("\nAdjusting Time Interval...");
				Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
				Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
				Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " + ((currentTime.GetTime() + MotionGenericOperator.delta)) +"]");
			}
		}

		/*****************************************************************************
		 *                    Pull all elements from the queue
		 *****************************************************************************/
		motionSCUBAOperatorStatistics.timeObjectsUpdateStart = System.currentTimeMillis();
		
		if (lHowmany != 0) {
			
			ArrayList tuplesToKeep = new ArrayList();
			ArrayList tuplesToDrop = new ArrayList();
	
			// Take only elements within the [current time, current time + DELTA)
			if (DEBUG==1) {
				Helper.DebugWriteLine("First tuple on the queue (MO): " + tuplesMovingObjects[0].getCell(0) + " | "
													+ tuplesMovingObjects[0].getCell(1) + " | "
													+ tuplesMovingObjects[0].getCell(2) + " | " 
													+ tuplesMovingObjects[0].getCell(3) + " | "  
													+ tuplesMovingObjects[0].getCell(4) + " | "  
													+ tuplesMovingObjects[0].getCell(5) + " | "  
													+ tuplesMovingObjects[0].getCell(6) + " | " 
													+ tuplesMovingObjects[0].getCell(7) + " | " 
													+ tuplesMovingObjects[0].getCell(8));
				Helper.DebugWriteLine("Last tuple on the queue (MO): " + tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(0) + " | "
						 										  + tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(1) + " | " 
						 										  + tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(2) + " | " 
						 										  + tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(3) + " | " 
						 										  + tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(4) + " | " 
						 										  + tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(5) + " | "
						 										  + tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(6) + " | "
						 										  + tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(7) + " | "
						 										  + tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(8));
				Helper.DebugWriteLine(" *** ");
			}
			
			// Each object tuple is classified by its timestamp (cell 4) against [start, start +
			// delta). Tuples inside go to tuplesToKeep, earlier ones to tuplesToDrop, and later
			// ones to the static future list.
			for (int i = 0; i < tuplesMovingObjects.length; i++) {
				
				// Check to see if the very first tuple is relevant to
				// the current time interval
				if (isTheFirstIteration) {
					// Adjust the execution count											
					MotionGenericOperator.executionIterationCount = Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()) / MotionGenericOperator.delta;
					
					// Now adjust the current time, based on the execution count
					currentTime.SetTime(MotionGenericOperator.executionIterationCount * MotionGenericOperator.delta); // Start of current Time interval
					
					// Make sure isTheFirstIteration doesn't take place anymore
					isTheFirstIteration = false;
					
					if (DEBUG==1) {
						Helper.DebugWriteLine("\nAdjusting Time Interval...");
						Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
						Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
						Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " + ((currentTime.GetTime() + MotionGenericOperator.delta)) +"]");						
					}
				}
								
				// If timestamp belongs to a current time interval - [current interval, delta)
				if (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) >= currentTime.GetTime() && Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < (currentTime.GetTime() + MotionGenericOperator.delta)) {
					tuplesToKeep.add(tuplesMovingObjects[i]);
				} 
				// This will be true only on the first iteration. So we will dump all elements that are
				// on the queue, before the current time interval
				else if (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < currentTime.GetTime()) {
					tuplesToDrop.add(tuplesMovingObjects[i]);
				} else {					
					// A new index entry is added only when the index is empty or the timestamp
					// exceeds the last indexed one. Equal timestamps therefore share one entry,
					// whose position is that of their first tuple, and a timestamp lower than the
					// last indexed one gets no entry of its own.
					if (futureTuplesMovingObjectsIndex.size() == 0) {
						futureTuplesMovingObjectsIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()), futureTuplesMovingObjects.size()));
					}
					else {
						FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingObjectsIndex.get(futureTuplesMovingObjectsIndex.size() - 1);
						if (Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString())> ft.timestamp) {
							futureTuplesMovingObjectsIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()), futureTuplesMovingObjects.size()));
						}
					}
					// The tuple is appended after the index check, so the list size read above is
					// this tuple's position.
					futureTuplesMovingObjects.add(tuplesMovingObjects[i]);
				}
			}
		
			if (DEBUG==1) {
				Helper.DebugWriteLine("\nMoving Objects:");
				Helper.DebugWriteLine("---------------------------");			
				Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() +"]");
				Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingObjects.size() +"]");
				Helper.DebugWriteLine("# of time indicies for future tuples = [" + futureTuplesMovingObjectsIndex.size() +"]");
				Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() +"]");
			}
		
			motionSCUBAOperatorStatistics.tuplesObjectsDequeued = lHowmany;
			motionSCUBAOperatorStatistics.tuplesObjectsKept = tuplesToKeep.size();
			// This counts index entries, that is, distinct buffered timestamps held across
			// executions so far, not the tuples buffered in this execution.
			motionSCUBAOperatorStatistics.tuplesObjectsReturned = futureTuplesMovingObjectsIndex.size();
			motionSCUBAOperatorStatistics.tuplesObjectsDropped = tuplesToDrop.size();
			
			// The object flag depends only on the newest indexed future timestamp. Example: with
			// interval [47, 48), a newest entry of 48 or later sets the flag; an entry below 48
			// leaves it unchanged.
			if (futureTuplesMovingObjectsIndex.size() > 0) {
				FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingObjectsIndex.get(futureTuplesMovingObjectsIndex.size() - 1);
				if (ft.timestamp < ((currentTime.GetTime() + MotionGenericOperator.delta))) {
					// Don't have to do anything
				}
			 	else {
			 		pushTimeIntervalForwardMovingObjects = true;
			 		
			 		if (DEBUG == 1)
			 			Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING OBJECTS TO TRUE !!!\n");
			 	}   
			}
			
			tuplesToDrop = null;
			
			// toArray fills the pre-sized array and returns it. tuplesToKeep keeps dequeue order,
			// so updates are clustered in the order they arrived.
			tuplesMovingObjectsToBeProcessed = new XATTuple[tuplesToKeep.size()];
			tuplesMovingObjectsToBeProcessed = (XATTuple[]) tuplesToKeep.toArray(tuplesMovingObjectsToBeProcessed);
			tuplesToKeep = null;
			
			if (tuplesMovingObjectsToBeProcessed.length > 0) {
				if (DEBUG == 1)
					Helper.DebugWriteLine("# of moving objects' updates = [" + tuplesMovingObjectsToBeProcessed.length +"]");
				
				// Each kept tuple becomes a state object built from cells 1, 5, 6, 4, 0, 3, 8, 9
				// and 7; cell 7 is parsed as a float and truncated to int. A malformed numeric
				// cell throws NumberFormatException, which run catches, so the remaining tuples
				// and phases of this execution are skipped.
				for (int i = 0; i < tuplesMovingObjectsToBeProcessed.length; i++) {
	
					// Create MotionSCUBAMovingObjectState object
					MotionSCUBAMovingObjectState movingObjectUpdate = new MotionSCUBAMovingObjectState(
							Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(1).toString()), 1,
							Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(5).toString()),
							Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(6).toString()),
							Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(4).toString()),
							UpdateType.FromStringToEnum(tuplesMovingObjectsToBeProcessed[i].getCell(0).toString()),
							ClassType.FromIntToEnum(Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(3).toString())),
							Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(8).toString()),
							Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(9).toString()),
							(int) Float.parseFloat(tuplesMovingObjectsToBeProcessed[i].getCell(7).toString()));
	
					
					// Do clustering update
					ArrayList immediateResults = clusterUpdateMovingObject(currentTime, MotionGenericOperator.delta, movingObjectUpdate);
					
					// Any results are held in miniResults until they are written at the end of the
					// execution.
					if (immediateResults.size()>0) {
						miniResults.addAll(immediateResults);
					}
				}	
			}
			
			if (DEBUG==1)
				Helper.DebugWriteLine("Location update phase for moving objects is done.");
		}
		
		motionSCUBAOperatorStatistics.timeObjectsUpdateEnd = System.currentTimeMillis();
		
		// Phase time is added to a static total, so the total sums over all executions.
		MotionStatisticsGatherer.totalTimeElapsedObjectsUpdate += motionSCUBAOperatorStatistics.timeObjectsUpdateEnd - motionSCUBAOperatorStatistics.timeObjectsUpdateStart;
		
		motionSCUBAOperatorStatistics.timeQueriesUpdateStart = System.currentTimeMillis(); 
		
		/********************************************************************/
		/********************************************************************/
		if (DEBUG==1)
			Helper.DebugWriteLine("Updating locations of moving queries...");
		
		// Query tuples go through the same classification as objects, but use their own future
		// list, index and push flag.
		if (rHowmany != 0) {
			ArrayList tuplesToKeep = new ArrayList();
			ArrayList tuplesToDrop = new ArrayList();
	
			if (DEBUG==1) {
				Helper.DebugWriteLine("Moving Query Timestamp = " + Long.parseLong(tuplesMovingQueries[0].getCell(4).toString()));
				Helper.DebugWriteLine("First tuple on the queue (MQ): " + tuplesMovingQueries[0].getCell(0) + " | "
														 + tuplesMovingQueries[0].getCell(1) + " | "
														 + tuplesMovingQueries[0].getCell(2) + " | "
														 + tuplesMovingQueries[0].getCell(3) + " | "
														 + tuplesMovingQueries[0].getCell(4) + " | "
														 + tuplesMovingQueries[0].getCell(5) + " | "
														 + tuplesMovingQueries[0].getCell(6) + " | "
														 + tuplesMovingQueries[0].getCell(7) + " | "
														 + tuplesMovingQueries[0].getCell(8));
				Helper.DebugWriteLine("Last tuple on the queue (MQ): " + tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(0) + " | "
														          + tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(1) + " | "
														          + tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(2) + " | "
														          + tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(3) + " | "
														          + tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(4) + " | "
														          + tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(5) + " | "
														          + tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(6) + " | "
														          + tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(7) + " | "
														          + tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(8));
				Helper.DebugWriteLine(" *** ");
			}
			
			for (int i = 0; i < tuplesMovingQueries.length; i++) {
				
				// If timestamp belongs to a current time interval - [current interval, delta)
				if (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) >= currentTime.GetTime() && Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < (currentTime.GetTime() + MotionGenericOperator.delta)) {
					tuplesToKeep.add(tuplesMovingQueries[i]);
				} 
				// This will be true only on the first iteration. So we will dump all elements that are
				// on the queue, before the current time interval
				else if (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < currentTime.GetTime()) {
					tuplesToDrop.add(tuplesMovingQueries[i]);
				} else {					
					if (futureTuplesMovingQueriesIndex.size() == 0) {
						futureTuplesMovingQueriesIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()), futureTuplesMovingQueries.size()));
					}
					else {
						FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingQueriesIndex.get(futureTuplesMovingQueriesIndex.size() - 1);
						if (Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString())> ft.timestamp) {
							futureTuplesMovingQueriesIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()), futureTuplesMovingQueries.size()));
						}
					}
					futureTuplesMovingQueries.add(tuplesMovingQueries[i]);
				}
			}
			
			if (DEBUG==1) {
				Helper.DebugWriteLine("\nMoving Queries:");
				Helper.DebugWriteLine("---------------------------");
				Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() +"]");
				Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingQueries.size() +"]");
				Helper.DebugWriteLine("# of time indicies for future tuples = [" + futureTuplesMovingQueriesIndex.size() +"]");
				Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() +"]");
			}
			
			motionSCUBAOperatorStatistics.tuplesQueriesDequeued = rHowmany;
			motionSCUBAOperatorStatistics.tuplesQueriesKept = tuplesToKeep.size();
			// Same meaning as tuplesObjectsReturned: the number of distinct buffered query
			// timestamps.
			motionSCUBAOperatorStatistics.tuplesQueriesReturned = futureTuplesMovingQueriesIndex.size();
			motionSCUBAOperatorStatistics.tuplesQueriesDropped = tuplesToDrop.size();
			
			// Mirrors the object check. The query flag is independent, so a single stream running
			// ahead cannot advance the interval on its own.
			if (futureTuplesMovingQueriesIndex.size() > 0) {
				FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingQueriesIndex.get(futureTuplesMovingQueriesIndex.size() - 1);
				if (ft.timestamp < ((currentTime.GetTime() + MotionGenericOperator.delta))) {
					// Don't have to do anything
				} 
			 	else {
			 		pushTimeIntervalForwardMovingQueries = true;
			 		
			 		if (DEBUG == 1)
			 			Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING QUERIES TO TRUE !!!\n");
			 	}   
			}
			
			tuplesToDrop = null;
			
			tuplesMovingQueriesToBeProcessed = new XATTuple[tuplesToKeep.size()];
			tuplesMovingQueriesToBeProcessed = (XATTuple[]) tuplesToKeep.toArray(tuplesMovingQueriesToBeProcessed);
			tuplesToKeep = null;
	
			if (tuplesMovingQueriesToBeProcessed.length > 0) {
				if (DEBUG == 1)
					Helper.DebugWriteLine("# of moving queries' updates = [" + tuplesMovingQueriesToBeProcessed.length +"]");
				
				// Query state reads the same cells as object state, plus cell 10 as the focal
				// object ID; the literal 1 before it is passed unchanged.
				for (int i = 0; i < tuplesMovingQueriesToBeProcessed.length; i++) {
	
					// Create MotionSCUBAMovingQueryState object
					MotionSCUBAMovingQueryState movingQueryUpdate = new MotionSCUBAMovingQueryState(
							Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(1).toString()), 2,
							Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(5).toString()),
							Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(6).toString()),
							Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(4).toString()),
							UpdateType.FromStringToEnum(tuplesMovingQueriesToBeProcessed[i].getCell(0).toString()),
							ClassType.FromIntToEnum(Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(3).toString())),
							1,
							Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(10).toString()), // Focal Object ID
							Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(8).toString()),
							Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(9).toString()),
							(int) Float.parseFloat(tuplesMovingQueriesToBeProcessed[i].getCell(7).toString()));
					
					// Do clustering update
					ArrayList immediateResults = clusterUpdateMovingQuery(currentTime, MotionGenericOperator.delta, movingQueryUpdate);
										
					if (immediateResults.size()>0) {
						miniResults.addAll(immediateResults);
					}
				}
			}
			
			if (DEBUG==1)
				Helper.DebugWriteLine("Location update for moving queries is done.");					
		}
		
		motionSCUBAOperatorStatistics.timeQueriesUpdateEnd = System.currentTimeMillis();
		
		MotionStatisticsGatherer.totalTimeElapsedQueriesUpdate += motionSCUBAOperatorStatistics.timeQueriesUpdateEnd - motionSCUBAOperatorStatistics.timeQueriesUpdateStart;
				
		// a stream may deliver nothing new while its future tuples already reach past the interval
		if (LastTupleReaches(futureTuplesMovingObjects, currentTime.GetTime() + MotionGenericOperator.delta))
		    pushTimeIntervalForwardMovingObjects = true;
		// These calls can only set the flags, never clear them, so a flag set during
		// classification stays set.
		if (LastTupleReaches(futureTuplesMovingQueries, currentTime.GetTime() + MotionGenericOperator.delta))
		    pushTimeIntervalForwardMovingQueries = true;

		// Double check to see if we have to push time interval forward - based on the LAG
		if (pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries) {
			// Now process those tuples from the 'fake' queue			
			if (DEBUG == 1) {
				Helper.DebugWriteLine("\nProcessing moving objects from the 'FAKE QUEUE'...");
				Helper.DebugWriteLine("Total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
			}
			
			// Reached only when both flags hold. Buffered tuples are released from the front while
			// their timestamp is below start + delta and are clustered with the same interval as
			// live updates. The join, grid cleanup, cluster maintenance and table reset for this
			// interval follow.
			motionSCUBAOperatorStatistics.timeFakeQObjectsStart = System.currentTimeMillis();
			
			if (futureTuplesMovingObjects.size() > 0) {
				
				int counter = 0;
				XATTuple tupleToBeProcessed = (XATTuple) futureTuplesMovingObjects.get(0);				
				// The list is drained from the front, so release stops at the first buffered tuple
				// whose timestamp is at or past the interval end, and that tuple stays buffered.
				// Example: a buffer stamped 47, 47, 48 with interval [47, 48) releases two tuples
				// and keeps the one stamped 48.
				while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < ((currentTime.GetTime() + MotionGenericOperator.delta))) {
					
					counter++;
					
					// Create MotionSCUBAMovingObjectState object
					MotionSCUBAMovingObjectState movingObjectUpdate = new MotionSCUBAMovingObjectState(
							Integer.parseInt(tupleToBeProcessed.getCell(1).toString()), 1,
							Long.parseLong(tupleToBeProcessed.getCell(5).toString()),
							Long.parseLong(tupleToBeProcessed.getCell(6).toString()),
							Integer.parseInt(tupleToBeProcessed.getCell(4).toString()),
							UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()),
							ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString())),
							Long.parseLong(tupleToBeProcessed.getCell(8).toString()),
							Long.parseLong(tupleToBeProcessed.getCell(9).toString()),
							(int) Float.parseFloat(tupleToBeProcessed.getCell(7).toString()));
	
					// Do clustering update
					ArrayList immediateResults = clusterUpdateMovingObject(currentTime, MotionGenericOperator.delta, movingObjectUpdate);
										
					if (immediateResults.size()>0) {
						miniResults.addAll(immediateResults);
					}
					
					// Removing index 0 shifts the remaining tuples forward, so get(0) is always
					// the next candidate; the size check stops the loop before get is called on an
					// empty list.
					futureTuplesMovingObjects.remove(0);
					if (futureTuplesMovingObjects.size() == 0)
						break;
					tupleToBeProcessed = (XATTuple) futureTuplesMovingObjects.get(0);
				}
				
				// Index entries for the released timestamps are removed, and the rest are shifted
				// down by the number drained so that each arrayIndex still points at its tuple.
				dropDrainedIndexEntries(futureTuplesMovingObjectsIndex, counter);

				motionSCUBAOperatorStatistics.timeFakeQObjectsEnd=System.currentTimeMillis();
				
				if (DEBUG==1) {
					Helper.DebugWriteLine("Dequeued total " + counter + " objects updates from the 'FAKE QUEUE'...");
					Helper.DebugWriteLine("Now total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
				}
			}
			
			if (DEBUG == 1) {
				Helper.DebugWriteLine("Done discrete updates for tuples from the 'fake' queue");
				Helper.DebugWriteLine("Done removing tuples from the 'fake' queue");
			}
							
			// Now process those tuples from the 'fake' queue
			if (DEBUG == 1) {
				Helper.DebugWriteLine("\nProcessing moving queries from the 'fake queue'...");
			}
			
			motionSCUBAOperatorStatistics.timeFakeQQueriesStart=System.currentTimeMillis();
			
			// Same front drain as for objects, applied to the query buffer and its index.
			if (futureTuplesMovingQueries.size() > 0) {
				
				int counter = 0;
				XATTuple tupleToBeProcessed = (XATTuple) futureTuplesMovingQueries.get(0);				
				while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < ((currentTime.GetTime() + MotionGenericOperator.delta))) {
					
					counter++;
					
					// Create MotionSCUBAMovingQueryState object
					MotionSCUBAMovingQueryState movingQueryUpdate = new MotionSCUBAMovingQueryState(
							Integer.parseInt(tupleToBeProcessed.getCell(1).toString()), 2,
							Long.parseLong(tupleToBeProcessed.getCell(5).toString()),
							Long.parseLong(tupleToBeProcessed.getCell(6).toString()),
							Integer.parseInt(tupleToBeProcessed.getCell(4).toString()),
							UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()),
							ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString())),
							1,
							Integer.parseInt(tupleToBeProcessed.getCell(10).toString()), // Focal Object ID
							Long.parseLong(tupleToBeProcessed.getCell(8).toString()),
							Long.parseLong(tupleToBeProcessed.getCell(9).toString()),
							(int) Float.parseFloat(tupleToBeProcessed.getCell(7).toString()));
					
					// Do clustering update
					ArrayList immediateResults = clusterUpdateMovingQuery(currentTime, MotionGenericOperator.delta, movingQueryUpdate);
					
					
					if (immediateResults.size()>0) {
						miniResults.addAll(immediateResults);
					}
					
					futureTuplesMovingQueries.remove(0);
					if (futureTuplesMovingQueries.size() == 0)
						break;
					tupleToBeProcessed = (XATTuple) futureTuplesMovingQueries.get(0);
					
				}
				
				dropDrainedIndexEntries(futureTuplesMovingQueriesIndex, counter);

				motionSCUBAOperatorStatistics.timeFakeQQueriesEnd=System.currentTimeMillis();
				
				if (DEBUG==1) {
					Helper.DebugWriteLine("Dequeued total " + counter + " queries updates from the 'FAKE QUEUE'...");
					Helper.DebugWriteLine("Now total entries on the queries 'FAKE QUEUE' = " + futureTuplesMovingQueries.size());
				}
			}
			
			if (DEBUG == 1) {			
				Helper.DebugWriteLine(clusterStorage.toString());
			}
					
			if (DEBUG == 1) {			
				Helper.DebugWriteLine("\nSTARTING JOIN PHASE...\n");
				Helper.DebugWriteLine(clusterGrid.statisticsToString(clusterStorage));
			}
			
			// At this point we want to loop through all cells and perform
			// within join on each cell. After that, do between join for each
			// possible combination
						
			motionSCUBAOperatorStatistics.timeJoinStart=System.currentTimeMillis();
			
			// At this point the clusters hold this interval's live and released updates; every
			// join result is appended to miniResults.
			SCUBAJoiningPhase(currentTime, MotionGenericOperator.delta);
			
			motionSCUBAOperatorStatistics.timeJoinEnd=System.currentTimeMillis();
			
			motionSCUBAOperatorStatistics.numberOfIntersectionResults = miniResults.size();
			
			if (DEBUG==1) {
				Helper.DebugWriteLine("Joining Phase is done");
				Helper.DebugWriteLine("# of intersection results = [" + miniResults.size() +"]");
			}
			
			// Make sure to cleanup the grid ... the next time we need to
			// recalculate the grid, cellEntries need to be fresh
			if (DEBUG==1)
				Helper.DebugWriteLine("Clearing the grid");
			// The order matters: clusterMaintenance re-inserts the clusters it keeps into the
			// grid, so Cleanup runs before it.
			clusterGrid.Cleanup();
	
			// We need to update each clusters center point
			if (DEBUG==1)
				Helper.DebugWriteLine("Do cluster maintenance");
			
			motionSCUBAOperatorStatistics.timeClusterMaintenanceStart=System.currentTimeMillis();
			
			clusterMaintenance();
			
			motionSCUBAOperatorStatistics.timeClusterMaintenanceEnd = System.currentTimeMillis();
			
			// At the end of current interval, clear objects and queries hash tables			
			if (DEBUG == 1)
				Helper.DebugWriteLine("Clearing Objects and Queries tables");
			// Clearing both tables ends the interval's per-ID counting; the two system counts
			// recorded next are read after this clear.
			cleanupObjectsAndQueriesTables();
		
			motionSCUBAOperatorStatistics.numberOfObjectsInTheSystem = objectsHash.keySet().size();
			motionSCUBAOperatorStatistics.numberOfQueriesInTheSystem = queriesHash.keySet().size();
		}
		
		if (DEBUG == 1) {
			Helper.DebugWriteLine("# of objects in the Objects table: " + objectsHash.keySet().size());
			Helper.DebugWriteLine("# of queries in the Queries table: " + queriesHash.keySet().size());
		}
		
		motionSCUBAOperatorStatistics.timeOverallEnd = System.currentTimeMillis();
		
		// Results are written only when RESULTS_FLAG is 1 and at least one exists. miniResults is
		// cleared in either case, so nothing carries over into the next execution.
		if (RESULTS_FLAG == 1) {
			if (miniResults.size() > 0)
				ResultsRecorder.SCUBAResultsWriteLine(miniResults);
		}
		
		miniResults.clear();
		
		motionSCUBAOperatorStatistics.numberOfClustersAtTheEndOfExecution = clusterStorage.storage.entrySet().size();
		
		// Requests garbage collection at the end of every execution, before run samples
		// memoryAfter.
		System.gc();
	}
	
	/**
	 * Ends an interval's per-ID bookkeeping: it empties both tables and zeroes the supported
	 * counts that the clusterUpdate methods increment for IDs seen for the first time.
	 */
	private void cleanupObjectsAndQueriesTables() {
		objectsHash.clear();
		queriesHash.clear();

		/* numberOfSupportedObjects numberOfSupportedQueries are calculated during the time interval */
		/* They have to be cleared */
		MotionGenericOperator.numberOfSupportedObjects = 0;
		MotionGenericOperator.numberOfSupportedQueries = 0;
	}
	
	/**
	 * Removes each member's entry from the home table. The key prefixes "o" and "q" keep an object
	 * and a query with the same numeric ID apart. The cluster itself is not removed from
	 * clusterStorage or the grid here; callers do that.
	 */
	private void DissolveCluster(MotionSCUBACluster clusterToDissolve) {
		
		// Iterate through each wrapper object and remove that <key> object from
		// the cluster home table
		for (int i=0; i<clusterToDissolve.objects.size(); i++) {
			MotionSCUBAClusterObjectMember o = (MotionSCUBAClusterObjectMember) clusterToDissolve.objects.get(i);
			clusterHome.clusterHome.remove("o"+o.id);
		}
		
		// Do the same for queries
		for (int j=0; j<clusterToDissolve.queries.size(); j++) {
			MotionSCUBAClusterQueryMember q = (MotionSCUBAClusterQueryMember) clusterToDissolve.queries.get(j);
			clusterHome.clusterHome.remove("q"+q.id);
		}
	}


	/**
	 * Moves each cluster's center one step of length speed toward (nextNodeX, nextNodeY) and
	 * either re-inserts the cluster into the grid or dissolves it. A cluster whose maintenance
	 * throws is skipped and left in storage as it is.
	 */
	private void clusterMaintenance() {
				
		Iterator i = clusterStorage.storage.entrySet().iterator();
		while (i.hasNext()) {
			try {
				Map.Entry entry = (Map.Entry) i.next();
				if (entry != null) {				
					MotionSCUBACluster currCluster = (MotionSCUBACluster) entry.getValue();
					// Euclidean distance from the current center to the next node.
					double distanceUntilDestination = Math.sqrt(Math.pow((currCluster.nextNodeX - currCluster.centerPoint.GetX()), 2) + Math.pow((currCluster.nextNodeY - currCluster.centerPoint.GetY()), 2));
					if (distanceUntilDestination > 0 && currCluster.memberCount > 0) {
						// Check progress towards destination
						float slope = (float) ((double)currCluster.speed / distanceUntilDestination);
						float xDestdiff = currCluster.nextNodeX - currCluster.centerPoint.GetX();
						float yDestdiff = currCluster.nextNodeY - currCluster.centerPoint.GetY();
						// The int cast truncates the new coordinates toward zero.
						long expectedX = (int) (slope * xDestdiff + currCluster.centerPoint.GetX());
						long expectedY = (int) (slope * yDestdiff + currCluster.centerPoint.GetY());
						currCluster.centerPoint.SetX(expectedX);
						currCluster.centerPoint.SetY(expectedY);
						currCluster.centerPoint.SetT( currCluster.centerPoint.GetT() + 1.0f);
						
						// A cluster is re-inserted into the grid only while its step is shorter
						// than the remaining distance, in any direction. Otherwise it dissolves.
						if (slope < 1.0f) {
							GridInsertCluster(currCluster);
						} else {
							
							// Destination achieved, or would be exceeded ... dissolve
							// the cluster not considering whether we actual re-insert
							// the cluster as a future position would be
							// nasty to compute
							DissolveCluster(currCluster);
							// Removing through the iterator rather than the map keeps the
							// iteration over clusterStorage valid.
							i.remove();
							motionSCUBAOperatorStatistics.numberOfClustersDissolved++;
						}
					} else {
						
						// This cluster has a distance of 0 or no members, so it is dissolved
						DissolveCluster(currCluster);
						i.remove();
						motionSCUBAOperatorStatistics.numberOfClustersDissolved++;
					}
				}
			} catch (Exception e) {
				// A failing cluster is skipped so the remaining ones are still maintained
			}
		}
	}
	
	/**
	 * Joins clusters that share a grid cell, for every cell of the X by Y by T directory. Because
	 * o starts at q, each unordered pair is visited once and each cluster is also paired with
	 * itself.
	 */
	private void SCUBAJoiningPhase(Time T, int delta) {

		int numJoinComparisons = 0;

		// Want to do an internal join on each grid cell, then do an internal
		// join on each pair of grid cells.
		for (int i = 0; i < MotionSCUBAOperator.MotionSCUBAClusterGridDimensionXCellCount; i++) {
			for (int j = 0; j < MotionSCUBAOperator.MotionSCUBAClusterGridDimensionYCellCount; j++) {
				for (int k = 0; k < GenericSpatioTemporalGrid.GetTDimensionCellCount(); k++) {
					
					// Cells that were never populated, or that have no cluster map, are skipped.
					if ((clusterGrid.directory[i][j][k] != null) && (clusterGrid.directory[i][j][k].GetClusters() != null)) {
						// Get the contents of this cell occupied by clusters
						
						Object[] arrClusters = clusterGrid.directory[i][j][k].GetClusters().entrySet().toArray();

						for (int q = 0; q < arrClusters.length; q++) {
							for (int o = q; o < arrClusters.length; o++) {
								
								Map.Entry entry1 = (Map.Entry) arrClusters[q];
								Map.Entry entry2 = (Map.Entry) arrClusters[o];
								
								SCUBAGridEntry clusterGridEntry1 = (SCUBAGridEntry) entry1.getValue();
								SCUBAGridEntry clusterGridEntry2 = (SCUBAGridEntry) entry2.getValue();
							
								// Entries with equal IDs, including the self pair q == o, get a
								// within join of that cluster's members in this cell.
								if (clusterGridEntry1.GetID() == clusterGridEntry2.GetID()) {
									ArrayList joinResults = clusterGrid.DoWithinJoin(clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D(i, j, k), clusterStorage);
									if (joinResults != null) {
										miniResults.addAll(joinResults);
									}
								}
								
								// If the clusters are different than make sure to do both a within and between
								// join
								if (clusterGridEntry1.GetID() != clusterGridEntry2.GetID()) {
									// Only pairs of distinct clusters count toward the comparison
									// total that is logged at the end.
									numJoinComparisons++;
									
									// 1st check to see if we're going to get
									// any results doing a between join
									if (clusterGrid.DoBetweenJoin(clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D(i, j, k), clusterStorage)) {
										// When DoBetweenJoin reports that the pair may produce
										// results, the pair's results are collected with
										// DoWithinJoin on the two entries.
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
		
		if (DEBUG==1) {
			Helper.DebugWriteLine("Total # of join comparisons is " + numJoinComparisons);
		}
	}
	
	
	/**
	 * Inserts every cluster that has members into the grid and dissolves the empty ones, removing
	 * them from the grid, the home table and storage. The number inserted is recorded in the
	 * statistics.
	 */
	private void flushAllClustersToGrid() {
		
		int totalClustersFlushed = 0;
		
		if (DEBUG==1) {
			Helper.DebugWriteLine("Flushing CLUSTERS to grid...");
			Helper.DebugWriteLine("Total [" + clusterStorage.storage.keySet().size() + "] clusters to flush");
		}
		
		Iterator i =clusterStorage.storage.entrySet().iterator();
		while(i.hasNext()){
			Map.Entry entry = (Map.Entry)i.next();
			MotionSCUBACluster cluster = (MotionSCUBACluster)entry.getValue();
			if (cluster.memberCount == 0) {
				if (DEBUG==1)
					Helper.DebugWriteLine("Dissolving cluster: " + cluster);
				
				// Need to kill this cluster
				// Remove from grid
				GridRemoveCluster(cluster);
				// Get rid of it 
				DissolveCluster(cluster);					
				// Remove from table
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
	 * Removes index entries whose timestamp is below the current interval end, matching the tuples
	 * the drain loop released, then subtracts drained from every remaining arrayIndex. Example:
	 * entries (47, 0) and (48, 2), interval [47, 48) and drained 2 leave (48, 0).
	 */
	private void dropDrainedIndexEntries(ArrayList index, int drained) {
		while (index.size() > 0 && ((FutureTuplesTimeStampIndex) index.get(0)).timestamp <
			currentTime.GetTime() + MotionGenericOperator.delta)
			index.remove(0);
		for (int n = 0; n < index.size(); n++)
			((FutureTuplesTimeStampIndex) index.get(n)).arrayIndex -= drained;
	}

	/**
	 * Delegates to the grid; called from clusterMaintenance for clusters that keep moving and from
	 * flushAllClustersToGrid.
	 */
	private void GridInsertCluster(MotionSCUBACluster mc) {		
		clusterGrid.InsertCluster(mc);
	}	
	
	private void GridRemoveCluster(MotionSCUBACluster mc) {
		clusterGrid.RemoveCluster(mc);
	}
		
}
