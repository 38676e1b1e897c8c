package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.rangeoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.MotionStatisticsGatherer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.MultiMap;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.ClassType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.UpdateType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.FixedContinuous3DGrid;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GenericSpatioTemporalGrid;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridCellIndex3D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridContinuousEntry;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.ResultsRecorder;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.MotionGenericOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.MotionContinuousResult;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.collections.MotionContinuousResultsCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MotionContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MovingObjectContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MovingQueryContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingObjectState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingQueryState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Continuous range-query operator. Object updates come from the left queue and query updates from
 * the right queue, and both are cut into fixed time intervals [T, T + delta). When both streams
 * have moved past an interval, the updates stored for it become trajectory segments. These are
 * joined in a 3D grid, then merged, sorted and written out.
 */
public class MotionContinuousRangeQueryOperator extends
		MotionRangeQueryOperator {
	
	/**
	 * Public static switches shared by all instances. RESULTS_FLAG 1, 2, 3 and 4 select how join
	 * results are filtered and written.
	 */
	public static int DEBUG = 0;
	public static int STATS_FLAG = 0;
	public static int RESULTS_FLAG = 1;
	
	/** // a MotionContinuousResultsCollection object
	 * 
	 */
	MotionContinuousResultsCollection results;
	
	/** // FixedContinuous3DGrid object
	 * 
	 */
	FixedContinuous3DGrid grid;
	
	/** // Flag indicating whether it is a very first iteration of the motion operator execution,
	 * 	under the current determined time frame of ALL dataset
	 */
	
	private static boolean isTheFirstIteration = true; 
	
	// flags that tell us if we have to push time interval forward for moving objects and queries
	boolean pushTimeIntervalForwardMovingObjects = false;
	boolean pushTimeIntervalForwardMovingQueries = false;

	/** // we use MotionStatisticsGatherer object to gather runtime parameters
	 * 
	 */
	MotionStatisticsGatherer motionOperatorStatistics; 
	
	/** // updates that belong to a later time interval, kept until that interval is processed
	 * 
	 */
	public static Vector futureTuplesMovingObjects = new Vector();
	/**
	 * Static, so every instance of this operator shares the same future tuples. Tuples are
	 * appended in dequeue order and drained from index 0.
	 */
	public static Vector futureTuplesMovingQueries = new Vector();

	// pairs a timestamp with an index into the tuples array
	private class FutureTuplesTimeStampIndex {
		public int timestamp;
		public int arrayIndex;
		
		public FutureTuplesTimeStampIndex(int newTimestamp, int newArrayIndex) {
			timestamp = newTimestamp;
			arrayIndex = newArrayIndex;
		}
	}


	/**
	 * Constructor for MotionContinuousRangeQueryOperator class
	 * @param operatorNode
	 */
	public MotionContinuousRangeQueryOperator(XATNode operatorNode)
	{
		// The grid has the same cell counts that joiningPhase iterates over, so both must come
		// from GenericSpatioTemporalGrid.
		super(operatorNode);
		// clean up the results list
		if (results != null) results.Clear();
		// create a grid with the predefined size 
		grid = new FixedContinuous3DGrid(GenericSpatioTemporalGrid.GetXDimensionCellCount(), 
									GenericSpatioTemporalGrid.GetYDimensionCellCount(),
									GenericSpatioTemporalGrid.GetTDimensionCellCount());
	}
	
	/**
	 * Processes one batch from both queues and joins an interval when both streams have passed it.
	 * Returns false only while an input schema is missing.
	 */
	@Override
	public boolean run()
	{
		// A fresh gatherer is created on every call, so the per-interval figures never carry over
		// from earlier calls.
		motionOperatorStatistics = new MotionStatisticsGatherer();
		
		//try to grab queued entries from both input queues
		try{
			// for debug purposes
			if(DEBUG == 1) Helper.DebugWriteLine("\nINSIDE CONTINUOUS MOTION RANGE OPERATOR!!!");

			// Without both input schemas nothing is dequeued, and the caller sees false.
			if(getLeftInputQueue().getSchema() == null || getRightInputQueue().getSchema() == null){
				return false;
			}
			
			//set the output schema
			if(getOutputQueue().getSchema() == null){
				// The output schema is set only once, on the first call that finds it missing.
				init();
			}
		
			// the previous timeline interval is finished once both streams
			// have asked to push the interval forward
			
			if(pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries) {
				// increment the total number of sampling periods
				MotionGenericOperator.executionIterationCount++;
				
				// now reset the flags back to false
				pushTimeIntervalForwardMovingObjects = false;
				// Both flags are cleared together, so the next interval is joined only after each
				// stream again shows an update beyond its end.
				pushTimeIntervalForwardMovingQueries = false;
			}
			
			// for debug purposes
			if(DEBUG == 1) {
				Helper.DebugWriteLine("\nNumber of supported objects = " + numberOfSupportedObjects);
				Helper.DebugWriteLine("Number of supported queries = " + numberOfSupportedQueries + "\n");
				
				Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
				Helper.DebugWriteLine("Current delta = " + MotionGenericOperator.delta);
			}
			
			// fixed length of the time interval
			MotionGenericOperator.delta = 2;
			
			// allocate a MotionContinuousResultsCollection object
			results = new MotionContinuousResultsCollection();

			// record current amount of used memory
			motionOperatorStatistics.memoryBefore = MotionStatisticsGatherer.getUsedMemory();
			// If the previous call joined its interval, executionIterationCount was already
			// advanced above. This records the one-based number of the interval about to be
			// processed.
			motionOperatorStatistics.executionCount = MotionGenericOperator.executionIterationCount + 1; 
			// record the overall start time
			motionOperatorStatistics.timeOverallStart = System.currentTimeMillis();

			// call again execute operator - this will always be called to give the Motion Operator
			// a chance to complete its timeline-related work
			executeMotionOperator();			
			
			// record the overall end time
			motionOperatorStatistics.timeOverallEnd = System.currentTimeMillis();
			MotionStatisticsGatherer.totalTimeElapsed += 
					motionOperatorStatistics.timeOverallEnd - motionOperatorStatistics.timeOverallStart;

			// record current amount of used memory
			motionOperatorStatistics.memoryAfter = MotionStatisticsGatherer.getUsedMemory();

			// if there is a need to push time interval forward, print out the current statistics
			// (time interval bounding points)
			if(pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries) {
				// now print out the statistics in the Statistics file
				if (STATS_FLAG == 1) {
					// Statistics are written only in calls where both push flags are still set,
					// that is, calls that joined an interval.
					Helper.StatsWriteLine(motionOperatorStatistics.ContinuousStatisticsToString());
				}
				else {
					Helper.StatsWriteLine(motionOperatorStatistics.ShortContinuousStatisticsToString());
				}
			}
		
		}
		catch(Exception e){
			// Any exception ends this call with only a log line, and run still returns true.
			Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED");
			Helper.DebugWriteLine(e.getMessage());
		}
		
		// Also reached after an exception, so callers cannot tell a failed batch from a processed
		// one.
		return true;
	}

	// Phase 1 - Trajectory Update Phase for moving objects (updates MotionGenericOperator Objects Table)
	private void trajectoryUpdatePhaseMovingObject(Time currentTime, 
		int delta, MovingObjectState movingObjectUpdate) {

		// before we update our internal data structure, check if this update is just a location update
		// or it is for the new coming object - then update the statistics hash table size
		if (objectsHash.getByFirstKey(movingObjectUpdate.GetID()) == null) {
			// Counts an ID only the first time it appears in objectsHash since the table was last
			// cleared. Later updates for the same ID count as location updates only.
			numberOfSupportedObjects++;
			MotionStatisticsGatherer.totalNumberObjectsEnteredIntoHashTable++;
		}
		
	    // The second key is the timestamp cast to int. Two updates for the same ID whose
	    // timestamps truncate to the same int share one key in objectsHash.
	    objectsHash.add(movingObjectUpdate.GetID(), (int)movingObjectUpdate.GetPosition().GetT(), movingObjectUpdate);
	    MotionStatisticsGatherer.totalNumberObjectsLocationUpdates++;
	}

	// Phase 1 - Trajectory Update Phase for moving queries (updates MotionGenericOperator Queries Table)
	private void trajectoryUpdatePhaseMovingQuery(Time currentTime, 
		int delta, MovingQueryState movingQueryUpdate) {

		// before we update our internal data structure, check if this update is just a location update
		// or it is for the new coming query - then update the statistics hash table size
		if (queriesHash.getByFirstKey(movingQueryUpdate.GetID()) == null) {
			// Counts a query ID as new only when queriesHash holds nothing for it yet.
			numberOfSupportedQueries++;
			MotionStatisticsGatherer.totalNumberQueriesEnteredIntoHashTable++;
		}
		
	    // Stores the update under its ID and its int-truncated timestamp, the same key
	    // joiningPhase later uses to look it up.
	    queriesHash.add(movingQueryUpdate.GetID(), (int)movingQueryUpdate.GetPosition().GetT(), movingQueryUpdate);
	    MotionStatisticsGatherer.totalNumberQueriesLocationUpdates++;
	}
	
	
	/**
	 * Runs one step: classify the dequeued updates against [T, T + delta), store the kept ones,
	 * and join the interval once both streams have moved past it.
	 */
	private void executeMotionOperator(){
				
		// obtain Output Queue
		getOutputQueue();
				
		// obtain Left Input Queue
		XATQueue linputQueue = getLeftInputQueue();
				
		// obtain Right Input Queue
		XATQueue rinputQueue = getRightInputQueue();
				
		// place batch of objects points to work on
		XATTuple [] tuplesMovingObjects = null;
			
		// place batch of queries points to work on
		XATTuple [] tuplesMovingQueries = null;
			
		// set current time - lower interval bound
		currentTime = new Time();
		// The interval start is executionIterationCount times delta. Count 5 with delta 2 gives
		// [10, 12).
		currentTime.SetTime(MotionGenericOperator.executionIterationCount * 
			MotionGenericOperator.delta);

		// interval lower and upper bounds to the statistics gatherer
		motionOperatorStatistics.intervalTimeStart = (int)currentTime.GetTime();
		// The interval end is exclusive. The keep test below uses < on T + delta.
		motionOperatorStatistics.intervalTimeEnd = (int)(currentTime.GetTime() + MotionGenericOperator.delta);

		Helper.DebugWriteLine("\nCurrent active time interval is between [" + currentTime.GetTime() + " - " + 
			(currentTime.GetTime() + MotionGenericOperator.delta) + "]");

		if(DEBUG == 1) {
			Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
			Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " + 
					(currentTime.GetTime() + MotionGenericOperator.delta) + "]");		
		}
		
		// Initiate Trajectory Update phase
		if(DEBUG == 1) Helper.DebugWriteLine("Starting Trajectory Phase...");
			
		// Update trajectories of MovingObjects
		if(DEBUG == 1) Helper.DebugWriteLine("Updating trajectories of moving objects...");
			
		// Queue sizes are sampled once, and exactly that many tuples are dequeued. Tuples that
		// arrive later wait for the next call.
		int lHowmany = linputQueue.getQueueSize();
		int rHowmany = rinputQueue.getQueueSize();
				
		// dequeue everything that is currently waiting on each of the queues
		
		if (lHowmany != 0) {
			tuplesMovingObjects = linputQueue.dequeue(lHowmany, this);
		}
		
		if (rHowmany != 0) {
			tuplesMovingQueries = rinputQueue.dequeue(rHowmany, this);
		}
		
		if(DEBUG == 1) {
			Helper.DebugWriteLine("\nSize of left queue = " + lHowmany);
			Helper.DebugWriteLine("Size of right queue = " + rHowmany + "\n");
		}
		
		// reserved variables to hold the timestamp of the very first update from each of the queue,
		// and based on that time the current time stamp would be adjusted
		int veryFirstObjectUpdateTimestamp = -1, 
			veryFirstQueryUpdateTimestamp = -1, 
			veryFirstMostProgressiveTimestamp = -1;
		
		// check if we need to adjust the time interval attributes
		// (that might be if it is a very first iteration,
		// i.e. a very first entry from the stream)
		if(isTheFirstIteration == true && (lHowmany != 0 || rHowmany != 0)) {
			
			// here we want to grab the very first timestamp from each of non empty streams
			if (tuplesMovingObjects != null && tuplesMovingObjects.length > 0) {
				// Timestamps in cell 4 are parsed as int here and when building states, so a
				// non-integer timestamp throws. That exception is swallowed by the catch in run.
				veryFirstObjectUpdateTimestamp = Integer.parseInt(tuplesMovingObjects[0].getCell(4).toString());
			}
			
			if (tuplesMovingQueries != null && tuplesMovingQueries.length > 0) {
				veryFirstQueryUpdateTimestamp = Integer.parseInt(tuplesMovingQueries[0].getCell(4).toString());
			}
			
			// now pick the most progressive timestamp
			if(veryFirstObjectUpdateTimestamp >= veryFirstQueryUpdateTimestamp) {
				// The larger first timestamp wins. A stream whose first update is earlier loses
				// its updates that fall before the aligned start.
				veryFirstMostProgressiveTimestamp = veryFirstObjectUpdateTimestamp;
			}
			else veryFirstMostProgressiveTimestamp = veryFirstQueryUpdateTimestamp;
			
			if(DEBUG == 1) {
				Helper.DebugWriteLine("The very first timestamp from objects stream = " + veryFirstObjectUpdateTimestamp);
				Helper.DebugWriteLine("The very first timestamp from queries stream = " + veryFirstQueryUpdateTimestamp);
			}
			
			// now update execution count and the current time
			MotionGenericOperator.executionIterationCount = veryFirstMostProgressiveTimestamp/MotionGenericOperator.delta;
			currentTime.SetTime(MotionGenericOperator.executionIterationCount * MotionGenericOperator.delta);
						
			// and mark that the next iteration won't be the first
			isTheFirstIteration = false;

			if(DEBUG == 1) {
				Helper.DebugWriteLine("\nAdjusting Time Interval...");
				Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
				Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
				Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " + 
						(currentTime.GetTime() + MotionGenericOperator.delta) + "]");		
			}
		}
		
		// before starting this phase - start the clock
		motionOperatorStatistics.timeObjectsUpdateStart = System.currentTimeMillis();

		// MORE THAN ONE POINT UPDATE PER OBJECT CAN BE IN THE COLLECTED BATCH
		
		// initiate variables that would hold the unravelled point updates for moving objects
		if (lHowmany != 0) {
			// These lists exist only for this call. Future tuples are kept in the static vector
			// instead, so they survive across calls.
			ArrayList<XATTuple> tuplesToKeep = new ArrayList<XATTuple>();
			ArrayList<XATTuple> tuplesToDrop = new ArrayList<XATTuple>();
			
				Helper.DebugWriteLine("First tuple on the queue (MO): " + tuplesMovingObjects[0].getCell(0) + " | " + 
						tuplesMovingObjects[0].getCell(1) + " | " + tuplesMovingObjects[0].getCell(2) + " | " +
						tuplesMovingObjects[0].getCell(3) + " | " + tuplesMovingObjects[0].getCell(4) + " | " + 
						tuplesMovingObjects[0].getCell(5) + " | " + tuplesMovingObjects[0].getCell(6) + " | " +
						tuplesMovingObjects[0].getCell(7) + " | " + tuplesMovingObjects[0].getCell(8));
				
				Helper.DebugWriteLine("Last tuple on the queue (MO): " + 
						tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(0) + " | " +
						tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(1) + " | " + 
						tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(2) + " | " +
						tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(3) + " | " +
						tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(4) + " | " +
						tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(5) + " | " +
						tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(6) + " | " +
						tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(7) + " | " +
						tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(8));
			
			Helper.DebugWriteLine("Left queue tuples = " + lHowmany);	
			
			// go through the entire batch of updates and for each one find
			// if it is within the current time interval -> trajectory update
			// or outside -> keep the tuple for the future update phase
			
			for(int i = 0; i < tuplesMovingObjects.length; i ++) {
				// rules: an update with a timestamp in the range [T, T + delta)
				// is kept for the trajectory update, an update older than T
				// is dropped, and anything later goes to the future tuples
				
				if(Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) >= 
					currentTime.GetTime() && 
				   Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < 
				   (currentTime.GetTime() + MotionGenericOperator.delta))  {
					
					// With T = 6 and delta = 2, timestamps 6 and 7 are kept here, 5 is dropped
					// below, and 8 or later goes to futureTuplesMovingObjects.
					tuplesToKeep.add(tuplesMovingObjects[i]);
					// DONT PERFORM THE INSERTION INTO THE HASH TABLE - DO AFTER IS IS FULLY UNRAVELLED!!!!!!!!!
				}
				// however, it is also possible that this timeline update does not
				// fit either into current or future timeline intervals, but in a past interval
				else if(Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) <  
				currentTime.GetTime()) {
					tuplesToDrop.add(tuplesMovingObjects[i]);
				}
				// if it is neither of the above either, then it must be part of FUTURE interval
				else futureTuplesMovingObjects.add(tuplesMovingObjects[i]);	
			}
			
			if(DEBUG == 1) { 
				Helper.DebugWriteLine("\nMoving Objects:");
				Helper.DebugWriteLine("---------------------------");
				Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]");
				Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingObjects.size() + "]");
				Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]");
			}
			
			// add the number of objects dequeued at this iteration to the statistics gatherer
			motionOperatorStatistics.tuplesObjectsDequeued = lHowmany;
			
			// add the number of objects in tuples to keep to the statistics gatherer
			motionOperatorStatistics.tuplesObjectsKept = tuplesToKeep.size();

			// add the number of objects in tuples to return to the statistics gatherer
			// !!!!!!!!!!!!!!!!!!!!!!!! IT IS THE NUMBER OF FUTURE TUPLES AT THIS POINT!!!!!!!!!!!!!!!!!!!!
			motionOperatorStatistics.tuplesObjectsReturned = futureTuplesMovingObjects.size();

			// add the number of objects in tuples to drop to the statistics gatherer
			motionOperatorStatistics.tuplesObjectsDropped = tuplesToDrop.size();
			
			// set the list pointer to null to free the memory
			tuplesToDrop = null;
	
			// determine if we need to push window forward:
			// whether or not the last element in the future objects tuples vector
			// exceeds or equal the current window's time end
			// (that would tell us that it is time to push window for moving objects forward)
			if(futureTuplesMovingObjects.size() > 0) {
				// Only the tail of the future vector is checked, so the push decision assumes the
				// newest timestamp sits last. A tuple is added to the vector only when it is at or
				// beyond T + delta, so a tail added in this call always sets the flag.
				XATTuple xt = (XATTuple)futureTuplesMovingObjects.get(futureTuplesMovingObjects.size() - 1);
				float lastTimestamp = Float.parseFloat(xt.getCell(4).toString());
				if(lastTimestamp >= currentTime.GetTime() + MotionGenericOperator.delta) {
					pushTimeIntervalForwardMovingObjects = true;				
				}
				if(DEBUG == 1) Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING OBJECTS TO TRUE !!!\n");
			}
			
			// if there are updates in the "keep" list, THEN TRAJECTORY UPDATE!!!!!!!!!
			if(tuplesToKeep.size() > 0) {
				if(DEBUG == 1) {
					Helper.DebugWriteLine("# of moving objects' updates = [" + tuplesToKeep.size() + "]");
				}
				
				for(int i = 0; i < tuplesToKeep.size(); i++) {
					// get an individual point update for the moving object from the "keep" list
					XATTuple tupleMovingObjectsToBeProcessed = tuplesToKeep.get(i);
					
					//  create a new moving object's point and send it to build a trajectory
					MovingObjectState movingObjectUpdate = new MovingObjectState(
							Integer.parseInt(tupleMovingObjectsToBeProcessed.getCell(1).toString()),
							1, 
							Long.parseLong(tupleMovingObjectsToBeProcessed.getCell(5).toString()),
							Long.parseLong(tupleMovingObjectsToBeProcessed.getCell(6).toString()),
							Integer.parseInt(tupleMovingObjectsToBeProcessed.getCell(4).toString()),
							UpdateType.FromStringToEnum(tupleMovingObjectsToBeProcessed.getCell(0).toString()),
							ClassType.FromIntToEnum(Integer.parseInt(tupleMovingObjectsToBeProcessed.getCell(3).toString())));	
					// Kept updates go into objectsHash in batch order. The TreeMap built in
					// flushAllObjectsToGrid restores timestamp order later.
					trajectoryUpdatePhaseMovingObject(currentTime, 
							MotionGenericOperator.delta, movingObjectUpdate);	
				}
			}
			
			// just in case, set the list to null
			tuplesToKeep = null;
		} 
		
		if(DEBUG == 1) {
			Helper.DebugWriteLine("Trajectory update for moving objects is done.");
			Helper.DebugWriteLine("Updating trajectories of moving queries...");
		}

		// after this phase - stop the clock
		motionOperatorStatistics.timeObjectsUpdateEnd = System.currentTimeMillis();
		
		// set total time elapsed on trajectories update of objects global variable
		MotionStatisticsGatherer.totalTimeElapsedObjectsUpdate += 
			motionOperatorStatistics.timeObjectsUpdateEnd - motionOperatorStatistics.timeObjectsUpdateStart;
		
		motionOperatorStatistics.timeQueriesUpdateStart = System.currentTimeMillis();
			
		// Update trajectories of MovingQueries
		// MORE THAN ONE POINT UPDATE PER QUERY CAN BE IN THE COLLECTED BATCH
		
		if (rHowmany != 0) {
			ArrayList<XATTuple> tuplesToKeep = new ArrayList<XATTuple>();
			ArrayList<XATTuple> tuplesToDrop = new ArrayList<XATTuple>();
			
				// for debug purposes only
				Helper.DebugWriteLine("First tuple on the queue (MQ): " + tuplesMovingQueries[0].getCell(0) + " | " + 
						tuplesMovingQueries[0].getCell(1) + " | " + tuplesMovingQueries[0].getCell(2) + " | " +
						tuplesMovingQueries[0].getCell(3) + " | " + tuplesMovingQueries[0].getCell(4) + " | " + 
						tuplesMovingQueries[0].getCell(5) + " | " + tuplesMovingQueries[0].getCell(6) + " | " +
						tuplesMovingQueries[0].getCell(7) + " | " + tuplesMovingQueries[0].getCell(8));
				
				Helper.DebugWriteLine("Last tuple on the queue (MQ): " + 
						tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(0) + " | " +
						tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(1) + " | " + 
						tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(2) + " | " +
						tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(3) + " | " +
						tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(4) + " | " +
						tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(5) + " | " +
						tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(6) + " | " +
						tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(7) + " | " +
						tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(8));
			
			Helper.DebugWriteLine("Right queue tuples = " + rHowmany);	
			
			// go through the entire batch of tuples and for each one find
			// if it is within the current time interval -> trajectory update,
			// older than the interval -> drop, or later -> keep the tuple
			// for the future queries update phase
			for(int i = 0; i < tuplesMovingQueries.length; i ++) {
				if(Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) >= 
					currentTime.GetTime() && 
				   Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < 
				   (currentTime.GetTime() + MotionGenericOperator.delta))  {
					
					tuplesToKeep.add(tuplesMovingQueries[i]);
				}
				else if(Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) <  currentTime.GetTime()) {
					tuplesToDrop.add(tuplesMovingQueries[i]);
				}
				else {
					futureTuplesMovingQueries.add(tuplesMovingQueries[i]);
				}			
			}
			
			if(DEBUG == 1) { 
				Helper.DebugWriteLine("\nMoving Queries:");
				Helper.DebugWriteLine("---------------------------");
				Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]");
				Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingQueries.size() + "]");
				Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]");
			}
			
			// add the number of queries dequeued at this iteration to the statistics gatherer
			motionOperatorStatistics.tuplesQueriesDequeued = rHowmany;
			
			// add the number of queries in tuples to keep to the statistics gatherer
			motionOperatorStatistics.tuplesQueriesKept = tuplesToKeep.size();

			// add the number of queries in tuples to return to the statistics gatherer
			// !!!!!!!!!!!!!!!!!!!!!!!! IT IS THE NUMBER OF FUTURE TUPLES AT THIS POINT!!!!!!!!!!!!!!!!!!!!
			motionOperatorStatistics.tuplesQueriesReturned = futureTuplesMovingQueries.size();

			// add the number of queries in tuples to drop to the statistics gatherer
			motionOperatorStatistics.tuplesQueriesDropped = tuplesToDrop.size();
			
			// set the list pointer to null to free the memory
			tuplesToDrop = null;
						
			// determine if we need to push window forward:
			// whether or not the last element in the future tuples vector
			// exceeds or equal the current window's time end
			// (that would tell us that it is time to push window for moving queries forward)
			if(futureTuplesMovingQueries.size() > 0) {
				// get last element
				XATTuple xt = (XATTuple)futureTuplesMovingQueries.get(futureTuplesMovingQueries.size() - 1);
				float lastTimestamp = Float.parseFloat(xt.getCell(4).toString());
				if(lastTimestamp >= currentTime.GetTime() + MotionGenericOperator.delta) {
					pushTimeIntervalForwardMovingQueries = true;				
					if(DEBUG == 1) Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING QUERIES TO TRUE !!!\n");
				}
			}
			
			// if there are updates in the "keep" list, THEN TRAJECTORY UPDATE!!!!!!!!
			if(tuplesToKeep.size() > 0) {
				if(DEBUG == 1) {
					Helper.DebugWriteLine("# of moving queries' updates = [" + tuplesToKeep.size() + "]");
				}
							
				for(int i = 0; i < tuplesToKeep.size(); i++) {
					// get an individual point update for the moving query from the "keep" list
					XATTuple tupleMovingQueriesToBeProcessed = tuplesToKeep.get(i);
					
					//  create a new moving query's point and send it to build a trajectory
					MovingQueryState movingQueryUpdate = new MovingQueryState(Integer.parseInt(tupleMovingQueriesToBeProcessed.getCell(1).toString()), 
							2, Long.parseLong(tupleMovingQueriesToBeProcessed.getCell(5).toString()),
							Long.parseLong(tupleMovingQueriesToBeProcessed.getCell(6).toString()), 
							Integer.parseInt(tupleMovingQueriesToBeProcessed.getCell(4).toString()),
							UpdateType.FromStringToEnum(tupleMovingQueriesToBeProcessed.getCell(0).toString()), 
							ClassType.FromIntToEnum(Integer.parseInt(tupleMovingQueriesToBeProcessed.getCell(3).toString())),
							1,
							Integer.parseInt(tupleMovingQueriesToBeProcessed.getCell(10).toString()));				
					// Same as for objects. Kept query updates enter queriesHash only after the
					// whole batch has been classified.
					trajectoryUpdatePhaseMovingQuery(currentTime, 
							MotionGenericOperator.delta, movingQueryUpdate);
				}

				// just in case, set the list to null
				tuplesToKeep = null;
			}
			
			if(DEBUG == 1) Helper.DebugWriteLine("Trajectory update for moving queries is done.");
					
			// after this phase - stop the clock
			motionOperatorStatistics.timeQueriesUpdateEnd = System.currentTimeMillis();
			
			// set total time elapsed on trajectories update of queries global variable
			MotionStatisticsGatherer.totalTimeElapsedQueriesUpdate += 
				motionOperatorStatistics.timeQueriesUpdateEnd - motionOperatorStatistics.timeQueriesUpdateStart;

		}		
		
		// a stream may deliver nothing new while its future tuples already reach past the interval
		if (LastTupleReaches(futureTuplesMovingObjects, currentTime.GetTime() + MotionGenericOperator.delta)) {
			pushTimeIntervalForwardMovingObjects = true;
		}
		if (LastTupleReaches(futureTuplesMovingQueries, currentTime.GetTime() + MotionGenericOperator.delta)) {
			pushTimeIntervalForwardMovingQueries = true;
		}
		
		// An interval is joined only once both streams have shown an update at or beyond its end.
		// Until then, kept updates pile up in objectsHash and queriesHash across calls with the
		// same T.
		if(pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries) {
				
		////////////////////////////////////////////////////////////////////////////////////////////
		// ***************** DEQUEUE updates for moving objects first *************************
		////////////////////////////////////////////////////////////////////////////////////////////

			// first, dequeue data for the NEW time interval and check if we can dequeue even more data
			motionOperatorStatistics.timeFakeQObjectsStart = System.currentTimeMillis();

			if(DEBUG == 1) {
				Helper.DebugWriteLine("\nProcessing moving objects from the 'FAKE QUEUE'...");
				Helper.DebugWriteLine("Total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
			}
			
			// Future tuples left over from earlier calls whose timestamps now fall before T +
			// delta are moved into the trajectory table before the join. Draining stops at the
			// first tuple at or beyond T + delta, so this relies on the vector holding tuples in
			// timestamp order. Tuples older than T are inserted too, not dropped.
			if (futureTuplesMovingObjects.size() > 0) {
				XATTuple tupleFromFakeQueueOfFutureObjectsTuples;
				
				int counter = 0;

				// first get the very first entry
				tupleFromFakeQueueOfFutureObjectsTuples = (XATTuple)futureTuplesMovingObjects.get(0);
				
				// while the timeline update belongs to the current timeframe
				while (Float.parseFloat(tupleFromFakeQueueOfFutureObjectsTuples.getCell(4).toString()) < 
						currentTime.GetTime() + MotionGenericOperator.delta) {
					
					// Counts only the tuples taken off the head of futureTuplesMovingObjects in
					// this pass. It is used only for the debug line below.
					counter ++;
					
					// create a new moving object's point and send it to build a trajectory
					MovingObjectState movingObjectUpdate = new MovingObjectState(Integer.parseInt(tupleFromFakeQueueOfFutureObjectsTuples.getCell(1).toString()),
						1, 
						Long.parseLong(tupleFromFakeQueueOfFutureObjectsTuples.getCell(5).toString()),
						Long.parseLong(tupleFromFakeQueueOfFutureObjectsTuples.getCell(6).toString()),
						Integer.parseInt(tupleFromFakeQueueOfFutureObjectsTuples.getCell(4).toString()),
						UpdateType.FromStringToEnum(tupleFromFakeQueueOfFutureObjectsTuples.getCell(0).toString()),
						ClassType.FromIntToEnum(Integer.parseInt(tupleFromFakeQueueOfFutureObjectsTuples.getCell(3).toString())));	
								
					trajectoryUpdatePhaseMovingObject(currentTime, 
							MotionGenericOperator.delta, movingObjectUpdate);	
					
					// REMOVE the recently processed data point from the 'FAKE QUEUE'
					futureTuplesMovingObjects.remove(0);
					
					// check if that was the last element in the list, then exit the loop
					if (futureTuplesMovingObjects.size() == 0) {
						break;
					}
					else tupleFromFakeQueueOfFutureObjectsTuples = (XATTuple)futureTuplesMovingObjects.get(0);
				}

				if (DEBUG == 1) {
					Helper.DebugWriteLine("Dequeued total " + counter + " objects updates from the 'FAKE QUEUE'...");
					Helper.DebugWriteLine("Now total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
				}
			}

			motionOperatorStatistics.timeFakeQObjectsEnd = System.currentTimeMillis();
			
		////////////////////////////////////////////////////////////////////////////////////////////
		// ***************** DEQUEUE updates for moving queries - SECOND *************************
		////////////////////////////////////////////////////////////////////////////////////////////

			// then dequeue query data for the NEW time interval
			if (DEBUG == 1) {
				Helper.DebugWriteLine("\nProcessing moving queries from the 'FAKE QUEUE'...");
				Helper.DebugWriteLine("\nTotal entries on the queries 'FAKE QUEUE' = " + futureTuplesMovingQueries.size());
			}

			motionOperatorStatistics.timeFakeQQueriesStart = System.currentTimeMillis();
			
			// Same draining as for objects. It stops at the first query tuple at or beyond T +
			// delta and has no lower bound on the timestamp.
			if (futureTuplesMovingQueries.size() > 0) {
				XATTuple tupleFromFakeQueueOfFutureQueriesTuples;
				
				int counter = 0;

				// first get the very first entry
				tupleFromFakeQueueOfFutureQueriesTuples = (XATTuple)futureTuplesMovingQueries.get(0);
				
				// while the timeline update belongs to the current timeframe
				while (Float.parseFloat(tupleFromFakeQueueOfFutureQueriesTuples.getCell(4).toString()) < 
						currentTime.GetTime() + MotionGenericOperator.delta) {
					
					counter ++;
					
					// create a new moving query's point and send it to build a trajectory
					MovingQueryState movingQueryUpdate = new MovingQueryState(Integer.parseInt(tupleFromFakeQueueOfFutureQueriesTuples.getCell(1).toString()), 
								2, Long.parseLong(tupleFromFakeQueueOfFutureQueriesTuples.getCell(5).toString()),
								Long.parseLong(tupleFromFakeQueueOfFutureQueriesTuples.getCell(6).toString()), 
								Integer.parseInt(tupleFromFakeQueueOfFutureQueriesTuples.getCell(4).toString()),
								UpdateType.FromStringToEnum(tupleFromFakeQueueOfFutureQueriesTuples.getCell(0).toString()), 
								ClassType.FromIntToEnum(Integer.parseInt(tupleFromFakeQueueOfFutureQueriesTuples.getCell(3).toString())),
								1,
								Integer.parseInt(tupleFromFakeQueueOfFutureQueriesTuples.getCell(10).toString()));				

					trajectoryUpdatePhaseMovingQuery(currentTime, 
								MotionGenericOperator.delta, movingQueryUpdate);
					
					// REMOVE the recently processed data point from the 'FAKE QUEUE'
					futureTuplesMovingQueries.remove(0);

					// check if that was the last element in the list, then exit the loop
					if (futureTuplesMovingQueries.size() == 0) {
						break;
					}
					else tupleFromFakeQueueOfFutureQueriesTuples = (XATTuple)futureTuplesMovingQueries.get(0);
				}
				
				if (DEBUG == 1) {
					Helper.DebugWriteLine("Dequeued total " + counter + " queries updates from the 'FAKE QUEUE'...");
					Helper.DebugWriteLine("Now total entries on the queries 'FAKE QUEUE' = " + futureTuplesMovingQueries.size());
				}
			}
			
			motionOperatorStatistics.timeFakeQQueriesEnd = System.currentTimeMillis();

		////////////////////////////////////////////////////////////////////////////////////////////
		// *****************END DEQUEUE updates for moving queries *************************
		////////////////////////////////////////////////////////////////////////////////////////////
			
			// Initiate JOINING phase
			if(DEBUG == 1) Helper.DebugWriteLine("\nStarting Joining Phase...\n");
			
			motionOperatorStatistics.timeJoinStart = System.currentTimeMillis();

			// result object that will hold intermediate results returned from the grid
			ArrayList miniClippedResults = joiningPhase(currentTime, MotionGenericOperator.delta);
			
			motionOperatorStatistics.timeJoinEnd = System.currentTimeMillis();
			
			// This is the count of clipped pieces before merging, so one query and object pair can
			// be counted several times.
			motionOperatorStatistics.numberOfIntersectionResults = miniClippedResults.size();

			// initiate MERGING phase
			if(DEBUG == 1) Helper.DebugWriteLine("Joining Phase is done");

			if(DEBUG == 1) Helper.DebugWriteLine("# of mini-clipped results = [" + miniClippedResults.size() + "]");
			
			// Merging, sorting and writing run only when the join produced pieces, while the grid
			// and table cleanup below always runs.
			if(miniClippedResults.size() > 0) {
				
				if(DEBUG == 1) Helper.DebugWriteLine("Starting Merging Phase...");

				motionOperatorStatistics.timeMergeStart = System.currentTimeMillis();
				
				MotionContinuousResultsCollection mergedResults = 
					mergingPhase(currentTime, MotionGenericOperator.delta, miniClippedResults);
								
				motionOperatorStatistics.timeMergeEnd = System.currentTimeMillis();

				motionOperatorStatistics.numberOfMergedResults = mergedResults.GetContinuousResults().size();
				
				if(DEBUG == 1) Helper.DebugWriteLine("Merging Phase is done.");
				
				// Initiate TIMELINE phase
				if(DEBUG == 1) Helper.DebugWriteLine("Starting Timeline Phase...");
				
				motionOperatorStatistics.timeTimelineStart = System.currentTimeMillis();
				
				MotionContinuousResultsCollection sortedResults = 
					timelinePhase(currentTime, MotionGenericOperator.delta, mergedResults);
				
				motionOperatorStatistics.timeTimelineEnd = System.currentTimeMillis();
				
				if(DEBUG == 1) Helper.DebugWriteLine("Timeline Phase is done.");
				if(DEBUG == 1) Helper.DebugWriteLine("# of big results (merged & sorted) = [" + sortedResults.GetContinuousResults().size() + "]");
		
				// set the timer for the overall time measurement
				motionOperatorStatistics.timeOverallEnd = System.currentTimeMillis();

				// add to the overall time elapsed
				MotionStatisticsGatherer.totalTimeElapsed += 
					motionOperatorStatistics.timeOverallEnd - motionOperatorStatistics.timeOverallStart;

				// write out results if the flag is set
				if((RESULTS_FLAG == 1 || RESULTS_FLAG == 2 || RESULTS_FLAG == 4) && 
					sortedResults.GetContinuousResults().size() > 0) {
					// Results are written for flags 1, 2 and 4. Flag 3 pieces were already written
					// one by one during the join, and with any other flag value the results are
					// collected but not written here.
					ResultsRecorder.ContinuousResultsWriteLine(sortedResults);
				}
					
				//reset
				sortedResults = null;
				
					// set the timer for the overall time measurement
					motionOperatorStatistics.timeOverallStart = System.currentTimeMillis();
				
			}
			// now log statistics, before the tables are cleared
			motionOperatorStatistics.numberOfObjectsInTheSystem = objectsHash.getNumberOfFirstKeyEntries();
			motionOperatorStatistics.numberOfQueriesInTheSystem = queriesHash.getNumberOfFirstKeyEntries();

			// The grid and both trajectory tables are emptied after the join. The next interval
			// starts without stored points, so no segment links the last update of one interval to
			// the first update of the next.
			grid.Cleanup();
			
			// the interval has been joined, so drop all stored trajectories
			cleanupObjectsAndQueriesTables();
		}
		
			
		// write out final Grid's state
		if(DEBUG == 1) Helper.DebugWriteLine(grid.toString());
		
		// write the total objects and queries entries
		if(DEBUG == 1) {
			Helper.DebugWriteLine("# of objects in the Objects table: " + objectsHash.getNumberOfFirstKeyEntries());
			Helper.DebugWriteLine("# of queries in the Queries table: " + queriesHash.getNumberOfFirstKeyEntries());
		}

		// turn on the garbage collection after all the data is merged and dispatched
		System.gc();
	}

	/**
	 * Clears the inner maps directly, so all IDs and timestamps go at once. The supported counters
	 * are decreased by the number of IDs removed.
	 */
	private void cleanupObjectsAndQueriesTables() {
		numberOfSupportedObjects -= objectsHash.getNumberOfFirstKeyEntries();
		numberOfSupportedQueries -= queriesHash.getNumberOfFirstKeyEntries();
		objectsHash.InternalHash.clear();
		queriesHash.InternalHash.clear();		
	}

	// Phase 3 - Merging Phase 
	private static MotionContinuousResultsCollection mergingPhase(Time T, int delta, 
			ArrayList miniClippedResults) {

		// new MotionContinuousResultsCollection object to store the results
		MotionContinuousResultsCollection results = new MotionContinuousResultsCollection();
		
		// The key is the Vector's string form, so query 3 with object 7 becomes "[3, 7]". All
		// pieces of one pair end up under that key.
		MultiMap hmResults = new MultiMap();
		for (int i = 0; i < miniClippedResults.size(); i ++) {
			MotionContinuousResult mcr = (MotionContinuousResult)miniClippedResults.get(i);
			
			// don't count duplicate values
			if(i <= 0 || !((MotionContinuousResult)miniClippedResults.get(i - 1)).equals(mcr)) {
				// Only the immediately preceding piece is compared. Equal pieces that are not next
				// to each other in join order both reach the MultiMap and are folded later by the
				// overlap merge.
				Vector key = new Vector();
				key.add(Integer.toString(mcr.GetQueryID()));
				key.add(Integer.toString(mcr.GetObjectID()));
				hmResults.put(key.toString(),mcr);
			}
		}
		
		Set set = hmResults.keySet();
		Iterator iter = set.iterator();
		int i = 1;
		
		// this arraylist that would hold all values corresponding to a single
		// {queryID, objectID} combination that we are trying to merge
		ArrayList tmp = new ArrayList();

		while (iter.hasNext())
		{		
 			 Iterator iterator = hmResults.getValueIterator(iter.next());
 			 if (iterator.hasNext()) {
 				while (iterator.hasNext()) {
 					MotionContinuousResult mc = (MotionContinuousResult)iterator.next();
 					tmp.add(mc);
 				}
 				
				// now iterate through results with a given {queryID, objectID} pair and try to 
				// merge overlaps  
				
				Collections.sort(tmp, new Comparator() { 
				    // Orders pieces by start time only. Ties return 0, and Collections.sort keeps
				    // equal elements in their current order.
				    public int compare(Object o1, Object o2) { 
				        int rc = 0; 
				        MotionContinuousResult s1 = (MotionContinuousResult)o1; 
				        MotionContinuousResult s2 = (MotionContinuousResult)o2; 

				        if( s1.GetResultValue().GetStartPosition().GetT() < 
				        	s2.GetResultValue().GetStartPosition().GetT() ) { 
				            rc = -1; 
				        } 
				        else if( s1.GetResultValue().GetStartPosition().GetT() > 
				        	s2.GetResultValue().GetStartPosition().GetT() ) { 
				            rc = 1; 
				        } 

				        return rc; 
				    }
				});

				int k = 0;
				MotionContinuousResult res = null;
				MotionContinuousState resValue = null;
				int queryID = -1, objectID = -1;
				
				if (tmp.size() > 0) {
					// while there are still segments left that participate in overlapping
					// arriving segment
					while (k < tmp.size()) {
						// Folds a run of overlapping pieces into one result. Sorted pieces [1,3],
						// [2,5] and [6,7] give [1,5] and [6,7].
						MotionContinuousResult firstResult = (MotionContinuousResult)tmp.get(k);

						// assume that the current result is the first one
						MotionContinuousResult currentResult = firstResult;

						// use states for easy get/set from original object - construct a temporary resValue object
						MotionContinuousState outputState = new MotionContinuousState(firstResult.GetResultValue().GetID(),
	  					  			firstResult.GetResultValue().GetEntityType(),
									firstResult.GetResultValue().GetStartPosition().GetX(),
				      				firstResult.GetResultValue().GetStartPosition().GetY(),
				      				firstResult.GetResultValue().GetStartPosition().GetT(),
				      	    		firstResult.GetResultValue().GetEndPosition().GetX(),
				      	    		firstResult.GetResultValue().GetEndPosition().GetY(),
				     	    		firstResult.GetResultValue().GetEndPosition().GetT(),
				     	    		firstResult.GetResultValue().GetContinuityType());

						float p1StartT = firstResult.GetResultValue().GetStartPosition().GetT();
						float p1EndT = firstResult.GetResultValue().GetEndPosition().GetT();							
						
						// iterate and merge first and all entries until they stop overlapping
						int b = k;
	 			   		if ((b + 1) < tmp.size())
	 			   		{
	 			   			while (true) { 
	 			   				b++;
	 			   				if (b >= tmp.size()) {
	 			   					break;
	 			   				}
		 			   			
		 			   			// grab the next element
		 			   			currentResult = (MotionContinuousResult)tmp.get(b);

		 			   			float p2StartT = currentResult.GetResultValue().GetStartPosition().GetT();
		 			   			float p2EndT = currentResult.GetResultValue().GetEndPosition().GetT();
						
		 			   			// the next segment starts after the merged one ends - stop merging here
		 			   			if (p2StartT > p1EndT) {
		 			   				// Pieces that only touch, where the next start equals the
		 			   				// current end, still merge, because only a start strictly
		 			   				// after the end stops the run.
		 			   				currentResult = (MotionContinuousResult)tmp.get(b - 1);
		 			   				break;
		 			   			}
		 			   			
		 			   			// if first interval contains the second, there is nothing to extend
		 			   			if (p2StartT >= p1StartT && p2EndT <= p1EndT) {
		 			   			}
		 			   			// else if second interval extends past the end of the first
		 			   			else if (p2StartT >= p1StartT && p2EndT > p1EndT) {
		 			   				outputState.SetEndPosition(currentResult.GetResultValue().GetEndPosition());
		 		 	 				p1EndT = p2EndT;
		 		 	   			}
		 		 	   			// else if second interval starts before the first one
		 		 	   			// and ends within it
		 		 	   			else if (p2StartT < p1StartT && p2EndT <= p1EndT) {
		 		 	 				outputState.SetStartPosition(currentResult.GetResultValue().GetStartPosition());
		 		 	 				p1StartT = p2StartT;
		 		 	 			}
		 		 	 			// else if p2 contains p1,
		 		 	 			// set the bounds to incorporate the current p2
		 		 	 			else if (p2StartT < p1StartT && p2EndT > p1EndT) {
		 		 	 				outputState.SetStartPosition(currentResult.GetResultValue().GetStartPosition());
		 		 	 				outputState.SetEndPosition(currentResult.GetResultValue().GetEndPosition());
	
		 		 	 				// set values for startT and endT for the next iteration
		 		 	 				p1StartT = p2StartT;
		 		 	 				p1EndT = p2EndT;
		 		 	 			}
	 			   		}
 			   		}
 			   		else k++;
	 			   		
		 		 	queryID = firstResult.GetQueryID();
		 		 	objectID = firstResult.GetObjectID();
		 		 	resValue = outputState;
		 		 		
					res = new MotionContinuousResult(queryID, objectID, 
							1, resValue);
					// The merged result takes its query and object IDs from the first piece of the
					// run, and its query type is always 1.
					results.Add(res);
					// Skips to the first piece that did not overlap. In the example, k goes from 0
					// to 2 after [1,3] and [2,5] are merged.
					if (k < b) k = b;
					}
				
					// after merging is done, clean up the container
 	 			   tmp.clear();
				}
 			}
 		}
		
 		return results;
	}

	/**
	 * The merged results come out in MultiMap key order, not time order. This re-sorts them in
	 * place by start time before they are written, and returns the same collection it was given.
	 */
	private static MotionContinuousResultsCollection timelinePhase(Time T, int delta, 
			MotionContinuousResultsCollection mergedUnsortedResults) {
		// after merging is done
		// sort all independent results by the start timestamp

		Collections.sort(mergedUnsortedResults.GetContinuousResults(), new Comparator() { 
		    public int compare(Object o1, Object o2) { 
		        int rc = 0; 
		        MotionContinuousResult r1 = (MotionContinuousResult)o1; 
		        MotionContinuousResult r2 = (MotionContinuousResult)o2; 

		        if( r1.GetResultValue().GetStartPosition().GetT() < 
		        	r2.GetResultValue().GetStartPosition().GetT() ) { 
		            rc = -1; 
		        } 
		        else if( r1.GetResultValue().GetStartPosition().GetT() > 
		        	r2.GetResultValue().GetStartPosition().GetT() ) { 
		            rc = 1; 
		        } 

		        return rc; 
		    }
		});							
			
		return mergedUnsortedResults;
	}


	/**
	 * Turns the stored point updates of every object into grid segments. An object with a single
	 * update has no segment, is counted as not joining, and cannot appear in this interval's
	 * results.
	 */
	private void flushAllObjectsToGrid(){
		int totalObjectsFlushed = 0;

		if(DEBUG == 1) {
			Helper.DebugWriteLine("Flushing Objects to grid...");
			Helper.DebugWriteLine("Total [" + objectsHash.getNumberOfFirstKeyEntries() + "] objects to flush");
		}
		
		int pointCount;
		MovingObjectState movingObjectPoint1 = new MovingObjectState();
		MovingObjectState movingObjectPoint2 = new MovingObjectState();
		
		// Get a set of the entries 
	    Set setEntryObjects = objectsHash.InternalHash.entrySet();
	    // Get an iterator for the objects batches
	    Iterator entryIterator = setEntryObjects.iterator();

	    // go through every moving object in the objects table -
	    // each chunk of updates stored in hashtable
	    while(entryIterator.hasNext()) {
	    	// Get current object batch
	    	Map.Entry entry = (Map.Entry)entryIterator.next();
	    	
	    	// Get key-value pairs (secondary key + MobileObjectState) for the current object batch
	    	HashMap secondKeyInternalHash = (HashMap)entry.getValue();
	    	
	    	// sort the hashtable according to the key (i.e. secondary key - timestamp in our case)
	    	TreeMap treeSecondKeyInternalHash = new TreeMap(secondKeyInternalHash);
	    	
	    	// reset the counter
	    	pointCount = 0;

	    	// Check to see if there are at least two entries for current object batch,
	    	// i.e. check if ITS trajectory has at least one segment
	    	if (treeSecondKeyInternalHash.entrySet().size() >= 2) {
	    		
		    	// Get an iterator for the secondary key-value pairs
		    	Iterator pointIterator = treeSecondKeyInternalHash.entrySet().iterator();
			
		    	// run through each entry of (secondkey, mobile point state) for the moving object batch
		    	while (pointIterator.hasNext()) {
		    		// get current secondary key-value pair
		    		Map.Entry pointEntry = (Map.Entry)pointIterator.next();
				        
					//if it is the very first entry
					if (pointCount == 0) {
						movingObjectPoint1 = (MovingObjectState)pointEntry.getValue();
						pointCount = 1;
					}
					else if(pointCount == 1) {
						movingObjectPoint2 = (MovingObjectState)pointEntry.getValue();
						pointCount = 2;
					}
					 
					// Each pair of consecutive updates, in timestamp order from the TreeMap,
					// becomes one segment. n updates give n - 1 segments, so totalObjectsFlushed
					// counts segments, not objects.
					if (pointCount == 2) {
						MovingObjectContinuousState mc = 
							new MovingObjectContinuousState(movingObjectPoint1.GetID(), 
	                                                      movingObjectPoint1.GetEntityType(),
	                                                      movingObjectPoint1.GetPosition().GetX(),
	                                                      movingObjectPoint1.GetPosition().GetY(),
	                                                      movingObjectPoint1.GetPosition().GetT(),
	                                                      movingObjectPoint2.GetPosition().GetX(),
	                                                      movingObjectPoint2.GetPosition().GetY(),
	                                                      movingObjectPoint2.GetPosition().GetT(),
	                                                      1,
	                                                      movingObjectPoint1.GetObjectClass());
						
						// now insert the continuous moving object into the grid
						gridInsertObject(mc);
												
						// update the total objects flushed waiting for join operation
						totalObjectsFlushed++;
						
						// move the pointer one update ahead on the objects stream, i.e.
						movingObjectPoint1 = movingObjectPoint2;
						// Point 2 becomes the start of the next segment, so neighbouring segments
						// share an end point. Updates at 6, 7 and 8 give segments 6-7 and 7-8.
						pointCount = 1;
					}
		    	}
	    	}
	    	else {
	    		// update the statistics with an object that needed only one location update - not participated in
	    		// the intersection
	    		MotionStatisticsGatherer.numberObjectsLocationUpdatesNotParticipatingInJoin++;
	    	}
	    }		

		// after flushing is done, store the total number of objects that participated in join
		// for current time interval
		motionOperatorStatistics.numberOfObjectsBeingJoined = totalObjectsFlushed;
	}
	
	/**
	 * Query counterpart of flushAllObjectsToGrid. It also carries the query class, type and
	 * boundary of the first point into each segment.
	 */
	private void flushAllQueriesToGrid(){
		int totalQueriesFlushed = 0;
		
		if(DEBUG == 1) {
			Helper.DebugWriteLine("Flushing Queries to grid...");
			Helper.DebugWriteLine("Total [" + queriesHash.getNumberOfFirstKeyEntries() + "] queries to flush");
		}
		
		int pointCount;
		MovingQueryState movingQueryPoint1 = new MovingQueryState();
		MovingQueryState movingQueryPoint2 = new MovingQueryState();
		Map.Entry secondKeyInternalHashEntry = null;
		
		// Get a set of the entries 
	    Set setEntryQueries = queriesHash.InternalHash.entrySet();
	    // Get an iterator for the queries batches
	    Iterator entryIterator = setEntryQueries.iterator();

	    // go through every moving query in the queries table -
	    // each chunk of updates stored in hashtable
	    while(entryIterator.hasNext()) {
	    	// Get current query batch
	    	Map.Entry entry = (Map.Entry)entryIterator.next();
	    	
	    	// Get key-value pairs (secondary key + MobileQueryState) for the current query batch
	    	HashMap secondKeyInternalHash = (HashMap)entry.getValue();
	    	
	    	// sort the hashtable according to the key (i.e. secondary key - timestamp in our case)
	    	TreeMap treeSecondKeyInternalHash = new TreeMap(secondKeyInternalHash);
	    	
	    	// reset the counter
	    	pointCount = 0;
	    	
	    	// Check to see if there are at least two entries for current query batch,
	    	// i.e. check if ITS trajectory has at least one segment
	    	if (treeSecondKeyInternalHash.entrySet().size() >= 2) {
		    	// Get an iterator for the secondary key-value pairs
		    	Iterator pointIterator = treeSecondKeyInternalHash.entrySet().iterator();

		    	// run through each entry of (secondkey, mobile point state) for the moving query batch
		    	while (pointIterator.hasNext()) {
		    		// get current secondary key-value pair
		    		secondKeyInternalHashEntry = (Map.Entry)pointIterator.next();
				        
					//if it is the very first entry
					if (pointCount == 0) {
						movingQueryPoint1 = (MovingQueryState)secondKeyInternalHashEntry.getValue();
						pointCount = 1;
					}
					else if (pointCount == 1) {
						movingQueryPoint2 = (MovingQueryState)secondKeyInternalHashEntry.getValue();
						pointCount = 2;
					}
					 
					// Same sliding pairing as for objects. Each segment takes its query attributes
					// from its start point.
					if(pointCount == 2){
						MovingQueryContinuousState mc = 
							new MovingQueryContinuousState(movingQueryPoint1.GetID(), 
	                                                     movingQueryPoint1.GetEntityType(),
	                                                     movingQueryPoint1.GetPosition().GetX(),
								                         movingQueryPoint1.GetPosition().GetY(),
	                                                     movingQueryPoint1.GetPosition().GetT(),
								                         movingQueryPoint2.GetPosition().GetX(),
	                                                     movingQueryPoint2.GetPosition().GetY(),
	                                                     movingQueryPoint2.GetPosition().GetT(),
	                                                     1,
	                                                     movingQueryPoint1.GetQueryClass(),
	                                                     movingQueryPoint1.GetQueryType(),
	                                                     movingQueryPoint1.GetQueryBoundary());
						
						// now insert the continuous moving query into the grid
						gridInsertQuery(mc);
						
						// update the total queries flushed waiting for join operation
						totalQueriesFlushed++;
						
						// move the pointer one update ahead on the queries stream, i.e.
						movingQueryPoint1 = movingQueryPoint2;
						pointCount = 1;
					}
		    	}
	    	}
	    	else {
	    		// update the statistics with a query that needed only one location update - not participated in
	    		// the intersection
	    		MotionStatisticsGatherer.numberQueriesLocationUpdatesNotParticipatingInJoin++;
	    	}
	    }
		
		// after flushing is done, store the total number of queries that participated in join
		// for current time interval
		motionOperatorStatistics.numberOfQueriesBeingJoined = totalQueriesFlushed;
	}

	/**
	 * Inserts one object segment into the grid for the current interval.
	 */
	private void gridInsertObject(MovingObjectContinuousState mc) {
		// initialize flag to determine if the moving object should be deleted from the system
		// after current iteration
		boolean deleteFromSystem = false;
		
		grid.InsertObject(mc, deleteFromSystem, currentTime, MotionGenericOperator.delta);
		
		// if moving object has to be deleted from the system, do it right away,
		// i.e. remove it from ALL hash tables
		if(deleteFromSystem == true) {

			// delete it also from the main OBJECTS table, where all the trajectories are stored
			DeleteObjectFromSystemByID(mc.GetID());
			
			// delete mobile object from the statistics collector
			MotionGenericOperator.numberOfSupportedObjects--;

			MotionStatisticsGatherer.totalNumberObjectsRemovedFromHashTable++;
		}
	}
		
	/**
	 * Inserts one query segment into the grid for the current interval.
	 */
	private void gridInsertQuery(MovingQueryContinuousState mc) {
		// initialize flag to determine if the moving query should be deleted from the system
		// after current iteration
		boolean deleteFromSystem = false;
		
		grid.InsertQuery(mc, deleteFromSystem, currentTime, MotionGenericOperator.delta);
		
		// if moving query has to be deleted from the system, do it right away,
		// i.e. remove it from ALL hash tables
		if(deleteFromSystem == true) {
			
			// delete it also from the main QUERIES table, where all the trajectories are stored
			DeleteQueryFromSystemByID(mc.GetID());

			// delete mobile query from the statistics collector
			MotionGenericOperator.numberOfSupportedQueries--;

			MotionStatisticsGatherer.totalNumberQueriesRemovedFromHashTable++;
		}
	}
	
	/**
	 * Removes every stored timestamp of this object ID from objectsHash.
	 */
	private void DeleteObjectFromSystemByID(int id) {
		objectsHash.removeByFirstKey(id);
	}	
	
	/**
	 * Removes every stored timestamp of this query ID from queriesHash.
	 */
	private void DeleteQueryFromSystemByID(int id) {
		queriesHash.removeByFirstKey(id);
	}	
	
	/**
	 * Flushes both tables into the grid, then runs a nested loop join of queries against objects
	 * in every cell. Returns the clipped pieces, with start and end times in order, filtered by
	 * RESULTS_FLAG.
	 */
	private ArrayList joiningPhase(Time T, int delta) {
		// new list to store the results
		ArrayList miniClippedResults = new ArrayList(); 

		// Both flushes must finish before the cell loop, since a cell is joined only once it holds
		// all of its objects and queries.
		flushAllObjectsToGrid();
		
		if (DEBUG == 1) {		
			Helper.DebugWriteLine("\nDone flushing moving objects.");
			Helper.DebugWriteLine(grid.statisticsToString());
		}
		
		flushAllQueriesToGrid();
		
		if (DEBUG == 1) {
			Helper.DebugWriteLine("\nDone flushing moving queries.\n");
			Helper.DebugWriteLine(grid.statisticsToString());
		}
		
		// result variable
		MotionContinuousResult joinResult;
			
		// clean up from the previous run
		miniClippedResults.clear();

		// now go through the grid and join the contents for each of the cells
		for (int i = 0; i < GenericSpatioTemporalGrid.GetXDimensionCellCount(); i++) {
			for (int j = 0; j < GenericSpatioTemporalGrid.GetYDimensionCellCount(); j++) {
				for (int k = 0; k < GenericSpatioTemporalGrid.GetTDimensionCellCount(); k++) {

					// only cells that hold at least one moving query take part in the join
					if (grid.directory[i][j][k] != null && grid.directory[i][j][k].GetMovingQueries().size() > 0) { 
						if(DEBUG == 1) Helper.DebugWriteLine("Working with Cell: [" + i + "][" + j + "][" + k + "]");
						
						// for each MovingQueryState do nested loop join
						for (int q = 0; q < grid.directory[i][j][k].GetMovingQueries().size(); q++) {
							// A cell that holds queries but no objects runs this loop zero times
							// and yields nothing.
							for (int o = 0; o < grid.directory[i][j][k].GetMovingObjects().size(); o++) {
								
								MovingQueryState mQ1 = null, mQ2 = null;
								MovingObjectState mO1 = null, mO2 = null;
								
								try{
									// get the moving query from the HashMap based on the grid Query object
									GridContinuousEntry queryGridEntry = (GridContinuousEntry)grid.directory[i][j][k].GetMovingQueries().get(q);
									
									// get the moving object from the HashMap based on the grid object
									GridContinuousEntry objectGridEntry = (GridContinuousEntry)grid.directory[i][j][k].GetMovingObjects().get(o);
									
									// find out exact moving query state boundaries in the queries map
									mQ1 = (MovingQueryState)queriesHash.get(queryGridEntry.GetID(), (int)queryGridEntry.GetTimeStart());
									mQ2 = (MovingQueryState)queriesHash.get(queryGridEntry.GetID(), (int)queryGridEntry.GetTimeEnd());
									
									// find out exact moving object state boundaries in the objects map
									mO1 = (MovingObjectState)objectsHash.get(objectGridEntry.GetID(), (int)objectGridEntry.GetTimeStart());
									mO2 = (MovingObjectState)objectsHash.get(objectGridEntry.GetID(), (int)objectGridEntry.GetTimeEnd());
									
									if (mQ1 != null && mQ2 != null) {
										if (mO1 != null && mO2 != null) {
											MovingQueryContinuousState mQ = 
												new MovingQueryContinuousState(mQ1.GetID(), 
										                         mQ1.GetEntityType(),
												                 mQ1.GetPosition().GetX(),
										                         mQ1.GetPosition().GetY(),
										                         mQ1.GetPosition().GetT(),
												                 mQ2.GetPosition().GetX(),
										                         mQ2.GetPosition().GetY(),
										                         mQ2.GetPosition().GetT(),
										                         1,
										                         mQ1.GetQueryClass(),
										                         mQ1.GetQueryType(),
										                         mQ1.GetQueryBoundary());
									
											MovingObjectContinuousState mO = 
												new MovingObjectContinuousState(mO1.GetID(), 
														 mO1.GetEntityType(),
														 mO1.GetPosition().GetX(),
														 mO1.GetPosition().GetY(),
														 mO1.GetPosition().GetT(),
														 mO2.GetPosition().GetX(),
														 mO2.GetPosition().GetY(),
														 mO2.GetPosition().GetT(),
														 1,
														 mO1.GetObjectClass());
										
											// DoJoin works on one grid cell. A query and object
											// pair whose segments cross several cells can
											// therefore yield several clipped pieces, which
											// mergingPhase later joins back per pair.
											joinResult = grid.DoJoin(mQ, mO, new GridCellIndex3D(i, j, k));
											
											if (joinResult != null){
												// skip pairs where the query and the object share the same ID
												if (RESULTS_FLAG == 2) { 
													if(mQ.GetID() != mO.GetID()) { 
														// A piece whose end time is earlier than its start
														// time is rebuilt with its end points swapped, so
														// start T is never greater than end T. Each X and Y
														// stays with its own time: start 9.5 and end 8
														// become start 8 and end 9.5. mergingPhase depends
														// on this order when it compares start and end
														// times.
														if (joinResult.GetResultValue().GetEndPosition().GetT() < 
														    joinResult.GetResultValue().GetStartPosition().GetT())
														{
															// obtain new MotionContinuousState with switched bounds - for results correctness
															MotionContinuousState switchedContinuousState =
																	 new MotionContinuousState(joinResult.GetResultValue().GetID(),
																			      	     joinResult.GetResultValue().GetEntityType(),
																    		 		     joinResult.GetResultValue().GetEndPosition().GetX(),
																		       		     joinResult.GetResultValue().GetEndPosition().GetY(),
																		       		     joinResult.GetResultValue().GetEndPosition().GetT(),
																		       		     joinResult.GetResultValue().GetStartPosition().GetX(),
																		       		     joinResult.GetResultValue().GetStartPosition().GetY(),
																		       		     joinResult.GetResultValue().GetStartPosition().GetT(),
																		       		     joinResult.GetResultValue().GetContinuityType());
															
															// obtain new MotionContinuousResult with the previously generated MotionContinuousState
															MotionContinuousResult switchedJoinResult =
																	 new MotionContinuousResult(joinResult.GetQueryID(),
																  	      joinResult.GetObjectID(),
																  	      joinResult.GetQueryType(),
																  	      switchedContinuousState);
															
															// now add the switched join result
															miniClippedResults.add(switchedJoinResult);
														}
														else {
															miniClippedResults.add(joinResult);
														}
													}
												}
												// separate procedure - just write each result straight to the results file
												else if (RESULTS_FLAG == 3) {
													// With RESULTS_FLAG 3 each piece is written at once
													// and nothing is collected. miniClippedResults stays
													// empty, so merging and the timeline phase do not
													// run.
													ResultsRecorder.ContinuousSingleResultsWriteLine(joinResult);
													joinResult = null;
												}
												// keep only pairs whose query and object IDs are both multiples of 10
												else if (RESULTS_FLAG == 4) { 
													// Query 20 with object 30 is kept. Query 20 with
													// object 25 is not.
													if (mQ.GetID() % 10 == 0 && mO.GetID() % 10 == 0) {
														if (joinResult.GetResultValue().GetEndPosition().GetT() < 
														    joinResult.GetResultValue().GetStartPosition().GetT())
														{
															// obtain new MotionContinuousState with switched bounds - for results correctness
															MotionContinuousState switchedContinuousState =
																	 new MotionContinuousState(joinResult.GetResultValue().GetID(),
																			      	     joinResult.GetResultValue().GetEntityType(),
																    		 		     joinResult.GetResultValue().GetEndPosition().GetX(),
																		       		     joinResult.GetResultValue().GetEndPosition().GetY(),
																		       		     joinResult.GetResultValue().GetEndPosition().GetT(),
																		       		     joinResult.GetResultValue().GetStartPosition().GetX(),
																		       		     joinResult.GetResultValue().GetStartPosition().GetY(),
																		       		     joinResult.GetResultValue().GetStartPosition().GetT(),
																		       		     joinResult.GetResultValue().GetContinuityType());
															
															// obtain new MotionContinuousResult with the previously generated MotionContinuousState
															MotionContinuousResult switchedJoinResult =
																	 new MotionContinuousResult(joinResult.GetQueryID(),
																  	      joinResult.GetObjectID(),
																  	      joinResult.GetQueryType(),
																  	      switchedContinuousState);
															
															// now add the switched join result
															miniClippedResults.add(switchedJoinResult);
														}
														else {
															miniClippedResults.add(joinResult);
														}
													}
												}
												// else if the result time 1 > time 2, it should be inverted for best safety
												else {
													if (joinResult.GetResultValue().GetEndPosition().GetT() < 
														joinResult.GetResultValue().GetStartPosition().GetT())
													{
														// obtain new MotionContinuousState with switched bounds - for results correctness
														MotionContinuousState switchedContinuousState =
																 new MotionContinuousState(joinResult.GetResultValue().GetID(),
																		      	     joinResult.GetResultValue().GetEntityType(),
															    		 		     joinResult.GetResultValue().GetEndPosition().GetX(),
																       		     joinResult.GetResultValue().GetEndPosition().GetY(),
																       		     joinResult.GetResultValue().GetEndPosition().GetT(),
																       		     joinResult.GetResultValue().GetStartPosition().GetX(),
																       		     joinResult.GetResultValue().GetStartPosition().GetY(),
																       		     joinResult.GetResultValue().GetStartPosition().GetT(),
																       		     joinResult.GetResultValue().GetContinuityType());

														// obtain new MotionContinuousResult with the previously generated MotionContinuousState
														MotionContinuousResult switchedJoinResult =
																 new MotionContinuousResult(joinResult.GetQueryID(),
																  	      joinResult.GetObjectID(),
																  	      joinResult.GetQueryType(),
																  	      switchedContinuousState);

														// now add the switched join result
														miniClippedResults.add(switchedJoinResult);
													}
													else miniClippedResults.add(joinResult);
												}
											}
										}
										else {
											if(DEBUG == 1)
												Helper.DebugWriteLine("Null entry was retrieved for moving object with ID = " + 
												objectGridEntry.GetID() + ", start time = " + objectGridEntry.GetTimeStart() +
												", end time = " + objectGridEntry.GetTimeEnd());
										}
									}
									else {
										if (DEBUG == 1)
											Helper.DebugWriteLine("Null entry was retrieved for moving query with ID = " + 
												queryGridEntry.GetID() + ", start time = " + queryGridEntry.GetTimeStart() + 
												", end time = " + queryGridEntry.GetTimeEnd());
									}
								}
								catch (Exception ex) {
									// An exception for one pair is logged and the loops go on with
									// the next object, so one bad entry does not stop the join of
									// the cell.
									Helper.DebugWriteLine("Exception occurred");	
								}
							}
		   				}
		   			}
		   		}
			}
		}
		// May be empty when no cell held both kinds of entity, or when RESULTS_FLAG is 3.
		return miniClippedResults; 
	}
}
