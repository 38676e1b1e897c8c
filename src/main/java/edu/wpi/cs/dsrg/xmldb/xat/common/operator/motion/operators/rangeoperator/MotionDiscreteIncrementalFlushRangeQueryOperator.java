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
import java.util.Vector;

/**
 * Performs the discrete incremental range join of moving queries with
 * moving objects. Location updates of both streams are stored in the
 * objects and queries tables and hashed into a 3-dimensional (x, y, t)
 * grid directory. Updates with a timestamp beyond the current time
 * interval are kept aside as "future" tuples. Once both streams have moved
 * past the current interval, the join walks every grid cell, compares each
 * query of the cell with each object of the same timestamp and collects the
 * intersections into the result set.
 */
public class MotionDiscreteIncrementalFlushRangeQueryOperator extends MotionRangeQueryOperator
{
    /**
     * Memory testbench (just serves as an auxiliary memory recorder).
     */
    private MemoryTestBench memoryTestBench;

    /**
     * Debug flag.
     */
    public static int DEBUG = 1;

    /**
     * Stats flag.
     */
    public static int STATS_FLAG = 0;

    /**
     * Results flag.
     * 0 - no results
     * 1 - produce results
     * 2 - produce results but intersect only query with objects with different IDs
     * 3 - produce results but print them on fly and return empty set
     * 4 - produce results, but as the samples return only every 10th id (for both queries and objects)
     */
    public static int RESULTS_FLAG = 1;

    /**
     * Very first iteration flag that hints us the start.
     */
    private static boolean isTheFirstIteration = true;

    /**
     * Vector of "future" (i.e. future in terms of time indexes) tuples of moving object updates.
     */
    public static Vector futureTuplesMovingObjects = new Vector();

    /**
     * Vector of "future" (i.e. future in terms of time indexes) tuples of moving query updates.
     */
    public static Vector futureTuplesMovingQueries = new Vector();

    /**
     * Set of results produced by the algorithm.
     */
    MotionDiscreteResultsCollection results;

    /**
     * Internal 3D grid.
     */
    FixedDiscrete3DGrid grid;

    /**
     * Time interval push-ahead FOR MOVING OBJECTS queue flag.
     */
    boolean pushTimeIntervalForwardMovingObjects = false;

    /**
     * Time interval push-ahead FOR MOVING QUERIES queue flag.
     */
    boolean pushTimeIntervalForwardMovingQueries = false;

    /**
     * Internal (encapsulated) statistics gatherer.
     */
    MotionStatisticsGatherer motionOperatorStatistics;

    /**
     * Inner class for time index of an entity tuple
     * among the future tuples.
     */
    private class FutureTuplesTimeStampIndex
    {
        /**
         * Time stamp.
         */
        public int timestamp;

        /**
         * Array index.
         */
        public int arrayIndex;

        /**
         * Constructs an object which represents
         * an index of a particular future tuple with corresponding
         * time stamp and its array index.
         *
         * @param newTimestamp  A timestamp.
         * @param newArrayIndex An index of corresponding tuple on the queue.
         */
        public FutureTuplesTimeStampIndex(int newTimestamp, int newArrayIndex)
        {
            this.timestamp = newTimestamp;
            this.arrayIndex = newArrayIndex;
        }
    }

    /**
     * Creates algebraic operator.
     *
     * @param par Operator node.
     */
    public MotionDiscreteIncrementalFlushRangeQueryOperator(XATNode par)
    {
        super(par);

        if (this.results != null)
        {
            this.results.Clear();
        }

        // create 3D hash directory with mapping one-to-one
        // to the time-space grids
        this.grid = new FixedDiscrete3DGrid(GenericSpatioTemporalGrid.GetXDimensionCellCount(),
                GenericSpatioTemporalGrid.GetYDimensionCellCount(),
                GenericSpatioTemporalGrid.GetTDimensionCellCount());

        this.memoryTestBench = new MemoryTestBench();
    }

