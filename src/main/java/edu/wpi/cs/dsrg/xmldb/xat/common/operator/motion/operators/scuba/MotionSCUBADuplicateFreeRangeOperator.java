/*
 * Runs a duplicate-free range join between a stream of moving-object updates (left queue) and
 * moving-query updates (right queue), one time interval at a time. Each run call drains both
 * queues completely. It keeps updates stamped inside the current interval [T, T+delta), drops
 * older ones, parks later ones in static future lists, and clusters each kept update through the
 * inherited cluster grid, storage and home tables. Only once both streams show data beyond the
 * interval does it cluster the parked updates that have come due, join cluster pairs per grid
 * cell, move or dissolve clusters, and clear the per-interval object and query tables. The next
 * run call then advances the interval counter, so closing an interval and stepping to the next one
 * happen in separate calls.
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
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.collections.MotionDiscreteResultsCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*****************************************************************************
 *
 * DESCRIPTION: The implementation of the ON - THE - FLY SCUBA operator
 *              for real - time updates of spatio-temporal data.
 *              Handles dropping of EXPIRED updates.
 *              Handles QUEUEING of updates from the future.
 *
 *****************************************************************************/

/**
 * Encapsulates the operation of reclustering and joining.
 * On-the-Fly implementation of SCUBA operator.
 */
public class MotionSCUBADuplicateFreeRangeOperator extends MotionSCUBAOperator {

    /*****************************************************************************
    *
    * cid pairs that have already been compared
    *
    ****************************************************************************/
    protected HashMap clusterJoinRecorder;

    /*****************************************************************************
    *
    * DEBUGGING Settings for the simulator:
    *     -- 0 = OFF (no debugging output is given)
    *     -- 1 = ON (debugging information is displayed)
    *
    ****************************************************************************/
    public static int DEBUG = 1;

    /*****************************************************************************
    *
    * STATISTICS Gathering Settings for the simulator:
    *   Output to file:
    *     -- 0 = OFF (short scuba statistics output)
    *     -- 1 = ON (detailed scuba statistics output)
    *
    ****************************************************************************/
    public static int STATS_FLAG = 0;

    /*****************************************************************************
    *
    * RESULTS Gathering Settings for the simulator:
    *   Output to file:
    *     -- 0 = OFF
    *     -- 1 = ON
    *
    ****************************************************************************/
    public static int RESULTS_FLAG = 1;

    /*****************************************************************************
    *
    * Duplicate elimination mode:
    *
    *    -- 0 = OFF
    *    -- 1 = ON
    *
    ****************************************************************************/
    public static int NO_DUPLICATES = 1;

    /*****************************************************************************
    *
    * LOAD SHEDDING Settings for MOTION SCUBA model:
    *
    ****************************************************************************/
    public static int LOAD_SHEDDING_FACTOR = 1;

    /*****************************************************************************
    *
    * Fields of the MOTION SCUBA operator:
    *      1. flag to check if it's the first TIME ADVANCE iteration
    *      2. moving objects tuples from the future
    *      3. moving queries tuples from the future
    *
    ****************************************************************************/
    private static boolean isTheFirstIteration = true;
    /**
     * Holds updates stamped at or after the end of the interval in which they arrived, appended in
     * arrival order and removed from the head once the interval reaches them. Being static, this
     * list and the three below are shared by every instance of the operator and survive between
     * run calls.
     */
    public static ArrayList futureTuplesMovingObjects = new ArrayList();         // array of tuples
    /**
     * Query-stream counterpart of the object list above, filled and drained by the same rules in
     * the second half of executeMotionSCUBAOperator.
     */
    public static ArrayList futureTuplesMovingQueries = new ArrayList();
    /**
     * Holds FutureTuplesTimeStampIndex entries, one per strictly increasing timestamp seen among
     * parked object updates, each pointing at the list position where that timestamp first
     * appeared. Example: parking updates stamped 5, 5, 6 into an empty list gives entries (5,0)
     * and (6,2); a later update stamped 5 adds no entry.
     */
    public static ArrayList futureTuplesMovingObjectsIndex = new ArrayList();    // array of tuple indexes
    /**
     * Query-stream counterpart of the object index; its positions refer to
     * futureTuplesMovingQueries.
     */
    public static ArrayList futureTuplesMovingQueriesIndex = new ArrayList();

    /*****************************************************************************
    *
    * DSTRUCTURES for holding updates(from a stream) from the future (or when
    *             the actual system time is currently less then the timestamp of
    *             the off the stream update.
    *
    ****************************************************************************/
    private class FutureTuplesTimeStampIndex {
        /**
         * Timestamp, taken from cell 4, of the first parked update that got this entry.
         */
        public int timestamp;
        /**
         * Position of that update in its future list; dropDrainedIndexEntries lowers it by the
         * number of tuples removed from the list head, so it keeps pointing at the same tuple.
         */
        public int arrayIndex;

        public FutureTuplesTimeStampIndex(int newTimestamp, int newArrayIndex) {
            timestamp = newTimestamp;
            arrayIndex = newArrayIndex;
        }
    }

    /*****************************************************************************
    *
    * Results collection for MOTION SCUBA operator.
    *
    ****************************************************************************/
    MotionDiscreteResultsCollection results;

    /*****************************************************************************
    *
    * Runtime fields of MOTION SCUBA operator:
    *
    ****************************************************************************/
    boolean pushTimeIntervalForwardMovingObjects = false;
    /**
     * Set by executeMotionSCUBAOperator once a stream holds a parked update at or beyond the end
     * of the current interval. While both are true the join phase runs, and the next run call
     * consumes them by advancing executionIterationCount and resetting both to false.
     */
    boolean pushTimeIntervalForwardMovingQueries = false;
    /**
     * Replaced with a fresh gatherer at the start of every run call, so each statistics line
     * covers one call only, while the static MotionStatisticsGatherer totals keep accumulating.
     */
    MotionSCUBAStatisticsGatherer motionSCUBAOperatorStatistics;

    /*****************************************************************************
    *
    * Constructor of the MOTION SCUBA operator.
    * Calls the constructor of the parent operator class, as well.
    *
    ****************************************************************************/
    public MotionSCUBADuplicateFreeRangeOperator(XATNode node) {
        super(node);

        // Clear previous results (generic operator).
        //
        if (results != null) {
            // Results are cleared only when a collection already exists; run replaces the
            // collection with a new one on every call anyway.
            results.Clear();
        }

        // Records cluster pairs already joined, to avoid duplicate joins.
        if (NO_DUPLICATES == 1) {
            // The map is created only if duplicate elimination is on when the operator is built;
            // every later use sits behind the same NO_DUPLICATES check.
            clusterJoinRecorder = new HashMap();
        }
    }

    /**
     * Marks the unordered pair of cluster ids as joined for the current interval. Putting the
     * larger id first makes both argument orders yield one key: (3, 7) and (7, 3) both store
     * "c7c3", and a cluster paired with itself, (4, 4), stores "c4c4". The stored value is never
     * read; only the key's presence matters.
     */
    private void recordJoinPair(int cid1, int cid2) {
        int larger, smaller;
        String joinKey;

        //----------------------------------------------
        // setting cid1 as larger, cid2 as smaller

        if (cid1 > cid2) {
            larger = cid1;
            smaller = cid2;
        } else if (cid2 > cid1) {
            larger = cid2;
            smaller = cid1;
        } else {
            larger = cid1;
            smaller = cid2;
        }

        joinKey = new String("c"+larger+"c"+smaller);

        clusterJoinRecorder.put(joinKey, "done");
    }

