/*
 * Runs a discrete range join between moving objects from the left input queue and moving queries
 * from the right input queue, one time interval at a time. Each call to run drains both queues.
 * Tuples whose timestamp falls in the current interval [time, time + delta) are kept, older ones
 * are dropped, and newer ones are parked in static future vectors that persist across calls. Kept
 * tuples become state records stored in objectsHash and queriesHash, keyed by ID and then by
 * timestamp. Once both streams have shown tuples at or beyond the interval end, the operator loads
 * the parked tuples that are now due, flushes every stored state into a 3D grid, joins queries and
 * objects that share a cell and timestamp, then records results and statistics and empties the
 * grid and both tables. The next call then advances the interval by one delta.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.rangeoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.MotionStatisticsGatherer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.ClassType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.UpdateType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.FixedDiscrete3DGrid;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GenericSpatioTemporalGrid;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridCellIndex3D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridEntry;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.MemoryTestBench;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.ResultsRecorder;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.MotionGenericOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.MotionDiscreteResult;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.collections.MotionDiscreteResultsCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingObjectState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingQueryState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The interval counter, delta, currentTime, the two ID-and-timestamp tables and the supported
 * counts come from the superclasses; this class supplies the per-interval gathering, join and
 * cleanup built on them.
 */
public class MotionDiscreteRangeQueryOperator extends MotionRangeQueryOperator {

    private MemoryTestBench memoryTestBench;
    
    /**
     * Set to 1 to emit the debug lines that are gated on it; some trace lines print regardless of
     * this flag.
     */
    public static int DEBUG = 1;
    /**
     * Chooses the statistics line written after each join interval: 1 writes the full discrete
     * statistics, and any other value writes the short form.
     */
    public static int STATS_FLAG = 0;
    /**
     * Selects how join results are handled: 2 skips pairs whose query and object share an ID, 3
     * writes each result at once instead of collecting it, 4 keeps only pairs whose IDs are both
     * multiples of ten, and other values keep every result. Collected results are written only
     * when the flag is 1, 2 or 4.
     */
    public static int RESULTS_FLAG = 1;
    
    /**
     * Static, so aligning the interval to the first input timestamps happens once for all
     * instances of this class, not once per operator.
     */
    private static boolean isTheFirstIteration = true;
    /**
     * Object tuples whose timestamp lies at or past the current interval's end wait here across
     * calls, in arrival order, until an interval catches up with them; being static, every
     * instance shares them.
     */
    public static Vector futureTuplesMovingObjects = new Vector();
    /**
     * Query-stream counterpart of futureTuplesMovingObjects, filled and drained in the same way.
     */
    public static Vector futureTuplesMovingQueries = new Vector();
    
    /**
     * Replaced with a new empty collection on each run; the results of a join are gathered in a
     * local collection inside executeMotionOperator instead.
     */
    MotionDiscreteResultsCollection results;
    /**
     * Spatio-temporal grid sized by the shared X, Y and T cell counts; it is filled only during a
     * join and emptied right after it.
     */
    FixedDiscrete3DGrid grid;

    /**
     * Set when the object stream has delivered a tuple at or beyond the interval end. Together
     * with the query flag it triggers the join, and both flags are cleared at the start of the
     * following run, which also advances the interval.
     */
    boolean pushTimeIntervalForwardMovingObjects = false;
    /**
     * Same role as the object flag, for the query stream.
     */
    boolean pushTimeIntervalForwardMovingQueries = false;
    
    /**
     * Created fresh on each run; its per-run fields are filled during execution, while its static
     * totals accumulate over all runs.
     */
    MotionStatisticsGatherer motionOperatorStatistics;
    
    /**
     * Value holder pairing a timestamp with a position in an array, with both fields public.
     */
    private class FutureTuplesTimeStampIndex
    {
        public int timestamp;
        public int arrayIndex;

        public FutureTuplesTimeStampIndex(int newTimestamp, int newArrayIndex)
        {
            timestamp = newTimestamp;
            arrayIndex = newArrayIndex;
        }
    }
    
    /**
     * The grid is built from the same shared cell counts that joiningPhase loops over, so every
     * index the scan visits exists in the directory.
     */
    public MotionDiscreteRangeQueryOperator(XATNode node) {
        super(node);
        if (results != null) {
            results.Clear();
        }

        grid = new FixedDiscrete3DGrid(GenericSpatioTemporalGrid.GetXDimensionCellCount(), GenericSpatioTemporalGrid.GetYDimensionCellCount(), GenericSpatioTemporalGrid.GetTDimensionCellCount()); 
        this.memoryTestBench = new MemoryTestBench();
    }
    