    /**
     * Executes operator.
     */
    @Override
    public boolean run()
    {
        // If there are no updates, don't do anything.
        // Otherwise, do the whole thing.
        this.motionOperatorStatistics = new MotionStatisticsGatherer();

        try
        {
            if (MotionDiscreteIncrementalFlushRangeQueryOperator.DEBUG == 1)
            {
                Helper.DebugWriteLine("\nINSIDE DISCRETE MOTION RANGE OPERATOR!!!");
            }

            // The join needs both inputs, so nothing is consumed until both queues have a schema.
            if ((this.getLeftInputQueue().getSchema() == null) || (this.getRightInputQueue().getSchema() == null))
            {
                return false; //returns false only to indicate that any of the input queue is empty
            }

            // The output schema is set up only on the first run that finds it missing.
            if (this.getOutputQueue().getSchema() == null)
            {
                this.init();
            }

            // The interval advances at the start of the run after the one in which both streams
            // passed the interval end. Both flags are cleared here, so each advance needs both
            // streams to pass again. If only one stream has moved ahead, the interval stays put
            // and that stream's later tuples keep being parked.
            if ((this.pushTimeIntervalForwardMovingObjects == true) && (this.pushTimeIntervalForwardMovingQueries == true))
            {
                MotionGenericOperator.executionIterationCount++;
                this.pushTimeIntervalForwardMovingObjects = false;
                this.pushTimeIntervalForwardMovingQueries = false;
            }

            if (DEBUG == 1)
            {

                Helper.DebugWriteLine("\nNumber of supported objects = " + numberOfSupportedObjects);
                Helper.DebugWriteLine("Number of supported queries = " + numberOfSupportedQueries + "\n");

                Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
                Helper.DebugWriteLine("Current delta = " + delta);
            }

            // delta is forced to 1 before executeMotionOperator derives the current time as
            // executionIterationCount * delta. The interval is therefore [count, count + 1); count
            // 15 gives [15, 16). The debug lines above still show the previous delta.
            delta = 1;
            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
                Helper.DebugWriteLine("Current delta = " + delta);
            }

            // Each run starts from an empty results collection.
            this.results = new MotionDiscreteResultsCollection();

            this.motionOperatorStatistics.memoryBefore = MotionStatisticsGatherer.getUsedMemory();
            // The statistics record the execution count as one-based.
            this.motionOperatorStatistics.executionCount = MotionGenericOperator.executionIterationCount + 1;

            this.motionOperatorStatistics.timeOverallStart = System.currentTimeMillis();
            this.executeMotionOperator();
            if (!(this.pushTimeIntervalForwardMovingObjects && this.pushTimeIntervalForwardMovingQueries))
                MotionStatisticsGatherer.totalTimeElapsed += (motionOperatorStatistics.timeOverallEnd - motionOperatorStatistics.timeOverallStart);
            this.motionOperatorStatistics.memoryAfter = MotionStatisticsGatherer.getUsedMemory();

            // A statistics line is written only for runs in which both streams passed the
            // interval, that is, runs that joined.
            if ((this.pushTimeIntervalForwardMovingObjects == true) && (this.pushTimeIntervalForwardMovingQueries == true))
            {

                if (STATS_FLAG == 1)
                {
                    Helper.StatsWriteLine(this.motionOperatorStatistics.DiscreteStatisticsToString());
                }
                else
                {
                    Helper.StatsWriteLine(this.motionOperatorStatistics.ShortDiscreteStatisticsToString());
                }
            }
        }
        catch (Exception ee)
        {
            Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED. Exception = " + ee.toString());
            ee.printStackTrace();
            // An exception shows only in the debug output and the stack trace. The method returns
            // true, the same as on success.
            return true;
        }