    /**
     * Answers whether recordJoinPair has stored this pair since the recorder was last cleared. It
     * builds the same order-independent key and tests for a mapping; this class only ever stores a
     * non-null value, so a null lookup means the pair is new.
     */
    private boolean isAlreadyJoined(int cid1, int cid2) {
        int larger, smaller;
        String joinKey;

        //----------------------------------------------
        // setting cid1 as larger, cid2 as smaller

        if (cid1 > cid2) {
            larger = cid1;
            smaller = cid2;
        } else if (cid2 > cid1) {
            larger = cid2;
            smaller = cid1;
        } else {
            larger = cid1;
            smaller = cid2;
        }

        joinKey = new String("c"+larger+"c"+smaller);


        if (clusterJoinRecorder.get(joinKey) == null) {
            return false;
        } else {
            return true;
        }
    }

    /*****************************************************************************
    *
    * run (inherited method from the parent operator class)
    *
    * Called to perform the operation of this node: dequeues the updates from
    * both input queues, clusters them and runs the join phase once both streams
    * have moved past the current time interval.
    *
    ****************************************************************************/
    @Override
    public boolean run() {

        // Filled while executeMotionSCUBAOperator runs and printed below only if this call reached
        // the join phase.
        motionSCUBAOperatorStatistics = new MotionSCUBAStatisticsGatherer();

        try {

            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nINSIDE SCUBA RANGE OPERATOR!!!");
            }

            // Check if both input queues have a non-NULL schema; ie, data can be processed
            if ((getLeftInputQueue().getSchema() == null) || (getRightInputQueue().getSchema() == null)) {
                // Returning false here leaves both queues untouched; nothing is dequeued until
                // each input has a schema.
                return false;
            }

            // Initialize the output schema on the first iteration.
            if(getOutputQueue().getSchema() == null) {
                init();
            }

            //---------------------------------------------------------------------------------------
            // Advance to the next delta interval once both Queries and Objects have moved
            // past the current one.
            //
            if ((pushTimeIntervalForwardMovingObjects == true) && (pushTimeIntervalForwardMovingQueries == true)) {
                // Both flags were left true by the previous call, which already joined interval T,
                // and only now does T move on. Example with delta 1: a call at T = 5 that joined
                // leaves count 5, and this call raises it to 6. Resetting the flags makes each
                // stream show again, within a call, that it has data beyond the new interval
                // before that interval is joined.
                executionIterationCount++;
                pushTimeIntervalForwardMovingObjects = false;
                pushTimeIntervalForwardMovingQueries = false;
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Current execution count = "+executionIterationCount);
                Helper.DebugWriteLine("Current delta = "+delta);
            }

            // delta is pinned to 1 after the first debug lines, so those lines show the value the
            // previous call left. Every interval from here on is one time unit wide, and T equals
            // executionIterationCount.
            delta = 1;

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Current execution count = "+executionIterationCount);
                Helper.DebugWriteLine("Current delta = "+delta);
            }

            // reset earlier results
            //
            results = new MotionDiscreteResultsCollection();

            motionSCUBAOperatorStatistics.memoryBefore = MotionStatisticsGatherer.getUsedMemory();

            motionSCUBAOperatorStatistics.executionCount = executionIterationCount+1;

            motionSCUBAOperatorStatistics.timeOverallStart = System.currentTimeMillis();

            executeMotionSCUBAOperator();

            // timeOverallEnd is stamped near the end of executeMotionSCUBAOperator, so this adds
            // the whole call's clustering, join and maintenance time to the static running total.
            // If that method throws, control jumps to the catch below and nothing is added.
            MotionStatisticsGatherer.totalTimeElapsed += (motionSCUBAOperatorStatistics.timeOverallEnd - motionSCUBAOperatorStatistics.timeOverallStart);

            motionSCUBAOperatorStatistics.memoryAfter = MotionStatisticsGatherer.getUsedMemory();