    /**
     * Performs one scheduling step. It returns false without touching any queue when either input
     * has no schema yet, and true otherwise, including when an exception was caught and logged.
     */
    @Override
    public boolean run() {
        
        /* TODO check for runtime exceptions when index ranges are broken or QVector is null or any other illegal type of argument passed here */
        
        motionOperatorStatistics = new MotionStatisticsGatherer();
        
        try {
            if (DEBUG == 1) Helper.DebugWriteLine("\nINSIDE DISCRETE MOTION RANGE OPERATOR!!!");

            /* first, make sure the schema is ready */
            if (this.getLeftInputQueue().getSchema() == null ||
                this.getRightInputQueue().getSchema() == null) {
                return false;
            }
            
            // The output schema is built lazily, on the first run that finds both inputs ready.
            if (this.getOutputQueue().getSchema() == null) {
                this.init();
            }

            // Both flags still being set means the previous run joined its interval, so this run
            // moves the interval one delta forward and starts collecting anew; for example, count
            // 7 with delta 1 moves the interval from [7,8) to [8,9).
            if (pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries) {
                executionIterationCount++;
                pushTimeIntervalForwardMovingObjects = false;
                pushTimeIntervalForwardMovingQueries = false;
            }
            
            if (DEBUG == 1) Helper.DebugWriteLine("\nNumber of supported objects = " + numberOfSupportedObjects);
            if (DEBUG == 1) Helper.DebugWriteLine("Number of supported queries = " + numberOfSupportedQueries + "\n");
            if (DEBUG == 1) Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
            if (DEBUG == 1) Helper.DebugWriteLine("Current delta = " + delta);

            // Delta is forced to 1 on every run, so the debug lines above show the value left by
            // the previous run and every interval spans exactly one timestamp unit.
            delta = 1;
            
            if (DEBUG == 1) Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
            if (DEBUG == 1) Helper.DebugWriteLine("Current delta = " + delta);

            results = new MotionDiscreteResultsCollection();

            motionOperatorStatistics.memoryBefore = MotionStatisticsGatherer.getUsedMemory();
            motionOperatorStatistics.executionCount = executionIterationCount + 1;
            motionOperatorStatistics.timeOverallStart = System.currentTimeMillis();
            
            executeMotionOperator();
            
            // Runs that joined have already added their elapsed time inside executeMotionOperator,
            // so only runs that did not join add it here, which keeps the total from being counted
            // twice.
            if (!(pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries))
                MotionStatisticsGatherer.totalTimeElapsed = (int) (MotionStatisticsGatherer.totalTimeElapsed + (motionOperatorStatistics.timeOverallEnd - motionOperatorStatistics.timeOverallStart));
            motionOperatorStatistics.memoryAfter = MotionStatisticsGatherer.getUsedMemory();

            // A statistics line is written only for runs that joined an interval.
            if (pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries)
            {
                if (STATS_FLAG == 1) Helper.StatsWriteLine(motionOperatorStatistics.DiscreteStatisticsToString());
                else
                    Helper.StatsWriteLine(motionOperatorStatistics.ShortDiscreteStatisticsToString());
            }
        } catch (Exception e) {
            // Any exception is only logged and the run still returns true, so a malformed tuple
            // abandons the rest of this step without signalling failure to the caller.
            Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED. Exception = " + e.toString());
            e.printStackTrace();
        }  
        
        return true;
    }
    
    /**
     * Stores one object state under its ID and timestamp. An ID not yet in the table raises the
     * supported count and the global entry total, while later updates for a known ID only add
     * another timestamp entry; every call counts as one location update.
     */
    private void discreteUpdatePhaseMovingObject(Time currentTime, int delta, MovingObjectState movingObjectUpdate) {        
        /*  Don't want to handle objects' and queries' departures at all;
            Single entries are currently expected each delta interval */ 
        if (objectsHash.getByFirstKey(movingObjectUpdate.GetID()) == null) {
            numberOfSupportedObjects++;
            MotionStatisticsGatherer.totalNumberObjectsEnteredIntoHashTable++;
        }

        /* XY Data strucure Only */
        objectsHash.add(movingObjectUpdate.GetID(), (int) ((movingObjectUpdate.GetPosition().GetT())), movingObjectUpdate);
        
        MotionStatisticsGatherer.totalNumberObjectsLocationUpdates++;
    }
    
    /**
     * Stores one query state under its ID and timestamp. An ID new to the table raises the
     * supported query count and the global entry total; every call counts as one location update.
     */
    private void discreteUpdatePhaseMovingQuery(Time currentTime, int delta, MovingQueryState movingQueryUpdate) {
        /*  Don't want to handle objects' and queries' departures at all;
            Single entries are currently expected each delta interval */ 
        if (queriesHash.getByFirstKey(movingQueryUpdate.GetID()) == null) {
            numberOfSupportedQueries++;
            MotionStatisticsGatherer.totalNumberQueriesEnteredIntoHashTable++;
        }

        /* XY Data strucure Only */
        queriesHash.add(movingQueryUpdate.GetID(), (int) movingQueryUpdate.GetPosition().GetT(), movingQueryUpdate);
        
        MotionStatisticsGatherer.totalNumberQueriesLocationUpdates++;
    }

    
    
    /**
     * Does the work of one run. It dequeues everything from both inputs and sorts each tuple by
     * its cell 4 timestamp against the interval [time, time + delta), loading in-interval tuples
     * into the tables. Once both streams have reached past the interval, it runs the join and
     * resets the grid and tables. currentTime and executionIterationCount carry the interval
     * between runs.
     */
    private void executeMotionOperator() {
        
        getOutputQueue();
        XATQueue linputQueue = getLeftInputQueue();
        XATQueue rinputQueue = getRightInputQueue();
        
        // These stay null when the matching queue is empty; the later blocks index them only when
        // their dequeued count is non-zero.
        XATTuple[] tuplesMovingObjects = (XATTuple[])null;
        XATTuple[] tuplesMovingQueries = (XATTuple[])null;
        XATTuple[] tuplesMovingObjectsToBeProcessed = (XATTuple[])null;
        XATTuple[] tuplesMovingQueriesToBeProcessed = (XATTuple[])null;

        /* Starting Timestamp */
        currentTime = new Time();
        
        // The interval start is the iteration count times delta, so with delta 1 the count equals
        // the timestamp itself.
        currentTime.SetTime(executionIterationCount * delta);
        
        motionOperatorStatistics.intervalTimeStart = (int)currentTime.GetTime();
        motionOperatorStatistics.intervalTimeEnd = (int)(currentTime.GetTime() + delta);
        
        Helper.DebugWriteLine("\nCurrent active time interval is between [" + currentTime.GetTime() 
                + " - " + (currentTime.GetTime() + delta) + "]");
        
        
        if (DEBUG == 1) Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
        if (DEBUG == 1) Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() 
                + " - " + (currentTime.GetTime() + delta) + "]");
        if (DEBUG == 1) Helper.DebugWriteLine("Starting Location Updates Gathering Phase...");
        