        return true;
    }

    /**
     * Discrete trajectory preprocessor.
     *
     * @param currentTime         Current time.
     * @param delta               Time delta interval.
     * @param movingObjectUpdate  Moving object location update.
     */
    private void discreteUpdatePhaseMovingObject(Time currentTime, int delta, MovingObjectState movingObjectUpdate)
    {
        // An ID counts as newly supported only when the table holds no entry for it. Further
        // updates of the same ID do not raise the count.
        if (objectsHash.getByFirstKey(movingObjectUpdate.GetID()) == null)
        {
            numberOfSupportedObjects++;
            MotionStatisticsGatherer.totalNumberObjectsEnteredIntoHashTable++;
        }

        // The table is keyed by ID and by the timestamp truncated to int. The join looks states up
        // with the same int cast of the grid entry time. Example: T = 15.0 gives key 15.
        objectsHash.add(movingObjectUpdate.GetID(), (int) movingObjectUpdate.GetPosition().GetT(), movingObjectUpdate);

        MotionStatisticsGatherer.totalNumberObjectsLocationUpdates++;
    }

    /**
     * Discrete trajectory preprocessor.
     *
     * @param currentTime                      Current time.
     * @param delta                            Time delta interval.
     * @param movingQueryUpdate                Moving query location update.
     */
    private void discreteUpdatePhaseMovingQuery(Time currentTime, int delta, MovingQueryState movingQueryUpdate)
    {
        // An ID counts as newly supported only when the queries table holds no entry for it.
        // Repeated updates of one query are counted only as location updates.
        if (queriesHash.getByFirstKey(movingQueryUpdate.GetID()) == null)
        {
            numberOfSupportedQueries++;
            MotionStatisticsGatherer.totalNumberQueriesEnteredIntoHashTable++;
        }

        queriesHash.add(movingQueryUpdate.GetID(), (int) movingQueryUpdate.GetPosition().GetT(), movingQueryUpdate);

        MotionStatisticsGatherer.totalNumberQueriesLocationUpdates++;
    }

    /**
     * Executes motion operation.
     */
    private void executeMotionOperator()
    {
        this.getOutputQueue();
        XATQueue linputQueue = this.getLeftInputQueue();
        XATQueue rinputQueue = this.getRightInputQueue();

        XATTuple[] tuplesMovingObjects = null;
        XATTuple[] tuplesMovingQueries = null;

        XATTuple[] tuplesMovingObjectsToBeProcessed = null;
        XATTuple[] tuplesMovingQueriesToBeProcessed = null;

        currentTime = new Time();

        // The current time is the start of the active interval. Example: count 7 with delta 1
        // gives [7, 8).
        currentTime.SetTime(MotionGenericOperator.executionIterationCount * MotionGenericOperator.delta);

        // Initialize instrumentation encapsulated object with the current time interval start
        this.motionOperatorStatistics.intervalTimeStart = (int) currentTime.GetTime();
        // ... and end
        this.motionOperatorStatistics.intervalTimeEnd = (int) (currentTime.GetTime() + MotionGenericOperator.delta);

        Helper.DebugWriteLine("\nCurrent active time interval is between [" + currentTime.GetTime() + " - " + (currentTime.GetTime() + MotionGenericOperator.delta) + "]");
        if (DEBUG == 1)
        {
            // Current ActiveTime Interval: [CurrentTime, CurrentTime + Δt].
            Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
            Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " + (currentTime.GetTime() + MotionGenericOperator.delta) + "]");

            Helper.DebugWriteLine("Starting Location Updates Gathering Phase...");

            Helper.DebugWriteLine("Updating locations of moving objects...");
        }

        // Queue sizes are read once, and the whole queue is dequeued in one call.
        int lHowmany = linputQueue.getQueueSize();
        int rHowmany = rinputQueue.getQueueSize();

        // The tuple arrays stay null when a queue is empty. Later code reads them only under the
        // same size checks.
        if (lHowmany != 0)
        {
            tuplesMovingObjects = linputQueue.dequeue(lHowmany, this);
        }

        if (rHowmany != 0)
        {
            tuplesMovingQueries = rinputQueue.dequeue(rHowmany, this);
        }

        if (DEBUG == 1)
        {
            Helper.DebugWriteLine("\nSize of left queue = " + lHowmany);
            Helper.DebugWriteLine("Size of right queue = " + rHowmany + "\n");
        }

        // Timestamp from the queue with present objects updates.
        // Initialized with unfeasible time stamp on purpose (valid time stamps cant be lets than zero)
        int veryFirstObjectUpdateTimestamp = -1;
        // Timestamp from the queue with present queries updates.
        // Initialized with unfeasible time stamp on purpose (valid time stamps cant be lets than zero)
        int veryFirstQueryUpdateTimestamp = -1;
        // The most progressive timestamp.
        // Initialized with unfeasible time stamp on purpose (valid time stamps cant be lets than zero)
        int veryFirstMostProgressiveTimestamp = -1;

        // isTheFirstIteration is static, so this alignment runs once for all instances of the
        // operator, not once per instance.
        if (isTheFirstIteration && ((lHowmany != 0) || (rHowmany != 0)))
        {
            // Write up some stats header first
            Helper.StatsWriteLine(this.motionOperatorStatistics.ShortDiscreteStatisticsHeaderToString());

            // Very first timestamps from the objects and the queries queues
            if (tuplesMovingObjects != null && tuplesMovingObjects.length > 0)
            {
                // Cell 4 holds the update timestamp that drives interval placement throughout this
                // method.
                veryFirstObjectUpdateTimestamp = Integer.parseInt(tuplesMovingObjects[0].getCell(4).toString());
            }
            if (tuplesMovingQueries != null && tuplesMovingQueries.length > 0)
            {
                veryFirstQueryUpdateTimestamp = Integer.parseInt(tuplesMovingQueries[0].getCell(4).toString());
            }

            // An empty stream keeps its -1, so the other stream's first timestamp wins.
            if (veryFirstObjectUpdateTimestamp >= veryFirstQueryUpdateTimestamp)
            {
                veryFirstMostProgressiveTimestamp = veryFirstObjectUpdateTimestamp;
            }
            else
            {
                veryFirstMostProgressiveTimestamp = veryFirstQueryUpdateTimestamp;
            }

            if (MotionDiscreteIncrementalFlushRangeQueryOperator.DEBUG == 1)
            {
                Helper.DebugWriteLine("The very first timestamp from objects stream = " + veryFirstObjectUpdateTimestamp);
                Helper.DebugWriteLine("The very first timestamp from queries stream = " + veryFirstQueryUpdateTimestamp);
            }

            // Get a very first execution count (from the very 1st timestamp)
            // And, allign the current time here!!!
            MotionGenericOperator.executionIterationCount = veryFirstMostProgressiveTimestamp / MotionGenericOperator.delta;
            // The time is aligned to the larger of the two first timestamps, rounded down to a
            // multiple of delta. Example: first object update at 12, first query update at 15,
            // delta 1: count 15, interval [15, 16). The object updates at 12 are then dropped as
            // past.
            currentTime.SetTime(MotionGenericOperator.executionIterationCount * MotionGenericOperator.delta);
            // The flag is cleared here, before the per-tuple loop below, so the alignment inside
            // that loop does not repeat it within this call.
            isTheFirstIteration = false;

            // Initialize instrumentation encapsulated object with the current time interval start
            this.motionOperatorStatistics.intervalTimeStart = (int) currentTime.GetTime();
            // ... and end
            this.motionOperatorStatistics.intervalTimeEnd = (int) (currentTime.GetTime() + MotionGenericOperator.delta);

            if (MotionDiscreteIncrementalFlushRangeQueryOperator.DEBUG == 1)
            {
                Helper.DebugWriteLine("\nAdjusting Time Interval...");
                Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
                Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
                Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " + (currentTime.GetTime() + MotionGenericOperator.delta) + "]");
            }
        }

        // (Incrementally) Update object's positions.
        this.motionOperatorStatistics.timeObjectsUpdateStart = System.currentTimeMillis();

        if (lHowmany != 0)
        {
            ArrayList tuplesToKeep = new ArrayList();
            ArrayList tuplesToDrop = new ArrayList();

            // Reading index 0 and length - 1 relies on the dequeue having returned at least one
            // tuple.
            Helper.DebugWriteLine("First tuple on the queue (MO): " + tuplesMovingObjects[0].getCell(0) + " | " + tuplesMovingObjects[0].getCell(1) + " | " + tuplesMovingObjects[0].getCell(2) + " | " + tuplesMovingObjects[0].getCell(3) + " | " + tuplesMovingObjects[0].getCell(4) + " | " + tuplesMovingObjects[0].getCell(5) + " | " + tuplesMovingObjects[0].getCell(6) + " | " + tuplesMovingObjects[0].getCell(7) + " | " + tuplesMovingObjects[0].getCell(8));

            Helper.DebugWriteLine("Last tuple on the queue (MO): " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(0) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(1) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(2) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(3) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(4) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(5) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(6) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(7) + " | " + tuplesMovingObjects[tuplesMovingObjects.length - 1].getCell(8));

            Helper.DebugWriteLine("Left queue tuples = " + lHowmany);

            for (int i = 0; i < tuplesMovingObjects.length; i++)
            {
                if (isTheFirstIteration)
                {
                    MotionGenericOperator.executionIterationCount = Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()) / MotionGenericOperator.delta;

                    currentTime.SetTime(MotionGenericOperator.executionIterationCount * MotionGenericOperator.delta);
                    isTheFirstIteration = false;

                    if (DEBUG == 1)
                    {
                        Helper.DebugWriteLine("\nAdjusting Time Interval...");
                        Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
                        Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
                        Helper.DebugWriteLine("Current active time interval is between [" + currentTime.GetTime() + " - " + (currentTime.GetTime() + MotionGenericOperator.delta) + "]");
                    }
                }

                // This is the split rule for every update. A timestamp t with currentTime <= t <
                // currentTime + delta is processed now. A smaller t is dropped, and a larger t is
                // parked in the future vector. Example: interval [15, 16): t = 15 is kept, t = 14
                // is dropped, t = 16 is parked. A timestamp that is not an integer string throws
                // NumberFormatException, which run catches.
                if ((Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) >= currentTime.GetTime()) && (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < (currentTime.GetTime() + MotionGenericOperator.delta)))
                {
                    tuplesToKeep.add(tuplesMovingObjects[i]);
                }
                else if (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < currentTime.GetTime())
                {
                    tuplesToDrop.add(tuplesMovingObjects[i]);
                }
                else
                {
                    // Tuple of a later interval; keep it aside for later
                    futureTuplesMovingObjects.add(tuplesMovingObjects[i]);
                }
            }

            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("\nMoving Objects:");
                Helper.DebugWriteLine("---------------------------");
                Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]");
                Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingObjects.size() + "]");
                Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]");
            }

            // Initialize instrumentation encapsulated object with the values after processed objects gathering phase
            // 1) The total number of objects (tuples) being dequeued
            this.motionOperatorStatistics.tuplesObjectsDequeued = lHowmany;
            // 2) The total number of objects (tuples) being kept
            this.motionOperatorStatistics.tuplesObjectsKept = tuplesToKeep.size();
            // 3) The total number of objects (tuples) being "fake" queued
            this.motionOperatorStatistics.tuplesObjectsReturned = futureTuplesMovingObjects.size();
            // 4) The total number of objects (tuples) being dropped
            this.motionOperatorStatistics.tuplesObjectsDropped = tuplesToDrop.size();

            // Dropped tuples are only counted; they are never turned into states.
            tuplesToDrop = null;

            // futureTuplesMovingObjects is static. Parked tuples outlive this run and are shared
            // by every instance, so the last element may have been parked in an earlier run.
            if (futureTuplesMovingObjects.size() > 0)
            {
                XATTuple xt = (XATTuple) futureTuplesMovingObjects.get(futureTuplesMovingObjects.size() - 1);
                float lastTimestamp = Float.parseFloat(xt.getCell(4).toString());
                // The objects flag is set only when the newest parked tuple lies at or beyond the
                // interval end, meaning the objects stream has reached the next interval. A run
                // with an empty left queue never reaches this code and leaves the flag as it was.
                if (lastTimestamp >= currentTime.GetTime() + MotionGenericOperator.delta)
                {
                    this.pushTimeIntervalForwardMovingObjects = true;
                }

                if (MotionDiscreteIncrementalFlushRangeQueryOperator.DEBUG == 1)
                {
                    Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING OBJECTS TO TRUE !!!\n");
                }
            }

            if (tuplesToKeep.size() > 0)
            {
                // Let's do the object updates here...
                if (DEBUG == 1)
                {
                    Helper.DebugWriteLine("# of moving objects' updates = [" + tuplesToKeep.size() + "]");
                }

                for (int i = 0; i < tuplesToKeep.size(); i++)
                {
                    XATTuple tupleMovingObjectsToBeProcessed = (XATTuple) tuplesToKeep.get(i);
                    // The state is built from cell 1 as ID, cells 5 and 6 as the two Long values,
                    // cell 4 as timestamp, cell 0 as update type and cell 3 as class type.
                    MovingObjectState movingObjectUpdate = new MovingObjectState(Integer.parseInt(tupleMovingObjectsToBeProcessed.getCell(1).toString()),
                            1,
                            Long.parseLong(tupleMovingObjectsToBeProcessed.getCell(5).toString()), Long.parseLong(tupleMovingObjectsToBeProcessed.getCell(6).toString()),
                            Integer.parseInt(tupleMovingObjectsToBeProcessed.getCell(4).toString()), UpdateType.FromStringToEnum(tupleMovingObjectsToBeProcessed.getCell(0).toString()),
                            ClassType.FromIntToEnum(Integer.parseInt(tupleMovingObjectsToBeProcessed.getCell(3).toString())));

                    // The state enters the objects table before the grid. The join resolves each
                    // grid entry back to its state by ID and timestamp, so both must exist when
                    // the join runs.
                    discreteUpdatePhaseMovingObject(currentTime, MotionGenericOperator.delta, movingObjectUpdate);

                    flushObjectToGrid(movingObjectUpdate);
                }

                tuplesToKeep = null;
            }

            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("Location update phase for moving objects is done.");
            }
        }

        this.motionOperatorStatistics.timeObjectsUpdateEnd = System.currentTimeMillis();
        MotionStatisticsGatherer.totalTimeElapsedObjectsUpdate += (motionOperatorStatistics.timeObjectsUpdateEnd - motionOperatorStatistics.timeObjectsUpdateStart);

        // (Incrementally) Update queries' regions.
        this.motionOperatorStatistics.timeQueriesUpdateStart = System.currentTimeMillis();

        if (DEBUG == 1)
        {
            Helper.DebugWriteLine("Updating locations of moving queries...");
        }

        if (rHowmany != 0)
        {
            ArrayList tuplesToKeep = new ArrayList();
            ArrayList tuplesToDrop = new ArrayList();

            Helper.DebugWriteLine("First tuple on the queue (MQ): " + tuplesMovingQueries[0].getCell(0) + " | " + tuplesMovingQueries[0].getCell(1) + " | " + tuplesMovingQueries[0].getCell(2) + " | " + tuplesMovingQueries[0].getCell(3) + " | " + tuplesMovingQueries[0].getCell(4) + " | " + tuplesMovingQueries[0].getCell(5) + " | " + tuplesMovingQueries[0].getCell(6) + " | " + tuplesMovingQueries[0].getCell(7) + " | " + tuplesMovingQueries[0].getCell(8));

            Helper.DebugWriteLine("Last tuple on the queue (MQ): " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(0) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(1) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(2) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(3) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(4) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(5) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(6) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(7) + " | " + tuplesMovingQueries[tuplesMovingQueries.length - 1].getCell(8));

            Helper.DebugWriteLine("Right queue tuples = " + rHowmany);

            for (int i = 0; i < tuplesMovingQueries.length; i++)
            {
                if ((Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) >= currentTime.GetTime()) && (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < (currentTime.GetTime() + MotionGenericOperator.delta)))
                {
                    tuplesToKeep.add(tuplesMovingQueries[i]);
                }
                else if (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < currentTime.GetTime())
                {
                    tuplesToDrop.add(tuplesMovingQueries[i]);
                }
                else
                {
                    // Tuple of a later interval; keep it aside for later
                    futureTuplesMovingQueries.add(tuplesMovingQueries[i]);
                }
            }

            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("\nMoving Queries:");
                Helper.DebugWriteLine("---------------------------");
                Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]");
                Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingQueries.size() + "]");
                Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]");
            }

            // Initialize instrumentation encapsulated object with the values after processed queries gathering phase
            // 1) The total number of queries (tuples) being dequeued
            this.motionOperatorStatistics.tuplesQueriesDequeued = rHowmany;
            // 2) The total number of queries (tuples) being kept
            this.motionOperatorStatistics.tuplesQueriesKept = tuplesToKeep.size();
            // 3) The total number of queries (tuples) being "fake" queued
            this.motionOperatorStatistics.tuplesQueriesReturned = futureTuplesMovingQueries.size();
            // 4) The total number of queries (tuples) being dropped
            this.motionOperatorStatistics.tuplesQueriesDropped = tuplesToDrop.size();

            tuplesToDrop = null;

            if (futureTuplesMovingQueries.size() > 0)
            {
                XATTuple xt = (XATTuple) futureTuplesMovingQueries.get(futureTuplesMovingQueries.size() - 1);
                float lastTimestamp = Float.parseFloat(xt.getCell(4).toString());
                // Same rule as for objects. The queries flag is set only when the newest parked
                // query update is at or beyond the interval end, and it is left unchanged when the
                // right queue is empty.
                if (lastTimestamp >= currentTime.GetTime() + MotionGenericOperator.delta)
                {
                    this.pushTimeIntervalForwardMovingQueries = true;

                    if (MotionDiscreteIncrementalFlushRangeQueryOperator.DEBUG == 1)
                    {
                        Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING QUERIES TO TRUE !!!\n");
                    }
                }
            }

            if (tuplesToKeep.size() > 0)
            {
                if (DEBUG == 1)
                {
                    Helper.DebugWriteLine("# of moving queries' updates = [" + tuplesToKeep.size() + "]");
                }

                for (int i = 0; i < tuplesToKeep.size(); i++)
                {
                    XATTuple tupleMovingQueryToBeProcessed = (XATTuple) tuplesToKeep.get(i);
                    // Query updates read the same cells as object updates, plus cell 10, which is
                    // passed as the last constructor argument.
                    MovingQueryState movingQueryUpdate = new MovingQueryState(Integer.parseInt(tupleMovingQueryToBeProcessed.getCell(1).toString()),
                            2,
                            Long.parseLong(tupleMovingQueryToBeProcessed.getCell(5).toString()), Long.parseLong(tupleMovingQueryToBeProcessed.getCell(6).toString()),
                            Integer.parseInt(tupleMovingQueryToBeProcessed.getCell(4).toString()), UpdateType.FromStringToEnum(tupleMovingQueryToBeProcessed.getCell(0).toString()),
                            ClassType.FromIntToEnum(Integer.parseInt(tupleMovingQueryToBeProcessed.getCell(3).toString())), 1, Integer.parseInt(tupleMovingQueryToBeProcessed.getCell(10).toString()));

                    discreteUpdatePhaseMovingQuery(currentTime, MotionGenericOperator.delta, movingQueryUpdate);
                    flushQueryToGrid(movingQueryUpdate);

                }

                tuplesToKeep = null;
            }

            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("Location update for moving queries is done.");
            }
        }

        this.motionOperatorStatistics.timeQueriesUpdateEnd = System.currentTimeMillis();
        MotionStatisticsGatherer.totalTimeElapsedQueriesUpdate += (motionOperatorStatistics.timeQueriesUpdateEnd - motionOperatorStatistics.timeQueriesUpdateStart);


        // The collection stays empty unless the join below runs, and the write at the end is then
        // skipped.
        MotionDiscreteResultsCollection miniResults = new MotionDiscreteResultsCollection();

        // a stream may deliver nothing new while its future tuples already reach past the interval
        if (LastTupleReaches(futureTuplesMovingObjects, currentTime.GetTime() + MotionGenericOperator.delta))
        {
            this.pushTimeIntervalForwardMovingObjects = true;
        }
        if (LastTupleReaches(futureTuplesMovingQueries, currentTime.GetTime() + MotionGenericOperator.delta))
        {
            this.pushTimeIntervalForwardMovingQueries = true;
        }

        // Once both streams have moved past the current interval, process the
        // "future" tuples that fall into it and run the join.
        if ((this.pushTimeIntervalForwardMovingObjects == true) && (this.pushTimeIntervalForwardMovingQueries == true))
        {
            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("\nProcessing moving objects from the 'FAKE QUEUE'...");
                Helper.DebugWriteLine("Total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
            }

            this.motionOperatorStatistics.timeFakeQObjectsStart = System.currentTimeMillis();

            // Update objects
            if (futureTuplesMovingObjects.size() > 0)
            {
                int counter = 0;

                XATTuple tupleToBeProcessed = (XATTuple) futureTuplesMovingObjects.get(0);

                // Future tuples are taken from the front only while their timestamp is below the
                // interval end, and the loop stops at the first one that is not. This assumes the
                // streams arrive sorted by timestamp; a smaller timestamp parked behind a larger
                // one stays in the vector. Example: interval [16, 17) and a vector holding 16, 16,
                // 17, 18 flushes the two 16s and leaves 17, 18.
                while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < (currentTime.GetTime() + delta))
                {
                    counter++;

                    MovingObjectState movingObjectUpdate = new MovingObjectState(Integer.parseInt(tupleToBeProcessed.getCell(1).toString()),
                            1,
                            Long.parseLong(tupleToBeProcessed.getCell(5).toString()), Long.parseLong(tupleToBeProcessed.getCell(6).toString()),
                            Integer.parseInt(tupleToBeProcessed.getCell(4).toString()), UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()),
                            ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString())));

                    discreteUpdatePhaseMovingObject(currentTime, delta, movingObjectUpdate);
                    flushObjectToGrid(movingObjectUpdate);

                    futureTuplesMovingObjects.remove(0);
                    // Stop before get(0) once the vector is empty. Otherwise the next read would
                    // fail on an empty vector.
                    if (futureTuplesMovingObjects.size() == 0)
                    {
                        break;
                    }
                    tupleToBeProcessed = (XATTuple) futureTuplesMovingObjects.get(0);
                }

                this.motionOperatorStatistics.timeFakeQObjectsEnd = System.currentTimeMillis();

                if (DEBUG == 1)
                {
                    Helper.DebugWriteLine("Dequeued total " + counter + " objects updates from the 'FAKE QUEUE'...");
                    Helper.DebugWriteLine("Now total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
                }

            }

            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("Done discrete updates for tuples from the 'fake' queue");
                Helper.DebugWriteLine("Done removing tuples from the 'fake' queue");
            }

            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("\nProcessing moving queries from the 'fake queue'...");
            }

            this.motionOperatorStatistics.timeFakeQQueriesStart = System.currentTimeMillis();

            // Update queries
            if (futureTuplesMovingQueries.size() > 0)
            {
                int counter = 0;

                XATTuple tupleToBeProcessed = (XATTuple) futureTuplesMovingQueries.get(0);
                // Query updates parked earlier are flushed up to the interval end under the same
                // sorted-arrival assumption as for objects.
                while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < (currentTime.GetTime() + delta))
                {
                    counter++;

                    MovingQueryState movingQueryUpdate = new MovingQueryState(Integer.parseInt(tupleToBeProcessed.getCell(1).toString()),
                            2,
                            Long.parseLong(tupleToBeProcessed.getCell(5).toString()), Long.parseLong(tupleToBeProcessed.getCell(6).toString()),
                            Integer.parseInt(tupleToBeProcessed.getCell(4).toString()), UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()),
                            ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString())), 1, Integer.parseInt(tupleToBeProcessed.getCell(10).toString()));

                    discreteUpdatePhaseMovingQuery(currentTime, delta, movingQueryUpdate);
                    flushQueryToGrid(movingQueryUpdate);

                    futureTuplesMovingQueries.remove(0);

                    // Same guard for the queries vector: stop before reading from an empty vector.
                    if (futureTuplesMovingQueries.size() == 0)
                    {
                        break;
                    }
                    tupleToBeProcessed = (XATTuple) futureTuplesMovingQueries.get(0);
                }

                this.motionOperatorStatistics.timeFakeQQueriesEnd = System.currentTimeMillis();

                if (DEBUG == 1)
                {
                    Helper.DebugWriteLine("Dequeued total " + counter + " queries updates from the 'FAKE QUEUE'...");
                    Helper.DebugWriteLine("Now total entries on the queries 'FAKE QUEUE' = " + futureTuplesMovingQueries.size());
                }
            }

            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("\nStarting Joining Phase...\n");
                Helper.DebugWriteLine(grid.statisticsToString());
            }

            this.motionOperatorStatistics.timeJoinStart = System.currentTimeMillis();

            miniResults = joiningPhase(currentTime, MotionGenericOperator.delta);
            this.motionOperatorStatistics.timeJoinEnd = System.currentTimeMillis();

            // Initialize instrumentation encapsulated object with the total number of intersection (joined) results
            this.motionOperatorStatistics.numberOfIntersectionResults = miniResults.GetDiscreteResults().size();

            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("Joining Phase is done");
                Helper.DebugWriteLine("# of intersection results = [" + miniResults.GetDiscreteResults().size() + "]");
            }

            this.motionOperatorStatistics.timeOverallEnd = System.currentTimeMillis();
            MotionStatisticsGatherer.totalTimeElapsed += (motionOperatorStatistics.timeOverallEnd - motionOperatorStatistics.timeOverallStart);


            // Clear out the grid
            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("Clearing the grid");
            }

            // The grid is cleaned after the join and before the next interval's updates are
            // inserted. Entries of two intervals therefore never share a cell during a join.
            grid.Cleanup();

            // Clear out the hash
            if (DEBUG == 1)
            {
                Helper.DebugWriteLine("Clearing Objects and Queries tables");
            }

            // Initialize instrumentation encapsulated object with the total number of objects and queries, respectively, read before the tables are cleared
            this.motionOperatorStatistics.numberOfObjectsInTheSystem = objectsHash.getNumberOfFirstKeyEntries();
            this.motionOperatorStatistics.numberOfQueriesInTheSystem = queriesHash.getNumberOfFirstKeyEntries();

            // Both tables are emptied after every join, so no state carries into the next
            // interval. The lookup in the update methods then finds no entry, and every ID is
            // counted as newly entered again in later intervals.
            cleanupObjectsAndQueriesTables();

            if (DEBUG == 1)
            {
                Helper.DebugWriteLine(grid.toString());
            }

        }

        if (DEBUG == 1)
        {
            Helper.DebugWriteLine("# of objects in the Objects table: " + objectsHash.getNumberOfFirstKeyEntries());
            Helper.DebugWriteLine("# of queries in the Queries table: " + queriesHash.getNumberOfFirstKeyEntries());
        }

        this.motionOperatorStatistics.timeOverallEnd = System.currentTimeMillis();

        // Results are written here only for flags 1, 2 and 4, and only if the join ran in this
        // run. Flag 3 has already written them one by one during the join.
        if (((RESULTS_FLAG == 1) || (RESULTS_FLAG == 2) || (RESULTS_FLAG == 4)) && (miniResults.GetDiscreteResults().size() > 0))
        {
            // Print them out.
            ResultsRecorder.DiscreteResultsWriteLine(miniResults);
        }

        this.motionOperatorStatistics.timeOverallEnd = System.currentTimeMillis();

        // The collected results are written out and then cleared. Nothing from the join is kept in
        // this.results.
        miniResults.Clear();
    }

    /**
     * The following method clears up internal objects and queries table.
     */
    private void cleanupObjectsAndQueriesTables()
    {
        // The dropped IDs are taken off numberOfSupportedObjects and numberOfSupportedQueries.
        numberOfSupportedObjects -= objectsHash.getNumberOfFirstKeyEntries();
        numberOfSupportedQueries -= queriesHash.getNumberOfFirstKeyEntries();
        objectsHash.InternalHash.clear();
        queriesHash.InternalHash.clear();
    }

    /**
     * Joining phase. (during which the algorithm compares the grid
     * object/query entries to produce the final join result).
     *
     * @param T     Current time.
     * @param delta Delta interval.
     *
     * @return Set of results.
     */
    private MotionDiscreteResultsCollection joiningPhase(Time T, int delta)
    {
        int numJoinComparisons = 0;

        MotionDiscreteResultsCollection miniResults = new MotionDiscreteResultsCollection();
        miniResults.Clear();

        // Let's walk through all the 3D grid cells, and do the joins
        for (int i = 0; i < GenericSpatioTemporalGrid.GetXDimensionCellCount(); i++)
        {
            // The join visits every X × Y × T cell whether or not it is occupied. For example, a
            // 10 × 10 × 5 grid means 500 cells on each join.
            for (int j = 0; j < GenericSpatioTemporalGrid.GetYDimensionCellCount(); j++)
            {
                for (int k = 0; k < GenericSpatioTemporalGrid.GetTDimensionCellCount(); k++)
                {
                    // If there are moving queries present at the grid, then do the real join.
                    if (grid.directory[i][j][k] != null)
                    {
                        // A cell with objects but no queries produces no results. It is still
                        // reset to null after it is visited, so a second walk without new inserts
                        // finds nothing.
                        if (grid.directory[i][j][k].GetMovingQueries().size() > 0)
                        {
                            // Go over all of the moving queries
                            for (int q = 0; q < grid.directory[i][j][k].GetMovingQueries().size(); q++)
                            {
                                // Go over all of the moving objects
                                for (int o = 0; o < grid.directory[i][j][k].GetMovingObjects().size(); o++)
                                {
                                    GridEntry queryGridEntry = (GridEntry) grid.directory[i][j][k].GetMovingQueries().get(q);
                                    GridEntry objectGridEntry = (GridEntry) grid.directory[i][j][k].GetMovingObjects().get(o);

                                    // Look up the states by ID and timestamp of the grid entries.
                                    MovingQueryState mQ = (MovingQueryState) queriesHash.get(queryGridEntry.GetID(), (int) queryGridEntry.GetTime());
                                    // Grid entries carry only an ID and a time. The full state is
                                    // fetched from the tables with the same (ID, int timestamp)
                                    // key used when it was added.
                                    MovingObjectState mO = (MovingObjectState) objectsHash.get(objectGridEntry.GetID(), (int) objectGridEntry.GetTime());

                                    if (mQ == null)
                                    {
                                        if (DEBUG == 1)
                                        {
                                            Helper.DebugWriteLine("NULL moving query: ID = " + queryGridEntry.GetID() + " timestamp = " + (int) queryGridEntry.GetTime());
                                        }

                                        mQ = (MovingQueryState) queriesHash.get(queryGridEntry.GetID(), (int) queryGridEntry.GetTime());
                                    }

                                    if (mO == null)
                                    {
                                        if (DEBUG == 1)
                                        {
                                            Helper.DebugWriteLine("NULL moving object: ID = " + objectGridEntry.GetID() + " timestamp = " + (int) objectGridEntry.GetTime());
                                        }

                                        mO = (MovingObjectState) objectsHash.get(objectGridEntry.GetID(), (int) objectGridEntry.GetTime());
                                    }

                                    MotionDiscreteResult joinResult = null;

                                    // Ensure proper timestamps and then do join
                                    if (mQ.GetPosition().GetT() == mO.GetPosition().GetT())
                                    {
                                        // Only a query and an object with equal timestamps are
                                        // joined, since one cell can hold entries of several
                                        // timestamps. numJoinComparisons counts exactly these
                                        // DoJoin calls.
                                        joinResult = grid.DoJoin(mQ, mO, new GridCellIndex3D(i, j, k));
                                        numJoinComparisons++;
                                    }

                                    if (joinResult != null)
                                    {
                                        // Collect, filter or print the result depending on RESULTS_FLAG.
                                        if (RESULTS_FLAG == 2)
                                        {
                                            // Flag 2 keeps only pairs whose query and object have
                                            // different IDs.
                                            if (mQ.GetID() != mO.GetID())
                                            {
                                                miniResults.Add(joinResult);
                                            }
                                        }
                                        else if (RESULTS_FLAG == 3)
                                        {
                                            ResultsRecorder.DiscreteSingleResultsWriteLine(joinResult);
                                            // Flag 3 writes each result at once and never adds it,
                                            // so the returned collection stays empty.
                                            joinResult = null;
                                        }
                                        else if (RESULTS_FLAG == 4)
                                        {
                                            // Flag 4 keeps a pair only when both IDs are multiples
                                            // of 10. Query 20 with object 30 is kept, query 20
                                            // with object 31 is not.
                                            if (((mQ.GetID() % 10) == 0) && ((mO.GetID() % 10) == 0))
                                            {
                                                miniResults.Add(joinResult);
                                            }
                                        }
                                        else
                                        {
                                            // Flag 1 and every value not handled above, including
                                            // 0, add the result to the collection.
                                            miniResults.Add(joinResult);
                                        }
                                    }
                                }
                            }
                        }

                        // Reset this grid cell.
                        grid.directory[i][j][k] = null;
                    }
                }
            }
        }

        if (DEBUG == 1)
        {
            Helper.DebugWriteLine("Total # of join comparisons is " + numJoinComparisons);
        }


        return miniResults;
    }

    /**
     * Adds object to the grid directory.
     *
     * @param movingObject Moving object state.
     */
    private void flushObjectToGrid(MovingObjectState movingObject)
    {
        // A null state is neither inserted nor counted as being joined.
        if (movingObject != null)
        {
            gridInsertObject(movingObject);

            this.motionOperatorStatistics.numberOfObjectsBeingJoined++;
        }
    }

    /**
     * Adds query to the grid directory.
     *
     * @param movingQuery Moving query state.
     */
    private void flushQueryToGrid(MovingQueryState movingQuery)
    {
        // A null query state is neither inserted nor counted as being joined.
        if (movingQuery != null)
        {
            gridInsertQuery(movingQuery);

            this.motionOperatorStatistics.numberOfQueriesBeingJoined++;
        }
    }

    /**
     * Processes moving state and inserts the element into the grid.
     *
     * @param mo  Moving object state.
     */
    private void gridInsertObject(MovingObjectState mo)
    {
        boolean deleteFromSystem = false;

        grid.InsertObject(mo, deleteFromSystem, currentTime, delta);

        // Figure out if to delete this object from the system
        // AFTER it has been inserted into the 3D time-space grid
        if (deleteFromSystem)
        {
            DeleteObjectFromSystemByID(mo.GetID());
            numberOfSupportedObjects--;

            MotionStatisticsGatherer.totalNumberObjectsRemovedFromHashTable++;
        }
    }


    /**
     * Inserts the query state into the grid and, if flagged, deletes the query from the system.
     *
     * @param mq Moving query spatio-temporal model.
     */
    private void gridInsertQuery(MovingQueryState mq)
    {
        boolean deleteFromSystem = false;

        grid.InsertQuery(mq, deleteFromSystem, currentTime, MotionGenericOperator.delta);

        // Figure out if to delete this query from the system
        // AFTER it has been inserted into the 3D time-space grid
        if (deleteFromSystem)
        {
            DeleteQueryFromSystemByID(mq.GetID());
            numberOfSupportedQueries--;

            MotionStatisticsGatherer.totalNumberQueriesRemovedFromHashTable++;
        }
    }

    /// <summary>
    /// Removes object/trajectory from the system by ID.
    /// </summary>
    /// <param name="id">An ID of an object.</param>
    private void DeleteObjectFromSystemByID(int id)
    {
        objectsHash.removeByFirstKey(id);
    }

    /// <summary>
    /// Removes query state from the system by ID.
    /// </summary>
    /// <param name="id">A query ID.</param>
    private void DeleteQueryFromSystemByID(int id)
    {
        queriesHash.removeByFirstKey(id);
    }
}