            //---------------------------------------------------------------------------------------
            // PRINT STATISTICS
            //
            if ((pushTimeIntervalForwardMovingObjects == true) && (pushTimeIntervalForwardMovingQueries == true)) {
                // Flags still true here mean this call ran the join, so exactly one statistics
                // line is written per joined interval; calls that only buffered updates write
                // none.
                if (STATS_FLAG == 1) {
                    Helper.StatsWriteLine(motionSCUBAOperatorStatistics.SCUBAStatisticsToString());
                } else {
                    Helper.StatsWriteLine(motionSCUBAOperatorStatistics.ShortSCUBAStatisticsToString());
                }
            }

        } catch (Exception e) {
            // Any exception, including a NumberFormatException from a malformed tuple cell, is
            // logged and swallowed, and run still returns true. Tuples already dequeued in this
            // call are not put back on their queues.
            Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED. Exception = " + e.toString());
            Helper.DebugWriteLine(String.valueOf(e.getCause()));
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Registers one object update and hands it to MotionSCUBAHelper for clustering at currentTime
     * with interval width delta. objectsHash is cleared after each join, so the supported-object
     * counters count an id once per joined interval. An object sending two updates in one interval
     * is counted once, and the second update replaces the first in the table.
     */
    private void clusterUpdateMovingObject(Time currentTime, int delta, MotionSCUBAMovingObjectState movingObjectUpdate) {
        if (objectsHash.get(new Integer(movingObjectUpdate.GetID())) == null) {
            numberOfSupportedObjects++;
            MotionStatisticsGatherer.totalNumberObjectsEnteredIntoHashTable++;
        }

        // Counted for every update, whether the id is new in this interval or not.
        MotionStatisticsGatherer.totalNumberObjectsLocationUpdates++;


        objectsHash.put(new Integer(movingObjectUpdate.GetID()), movingObjectUpdate);

        boolean IsOverlappingWithMultipleCells = false;

        // Do the clustering
        MotionSCUBAHelper.clusterMovingObject(clusterGrid, clusterStorage, clusterHome, movingObjectUpdate, currentTime, delta,
                motionSCUBAOperatorStatistics, IsOverlappingWithMultipleCells, LOAD_SHEDDING_FACTOR);

        if (IsOverlappingWithMultipleCells) {
            motionSCUBAOperatorStatistics.numberOfClustersOverlappingWithMoreThanOneGridCell++;
        }
    }

    /**
     * Query counterpart of clusterUpdateMovingObject, keyed by query id in queriesHash, which is
     * likewise cleared after every join.
     */
    private void clusterUpdateMovingQuery(Time currentTime, int delta, MotionSCUBAMovingQueryState movingQueryUpdate) {
        if (queriesHash.get(new Integer(movingQueryUpdate.GetID())) == null) {
            numberOfSupportedQueries++;
            MotionStatisticsGatherer.totalNumberQueriesEnteredIntoHashTable++;
        }

        MotionStatisticsGatherer.totalNumberQueriesLocationUpdates++;

        queriesHash.put(new Integer(movingQueryUpdate.GetID()), movingQueryUpdate);

        boolean IsOverlappingWithMultipleCells = false;

        // Do the clustering..
        MotionSCUBAHelper.clusterMovingQuery(clusterGrid, clusterStorage, clusterHome, movingQueryUpdate, currentTime, delta,
                motionSCUBAOperatorStatistics, IsOverlappingWithMultipleCells, LOAD_SHEDDING_FACTOR);

        if (IsOverlappingWithMultipleCells) {
            motionSCUBAOperatorStatistics.numberOfClustersOverlappingWithMoreThanOneGridCell++;
        }
    }

    /**
     * Does the work of one run call. It derives T from executionIterationCount, drains both input
     * queues, sorts each stream's updates into kept, dropped and parked, and clusters the kept
     * ones. Only when both streams have shown data past T+delta does it cluster the parked updates
     * now due and perform the join, maintenance and table clearing. Results are written at the end
     * of the call that joined.
     */
    private void executeMotionSCUBAOperator() {

        MotionSCUBAMovingObjectState movingObjectUpdate;
        MotionSCUBAMovingQueryState movingQueryUpdate;
        // Stays empty unless the join phase runs, so calls that only buffer updates write no
        // results.
        ArrayList miniResults = new ArrayList();

        getOutputQueue();
        XATQueue linputQueue = getLeftInputQueue();
        XATQueue rinputQueue = getRightInputQueue();
        XATTuple[] tuplesMovingObjects = null;
        XATTuple[] tuplesMovingQueries = null;
        XATTuple[] tuplesMovingObjectsToBeProcessed = null;
        XATTuple[] tuplesMovingQueriesToBeProcessed = null;
        // -1 marks a stream with no tuple in this call. Because the choice below uses >=, an empty
        // stream loses to the other stream's first timestamp whenever that timestamp is zero or
        // more.
        int veryFirstObjectUpdateTimestamp = -1;
        int veryFirstQueryUpdateTimestamp = -1;
        int veryFirstMostProgressiveTimestamp = -1;

        currentTime = new Time();

        // Before the first-run alignment below this is simply the inherited count, since delta is
        // 1 by now.
        currentTime.SetTime(executionIterationCount * delta);

        motionSCUBAOperatorStatistics.intervalTimeStart = (int) currentTime.GetTime();
        motionSCUBAOperatorStatistics.intervalTimeEnd = (int) (currentTime.GetTime()+delta);
        motionSCUBAOperatorStatistics.numberOfClustersAtTheBeginningOfExecution = clusterStorage.storage.entrySet().size();


        if (DEBUG == 1) {
            Helper.DebugWriteLine("Current time = "+currentTime.GetTime());
            Helper.DebugWriteLine("Current active time interval is between ["+(currentTime.GetTime())+" - "+(currentTime.GetTime()+delta)+"]");
            Helper.DebugWriteLine("Starting Location Updates Gathering Phase...");
            Helper.DebugWriteLine("Updating locations of moving objects...");
        }

        // gather objects' / moving queries' updates
        //
        int lHowmany = linputQueue.getQueueSize();
        // Each queue is emptied completely: the size read now is the number dequeued, and tuples
        // enqueued afterwards wait for the next run call.
        int rHowmany = rinputQueue.getQueueSize();

        if (lHowmany != 0) {
            // The dequeue is skipped on an empty queue, leaving the array null; later uses of
            // tuplesMovingObjects are guarded by lHowmany or a null check.
            tuplesMovingObjects = linputQueue.dequeue(lHowmany, this);
        }

        if (rHowmany != 0) {
            tuplesMovingQueries = rinputQueue.dequeue(rHowmany, this);
        }

        if (DEBUG == 1) {
            Helper.DebugWriteLine("\nSize of left queue = "+lHowmany);
            Helper.DebugWriteLine("Size of right queue = "+rHowmany + "\n");
        }

        //---------------------------------------------------------------------------------------------
        // On the first run, adjust the current time interval to the first tuples of the two queues.
        //

        if (isTheFirstIteration && (lHowmany != 0 || rHowmany != 0)) {

            // write headers only once
            Helper.StatsWriteLine(motionSCUBAOperatorStatistics.ShortSCUBAStatisticsHeaderToString());

            // Check (if) the tuples array is has length > 0 to avoid OutOfBounds error.
            if (tuplesMovingObjects != null && tuplesMovingObjects.length > 0) {
                // Cell 4 carries the update timestamp throughout this method. Only the first tuple
                // of each batch is read here, so the alignment relies on that tuple being the
                // earliest of its stream.
                veryFirstObjectUpdateTimestamp = Integer.parseInt(tuplesMovingObjects[0].getCell(4).toString());
            }

            if (tuplesMovingQueries != null && tuplesMovingQueries.length > 0) {
                veryFirstQueryUpdateTimestamp = Integer.parseInt(tuplesMovingQueries[0].getCell(4).toString());
            }

            // whichever timestamp is later adjust the time interval to that one
            if (veryFirstObjectUpdateTimestamp >= veryFirstQueryUpdateTimestamp) {
                // Aligning to the later first timestamp means neither stream's interval starts
                // before the other has data. Example: first object at 12 and first query at 15
                // give T = 15; object updates stamped 12 to 14 then fall below T and are dropped.
                veryFirstMostProgressiveTimestamp = veryFirstObjectUpdateTimestamp;
            } else {
                veryFirstMostProgressiveTimestamp = veryFirstQueryUpdateTimestamp;
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("The very first timestamp from objects stream = "+veryFirstObjectUpdateTimestamp);
                Helper.DebugWriteLine("The very first timestamp from queries stream = "+veryFirstQueryUpdateTimestamp);
            }

            // Integer division aligns T to the start of the delta-wide interval holding that
            // timestamp; with delta 1, a timestamp of 15 gives count 15 and T = 15.
            executionIterationCount = veryFirstMostProgressiveTimestamp/delta;
            currentTime.SetTime(executionIterationCount * delta);
            // isTheFirstIteration is static, so this alignment happens once for the whole class,
            // not once per operator instance.
            isTheFirstIteration = false;

            motionSCUBAOperatorStatistics.intervalTimeStart = (int) currentTime.GetTime();
            motionSCUBAOperatorStatistics.intervalTimeEnd = (int) (currentTime.GetTime()+delta);

            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nAdjusting Time Interval...");
                Helper.DebugWriteLine("Current execution count = "+executionIterationCount);
                Helper.DebugWriteLine("Current time = "+currentTime.GetTime());
                Helper.DebugWriteLine("Current active time interval is between ["+(currentTime.GetTime())+" - "+(currentTime.GetTime()+delta)+"]");
            }
        }

        // start tracking time for objects updates
        motionSCUBAOperatorStatistics.timeObjectsUpdateStart = System.currentTimeMillis();

        if (lHowmany != 0) {    // tuplesMovingObjects != null

            // Per-call lists; dropped tuples are only counted in the statistics, never clustered.
            ArrayList tuplesToKeep = new ArrayList();
            ArrayList tuplesToDrop = new ArrayList();

            if (DEBUG == 1) {
                Helper.DebugWriteLine("First tuple on the queue (MO): "+tuplesMovingObjects[0].getCell(0) + " | "+tuplesMovingObjects[0].getCell(1) + " | "+tuplesMovingObjects[0].getCell(2) +
                                    " | "+tuplesMovingObjects[0].getCell(3) + " | "+tuplesMovingObjects[0].getCell(4) + " | "+tuplesMovingObjects[0].getCell(5) +
                                    " | "+tuplesMovingObjects[0].getCell(6) + " | "+tuplesMovingObjects[0].getCell(7) + " | "+tuplesMovingObjects[0].getCell(8));

                Helper.DebugWriteLine("Last tuple on the queue (MO): "+tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(0) + " | "+tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(1) + " | "+tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(2) +
                                        " | "+tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(3) + " | "+tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(4) + " | "+tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(5) +
                                        " | "+tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(6) + " | "+tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(7) + " | "+tuplesMovingObjects[tuplesMovingObjects.length-1].getCell(8));

                Helper.DebugWriteLine(" *** ");
            }

            // Each object tuple is classified by its timestamp t against [T, T+delta). With T = 15
            // and delta 1, t = 15 is kept, t = 14 is dropped as expired, and t = 17 is parked in
            // futureTuplesMovingObjects.
            for (int i = 0; i < tuplesMovingObjects.length; i++) {

                //---------------------------------------------------------------------------------------------
                // Adjust current time interval
                //

                if (isTheFirstIteration) {
                    executionIterationCount = (Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString())/delta);
                    currentTime.SetTime(executionIterationCount * delta);
                    isTheFirstIteration = false;

                    if (DEBUG == 1) {
                        Helper.DebugWriteLine("\nAdjusting Time Interval...");
                        Helper.DebugWriteLine("Current execution count = "+executionIterationCount);
                        Helper.DebugWriteLine("Current time = "+currentTime.GetTime());
                        Helper.DebugWriteLine("Current active time interval is between ["+(currentTime.GetTime())+" - "+(currentTime.GetTime()+delta)+"]");
                    }
                }

                // check if >= T and < T + DELTA ==> keep it to be processed
                // check if < T ==> drop the tuple
                // otherwise (tuple from the future) -- store in a structure to retrieve later
                if ((Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) >= currentTime.GetTime()) && (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < (currentTime.GetTime()+delta))) {
                    tuplesToKeep.add(tuplesMovingObjects[i]);
                } else if (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < currentTime.GetTime()) {
                    tuplesToDrop.add(tuplesMovingObjects[i]);
                }else {
                    // The index gets an entry only when it is empty or t exceeds the last indexed
                    // timestamp. Equal or lower timestamps are appended to the list without one,
                    // so the index marks where each new highest timestamp begins.
                    if (futureTuplesMovingObjectsIndex.size() == 0) {
                        // The entry records the position the tuple is about to take, which is the
                        // list size before the add below; this is why the index is updated first.
                        futureTuplesMovingObjectsIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()), futureTuplesMovingObjects.size()));
                    } else {
                        FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingObjectsIndex.get(futureTuplesMovingObjectsIndex.size()-1);
                        if ((Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString())) > ft.timestamp) {
                            futureTuplesMovingObjectsIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()), futureTuplesMovingObjects.size()));
                        }
                    }

                    futureTuplesMovingObjects.add(tuplesMovingObjects[i]);
                    //--------------------------------------------------------------------------------------------
                }
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nMoving Objects:");
                Helper.DebugWriteLine("---------------------------");
                Helper.DebugWriteLine("# of tuples to keep = ["+tuplesToKeep.size()+"]");
                Helper.DebugWriteLine("# of tuples to (return) - future tuples = ["+futureTuplesMovingObjects.size()+"]");
                Helper.DebugWriteLine("# of time indicies for future tuples = ["+futureTuplesMovingObjectsIndex.size()+"]");
                Helper.DebugWriteLine("# of tuples to drop = ["+tuplesToDrop.size()+"]");
            }

            // collect updates dequeued stats
            motionSCUBAOperatorStatistics.tuplesObjectsDequeued = lHowmany;
            motionSCUBAOperatorStatistics.tuplesObjectsKept = tuplesToKeep.size();
            // Counts the distinct parked timestamps still pending, including those parked by
            // earlier calls, rather than the tuples parked in this call.
            motionSCUBAOperatorStatistics.tuplesObjectsReturned = futureTuplesMovingObjectsIndex.size();

            motionSCUBAOperatorStatistics.tuplesObjectsDropped = tuplesToDrop.size();

            // set indicator to push time interval forward
            if (futureTuplesMovingObjectsIndex.size() > 0) {
                // The last index entry carries the highest parked timestamp, and if it is at or
                // beyond T+delta the object stream has moved past the current interval. Example:
                // with T = 15 and delta 1, a last entry of 17 sets the flag.
                FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingObjectsIndex.get(futureTuplesMovingObjectsIndex.size()-1);
                if (ft.timestamp >= currentTime.GetTime() + delta) {
                    pushTimeIntervalForwardMovingObjects = true;

                    if (DEBUG == 1) {
                        Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING OBJECTS TO TRUE !!!\n");
                    }
                }
            }

            tuplesToDrop = null;

            // process all tuples from the tuplesToKeep ArrayList
            tuplesMovingObjectsToBeProcessed = new XATTuple[tuplesToKeep.size()];
            // toArray with a presized array fills and returns it typed as XATTuple[], so the cast
            // holds. An empty keep list gives a zero-length array, and the loop below is skipped.
            tuplesMovingObjectsToBeProcessed = (XATTuple[]) tuplesToKeep.toArray(tuplesMovingObjectsToBeProcessed);

            tuplesToKeep = null;

            // begin processing of moving objects updates
            //
            if (tuplesMovingObjectsToBeProcessed.length > 0) {

                if (DEBUG == 1) {
                    Helper.DebugWriteLine("# of moving objects' updates = ["+tuplesMovingObjectsToBeProcessed.length+"]");
                }
                for (int i = 0; i < tuplesMovingObjectsToBeProcessed.length; i++) {

                    // Column layout used for every object update: cell 1 id, cells 5 and 6 as
                    // longs, cell 4 timestamp, cell 0 update type name, cell 3 class code, and
                    // cells 8 and 9 as longs. Cell 7 is parsed as a float and truncated toward
                    // zero to an int, so 12.9 becomes 12.
                    movingObjectUpdate = new MotionSCUBAMovingObjectState(
                                                                            Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(1).toString()),
                                                                            1,  // this is objects update 1 == object, 2 == query
                                                                            Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(5).toString()),
                                                                            Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(6).toString()),
                                                                            Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(4).toString()),
                                                                            UpdateType.FromStringToEnum(tuplesMovingObjectsToBeProcessed[i].getCell(0).toString()),
                                                                            ClassType.FromIntToEnum(Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(3).toString())),
                                                                            Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(8).toString()),
                                                                            Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(9).toString()),
                                                                            (int) Float.parseFloat(tuplesMovingObjectsToBeProcessed[i].getCell(7).toString())
                                                                            );
                    // Kept updates are clustered at once even if the join for this interval waits
                    // for a later call, and more updates for the same T can keep arriving until
                    // then.
                    clusterUpdateMovingObject(currentTime, delta, movingObjectUpdate);
                }
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Location update phase for moving objects is done.");
            }
        }

        // end tracking time for objects updates
        motionSCUBAOperatorStatistics.timeObjectsUpdateEnd = System.currentTimeMillis();
        // Added to the static total on every call, whether or not the object queue held anything.
        MotionStatisticsGatherer.totalTimeElapsedObjectsUpdate += (motionSCUBAOperatorStatistics.timeObjectsUpdateEnd - motionSCUBAOperatorStatistics.timeObjectsUpdateStart);

        //-- END: MOVING OBJECTS UPDATES PROCESSING PHASE
        //-------------------------------------

        // gather moving queries updates
        motionSCUBAOperatorStatistics.timeQueriesUpdateStart = System.currentTimeMillis();

        if (DEBUG == 1) {
            Helper.DebugWriteLine("Updating locations of moving queries...");
        }

        // The query stream goes through the same keep, drop and park steps against the same T. The
        // first-run alignment is not repeated, since it ran on the first call where either queue
        // had data.
        if (rHowmany != 0 ) {    // tuplesMovingQueries != null

            ArrayList tuplesToKeep = new ArrayList();
            ArrayList tuplesToDrop = new ArrayList();

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Moving Query Timestamp = "+Long.parseLong(tuplesMovingQueries[0].getCell(4).toString()));
                Helper.DebugWriteLine("First tuple on the queue (MQ): "+tuplesMovingQueries[0].getCell(0) + " | "+tuplesMovingQueries[0].getCell(1) + " | "+tuplesMovingQueries[0].getCell(2) +
                                    " | "+tuplesMovingQueries[0].getCell(3) + " | "+tuplesMovingQueries[0].getCell(4) + " | "+tuplesMovingQueries[0].getCell(5) +
                                    " | "+tuplesMovingQueries[0].getCell(6) + " | "+tuplesMovingQueries[0].getCell(7) + " | "+tuplesMovingQueries[0].getCell(8));

                Helper.DebugWriteLine("Last tuple on the queue (MQ): "+tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(0) + " | "+tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(1) + " | "+tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(2) +
                                        " | "+tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(3) + " | "+tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(4) + " | "+tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(5) +
                                        " | "+tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(6) + " | "+tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(7) + " | "+tuplesMovingQueries[tuplesMovingQueries.length-1].getCell(8));

                Helper.DebugWriteLine(" *** ");
            }

            for (int i = 0; i < tuplesMovingQueries.length; i++) {

                // Same classification as for objects; a timestamp equal to T+delta already counts
                // as future.
                if ((Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) >= currentTime.GetTime()) && (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < (currentTime.GetTime()+delta))) {
                    tuplesToKeep.add(tuplesMovingQueries[i]);
                } else if (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < currentTime.GetTime()) {
                    tuplesToDrop.add(tuplesMovingQueries[i]);
                }else {
                    // tuple from the future -- store in a structure to retrieve later
                        if (futureTuplesMovingQueriesIndex.size() == 0) {
                            // Same index rule as for objects: an entry only for a new highest
                            // timestamp, pointing at the list size before the append.
                            futureTuplesMovingQueriesIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()), futureTuplesMovingQueries.size()));
                        } else {
                            FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingQueriesIndex.get(futureTuplesMovingQueriesIndex.size()-1);
                            if ((Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString())) > ft.timestamp) {
                                futureTuplesMovingQueriesIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()), futureTuplesMovingQueries.size()));
                            }
                        }

                        futureTuplesMovingQueries.add(tuplesMovingQueries[i]);
                    //--------------------------------------------------------------------------------------------
                }
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nMoving Queries:");
                Helper.DebugWriteLine("---------------------------");
                Helper.DebugWriteLine("# of tuples to keep = ["+tuplesToKeep.size()+"]");
                Helper.DebugWriteLine("# of tuples to (return) - future tuples = ["+futureTuplesMovingQueries.size()+"]");
                Helper.DebugWriteLine("# of time indicies for future tuples = ["+futureTuplesMovingQueriesIndex.size()+"]");
                Helper.DebugWriteLine("# of tuples to drop = ["+tuplesToDrop.size()+"]");
            }

            // collect updates dequeued stats
            motionSCUBAOperatorStatistics.tuplesQueriesDequeued = rHowmany;
            motionSCUBAOperatorStatistics.tuplesQueriesKept = tuplesToKeep.size();
            motionSCUBAOperatorStatistics.tuplesQueriesReturned = futureTuplesMovingQueriesIndex.size();

            motionSCUBAOperatorStatistics.tuplesQueriesDropped = tuplesToDrop.size();

            // set indicator to push time interval forward
            if (futureTuplesMovingQueriesIndex.size() > 0) {
                // The highest parked query timestamp decides the query flag, exactly as for
                // objects.
                FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingQueriesIndex.get(futureTuplesMovingQueriesIndex.size()-1);
                if (ft.timestamp >= currentTime.GetTime() + delta) {
                    pushTimeIntervalForwardMovingQueries = true;

                    if (DEBUG == 1) {
                        Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING QUERIES TO TRUE !!!\n");
                    }
                }
            }

            tuplesToDrop = null;

            tuplesMovingQueriesToBeProcessed = new XATTuple[tuplesToKeep.size()];
            tuplesMovingQueriesToBeProcessed = (XATTuple[]) tuplesToKeep.toArray(tuplesMovingQueriesToBeProcessed);

            tuplesToKeep = null;


            // begin processing of moving queries updates
            //
            if (tuplesMovingQueriesToBeProcessed.length > 0) {

                if (DEBUG == 1) {
                    Helper.DebugWriteLine("# of moving queries' updates = ["+tuplesMovingQueriesToBeProcessed.length+"]");
                }

                for (int i = 0; i < tuplesMovingQueriesToBeProcessed.length; i++) {
                    // Query tuples use the object layout plus a constant 1 and cell 10 parsed as
                    // an int, placed between the class code and cells 8 and 9.
                    movingQueryUpdate = new MotionSCUBAMovingQueryState(
                                                                        Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(1).toString()),
                                                                        2,  // this is queries update 1 == object, 2 == query
                                                                        Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(5).toString()),
                                                                        Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(6).toString()),
                                                                        Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(4).toString()),
                                                                        UpdateType.FromStringToEnum(tuplesMovingQueriesToBeProcessed[i].getCell(0).toString()),
                                                                        ClassType.FromIntToEnum(Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(3).toString())),
                                                                        1,
                                                                        Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(10).toString()),
                                                                        Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(8).toString()),
                                                                        Long.parseLong(tuplesMovingQueriesToBeProcessed[i].getCell(9).toString()),
                                                                        (int) Float.parseFloat(tuplesMovingQueriesToBeProcessed[i].getCell(7).toString())
                                                                        );
                    clusterUpdateMovingQuery(currentTime, delta, movingQueryUpdate);
                }
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Location update for moving queries is done.");
            }
        }

        // end tracking time for queries updates
        motionSCUBAOperatorStatistics.timeQueriesUpdateEnd = System.currentTimeMillis();
        MotionStatisticsGatherer.totalTimeElapsedQueriesUpdate += (motionSCUBAOperatorStatistics.timeQueriesUpdateEnd - motionSCUBAOperatorStatistics.timeQueriesUpdateStart);

        // a stream may deliver nothing new while its future tuples already reach past the interval
        if (LastTupleReaches(futureTuplesMovingObjects, currentTime.GetTime() + delta))
            pushTimeIntervalForwardMovingObjects = true;
        // The flags are only ever set in this method, never cleared; clearing happens solely in
        // run, and only when both are true.
        if (LastTupleReaches(futureTuplesMovingQueries, currentTime.GetTime() + delta))
            pushTimeIntervalForwardMovingQueries = true;

        // Both streams must have shown data beyond T+delta before interval T is closed. Otherwise
        // this call ends after clustering, keeps whichever flag it has set, and the next call
        // reuses the same T.
        if ((pushTimeIntervalForwardMovingObjects == true) && (pushTimeIntervalForwardMovingQueries == true)) {
            //-------------------------------------
            // process "FAKE" QUEUE: updates from the future that now fall
            // into the current time interval
            //
            //-------------------------------------
            //
            // Processing "Fake" Moving Objects from the future
            //

            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nProcessing moving objects from the 'FAKE QUEUE'...");
                Helper.DebugWriteLine("Total entries on the objects 'FAKE QUEUE' = "+futureTuplesMovingObjects.size());
            }

            motionSCUBAOperatorStatistics.timeFakeQObjectsStart = System.currentTimeMillis();

            if (futureTuplesMovingObjects.size() > 0) {

                int counter = 0;
                XATTuple tupleToBeProcessed = null;
                // Parked updates are drained from the head in list order while their timestamp is
                // below T+delta. Example: a list stamped [6, 6, 7, 8] with T = 6 and delta 1
                // drains both 6s, stops at 7, and leaves counter at 2.
                tupleToBeProcessed = ((XATTuple) futureTuplesMovingObjects.get(0));

                // The loop stops at the first tuple not yet due, so a lower-stamped tuple parked
                // behind a higher one waits until the head becomes due.
                while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < (currentTime.GetTime() + delta)) {

                    counter++;

                    movingObjectUpdate = new MotionSCUBAMovingObjectState(
                                                                            Integer.parseInt(tupleToBeProcessed.getCell(1).toString()),
                                                                            1,  // this is objects update 1 == object, 2 == query
                                                                            Long.parseLong(tupleToBeProcessed.getCell(5).toString()),
                                                                            Long.parseLong(tupleToBeProcessed.getCell(6).toString()),
                                                                            Integer.parseInt(tupleToBeProcessed.getCell(4).toString()),
                                                                            UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()),
                                                                            ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString())),
                                                                            Long.parseLong(tupleToBeProcessed.getCell(8).toString()),
                                                                            Long.parseLong(tupleToBeProcessed.getCell(9).toString()),
                                                                            (int) Float.parseFloat(tupleToBeProcessed.getCell(7).toString())
                                                                          );
                    // Due updates are clustered with the current T and delta, just like updates
                    // kept straight from the queue.
                    clusterUpdateMovingObject(currentTime, delta, movingObjectUpdate);
                    // remove(0) shifts every remaining element down by one, which is why the index
                    // positions are lowered by counter afterwards.
                    futureTuplesMovingObjects.remove(0);


                    //-------------------------------------
                    // Recompute if there are elements in the queue
                    //
                    if (futureTuplesMovingObjects.size() > 0) {
                        tupleToBeProcessed = (XATTuple) futureTuplesMovingObjects.get(0);
                    }
                    else {
                        // Breaking on an empty list keeps get(0) from being called on it.
                        break;
                    }
                }

                dropDrainedIndexEntries(futureTuplesMovingObjectsIndex, counter);

                motionSCUBAOperatorStatistics.timeFakeQObjectsEnd = System.currentTimeMillis();

                if (DEBUG == 1) {
                    Helper.DebugWriteLine("Dequeued total "+counter+" objects updates from the 'FAKE QUEUE'...");
                    Helper.DebugWriteLine("Now total entries on the objects 'FAKE QUEUE' = "+futureTuplesMovingObjects.size());
                }
            }

            //
            // Processing "Fake" Moving Queries from the future
            //
            if (DEBUG == 1) {
                Helper.DebugWriteLine("Done discrete updates for tuples from the 'fake' queue");
                Helper.DebugWriteLine("Done removing tuples from the 'fake' queue");
                Helper.DebugWriteLine("\nProcessing moving queries from the 'fake queue'...");
            }

            //-------------------------------------
            motionSCUBAOperatorStatistics.timeFakeQQueriesStart = System.currentTimeMillis();

            if (futureTuplesMovingQueries.size() > 0) {

                // The query drain mirrors the object drain above, including the index adjustment
                // after the loop.
                int counter = 0;
                XATTuple tupleToBeProcessed = null;
                tupleToBeProcessed = ((XATTuple) futureTuplesMovingQueries.get(0));

                while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < (currentTime.GetTime() + delta)) {

                    counter++;

                    movingQueryUpdate = new MotionSCUBAMovingQueryState(
                                                                         Integer.parseInt(tupleToBeProcessed.getCell(1).toString()),
                                                                         2,  // this is queries update 1 == object, 2 == query
                                                                         Long.parseLong(tupleToBeProcessed.getCell(5).toString()),
                                                                         Long.parseLong(tupleToBeProcessed.getCell(6).toString()),
                                                                         Integer.parseInt(tupleToBeProcessed.getCell(4).toString()),
                                                                         UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()),
                                                                         ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString())),
                                                                         1,
                                                                         Integer.parseInt(tupleToBeProcessed.getCell(10).toString()),
                                                                         Long.parseLong(tupleToBeProcessed.getCell(8).toString()),
                                                                         Long.parseLong(tupleToBeProcessed.getCell(9).toString()),
                                                                         (int) Float.parseFloat(tupleToBeProcessed.getCell(7).toString())
                                                                        );
                    clusterUpdateMovingQuery(currentTime, delta, movingQueryUpdate);
                    futureTuplesMovingQueries.remove(0);


                     //-------------------------------------
                     // Recompute if there are elements in the queue
                     //
                     if (futureTuplesMovingQueries.size() > 0) {
                         tupleToBeProcessed = (XATTuple) futureTuplesMovingQueries.get(0);
                     }
                     else {
                         break;
                     }
                }

                dropDrainedIndexEntries(futureTuplesMovingQueriesIndex, counter);

                motionSCUBAOperatorStatistics.timeFakeQQueriesEnd = System.currentTimeMillis();

                if (DEBUG == 1) {
                    Helper.DebugWriteLine("Dequeued total "+counter+" queries updates from the 'FAKE QUEUE'...");
                    Helper.DebugWriteLine("Now total entries on the queries 'FAKE QUEUE' = "+futureTuplesMovingQueries.size());
                }
            }
            if (DEBUG == 1) {
                Helper.DebugWriteLine(clusterStorage.toString());
            }
            //-------------------------------------
            // Joining Phase.
            //

            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nSTARTING JOIN PHASE...\n");
            }

            motionSCUBAOperatorStatistics.timeJoinStart = System.currentTimeMillis();

            // The join runs only after both streams' due updates are clustered, so it sees every
            // update for interval T that has arrived so far.
            miniResults = SCUBAJoiningPhase(currentTime, delta);

            motionSCUBAOperatorStatistics.timeJoinEnd = System.currentTimeMillis();

            motionSCUBAOperatorStatistics.numberOfIntersectionResults = miniResults.size();

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Joining Phase is done");
                Helper.DebugWriteLine("# of intersection results = ["+miniResults.size()+"]");
                Helper.DebugWriteLine("Clearing the grid");
            }

            //  Cleanup.
            clusterGrid.Cleanup();

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Do cluster maintenance");
            }

            //--------------------------------------------------------------------------------
            // Duplicate elimination storage resets to "empty" at the end of each iteration
            //
            if (NO_DUPLICATES == 1) {
                // Cleared after each join, so the next interval may join the same cluster pairs
                // again; within one join phase each pair is joined at most once.
                clusterJoinRecorder.clear();
            }

            // time cluster maintenance
            motionSCUBAOperatorStatistics.timeClusterMaintenanceStart = System.currentTimeMillis();

            // Runs after clusterGrid.Cleanup, so each surviving cluster is inserted again at its
            // moved position, while dissolved clusters are not.
            clusterMaintenance();

            motionSCUBAOperatorStatistics.timeClusterMaintenanceEnd = System.currentTimeMillis();

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Clearing Objects and Queries tables");
            }

            // clear the objects hash table
            cleanupObjectsAndQueriesTables();

            if (DEBUG == 1) {
                Helper.DebugWriteLine(clusterGrid.toString());
            }

            motionSCUBAOperatorStatistics.numberOfObjectsInTheSystem = objectsHash.keySet().size();
            motionSCUBAOperatorStatistics.numberOfQueriesInTheSystem = queriesHash.keySet().size();
        }

        if (DEBUG == 1) {
            Helper.DebugWriteLine("# of objects in the Objects table: "+objectsHash.keySet().size());
            Helper.DebugWriteLine("# of queries in the Queries table: "+queriesHash.keySet().size());
        }

        // Stamped whether or not the join ran; run subtracts timeOverallStart from it for the
        // overall time total.
        motionSCUBAOperatorStatistics.timeOverallEnd = System.currentTimeMillis();

        // Results go out only from a call that joined, as one write per such call, and only when
        // RESULTS_FLAG is 1.
        if ((RESULTS_FLAG == 1) && miniResults.size() > 0)
            ResultsRecorder.SCUBAResultsWriteLine(miniResults);

        miniResults.clear();

        motionSCUBAOperatorStatistics.numberOfClustersAtTheEndOfExecution = clusterStorage.storage.entrySet().size();

        // run GC
        System.gc();
    }

    /**
     * Empties both id tables after each join, so the next interval starts counting supported
     * objects and queries afresh. The objects count in the statistics is zeroed with them.
     */
    private void cleanupObjectsAndQueriesTables() {
        // Objects and queries are only kept for one time interval.
        //

        objectsHash.clear();
        queriesHash.clear();

        motionSCUBAOperatorStatistics.numberOfObjectsInTheSystem = 0;
    }

    /**
     * Removes each member's entry from clusterHome, keyed "o" plus the object id or "q" plus the
     * query id, so none of them stays mapped to this cluster. It does not take the cluster out of
     * clusterStorage; each caller does that itself.
     */
    private void DissolveCluster(MotionSCUBACluster clusterToDissolve) {
        // Clear their cluster membership.

        for (int i = 0; i < clusterToDissolve.objects.size(); i++) {
            MotionSCUBAClusterObjectMember o = (MotionSCUBAClusterObjectMember) clusterToDissolve.objects.get(i);
            clusterHome.clusterHome.remove("o"+o.id);
        }

        for (int j = 0; j < clusterToDissolve.queries.size(); j++) {
            MotionSCUBAClusterQueryMember q = (MotionSCUBAClusterQueryMember) clusterToDissolve.queries.get(j);
            clusterHome.clusterHome.remove("q"+q.id);
        }
    }

    /**
     * Advances every stored cluster one step toward its next node and re-inserts it into the grid.
     * A cluster is dissolved and deleted instead when it has no members, already sits on its node,
     * or would reach or pass the node with this step.
     */
    private void clusterMaintenance() {
        // Move Clusters along their routes.
        // Need this Iterator since we're removing from hashmap.
        Iterator i = clusterStorage.storage.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = ((Map.Entry) i.next());

            if (entry != null) {
                // The distance used below is the straight-line gap between the center point and
                // the next node. A distance of 0 or a member count of 0 dissolves the cluster
                // without moving it.
                MotionSCUBACluster currCluster = (MotionSCUBACluster) entry.getValue();

                // Distance to the next destination node.
                double distanceUntilDestination = Math.sqrt(Math.pow(currCluster.nextNodeX - currCluster.centerPoint.GetX(), 2) +
                                                            Math.pow(currCluster.nextNodeY - currCluster.centerPoint.GetY(), 2));

                // Check if this cluster has reached it's destination
                // or if it has no members.
                if (distanceUntilDestination <= 0.0 || currCluster.memberCount <= 0) {

                    /// Clear their cluster membership.
                    DissolveCluster(currCluster);

                    // Remove the cluster.
                    i.remove();

                    // For statistics.
                    motionSCUBAOperatorStatistics.numberOfClustersDissolved++;

                } else {
                    // Not reached: move from the current center towards the next destination node.

                    /*
                     * Formula:
                     *
                     * X_new = X_center + (X_next - X_center) * (Speed / Distance_until_Destination)
                    */
                    float slope =(float) (currCluster.speed / distanceUntilDestination);
                    // The step scales the remaining offset by speed/distance. Example: center
                    // (0,0), next node (30,40) and speed 10 give distance 50, factor 0.2 and a new
                    // center (6,8); the check below then sees (24,32), still pointing along
                    // (30,40), and re-inserts the cluster.
                    float xDestdiff = currCluster.nextNodeX - currCluster.centerPoint.GetX();
                    float yDestdiff = currCluster.nextNodeY - currCluster.centerPoint.GetY();

                    // The float result is cast to int, truncating toward zero, before widening to
                    // long, so fractional progress is lost each step: a step landing at 6.8 is
                    // stored as 6.
                    long expectedX = (int) (slope * xDestdiff + currCluster.centerPoint.GetX());
                    long expectedY = (int) (slope * yDestdiff + currCluster.centerPoint.GetY());


                    // With speed 60 on the same route the factor is 1.2 and the center lands at
                    // (36,48). The remaining offset (-6,-8) against (30,40) gives -500, so the
                    // cluster is dissolved; speed 50 lands exactly on the node, gives 0, and is
                    // dissolved as well.
                    currCluster.centerPoint.SetX(expectedX);
                    currCluster.centerPoint.SetY(expectedY);
                    // The time coordinate moves by exactly one unit per maintenance pass, whatever
                    // distance the step covered.
                    currCluster.centerPoint.SetT(currCluster.centerPoint.GetT()+(float)1.0 );    // advance by one time unit

                    // Only a cluster whose new center has not yet reached or passed the next node
                    // along its direction of travel is re-inserted into the grid. Every other
                    // cluster is dissolved and removed, as if its destination had been reached.
                    if (((currCluster.nextNodeX - currCluster.centerPoint.GetX()) * xDestdiff + (currCluster.nextNodeY - currCluster.centerPoint.GetY()) * yDestdiff) > 0) {
                        // Cluster stays on the network; re-insert it in the GRID.
                        GridInsertCluster(currCluster);
                    } else {
                        // Overshot the destination - treat as if dest has been reached.

                        /// Clear their cluster membership.
                        DissolveCluster(currCluster);

                        // Remove the cluster.
                        i.remove();

                        // For statistics.
                        motionSCUBAOperatorStatistics.numberOfClustersDissolved++;
                    }
                }
            }
        }
    }

    /**
     * Walks every cell of the X by Y by T grid and, inside each cell, every unordered pair of
     * clusters, including each cluster with itself because o starts at q. Example: a cell with
     * clusters A, B and C yields the six pairs AA, AB, AC, BB, BC and CC. Each pair passing
     * DoBetweenJoin has its DoWithinJoin results appended. With NO_DUPLICATES on, a pair already
     * seen in an earlier cell is skipped.
     */
    private ArrayList SCUBAJoiningPhase(Time T, int delta) {
        // In duplicate-free mode, counts each pair handed to the join; it is only printed to the
        // debug log.
        int numJoinComparisons = 0;
        double deTimeStart;
        // Accumulates only the time spent looking up and recording pair keys, reported as
        // timeTotalDuplicateElimination.
        double deTimeTotal = 0;

        ArrayList miniResults = new ArrayList();

        miniResults.clear();

        // Compare every pair of clusters within each grid cell.
        for (int i = 0; i < MotionSCUBAClusterGridDimensionXCellCount; i++) {
            for (int j = 0; j < MotionSCUBAClusterGridDimensionYCellCount; j++) {
                for (int k = 0; k < GenericSpatioTemporalGrid.GetTDimensionCellCount(); k++) {
                    // A cell is skipped when it has no directory entry or when its entry has no
                    // cluster table.
                    if (clusterGrid.directory[i][j][k] != null) {
                        if (clusterGrid.directory[i][j][k].GetClusters() == null) {
                            // Skip cells without a clusters table.
                            continue;
                        }
                    } else {
                        continue;
                    }

                    // The cluster table is copied into an array of map entries so that pairs can
                    // be addressed by index.
                    Object[] arrClusters = clusterGrid.directory[i][j][k].GetClusters().entrySet().toArray();

                    for (int q = 0; q < arrClusters.length; q++) {
                        for (int o = q; o < arrClusters.length; o++) {
                            Map.Entry entry1 = (Map.Entry) arrClusters[q];
                            Map.Entry entry2 = (Map.Entry) arrClusters[o];

                            SCUBAGridEntry clusterGridEntry1 = (SCUBAGridEntry) entry1.getValue();
                            SCUBAGridEntry clusterGridEntry2 = (SCUBAGridEntry) entry2.getValue();

                            if (NO_DUPLICATES == 1) {
                                deTimeStart = System.currentTimeMillis();
                                // Key order does not matter: clusters X and Y met as (X,Y) in one
                                // cell and as (Y,X) in another share one key, so the second
                                // meeting is skipped.
                                if (!isAlreadyJoined(clusterGridEntry1.GetID(), clusterGridEntry2.GetID())) {
                                    deTimeTotal += (System.currentTimeMillis() - deTimeStart);

                                    numJoinComparisons++;

                                    // do join.
                                    if (clusterGrid.DoBetweenJoin(clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D(i, j, k), clusterStorage)) {

                                        // DoWithinJoin is called only when DoBetweenJoin returns
                                        // true, and a null result adds nothing.
                                        ArrayList joinResults = clusterGrid.DoWithinJoin(clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D(i, j, k), clusterStorage);

                                        if (joinResults != null) {
                                            miniResults.addAll(joinResults);
                                        }
                                    }

                                    deTimeStart = System.currentTimeMillis();
                                    // The pair is recorded whether or not the between-join
                                    // succeeded, so a pair that failed in one cell is not tried
                                    // again in another cell during this phase.
                                    recordJoinPair(clusterGridEntry1.GetID(), clusterGridEntry2.GetID());
                                    deTimeTotal += (System.currentTimeMillis() - deTimeStart);
                                }
                            } else {
                                // Without duplicate elimination, a pair found in several cells is
                                // joined in each of them, so its results can be appended more than
                                // once.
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

        if (NO_DUPLICATES == 1) {
            motionSCUBAOperatorStatistics.timeTotalDuplicateElimination = deTimeTotal;
        }

        if (DEBUG == 1) {
            Helper.DebugWriteLine("Total # of join comparisons is "+numJoinComparisons);
        }

        return miniResults;
    }

    /**
     * Inserts every cluster with members into the grid and dissolves each empty one, taking it out
     * of the grid, clusterHome and clusterStorage. numberOfClustersBeingJoined receives the number
     * of clusters inserted.
     */
    private void flushAllClustersToGrid() {
        int totalClustersFlushed = 0;

        if (DEBUG == 1) {
            Helper.DebugWriteLine("Flushing CLUSTERS to grid...");
            Helper.DebugWriteLine("Total ["+clusterStorage.storage.keySet().size()+"] clusters to flush");
        }

        Iterator i = clusterStorage.storage.entrySet().iterator();

        while (i.hasNext()) {

            Map.Entry entry = (Map.Entry) i.next();
            MotionSCUBACluster cluster = (MotionSCUBACluster) entry.getValue();

            if (cluster.memberCount == 0) {
                if (DEBUG == 1) {
                    Helper.DebugWriteLine("Dissolving cluster: "+cluster);
                }

                // dissolve cluster
                GridRemoveCluster(cluster);

                // remove from clusterHome.
                DissolveCluster(cluster);

                clusterStorage.storage.remove(new Integer(cluster.cid));
                motionSCUBAOperatorStatistics.numberOfClustersDissolved++;
            } else {

                GridInsertCluster(cluster);

                totalClustersFlushed++;
            }
        }

        motionSCUBAOperatorStatistics.numberOfClustersBeingJoined = totalClustersFlushed;
    }


    /**
     * Brings a future-tuple index in line with its list after drained tuples were removed from the
     * list head. Entries whose timestamp is below T+delta are dropped, and the rest have their
     * positions lowered by the number drained. Example: index (6,0),(7,2),(8,3) after draining two
     * tuples at T = 6 with delta 1 becomes (7,0),(8,1). It reads the operator's currentTime and
     * delta fields, not parameters.
     */
    private void dropDrainedIndexEntries(ArrayList index, int drained) {
        while (index.size() > 0 && ((FutureTuplesTimeStampIndex) index.get(0)).timestamp <
            currentTime.GetTime() + delta)
            index.remove(0);
        for (int n = 0; n < index.size(); n++)
            ((FutureTuplesTimeStampIndex) index.get(n)).arrayIndex -= drained;
    }

  // Inserts a cluster into the spatio-temporal grid.
  private void GridInsertCluster(MotionSCUBACluster mc)
  {
    clusterGrid.InsertCluster(mc);
  }

  // Removes a cluster from the spatio-temporal grid.
  private void GridRemoveCluster(MotionSCUBACluster mc)
  {
     clusterGrid.RemoveCluster(mc);
  }
}