        if (DEBUG == 1) 
        {
            Helper.DebugWriteLine("Updating locations of moving objects...");
        }
        
        int counter = 0;
        
        // Each queue is drained completely, so tuples belonging to later intervals are read now
        // and must be parked rather than lost.
        int lHowmany = linputQueue.getQueueSize();
        int rHowmany = rinputQueue.getQueueSize();

        if (lHowmany != 0) tuplesMovingObjects = linputQueue.dequeue(lHowmany, this);
        if (rHowmany != 0) tuplesMovingQueries = rinputQueue.dequeue(rHowmany, this);

        if (DEBUG == 1) Helper.DebugWriteLine("\nSize of left queue = " + lHowmany);
        if (DEBUG == 1) Helper.DebugWriteLine("Size of right queue = " + rHowmany + "\n");
        
        // -1 marks a stream that delivered nothing in this first batch, so the other stream's
        // timestamp wins the comparison below.
        int veryFirstObjectUpdateTimestamp = -1;
        int veryFirstQueryUpdateTimestamp = -1;
        int veryFirstMostProgressiveTimestamp = -1;
        
        // Only the first run that receives any tuple aligns the interval to the data, so the first
        // interval starts at the input's own timestamps instead of at whatever count was
        // inherited.
        if (isTheFirstIteration && (lHowmany != 0 || rHowmany != 0))
        {
            // The short statistics header is written once, before any statistics line.
            Helper.StatsWriteLine(motionOperatorStatistics.ShortDiscreteStatisticsHeaderToString());
            
            /* 
             * if this is the first iteration, immediately adjust the time
             * interval to the most progressive of the first timestamps
             */
            if (tuplesMovingObjects != null && tuplesMovingObjects.length > 0)
                veryFirstObjectUpdateTimestamp = Integer.parseInt(tuplesMovingObjects[0].getCell(4).toString());

            if (tuplesMovingQueries != null && tuplesMovingQueries.length > 0)
                veryFirstQueryUpdateTimestamp = Integer.parseInt(tuplesMovingQueries[0].getCell(4).toString());
            
            // For example, if objects start at 12 and queries at 10, then 12 is chosen; if the
            // query batch were empty, its -1 would lose and 12 would still be chosen. Only the
            // first tuple of each batch is read, so batch order decides the start.
            if (veryFirstObjectUpdateTimestamp >= veryFirstQueryUpdateTimestamp) 
                veryFirstMostProgressiveTimestamp = veryFirstObjectUpdateTimestamp;
            else 
                veryFirstMostProgressiveTimestamp = veryFirstQueryUpdateTimestamp;

            if (DEBUG == 1) Helper.DebugWriteLine("The very first timestamp from objects stream = " + veryFirstObjectUpdateTimestamp);
            if (DEBUG == 1) Helper.DebugWriteLine("The very first timestamp from queries stream = " + veryFirstQueryUpdateTimestamp);
            
            // Integer division rounds down, so a start timestamp of 12 with delta 1 gives count 12
            // and interval [12,13); query tuples at 10 in the same batch are then dropped as too
            // old.
            executionIterationCount = veryFirstMostProgressiveTimestamp / delta;

            /* adjust the current time, too */
            currentTime.SetTime(executionIterationCount * delta);
            isTheFirstIteration = false;

            // The statistics interval bounds are rewritten to match the realigned interval.
            motionOperatorStatistics.intervalTimeStart = (int)currentTime.GetTime();
            motionOperatorStatistics.intervalTimeEnd = (int)(currentTime.GetTime() + delta);
            
            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("\nAdjusting Time Interval...");
                Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
                Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
                Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() 
                        + " - " + (currentTime.GetTime() + delta) + "]");
            }
        }
        
        motionOperatorStatistics.timeObjectsUpdateStart = System.currentTimeMillis();
        
        if (lHowmany != 0)
        {
            /* move mini queue of objects tuples to be updated */
            ArrayList tuplesToKeep = new ArrayList();
            ArrayList tuplesToDrop = new ArrayList();
            
            // These trace lines print cells 0 to 8 of the first and last dequeued tuple regardless
            // of DEBUG.
            Helper.DebugWriteLine("First tuple on the queue (MO): " + tuplesMovingObjects[0].getCell(0) + " | " + tuplesMovingObjects[0].getCell(1) + " | " + 
                    tuplesMovingObjects[0].getCell(2) + " | " + tuplesMovingObjects[0].getCell(3) + " | " + tuplesMovingObjects[0].getCell(4) + " | " + 
                    tuplesMovingObjects[0].getCell(5) + " | " + tuplesMovingObjects[0].getCell(6) + " | " + tuplesMovingObjects[0].getCell(7) + " | " + 
                    tuplesMovingObjects[0].getCell(8));
            Helper.DebugWriteLine("Last tuple on the queue (MO): " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(0) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(1) + " | " + 
                    tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(2) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(3) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(4) + " | " + 
                    tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(5) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(6) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(7) + " | " + 
                    tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(8));            
            
            Helper.DebugWriteLine("Left queue tuples = " + lHowmany);
            
            // Each tuple falls into exactly one of three groups by its cell 4 timestamp: with
            // interval [7,8), timestamp 7 is kept, 6 is dropped and 9 is parked in the future
            // vector.
            for (int i = 0; i < tuplesMovingObjects.length; i++) {

                if (isTheFirstIteration) {
                    executionIterationCount = Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()) / delta;
                    
                    /* adjust the current time, too */
                    currentTime.SetTime(executionIterationCount * delta);
                    isTheFirstIteration = false;
                    
                    if (DEBUG == 1) {
                        Helper.DebugWriteLine("\nAdjusting Time Interval...");
                        Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
                        Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
                        Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime()
                               + " - " + (currentTime.GetTime() + delta) + "]");
                    }
                }
                    
                /* this tuple has a timestamp within the current active time interval */
                if (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) >= currentTime.GetTime() &&
                    Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < (currentTime.GetTime() + delta)) {

                        tuplesToKeep.add(tuplesMovingObjects[i]);
                }
            
                /* this tuple has a timestamp that's prior to current active time interval */
                else if (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < currentTime.GetTime()) {
                    tuplesToDrop.add(tuplesMovingObjects[i]);
                }

                /* this tuple has a timestamp that's after current active time interval,
                 * since it's out of it's time, put them into a fake queue */
                else {

                    // Parked tuples keep their arrival order, which the later drain relies on,
                    // because it stops at the first tuple that is not yet due.
                    futureTuplesMovingObjects.add(tuplesMovingObjects[i]);

                }
            }
        
            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nMoving Objects:");
                Helper.DebugWriteLine("---------------------------");
                Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]" );
                Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingObjects.size() + "]" );
                Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]" );
            }

            motionOperatorStatistics.tuplesObjectsDequeued = lHowmany;
            motionOperatorStatistics.tuplesObjectsKept = tuplesToKeep.size();
            // This counts the whole future vector, so it includes tuples parked by earlier runs
            // and not only those from this batch.
            motionOperatorStatistics.tuplesObjectsReturned = futureTuplesMovingObjects.size();
            motionOperatorStatistics.tuplesObjectsDropped = tuplesToDrop.size();
            
            tuplesToDrop = null;
            
            // Only the most recently parked tuple is checked; a timestamp at or past the interval
            // end marks the object stream as having moved beyond the interval.
            if (futureTuplesMovingObjects.size() > 0)
            {
                XATTuple xt = (XATTuple) futureTuplesMovingObjects.get(futureTuplesMovingObjects.size() - 1);
        
                float lastTimestamp = Float.parseFloat(xt.getCell(4).toString());
                if (lastTimestamp >= currentTime.GetTime() + delta)
                    pushTimeIntervalForwardMovingObjects = true;
            
                if (DEBUG == 1) Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING OBJECTS TO TRUE !!!\n");
            }
            
            if (tuplesToKeep.size() > 0)
            {
                if (DEBUG == 1) Helper.DebugWriteLine("# of moving objects' updates = [" + tuplesToKeep.size() + "]" );

                /* process tuple */
                XATTuple _tupleMovingObjectsToBeProcessed;
                MovingObjectState movingObjectUpdate;
                    
                // Each kept tuple becomes a state built from cells 1, 5, 6, 4, 0 and 3 plus the
                // constant 1. A non-numeric cell throws NumberFormatException, which run catches,
                // and that abandons the rest of this run.
                for (int i = 0; i < tuplesToKeep.size(); i++) 
                {
                    _tupleMovingObjectsToBeProcessed = (XATTuple)tuplesToKeep.get(i);
            
                    /* convert tuple to moving object state */
                    movingObjectUpdate = 
                      new MovingObjectState(
                      Integer.parseInt(_tupleMovingObjectsToBeProcessed.getCell(1).toString()),
                      1, 
                      Long.parseLong(_tupleMovingObjectsToBeProcessed.getCell(5).toString()),
                      Long.parseLong(_tupleMovingObjectsToBeProcessed.getCell(6).toString()),
                      Integer.parseInt(_tupleMovingObjectsToBeProcessed.getCell(4).toString()),
                      UpdateType.FromStringToEnum(_tupleMovingObjectsToBeProcessed.getCell(0).toString()), 
                      ClassType.FromIntToEnum(Integer.parseInt(_tupleMovingObjectsToBeProcessed.getCell(3).toString()))
                   );

                   /* perform discrete update to the data structure */
                   discreteUpdatePhaseMovingObject(currentTime, delta, movingObjectUpdate);

                }
            
                tuplesToKeep = null;
           }

            if (DEBUG == 1) Helper.DebugWriteLine("Location update phase for moving objects is done.");
        }
        
        // Update timing is added to the static totals on every run, including runs that received
        // no tuples.
        motionOperatorStatistics.timeObjectsUpdateEnd = System.currentTimeMillis();
        MotionStatisticsGatherer.totalTimeElapsedObjectsUpdate += 
                (motionOperatorStatistics.timeObjectsUpdateEnd - 
                 motionOperatorStatistics.timeObjectsUpdateStart);
        
        
        motionOperatorStatistics.timeQueriesUpdateStart = System.currentTimeMillis();
    
        if (DEBUG == 1) Helper.DebugWriteLine("Updating locations of moving queries...");
            
        // The query stream goes through the same keep, drop and park split as the objects, against
        // the interval fixed above.
        if (rHowmany != 0)
        {
            /* move mini queue of queries tuples to be updated */
            ArrayList tuplesToKeep = new ArrayList();
            ArrayList tuplesToDrop = new ArrayList();

            Helper.DebugWriteLine("First tuple on the queue (MQ): " + tuplesMovingQueries[0].getCell(0) + " | " + tuplesMovingQueries[0].getCell(1) + " | " + 
                    tuplesMovingQueries[0].getCell(2) + " | " + tuplesMovingQueries[0].getCell(3) + " | " + tuplesMovingQueries[0].getCell(4) + " | " + 
                    tuplesMovingQueries[0].getCell(5) + " | " + tuplesMovingQueries[0].getCell(6) + " | " + tuplesMovingQueries[0].getCell(7) + " | " + 
                    tuplesMovingQueries[0].getCell(8));
            Helper.DebugWriteLine("Last tuple on the queue (MQ): " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(0) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(1) + " | " + 
                    tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(2) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(3) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(4) + " | " + 
                    tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(5) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(6) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(7) + " | " + 
                    tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(8));            
            
            Helper.DebugWriteLine("Right queue tuples = " + rHowmany);
            
            for (int i = 0; i < tuplesMovingQueries.length; i++)
            {
                /* this tuple has a timestamp within the current active time interval */
                if (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) >= currentTime.GetTime() &&
                    Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < (currentTime.GetTime() + delta)) {

                        tuplesToKeep.add(tuplesMovingQueries[i]);
                }
            
                /* this tuple has a timestamp that's prior to current active time interval */
                    else if (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < currentTime.GetTime()) {
                    tuplesToDrop.add(tuplesMovingQueries[i]);
                }

                /* this tuple has a timestamp that's after current active time interval,
                 * since it's out of it's time, put them into a fake queue */
                else {

                    futureTuplesMovingQueries.add(tuplesMovingQueries[i]);

                }
            }

            if (DEBUG == 1) { 
                Helper.DebugWriteLine("\nMoving Queries:");
                Helper.DebugWriteLine("---------------------------");
                Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]" );
                Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingQueries.size() + "]" );
                Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]" );
            }

            motionOperatorStatistics.tuplesQueriesDequeued = rHowmany;
            motionOperatorStatistics.tuplesQueriesKept = tuplesToKeep.size();
            motionOperatorStatistics.tuplesQueriesReturned = futureTuplesMovingQueries.size();
            motionOperatorStatistics.tuplesQueriesDropped = tuplesToDrop.size();
                        
            tuplesToDrop = null;

            if (futureTuplesMovingQueries.size() > 0)
            {
                XATTuple xt = (XATTuple) futureTuplesMovingQueries.get(futureTuplesMovingQueries.size() - 1);
        
                float lastTimestamp = Float.parseFloat(xt.getCell(4).toString());
                // A parked query at or beyond the interval end marks the query stream as ready to
                // join.
                if (lastTimestamp >= currentTime.GetTime() + delta)
                {
                    pushTimeIntervalForwardMovingQueries = true;
                    if (DEBUG == 1) Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING QUERIES TO TRUE !!!\n");
                }
            }            
        
            if (tuplesToKeep.size() > 0) 
            {
                if (DEBUG == 1) Helper.DebugWriteLine("# of moving queries' updates = [" + tuplesToKeep.size() + "]" );

                /* process tuple */
                XATTuple _tupleMovingQueryToBeProcessed;
                MovingQueryState movingQueryUpdate;
            
                // Query states take two extra arguments after the class type, the constant 1 and
                // the integer in cell 10, so query tuples need at least eleven cells.
                for (int i = 0; i < tuplesToKeep.size(); i++)
                {
                    _tupleMovingQueryToBeProcessed = (XATTuple)tuplesToKeep.get(i);
            
                    /* convert tuple to moving query state */
                    movingQueryUpdate = 
                      new MovingQueryState(
                      Integer.parseInt(_tupleMovingQueryToBeProcessed.getCell(1).toString()),
                      2, 
                      Long.parseLong(_tupleMovingQueryToBeProcessed.getCell(5).toString()),
                      Long.parseLong(_tupleMovingQueryToBeProcessed.getCell(6).toString()),
                      Integer.parseInt(_tupleMovingQueryToBeProcessed.getCell(4).toString()),
                      UpdateType.FromStringToEnum(_tupleMovingQueryToBeProcessed.getCell(0).toString()),
                      ClassType.FromIntToEnum(Integer.parseInt(_tupleMovingQueryToBeProcessed.getCell(3).toString())),
                      1,
                      Integer.parseInt(_tupleMovingQueryToBeProcessed.getCell(10).toString())
                   );

                   /* perform discrete update to the data structure */
                   discreteUpdatePhaseMovingQuery(currentTime, delta, movingQueryUpdate);
                    
                }
            
                tuplesToKeep = null;
            }

            if (DEBUG == 1) Helper.DebugWriteLine("Location update for moving queries is done.");
        }
        
        
        motionOperatorStatistics.timeQueriesUpdateEnd = System.currentTimeMillis();
        MotionStatisticsGatherer.totalTimeElapsedQueriesUpdate = (int) (MotionStatisticsGatherer.totalTimeElapsedQueriesUpdate + 
                (motionOperatorStatistics.timeQueriesUpdateEnd - 
                 motionOperatorStatistics.timeQueriesUpdateStart));
        
        // Stays empty on runs that do not join, so the result writing at the end is skipped for
        // them.
        MotionDiscreteResultsCollection miniResults = new MotionDiscreteResultsCollection();
        
        // a stream may deliver nothing new while its future tuples already reach past the interval
        if (LastTupleReaches(futureTuplesMovingObjects, currentTime.GetTime() + delta))
            pushTimeIntervalForwardMovingObjects = true;
        if (LastTupleReaches(futureTuplesMovingQueries, currentTime.GetTime() + delta))
            pushTimeIntervalForwardMovingQueries = true;
        
        // The join runs only once both streams have moved past the interval, so late tuples of the
        // slower stream still count toward it. Until then, states keep accumulating in the tables
        // across runs.
        if (pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries)
        {                    
            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("\nProcessing moving objects from the 'FAKE QUEUE'...");
                Helper.DebugWriteLine("Total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
            }
        
            motionOperatorStatistics.timeFakeQObjectsStart = System.currentTimeMillis();
        
            // Loads parked object tuples that have become due, consuming from the head while the
            // timestamp is below the interval end; with interval [8,9), a parked 8 is loaded and a
            // parked 9 stays. The loop stops at the first tuple that is not yet due, so a due
            // tuple behind a later one stays parked.
            if (futureTuplesMovingObjects.size() > 0)
            {
                XATTuple tupleToBeProcessed = (XATTuple) futureTuplesMovingObjects.get(0);
                counter = 0;
        
                while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < 
                       (currentTime.GetTime() + delta))
                {
                    counter++;
            
                    /* convert tuple to moving object state */
                    MovingObjectState movingObjectUpdate = 
                      new MovingObjectState(
                      Integer.parseInt(tupleToBeProcessed.getCell(1).toString()),
                      1, 
                      Long.parseLong(tupleToBeProcessed.getCell(5).toString()),
                      Long.parseLong(tupleToBeProcessed.getCell(6).toString()),
                      Integer.parseInt(tupleToBeProcessed.getCell(4).toString()),
                      UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()), 
                      ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString()))
                   );

                    /* perform discrete update to the data structure */
                    discreteUpdatePhaseMovingObject(currentTime, delta, movingObjectUpdate);

                    // The head is removed only after its state is stored, and the size check
                    // before the next get keeps an emptied vector from being read.
                    futureTuplesMovingObjects.remove(0); 

                    if (futureTuplesMovingObjects.size() == 0)
                        break;

                    tupleToBeProcessed = (XATTuple) futureTuplesMovingObjects.get(0);
                }
            
                motionOperatorStatistics.timeFakeQObjectsEnd = System.currentTimeMillis();
        
                if (DEBUG == 1) {
                    Helper.DebugWriteLine("Dequeued total " + counter + " objects updates from the 'FAKE QUEUE'...");
                    Helper.DebugWriteLine("Now total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
                }
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Done discrete updates for tuples from the 'fake' queue");
                Helper.DebugWriteLine("Done removing tuples from the 'fake' queue");
                Helper.DebugWriteLine("\nProcessing moving queries from the 'fake queue'...");
            }
        
            motionOperatorStatistics.timeFakeQQueriesStart = System.currentTimeMillis();
        
            // Same drain for the parked query tuples, against the same interval end.
            if (futureTuplesMovingQueries.size() > 0)
            {
                XATTuple tupleToBeProcessed = (XATTuple) futureTuplesMovingQueries.get(0);
                counter = 0;
        
                while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < 
                       (currentTime.GetTime() + delta))
                {
                    counter++;
            
                    /* convert tuple to moving query update */
                    MovingQueryState movingQueryUpdate =
                      new MovingQueryState(
                      Integer.parseInt(tupleToBeProcessed.getCell(1).toString()),
                      2, 
                      Long.parseLong(tupleToBeProcessed.getCell(5).toString()),
                      Long.parseLong(tupleToBeProcessed.getCell(6).toString()),
                      Integer.parseInt(tupleToBeProcessed.getCell(4).toString()),
                      UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()), 
                      ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString())),
                      1,
                      Integer.parseInt(tupleToBeProcessed.getCell(10).toString())
                   );

                    /* perform discrete update to the data structure */
                    discreteUpdatePhaseMovingQuery(currentTime, delta, movingQueryUpdate);
          
                    futureTuplesMovingQueries.remove(0); 

                    if (futureTuplesMovingQueries.size() == 0)
                        break;

                    tupleToBeProcessed = (XATTuple) futureTuplesMovingQueries.get(0);
                }

                motionOperatorStatistics.timeFakeQQueriesEnd = System.currentTimeMillis();
            
                if (DEBUG == 1) {
                    Helper.DebugWriteLine("Dequeued total " + counter + " queries updates from the 'FAKE QUEUE'...");
                    Helper.DebugWriteLine("Now total entries on the queries 'FAKE QUEUE' = " + futureTuplesMovingQueries.size());
                }
            }
        
            if (DEBUG == 1) Helper.DebugWriteLine("\nStarting Joining Phase...\n");
            
            motionOperatorStatistics.timeJoinStart = System.currentTimeMillis();
            
            // The join sees every state loaded into the tables since the last join, from the input
            // batches of every run in between and from both drains.
            miniResults = joiningPhase(currentTime, delta);
            
            motionOperatorStatistics.timeJoinEnd = System.currentTimeMillis();
            motionOperatorStatistics.numberOfIntersectionResults = miniResults.GetDiscreteResults().size();
            
            if (DEBUG == 1) {
                Helper.DebugWriteLine("Joining Phase is done");
                Helper.DebugWriteLine("# of intersection results = [" + miniResults.GetDiscreteResults().size() + "]");
            }
        
            motionOperatorStatistics.timeOverallEnd = System.currentTimeMillis();
        
            // Join runs add their elapsed time here, which is why run skips adding it for them.
            MotionStatisticsGatherer.totalTimeElapsed = (int) (MotionStatisticsGatherer.totalTimeElapsed + (motionOperatorStatistics.timeOverallEnd - motionOperatorStatistics.timeOverallStart));

            if (DEBUG == 1) Helper.DebugWriteLine("Clearing the grid");
        
            // The grid is emptied so the next join starts with only the states flushed at that
            // time.
            grid.Cleanup();
        
            // These counts are read before the tables are cleared.
            motionOperatorStatistics.numberOfObjectsInTheSystem = objectsHash.getNumberOfFirstKeyEntries();
            motionOperatorStatistics.numberOfQueriesInTheSystem = queriesHash.getNumberOfFirstKeyEntries();

            if (DEBUG == 1) Helper.DebugWriteLine("Clearing Objects and Queries tables");
        
            // Emptying the tables after each join means each interval is joined only against the
            // states gathered since the previous join.
            cleanupObjectsAndQueriesTables();

            if (DEBUG == 1) Helper.DebugWriteLine(grid.toString());
        }
        
        if (DEBUG == 1) {
            Helper.DebugWriteLine("# of objects in the Objects table: " + objectsHash.getNumberOfFirstKeyEntries());
            Helper.DebugWriteLine("# of queries in the Queries table: " + queriesHash.getNumberOfFirstKeyEntries());
        }
        
        motionOperatorStatistics.timeOverallEnd = System.currentTimeMillis();
        // Flag 3 has already written its results one by one and flag 0 writes none, so only flags
        // 1, 2 and 4 write the collected batch here, and only when it is non-empty.
        if ((RESULTS_FLAG == 1 || RESULTS_FLAG == 2 || RESULTS_FLAG == 4) && miniResults.GetDiscreteResults().size() > 0)
            ResultsRecorder.DiscreteResultsWriteLine(miniResults);
        
        motionOperatorStatistics.timeOverallEnd = System.currentTimeMillis();
        // Cleared after writing, so no result is carried into a later run.
        miniResults.Clear();
    }
    
    /**
     * This drops every stored state and takes the dropped IDs off the supported counts, so an ID
     * that arrives after the next interval starts is counted again as new by the update methods.
     */
    private void cleanupObjectsAndQueriesTables() {
        numberOfSupportedObjects -= objectsHash.getNumberOfFirstKeyEntries();
        numberOfSupportedQueries -= queriesHash.getNumberOfFirstKeyEntries();
        objectsHash.InternalHash.clear();
        queriesHash.InternalHash.clear();
    }
        
    /**
     * Loads every stored object and query state into the grid, then scans every cell in X, Y, T
     * order. In each cell that holds queries, every query is paired with every object, and a pair
     * goes to the grid's DoJoin only when both states have the same timestamp. Each visited
     * non-null cell is set to null afterwards, whether or not it held queries.
     */
    private MotionDiscreteResultsCollection joiningPhase(Time T, int delta) {
                
        /* insert all tuples into the grid */
        MotionDiscreteResultsCollection miniResults = new MotionDiscreteResultsCollection();
        
        // Objects are flushed before queries, and both must be in the grid before the scan, since
        // pairs are only formed within a single cell.
        flushAllObjectsDiscreteUpdatesToGrid();

        if (DEBUG == 1) Helper.DebugWriteLine("Done flushing moving objects to the grid.");
                
        flushAllQueriesDiscreteUpdatesToGrid();
        
        if (DEBUG == 1) Helper.DebugWriteLine("Done flushing moving queries to the grid.");
        
        miniResults.Clear();

        for (int i = 0; i < GenericSpatioTemporalGrid.GetXDimensionCellCount(); i++) {
            for (int j = 0; j < GenericSpatioTemporalGrid.GetYDimensionCellCount(); j++) {
                for (int k = 0; k < GenericSpatioTemporalGrid.GetTDimensionCellCount(); k++) {

                    /* check if this grid entry is not null */
                    if (grid.directory[i][j][k] != null) {
                        
                        /* check if this grid entry has any queries */
                        if (grid.directory[i][j][k].GetMovingQueries().size() > 0) {
                        
                            /* look at the current list of queries */
                            for (int q = 0; q < grid.directory[i][j][k].GetMovingQueries().size(); q++) {
                            
                                /* look at the current list of objects */
                                for (int o = 0; o < grid.directory[i][j][k].GetMovingObjects().size(); o++) {

                                    // Grid entries carry an ID and a time, so the full states are
                                    // fetched back from the tables by that pair, with the time
                                    // truncated to int to match the table keys.
                                    GridEntry queryGridEntry = (GridEntry)grid.directory[i][j][k].GetMovingQueries().get(q);
                                    GridEntry objectGridEntry = (GridEntry)grid.directory[i][j][k].GetMovingObjects().get(o);
                                    
                                    MovingQueryState mQ = (MovingQueryState) queriesHash.get(queryGridEntry.GetID(), (int)queryGridEntry.GetTime());
                                    MovingObjectState mO = (MovingObjectState) objectsHash.get(objectGridEntry.GetID(), (int)objectGridEntry.GetTime());

                                    if (mQ == null) {
                                        if (DEBUG == 1) Helper.DebugWriteLine("NULL moving query: ID = " + queryGridEntry.GetID() + " timestamp = " + (int)queryGridEntry.GetTime());
                                        mQ = (MovingQueryState) queriesHash.get(queryGridEntry.GetID(), (int)queryGridEntry.GetTime());
                                    }

                                    if (mO == null) {
                                        if (DEBUG == 1) Helper.DebugWriteLine("NULL moving object: ID = " + objectGridEntry.GetID() + " timestamp = " + (int)objectGridEntry.GetTime());
                                        mO = (MovingObjectState) objectsHash.get(objectGridEntry.GetID(), (int)objectGridEntry.GetTime());
                                    }

                                    MotionDiscreteResult joinResult = null;

                                    /* only join a query and an object with the same timestamp */
                                    if (mQ.GetPosition().GetT() == mO.GetPosition().GetT())
                                        joinResult = grid.DoJoin(mQ, mO, new GridCellIndex3D(i, j, k));

                                    // Only non-null join results are kept or written, according to
                                    // RESULTS_FLAG.
                                    if (joinResult != null) {
                                        if (RESULTS_FLAG == 2) {
                                            // With flag 2, a result whose query and object carry
                                            // the same ID is discarded.
                                            if (mQ.GetID() != mO.GetID())
                                                miniResults.Add(joinResult);
                                        }
                                        else if (RESULTS_FLAG == 3) {
                                            ResultsRecorder.DiscreteSingleResultsWriteLine(joinResult);
                                            joinResult = null;
                                        }
                                        else if (RESULTS_FLAG == 4) {
                                            // Flag 4 keeps a sample of results: IDs 20 and 30
                                            // pass, while 20 and 31 do not.
                                            if ((mQ.GetID() % 10) == 0 && (mO.GetID() % 10) == 0)
                                                miniResults.Add(joinResult);
                                        } else
                                            miniResults.Add(joinResult);
                                    }
                                }
                            }
                        }

                        // Nulling the cell as it is visited leaves the scanned directory empty
                        // before Cleanup runs.
                        grid.directory[i][j][k] = null;
                    }
                }
            }
        }

        return miniResults;
    }
    

    /**
     * Walks the two-level table, by ID and then by timestamp, and inserts every non-null state, so
     * an ID with updates at several timestamps contributes one grid insert per timestamp. The
     * count stored in the statistics is therefore a count of states, not of IDs.
     */
    private void flushAllObjectsDiscreteUpdatesToGrid() 
    {        
        int totalObjectsFlushed = 0;
        if (DEBUG == 1) Helper.DebugWriteLine("Flushing Objects to grid...");
        if (DEBUG == 1) Helper.DebugWriteLine("Total [" + objectsHash.getNumberOfFirstKeyEntries () + "] objects to flush");

        /* XY Data structure version */
        Iterator iterator = objectsHash.InternalHash.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();

            HashMap secondKeyInternalHash = (HashMap) entry.getValue();

            Iterator iterator2 = secondKeyInternalHash.entrySet().iterator();

            while (iterator2.hasNext())
            {
                Map.Entry entry2 = (Map.Entry) iterator2.next();

                MovingObjectState movingObject = (MovingObjectState) entry2.getValue();

                if (movingObject != null)
                {
                    gridInsertObject(movingObject);
                    totalObjectsFlushed++;
                }
            }
        }

        motionOperatorStatistics.numberOfObjectsBeingJoined = totalObjectsFlushed;

    }
    
    /**
     * Same walk over the query table; the count recorded is the number of query states flushed.
     */
    private void flushAllQueriesDiscreteUpdatesToGrid() {
        
        int totalQueriesFlushed = 0;
        
        if (DEBUG == 1) Helper.DebugWriteLine("Flushing Queries to grid...");
        if (DEBUG == 1) Helper.DebugWriteLine("Total [" + queriesHash.getNumberOfFirstKeyEntries () + "] queries to flush");

        /* XY Data structure version */
        Iterator iterator = queriesHash.InternalHash.entrySet().iterator();
        
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();

            HashMap secondKeyInternalHash = (HashMap) entry.getValue();

            Iterator iterator2 = secondKeyInternalHash.entrySet().iterator();

            while (iterator2.hasNext())
            {
                Map.Entry entry2 = (Map.Entry) iterator2.next();

                MovingQueryState movingQuery = (MovingQueryState) entry2.getValue();

                if (movingQuery != null)
                {
                    gridInsertQuery(movingQuery);
                    totalQueriesFlushed++;
                }
            }
        }

        motionOperatorStatistics.numberOfQueriesBeingJoined = totalQueriesFlushed;
    }

    /**
     * Passes the object to the grid with the current interval start and delta; when
     * deleteFromSystem is true, the ID is removed from the table and the supported count and
     * removal total are adjusted.
     */
    private void gridInsertObject(MovingObjectState mo) 
    {
        boolean deleteFromSystem = false;
        
        grid.InsertObject(mo, deleteFromSystem, currentTime, delta);
        
        if (deleteFromSystem) {
            DeleteObjectFromSystemByID(mo.GetID());
            numberOfSupportedObjects--;
            MotionStatisticsGatherer.totalNumberObjectsRemovedFromHashTable++;
        }
    }

    private void gridInsertQuery(MovingQueryState mq) 
    {
        boolean deleteFromSystem = false;
        
        grid.InsertQuery(mq, deleteFromSystem, currentTime, delta);
        
        if (deleteFromSystem) {
            DeleteQueryFromSystemByID(mq.GetID());
            numberOfSupportedQueries--;
            MotionStatisticsGatherer.totalNumberQueriesRemovedFromHashTable++;
        }
    }
        
    /**
     * Removal goes by first key alone, so every timestamp stored for the ID is removed at once.
     */
    private void DeleteObjectFromSystemByID(int id) {
        objectsHash.removeByFirstKey(id);
    }
    
    private void DeleteQueryFromSystemByID(int id) {
        queriesHash.removeByFirstKey(id);
    }
}
