/*
 * Runs a windowed join between a stream of moving object updates from the left input queue and a
 * stream of moving query updates from the right input queue, in discrete time intervals of width
 * delta. Each call to run drains both queues. Tuples whose timestamp falls in the active interval
 * are clustered at once, older ones are dropped, and later ones are parked in static future lists
 * that keep a timestamp index. Once both streams have parked data at or beyond the end of the
 * interval, the interval is closed: parked tuples that now fall inside it are clustered, clusters
 * sharing a grid cell are joined, the grid is cleared, clusters are moved forward or dissolved,
 * and the per-interval tables are emptied. The next call then advances the interval by one step.
 * Join results are batched in a shared list and written out at the end of each call, and timing
 * and memory figures go into a statistics gatherer created fresh for every call.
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
import java.util.Iterator;
import java.util.Map;

/**
 * Builds on MotionSCUBAOperator, whose inherited grid, cluster storage, cluster home, object and
 * query tables, iteration counter, delta and current time this class reads and writes on every
 * call.
 */
public class MotionSCUBARangeLoadShedEnabledOperator extends MotionSCUBAOperator {
    /**
     * Debug output is written only while this equals exactly 1; any other value silences every
     * DEBUG block below.
     */
    public static int DEBUG = 1;
    /**
     * A value of 1 selects the full statistics line at the end of a closed interval; any other
     * value selects the short form.
     */
    public static int STATS_FLAG = 0;
    /**
     * Results are written through ResultsRecorder only while this is 1; the batch is cleared at
     * the end of each call either way.
     */
    public static int RESULTS_FLAG = 1;
    /**
     * Passed unchanged to every clustering call in MotionSCUBAHelper; how it sheds load is decided
     * there.
     */
    public static int LOAD_SHEDDING_FACTOR = 1;
    /**
     * Static, so the alignment of the first interval to the first timestamps in the data happens
     * once for the whole class and is shared by every instance.
     */
    private static boolean isTheFirstIteration = true;

    /**
     * Static holding lists for tuples that arrived ahead of the active interval, kept in arrival
     * order until a closed interval drains them from the front. Being static, they are shared by
     * all instances.
     */
    public static ArrayList futureTuplesMovingObjects = new ArrayList();
    public static ArrayList futureTuplesMovingQueries = new ArrayList();
    /**
     * Parallel index lists of FutureTuplesTimeStampIndex entries. Each entry marks the position in
     * the matching holding list where a new, strictly larger timestamp begins.
     */
    public static ArrayList futureTuplesMovingObjectsIndex = new ArrayList();
    public static ArrayList futureTuplesMovingQueriesIndex = new ArrayList();

    /**
     * Replaced with a new collection on every call to run.
     */
    MotionDiscreteResultsCollection results;
    /**
     * Set once a stream has parked data at or after the end of the current interval. Both flags
     * must be true before the interval is closed. run clears them at the start of the next call,
     * right after it advances the counter.
     */
    boolean pushTimeIntervalForwardMovingObjects = false;
    boolean pushTimeIntervalForwardMovingQueries = false;
    /**
     * A new gatherer is created on every call, so each statistics line covers a single call.
     */
    MotionSCUBAStatisticsGatherer motionSCUBAOperatorStatistics;

    /**
     * Collects join results across one call of executeMotionSCUBAOperator; it is flushed to
     * ResultsRecorder and cleared at the end of that call.
     */
    ArrayList miniResults = new ArrayList();

    /**
     * One index entry per distinct, rising timestamp in a holding list. For example, parking
     * tuples with timestamps 39, 39, 40 into an empty list gives the entries (39, 0) and (40, 2).
     */
    private class FutureTuplesTimeStampIndex {
        public int timestamp;
        public int arrayIndex;

        public FutureTuplesTimeStampIndex(int newTimestamp, int newArrayIndex) {
            timestamp = newTimestamp;
            arrayIndex = newArrayIndex;
        }
    }

    public MotionSCUBARangeLoadShedEnabledOperator(XATNode node) {
        super(node);
        if (results != null) {
            results.Clear();
        }
    }

    /**
     * Runs one step of the operator and reports false only when an input schema is still missing,
     * in which case nothing is consumed; in every other case it returns true, even after an
     * exception.
     */
    @Override
    public boolean run() {

        motionSCUBAOperatorStatistics = new MotionSCUBAStatisticsGatherer();

        try {
            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nINSIDE SCUBA RANGE LOAD SHED ENABLED OPERATOR!!!");
            }

            if ((this.getLeftInputQueue().getSchema() == null) ||
                    (this.getRightInputQueue().getSchema() == null)) {
                return false;
            }

            // init is called lazily, the first time the output queue still has no schema.
            if (this.getOutputQueue().getSchema() == null) {
                init();
            }

            // The flags checked here were set by the previous call, so the interval advances by
            // exactly one step after a call that closed it. For example, after closing [37, 38)
            // the counter goes from 37 to 38 here.
            if (pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries) {
                executionIterationCount++;
                pushTimeIntervalForwardMovingObjects = false;
                pushTimeIntervalForwardMovingQueries = false;
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nNumber of supported objects = " + numberOfSupportedObjects);
                Helper.DebugWriteLine("Number of supported queries = " + numberOfSupportedQueries + "\n");
                Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
                Helper.DebugWriteLine("Current delta = " + delta);
            }

            // Time interval
            delta = 1;

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
                Helper.DebugWriteLine("Current delta = " + delta);
            }

            // A fresh results collection per call; anything the previous call put in it is
            // discarded.
            results = new MotionDiscreteResultsCollection();

            // Memory is sampled before and after the execution so the statistics line can show the
            // change across one call.
            motionSCUBAOperatorStatistics.memoryBefore = MotionStatisticsGatherer.getUsedMemory();
            // Stored one above the internal counter, so the statistics use a count that starts at
            // 1.
            motionSCUBAOperatorStatistics.executionCount = executionIterationCount + 1;

            // timeOverallEnd is set at the very end of executeMotionSCUBAOperator. If that method
            // throws, control jumps to the catch block and the total elapsed time is not updated.
            motionSCUBAOperatorStatistics.timeOverallStart = System.currentTimeMillis();
            executeMotionSCUBAOperator();

            // Elapsed milliseconds for this call, narrowed to int before being added to the
            // running total.
            MotionStatisticsGatherer.totalTimeElapsed += (int) (motionSCUBAOperatorStatistics.timeOverallEnd - motionSCUBAOperatorStatistics.timeOverallStart);

            motionSCUBAOperatorStatistics.memoryAfter = MotionStatisticsGatherer.getUsedMemory();

            // Statistics are written only for calls that closed an interval, because both flags
            // are still set from this call's execution.
            if (pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries) {
                if (STATS_FLAG == 1) {
                    Helper.StatsWriteLine(motionSCUBAOperatorStatistics.SCUBAStatisticsToString());
                } else {
                    Helper.StatsWriteLine(motionSCUBAOperatorStatistics.ShortSCUBAStatisticsToString());
                }
            }
        } catch (Exception e) {
            // Exceptions from the whole step are logged with their cause and stack trace and then
            // swallowed, so the caller still receives true.
            Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED. Exception = " + e.toString());
            Helper.DebugWriteLine(String.valueOf(e.getCause()));
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Registers one object update in the per-interval object table and hands it to
     * MotionSCUBAHelper.clusterMovingObject, which places it into a cluster using the shared grid,
     * storage and home map. The list it returns starts empty, and callers append it to miniResults
     * only when it is non-empty.
     */
    private ArrayList clusterUpdateMovingObject(
            Time currentTime,
            int delta,
            MotionSCUBAMovingObjectState movingObjectUpdate) {
        ArrayList joinResults = new ArrayList();

        // An ID counts as newly supported only the first time it is seen since the tables were
        // last cleared, so repeated updates for the same object within one interval add 1 only
        // once.
        if (this.objectsHash.get(new Integer(movingObjectUpdate.GetID())) == null) {
            numberOfSupportedObjects++;

            MotionStatisticsGatherer.totalNumberObjectsEnteredIntoHashTable++;
        }

        // Unlike the counter above, this is bumped for every update, repeats included.
        MotionStatisticsGatherer.totalNumberObjectsLocationUpdates++;

        // The table maps the ID to itself; only the presence of the key matters for the check
        // above.
        this.objectsHash.put(new Integer(movingObjectUpdate.GetID()), new Integer(movingObjectUpdate.GetID()));

        boolean IsOverlappingWithMultipleCells = false;

        // Returns the ID of the cluster the update was assigned to. The grid, storage and home
        // structures are passed in, so they are the state this helper shares with the join and
        // maintenance phases.
        int clusterID = MotionSCUBAHelper.clusterMovingObject(
                clusterGrid,
                clusterStorage,
                clusterHome,
                movingObjectUpdate,
                currentTime,
                delta,
                motionSCUBAOperatorStatistics,
                IsOverlappingWithMultipleCells,
                LOAD_SHEDDING_FACTOR
        );

        if (IsOverlappingWithMultipleCells) {
            motionSCUBAOperatorStatistics.numberOfClustersOverlappingWithMoreThanOneGridCell += 1;
        }

        clusterStorage.getClusterByCID(new Integer(clusterID));

        new MotionSCUBAClusterObjectMember(
                movingObjectUpdate.GetID(),
                MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(movingObjectUpdate.GetPosition()));

        return joinResults;
    }

    /**
     * The query counterpart of clusterUpdateMovingObject. It registers the update in the query
     * table and clusters it through MotionSCUBAHelper.clusterMovingQuery with the same shared
     * structures and load shedding factor.
     */
    private ArrayList clusterUpdateMovingQuery(
            Time currentTime,
            int delta,
            MotionSCUBAMovingQueryState movingQueryUpdate) {
        ArrayList joinResults = new ArrayList();

        // As with objects, a query ID raises the supported count only once per interval, however
        // many updates it sends.
        if (this.queriesHash.get(new Integer(movingQueryUpdate.GetID())) == null) {
            numberOfSupportedQueries++;

            MotionStatisticsGatherer.totalNumberQueriesEnteredIntoHashTable++;
        }

        MotionStatisticsGatherer.totalNumberQueriesLocationUpdates++;

        // Unlike the object table, this table stores the full query state under its ID, so a later
        // update for the same ID replaces the earlier one.
        this.queriesHash.put(new Integer(movingQueryUpdate.GetID()), movingQueryUpdate);

        boolean IsOverlappingWithMultipleCells = false;

        int clusterID = MotionSCUBAHelper.clusterMovingQuery(
                clusterGrid,
                clusterStorage,
                clusterHome,
                movingQueryUpdate,
                currentTime,
                delta,
                motionSCUBAOperatorStatistics,
                IsOverlappingWithMultipleCells,
                LOAD_SHEDDING_FACTOR
        );

        if (IsOverlappingWithMultipleCells) {
            motionSCUBAOperatorStatistics.numberOfClustersOverlappingWithMoreThanOneGridCell += 1;
        }

        clusterStorage.getClusterByCID(new Integer(clusterID));

        new MotionSCUBAClusterQueryMember(
                movingQueryUpdate.GetID(),
                MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(movingQueryUpdate.GetPosition()),
                movingQueryUpdate.GetQueryBoundary());

        return joinResults;
    }

    /**
     * Runs one pass of the whole pipeline: windowing and clustering of objects, then of queries,
     * then, only if both streams have moved past the interval, draining of the holding lists, the
     * join, grid cleanup, cluster maintenance and table reset. It finishes by recording results
     * and statistics.
     */
    private void executeMotionSCUBAOperator() {
        this.getOutputQueue();

        // input queues
        XATQueue linputQueue = this.getLeftInputQueue();
        XATQueue rinputQueue = this.getRightInputQueue();

        int lHowmany, rHowmany = 0;

        // TUPLES TO BE PROCESSED
        XATTuple[] tuplesMovingObjects = null;
        XATTuple[] tuplesMovingQueries = null;

        XATTuple[] tuplesMovingObjectsToBeProcessed = null;
        XATTuple[] tuplesMovingQueriesToBeProcessed = null;

        // The interval start is the iteration count times delta. With delta 1 and a count of 37,
        // the active interval is [37, 38).
        currentTime = new Time();
        currentTime.SetTime(executionIterationCount * delta);

        motionSCUBAOperatorStatistics.intervalTimeStart = (int) currentTime.GetTime();
        motionSCUBAOperatorStatistics.intervalTimeEnd = (int) (currentTime.GetTime() + delta);
        // The cluster count is taken before any update in this call changes the storage.
        motionSCUBAOperatorStatistics.numberOfClustersAtTheBeginningOfExecution = clusterStorage.storage.entrySet().size();

        if (DEBUG == 1) {
            Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
            Helper.DebugWriteLine("Current active time interval is between [" +
                    currentTime.GetTime() + " - " + (currentTime.GetTime() + delta) + "]");
            Helper.DebugWriteLine("Starting Location Updates Gathering Phase...");
            Helper.DebugWriteLine("Updating locations of moving objects...");
        }

        // length of the queue
        lHowmany = linputQueue.getQueueSize();
        rHowmany = rinputQueue.getQueueSize();

        // The arrays stay null when a queue is empty. All later reads of them are guarded by the
        // matching count being non-zero.
        if (lHowmany != 0) {
            tuplesMovingObjects = linputQueue.dequeue(lHowmany, this);
        }

        if (rHowmany != 0) {
            tuplesMovingQueries = rinputQueue.dequeue(rHowmany, this);
        }

        if (DEBUG == 1) {
            Helper.DebugWriteLine("\nSize of left queue = " + lHowmany);
            Helper.DebugWriteLine("Size of right queue = " + rHowmany + "\n");
        }

        // -1 marks a stream that delivered nothing on the first call, so that stream always loses
        // the comparison below.
        int veryFirstObjectUpdateTimestamp = -1;
        int veryFirstQueryUpdateTimestamp = -1;
        int veryFirstMostProgressiveTimestamp = -1;

        // Runs only on the first call that finds data in either queue. It writes the statistics
        // header once and realigns the interval to the data.
        if (isTheFirstIteration && (lHowmany != 0 || rHowmany != 0)) {
            Helper.StatsWriteLine(motionSCUBAOperatorStatistics.ShortSCUBAStatisticsHeaderToString());

            if (tuplesMovingObjects != null && tuplesMovingObjects.length > 0) {
                // Cell 4 is read as the update timestamp throughout this class. Only the first
                // tuple is inspected, so the queue is expected to arrive in timestamp order.
                veryFirstObjectUpdateTimestamp = Integer.parseInt(tuplesMovingObjects[0].getCell(4).toString());
            }

            if (tuplesMovingQueries != null && tuplesMovingQueries.length > 0) {
                veryFirstQueryUpdateTimestamp = Integer.parseInt(tuplesMovingQueries[0].getCell(4).toString());
            }

            // Ties go to the object stream's value, which is the same number anyway.
            if (veryFirstObjectUpdateTimestamp >= veryFirstQueryUpdateTimestamp) {
                veryFirstMostProgressiveTimestamp = veryFirstObjectUpdateTimestamp;
            } else {
                veryFirstMostProgressiveTimestamp = veryFirstQueryUpdateTimestamp;
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("The very first timestamp from objects stream = " + veryFirstObjectUpdateTimestamp);
                Helper.DebugWriteLine("The very first timestamp from queries stream = " + veryFirstQueryUpdateTimestamp);
            }

            // This aligns the window to the more advanced of the two first timestamps. Example:
            // with delta 1, first object 37 and first query 35, the count becomes 37 and the
            // window is [37, 38). When only one stream has data, the other stays at -1 and loses
            // the comparison.
            executionIterationCount = veryFirstMostProgressiveTimestamp / delta;
            currentTime.SetTime(executionIterationCount * delta);

            isTheFirstIteration = false;

            // The interval bounds in the statistics are recorded again because the realignment
            // just above replaced them.
            motionSCUBAOperatorStatistics.intervalTimeStart = (int) currentTime.GetTime();
            motionSCUBAOperatorStatistics.intervalTimeEnd = (int) (currentTime.GetTime() + delta);

            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nAdjusting Time Interval...");

                Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
                Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
                Helper.DebugWriteLine("Current active time interval is between [" +
                        currentTime.GetTime() + " - " + (currentTime.GetTime() + delta) + "]");
            }
        }

        // Object processing time covers both windowing and clustering of the kept tuples.
        motionSCUBAOperatorStatistics.timeObjectsUpdateStart = System.currentTimeMillis();

        // 1. Process Objects
        if (lHowmany != 0) {
            // Per-call partition of the dequeued object tuples into those in the interval and
            // those older than it; later tuples go to the static holding list instead.
            ArrayList tuplesToKeep = new ArrayList();
            ArrayList tuplesToDrop = new ArrayList();

            // Dumps cells 0 to 8 of the first and last dequeued tuples as a quick check of the
            // range covered by this batch.
            if (DEBUG == 1) {
                Helper.DebugWriteLine("First tuple on the queue (MO): " +
                        tuplesMovingObjects[0].getCell(0) + " | " +
                        tuplesMovingObjects[0].getCell(1) + " | " +
                        tuplesMovingObjects[0].getCell(2) + " | " +
                        tuplesMovingObjects[0].getCell(3) + " | " +
                        tuplesMovingObjects[0].getCell(4) + " | " +
                        tuplesMovingObjects[0].getCell(5) + " | " +
                        tuplesMovingObjects[0].getCell(6) + " | " +
                        tuplesMovingObjects[0].getCell(7) + " | " +
                        tuplesMovingObjects[0].getCell(8));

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

                Helper.DebugWriteLine(" *** ");
            }

            // Sorts every dequeued object tuple into exactly one of three places by its cell 4
            // timestamp: the keep list, the drop list or the holding list.
            for (int i = 0; i < tuplesMovingObjects.length; i++) {

                // Align initial timestamp
                if (isTheFirstIteration) {
                    executionIterationCount = Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()) / delta;
                    currentTime.SetTime(executionIterationCount * delta);

                    isTheFirstIteration = false;

                    if (DEBUG == 1) {
                        Helper.DebugWriteLine("\nAdjusting Time Interval...");

                        Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
                        Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
                        Helper.DebugWriteLine("Current active time interval is between [" +
                                currentTime.GetTime() + " - " + (currentTime.GetTime() + delta) + "]");
                    }
                }

                // Keep tuples within the current active window
                if ((Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) >= currentTime.GetTime()) &&
                        (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < (currentTime.GetTime() + delta))) {
                    // Example: with the interval starting at 37 and delta 1, timestamp 37 is kept
                    // here, 36 is dropped below, and 38 is parked in the holding list.
                    tuplesToKeep.add(tuplesMovingObjects[i]);
                } else {
                    // Drop past tuples, put future ones to the 'fake queue'
                    if (Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < currentTime.GetTime()) {
                        tuplesToDrop.add(tuplesMovingObjects[i]);
                    } else {
                        // With an empty index, the first parked tuple opens an entry at its
                        // position in the holding list, which is the list's current size before
                        // the append.
                        if (futureTuplesMovingObjectsIndex.size() == 0) {
                            futureTuplesMovingObjectsIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()),
                                    futureTuplesMovingObjects.size()));
                        } else {
                            FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingObjectsIndex.get(futureTuplesMovingObjectsIndex.size() - 1);

                            // Only a timestamp strictly above the newest indexed one opens a new
                            // entry. Equal timestamps share the existing entry, and a smaller
                            // timestamp that arrives out of order gets no entry of its own.
                            if (Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()) > ft.timestamp) {
                                futureTuplesMovingObjectsIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()),
                                        futureTuplesMovingObjects.size()));
                            }
                        }

                        // Every future tuple is appended, whether or not it opened an index entry.
                        futureTuplesMovingObjects.add(tuplesMovingObjects[i]);
                    }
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

            motionSCUBAOperatorStatistics.tuplesObjectsDequeued = lHowmany;
            motionSCUBAOperatorStatistics.tuplesObjectsKept = tuplesToKeep.size();
            // Records the number of index entries, which is the number of distinct rising
            // timestamps parked, not the number of parked tuples.
            motionSCUBAOperatorStatistics.tuplesObjectsReturned = futureTuplesMovingObjectsIndex.size();
            motionSCUBAOperatorStatistics.tuplesObjectsDropped = tuplesToDrop.size();

            // By now the entries on the fake queue must be sorted by timestamp
            // by means: [Ts: 1][Ts: 1][Ts: 2][Ts: 3][Ts: 3][Ts: 4]
            if (futureTuplesMovingObjectsIndex.size() > 0) {
                // Only the newest index entry is checked. If it lies at or past the end of the
                // interval, the object stream is treated as having moved beyond it.
                FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingObjectsIndex.get(futureTuplesMovingObjectsIndex.size() - 1);

                if (ft.timestamp >= (currentTime.GetTime() + delta)) {
                    pushTimeIntervalForwardMovingObjects = true;

                    if (DEBUG == 1) {
                        Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING OBJECTS TO TRUE !!!\n");
                    }
                }
            }

            // PROCESS OBJECTS' TUPLES
            tuplesToDrop = null;

            // toArray fills the presized array in keep order, which is the order the tuples were
            // dequeued.
            tuplesMovingObjectsToBeProcessed = new XATTuple[tuplesToKeep.size()];
            tuplesMovingObjectsToBeProcessed = (XATTuple[]) tuplesToKeep.toArray(tuplesMovingObjectsToBeProcessed);

            tuplesToKeep = null;

            if (tuplesMovingObjectsToBeProcessed.length > 0) {
                if (DEBUG == 1) {
                    Helper.DebugWriteLine("# of moving objects' updates = [" + tuplesMovingObjectsToBeProcessed.length + "]");
                }

                for (int i = 0; i < tuplesMovingObjectsToBeProcessed.length; i++) {
                    // Builds the object state from cells 1, 5, 6 and 4 (the timestamp), then cell
                    // 0 as an update type, cell 3 as a class type, and cells 8 and 9, with the
                    // constant 1 as the second argument. Cell 7 is parsed as a float and truncated
                    // to int. A malformed cell throws a NumberFormatException, which ends this
                    // call in run's catch block.
                    MotionSCUBAMovingObjectState movingObjectUpdate = new MotionSCUBAMovingObjectState(
                            Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(1).toString()),
                            1,
                            Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(5).toString()),
                            Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(6).toString()),
                            Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(4).toString()),
                            UpdateType.FromStringToEnum(tuplesMovingObjectsToBeProcessed[i].getCell(0).toString()),
                            ClassType.FromIntToEnum(Integer.parseInt(tuplesMovingObjectsToBeProcessed[i].getCell(3).toString())),
                            Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(8).toString()),
                            Long.parseLong(tuplesMovingObjectsToBeProcessed[i].getCell(9).toString()),
                            (int) Float.parseFloat(tuplesMovingObjectsToBeProcessed[i].getCell(7).toString())
                    );

                    // Each kept update is clustered immediately, in dequeue order, against the
                    // current interval time.
                    ArrayList immediateResults = clusterUpdateMovingObject(
                            currentTime,
                            delta,
                            movingObjectUpdate
                    );

                    if (immediateResults.size() > 0) {
                        miniResults.addAll(immediateResults);
                    }
                }
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Location update phase for moving objects is done.");
            }
        }

        motionSCUBAOperatorStatistics.timeObjectsUpdateEnd = System.currentTimeMillis();

        // Adds this call's object phase time, in whole milliseconds, to the running class-wide
        // total.
        MotionStatisticsGatherer.totalTimeElapsedObjectsUpdate += (int) (motionSCUBAOperatorStatistics.timeObjectsUpdateEnd - motionSCUBAOperatorStatistics.timeObjectsUpdateStart);

        motionSCUBAOperatorStatistics.timeQueriesUpdateStart = System.currentTimeMillis();

        // 2. Process queries
        if (DEBUG == 1) {
            Helper.DebugWriteLine("Updating locations of moving queries...");
        }

        // Query processing mirrors the object path above but has no per-tuple alignment branch. It
        // uses the same window rule, holding list rules and push-forward check, applied to the
        // query lists.
        if (rHowmany != 0) {
            ArrayList tuplesToKeep = new ArrayList();
            ArrayList tuplesToDrop = new ArrayList();

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Moving Query Timestamp = " + Long.parseLong((tuplesMovingQueries[0].getCell(4).toString())));
                Helper.DebugWriteLine("First tuple on the queue (MQ): " +
                        tuplesMovingQueries[0].getCell(0) + " | " +
                        tuplesMovingQueries[0].getCell(1) + " | " +
                        tuplesMovingQueries[0].getCell(2) + " | " +
                        tuplesMovingQueries[0].getCell(3) + " | " +
                        tuplesMovingQueries[0].getCell(4) + " | " +
                        tuplesMovingQueries[0].getCell(5) + " | " +
                        tuplesMovingQueries[0].getCell(6) + " | " +
                        tuplesMovingQueries[0].getCell(7) + " | " +
                        tuplesMovingQueries[0].getCell(8));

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

                Helper.DebugWriteLine(" *** ");
            }

            // Same three-way split as for objects: timestamps in [start, start + delta) are kept,
            // earlier ones are dropped, and later ones are parked.
            for (int i = 0; i < tuplesMovingQueries.length; i++) {
                if ((Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) >= currentTime.GetTime()) &&
                        (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < (currentTime.GetTime() + delta))) {
                    tuplesToKeep.add(tuplesMovingQueries[i]);
                } else {
                    if (Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < currentTime.GetTime()) {
                        tuplesToDrop.add(tuplesMovingQueries[i]);
                    } else {
                        // An index entry records the timestamp and the position in the query
                        // holding list where that timestamp begins.
                        if (futureTuplesMovingQueriesIndex.size() == 0) {
                            futureTuplesMovingQueriesIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()),
                                    futureTuplesMovingQueries.size()));
                        } else {
                            FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingQueriesIndex.get(futureTuplesMovingQueriesIndex.size() - 1);

                            // Again, only a strictly larger timestamp than the newest indexed one
                            // opens an entry.
                            if (Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()) > ft.timestamp) {
                                futureTuplesMovingQueriesIndex.add(new FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()),
                                        futureTuplesMovingQueries.size()));
                            }
                        }

                        futureTuplesMovingQueries.add(tuplesMovingQueries[i]);
                    }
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
            // As for objects, this is the count of index entries, not of parked query tuples.
            motionSCUBAOperatorStatistics.tuplesQueriesReturned = futureTuplesMovingQueriesIndex.size();
            motionSCUBAOperatorStatistics.tuplesQueriesDropped = tuplesToDrop.size();

            // By now the entries on the fake queue must be sorted by timestamp
            // by means: [Ts: 1][Ts: 1][Ts: 2][Ts: 3][Ts: 3][Ts: 4]
            if (futureTuplesMovingQueriesIndex.size() > 0) {
                // Sets the query push flag when the newest indexed query timestamp is at or beyond
                // the end of the interval.
                FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex) futureTuplesMovingQueriesIndex.get(futureTuplesMovingQueriesIndex.size() - 1);

                if (ft.timestamp >= (currentTime.GetTime() + delta)) {
                    pushTimeIntervalForwardMovingQueries = true;

                    if (DEBUG == 1) {
                        Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING QUERIES TO TRUE !!!\n");
                    }
                }
            }

            // PROCESS QUERIES' TUPLES
            tuplesToDrop = null;

            tuplesMovingQueriesToBeProcessed = new XATTuple[tuplesToKeep.size()];
            tuplesMovingQueriesToBeProcessed = (XATTuple[]) tuplesToKeep.toArray(tuplesMovingQueriesToBeProcessed);

            tuplesToKeep = null;

            if (tuplesMovingQueriesToBeProcessed.length > 0) {
                if (DEBUG == 1) {
                    Helper.DebugWriteLine("# of moving queries' updates = [" + tuplesMovingQueriesToBeProcessed.length + "]");
                }

                for (int i = 0; i < tuplesMovingQueriesToBeProcessed.length; i++) {
                    // Builds the query state from the same cells as an object, with the constant 2
                    // in second position and two extra values: the constant 1 and cell 10 parsed
                    // as an int. Cell 7 is again truncated from a float.
                    MotionSCUBAMovingQueryState movingQueryUpdate = new MotionSCUBAMovingQueryState(
                            Integer.parseInt(tuplesMovingQueriesToBeProcessed[i].getCell(1).toString()),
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
                            (int) Float.parseFloat(tuplesMovingQueriesToBeProcessed[i].getCell(7).toString())
                    );

                    // Each kept query update is clustered immediately, in dequeue order.
                    ArrayList immediateResults = clusterUpdateMovingQuery(
                            currentTime,
                            delta,
                            movingQueryUpdate
                    );

                    if (immediateResults.size() > 0) {
                        miniResults.addAll(immediateResults);
                    }
                }
            }

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Location update for moving queries is done.");
            }
        }

        motionSCUBAOperatorStatistics.timeQueriesUpdateEnd = System.currentTimeMillis();

        // Adds this call's query phase time to its running class-wide total.
        MotionStatisticsGatherer.totalTimeElapsedQueriesUpdate += (int) (motionSCUBAOperatorStatistics.timeQueriesUpdateEnd - motionSCUBAOperatorStatistics.timeQueriesUpdateStart);

        // a stream may deliver nothing new while its future tuples already reach past the interval
        if (LastTupleReaches(futureTuplesMovingObjects, currentTime.GetTime() + delta))
            pushTimeIntervalForwardMovingObjects = true;
        if (LastTupleReaches(futureTuplesMovingQueries, currentTime.GetTime() + delta))
            pushTimeIntervalForwardMovingQueries = true;

        // Both streams moved past the current interval: drain the 'fake' queues, join and maintain clusters
        if (pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries) {
            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nProcessing moving objects from the 'FAKE QUEUE'...");
                Helper.DebugWriteLine("Total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
            }

            // The timing of the object drain is taken only while the interval is being closed.
            motionSCUBAOperatorStatistics.timeFakeQObjectsStart = System.currentTimeMillis();

            // PROCESS OBJECT TUPLES IN THE 'fake' QUEUE
            if (futureTuplesMovingObjects.size() > 0) {
                // The counter ends up holding how many tuples were drained from the front of the
                // object holding list. dropDrainedIndexEntries needs that number to shift the
                // remaining positions.
                int counter = 0;
                // Draining stops at the first tuple whose timestamp reaches the end of the
                // interval, so it relies on the holding list being in timestamp order. Example:
                // holding timestamps 37, 37, 38 with interval [37, 38) drains two tuples and stops
                // at 38.
                XATTuple tupleToBeProcessed = (XATTuple) futureTuplesMovingObjects.get(0);

                while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < (currentTime.GetTime() + delta)) {
                    counter++;

                    MotionSCUBAMovingObjectState movingObjectUpdate = new MotionSCUBAMovingObjectState(
                            Integer.parseInt(tupleToBeProcessed.getCell(1).toString()),
                            1,
                            Long.parseLong(tupleToBeProcessed.getCell(5).toString()),
                            Long.parseLong(tupleToBeProcessed.getCell(6).toString()),
                            Integer.parseInt(tupleToBeProcessed.getCell(4).toString()),
                            UpdateType.FromStringToEnum(tupleToBeProcessed.getCell(0).toString()),
                            ClassType.FromIntToEnum(Integer.parseInt(tupleToBeProcessed.getCell(3).toString())),
                            Long.parseLong(tupleToBeProcessed.getCell(8).toString()),
                            Long.parseLong(tupleToBeProcessed.getCell(9).toString()),
                            (int) Float.parseFloat(tupleToBeProcessed.getCell(7).toString())
                    );

                    ArrayList immediateResults = clusterUpdateMovingObject(
                            currentTime,
                            delta,
                            movingObjectUpdate
                    );

                    if (immediateResults.size() > 0) {
                        miniResults.addAll(immediateResults);
                    }

                    // Removing from the front shifts the remaining tuples down, so position 0 is
                    // always the next candidate.
                    futureTuplesMovingObjects.remove(0);

                    // Once the list is empty the loop exits here, because the while condition
                    // would otherwise read a tuple that no longer exists.
                    if (futureTuplesMovingObjects.size() == 0) {
                        break;
                    } else {
                        tupleToBeProcessed = (XATTuple) futureTuplesMovingObjects.get(0);
                    }
                }

                // Discards the index entries for the interval just drained and rebases the
                // positions of those left, keeping them consistent with the shortened list.
                dropDrainedIndexEntries(futureTuplesMovingObjectsIndex, counter);

                // The object drain end time is recorded only when the holding list had tuples to
                // start with.
                motionSCUBAOperatorStatistics.timeFakeQObjectsEnd = System.currentTimeMillis();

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

            // The query holding list is drained after the object list, with the same front-of-list
            // rules.
            motionSCUBAOperatorStatistics.timeFakeQQueriesStart = System.currentTimeMillis();

            // PROCESS QUERY TUPLES IN THE 'fake' QUEUE
            if (futureTuplesMovingQueries.size() > 0) {
                // Counts the query tuples drained so the query index can be rebased afterwards.
                int counter = 0;
                // As with objects, the loop relies on timestamp order and stops at the first query
                // tuple at or beyond the end of the interval.
                XATTuple tupleToBeProcessed = (XATTuple) futureTuplesMovingQueries.get(0);

                while (Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) < (currentTime.GetTime() + delta)) {
                    counter++;

                    MotionSCUBAMovingQueryState movingQueryUpdate = new MotionSCUBAMovingQueryState(
                            Integer.parseInt(tupleToBeProcessed.getCell(1).toString()),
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
                            (int) Float.parseFloat(tupleToBeProcessed.getCell(7).toString())
                    );

                    ArrayList immediateResults = clusterUpdateMovingQuery(
                            currentTime,
                            delta,
                            movingQueryUpdate
                    );

                    if (immediateResults.size() > 0) {
                        miniResults.addAll(immediateResults);
                    }

                    // Removal from the front keeps position 0 pointing at the next parked query.
                    futureTuplesMovingQueries.remove(0);

                    // Leaves the loop as soon as the query holding list is empty.
                    if (futureTuplesMovingQueries.size() == 0) {
                        break;
                    } else {
                        tupleToBeProcessed = (XATTuple) futureTuplesMovingQueries.get(0);
                    }
                }

                // Drops the query index entries for the drained interval and shifts the remaining
                // positions down by the drained count.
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

            // Start Joing phase
            if (DEBUG == 1) {
                Helper.DebugWriteLine("\nSTARTING JOIN PHASE...\n");
                Helper.DebugWriteLine(clusterGrid.statisticsToString(clusterStorage));
            }

            // The join runs only after both holding lists have been drained, so every update for
            // this interval has been clustered before any cluster pairs are compared.
            motionSCUBAOperatorStatistics.timeJoinStart = System.currentTimeMillis();
            SCUBAJoiningPhase(currentTime, delta);
            motionSCUBAOperatorStatistics.timeJoinEnd = System.currentTimeMillis();

            // miniResults also holds any results appended while the updates were clustered, so
            // this count covers the whole call so far.
            motionSCUBAOperatorStatistics.numberOfIntersectionResults = miniResults.size();

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Joining Phase is done");
                Helper.DebugWriteLine("# of intersection results = [" + miniResults.size() + "]");
            }

            // Cleaning up remains
            if (DEBUG == 1) {
                Helper.DebugWriteLine("Clearing the grid");
            }

            // The grid is cleared after the join and before maintenance, because maintenance
            // reinserts each surviving cluster at its advanced position. The next interval
            // therefore starts from a grid holding only the moved clusters.
            clusterGrid.Cleanup();

            // Do cluster maintenance
            if (DEBUG == 1) {
                Helper.DebugWriteLine("Do cluster maintenance");
            }

            motionSCUBAOperatorStatistics.timeClusterMaintenanceStart = System.currentTimeMillis();
            // Advances every cluster one step toward its next node, dissolving those that arrive
            // or cannot move.
            clusterMaintenance();
            motionSCUBAOperatorStatistics.timeClusterMaintenanceEnd = System.currentTimeMillis();

            if (DEBUG == 1) {
                Helper.DebugWriteLine("Clearing Objects and Queries tables");
            }

            // The tables are emptied only after maintenance, so the supported counts restart at
            // zero for the next interval.
            cleanupObjectsAndQueriesTables();

            motionSCUBAOperatorStatistics.numberOfObjectsInTheSystem = this.objectsHash.keySet().size();
            motionSCUBAOperatorStatistics.numberOfQueriesInTheSystem = this.queriesHash.keySet().size();
        }

        if (DEBUG == 1) {
            Helper.DebugWriteLine("# of objects in the Objects table: " + objectsHash.keySet().size());
            Helper.DebugWriteLine("# of queries in the Queries table: " + queriesHash.keySet().size());
        }

        // This timestamp ends the span that run adds to the overall elapsed time.
        motionSCUBAOperatorStatistics.timeOverallEnd = System.currentTimeMillis();

        // Results are written once per call as a single batch, and only when there is something to
        // write.
        if ((RESULTS_FLAG == 1) && (miniResults.size() > 0)) {
            ResultsRecorder.SCUBAResultsWriteLine(miniResults);
        }

        // Cleared on every call, including calls that did not close an interval, so results never
        // carry over from one call to the next.
        miniResults.clear();

        // Taken after maintenance, so the difference from the starting count reflects the clusters
        // created and dissolved during this call.
        motionSCUBAOperatorStatistics.numberOfClustersAtTheEndOfExecution = clusterStorage.storage.entrySet().size();

        // Requests a collection at the end of every call, just before control returns to run for
        // its after-execution memory sample.
        System.gc();
    }

    // Cleanup objects and queries tables
    private void cleanupObjectsAndQueriesTables() {
        // Empties both per-interval tables and resets the supported counters, so each interval
        // counts distinct IDs from scratch.
        objectsHash.clear();
        queriesHash.clear();

        numberOfSupportedObjects = 0;
        numberOfSupportedQueries = 0;
    }

    /**
     * Removes every member of the cluster from the cluster home map, under keys formed from a type
     * prefix and the member ID; an object with ID 17 is removed under "o17". It leaves the cluster
     * itself in storage, so callers remove it from there.
     */
    private void DissolveCluster(MotionSCUBACluster clusterToDissolve) {
        // Cleanup the MotionSCUBAClusterHome
        for (int i = 0; i < clusterToDissolve.objects.size(); i++) {
            // Object members are cast from the cluster's objects list; the query loop below does
            // the same for the queries list.
            MotionSCUBAClusterObjectMember o = (MotionSCUBAClusterObjectMember) clusterToDissolve.objects.get(i);
            clusterHome.clusterHome.remove("o" + o.id);
        }

        for (int j = 0; j < clusterToDissolve.queries.size(); j++) {
            MotionSCUBAClusterQueryMember q = (MotionSCUBAClusterQueryMember) clusterToDissolve.queries.get(j);
            clusterHome.clusterHome.remove("q" + q.id);
        }
    }

    // Cluster Maintenance
    private void clusterMaintenance() {
        // Walks all stored clusters. Each cluster is either moved one step toward its next node
        // and reinserted into the grid, or dissolved and removed from storage through the
        // iterator.
        Iterator i = clusterStorage.storage.entrySet().iterator();

        while (i.hasNext()) {
            try {
                Map.Entry entry = (Map.Entry) i.next();

                if (entry != null) {
                    MotionSCUBACluster currCluster = (MotionSCUBACluster) entry.getValue();

                    // Straight-line distance from the cluster center to its next node.
                    double distanceUntilDestination = Math.sqrt(
                            Math.pow(currCluster.nextNodeX - currCluster.centerPoint.GetX(), 2) +
                                    Math.pow(currCluster.nextNodeY - currCluster.centerPoint.GetY(), 2)
                    );

                    // A cluster that is already at its next node, or that has no members, is
                    // dissolved without being moved.
                    if ((distanceUntilDestination > 0) && (currCluster.memberCount > 0)) {
                        // The fraction of the remaining distance covered in one step. Example:
                        // center (0, 0), next node (10, 0) and speed 4 give a distance of 10 and a
                        // fraction of 0.4.
                        float slope = (float) (currCluster.speed / distanceUntilDestination);
                        float xDestdiff = currCluster.nextNodeX - currCluster.centerPoint.GetX();
                        float yDestdiff = currCluster.nextNodeY - currCluster.centerPoint.GetY();

                        // With that example, expectedX = 0.4 * 10 + 0 = 4. The cast to int
                        // truncates toward zero before the value is widened to long.
                        long expectedX = (int) ((slope * xDestdiff) + currCluster.centerPoint.GetX());
                        long expectedY = (int) ((slope * yDestdiff) + currCluster.centerPoint.GetY());

                        // Update cluster's center point
                        currCluster.centerPoint.SetX(expectedX);
                        currCluster.centerPoint.SetY(expectedY);
                        // The center's time component advances by one unit per maintenance pass.
                        currCluster.centerPoint.SetT(currCluster.centerPoint.GetT() + 1);

                        // Check if cluster is still valid:
                        // it stays while it has not reached the next node yet
                        if (((currCluster.nextNodeX - currCluster.centerPoint.GetX()) * xDestdiff > 0) ||
                                ((currCluster.nextNodeY - currCluster.centerPoint.GetY()) * yDestdiff > 0)) {
                            // The cluster stays alive while it has not reached or passed the next
                            // node on at least one axis. With the move to x = 4, the check gives
                            // (10 - 4) * 10 = 60 > 0, so it is reinserted. With speed 12 the
                            // center lands at x = 12, giving (10 - 12) * 10 = -20, and the y term
                            // is 0, so the cluster is dissolved.
                            GridInsertCluster(currCluster);
                        } else {
                            // Fetch Cell Home information and remove from there all members of this cluster
                            DissolveCluster(currCluster);

                            // Dissolve the cluster by deleting it from the cluster Storage
                            i.remove();

                            // Counts the cluster that was dissolved after reaching or passing its
                            // next node.
                            motionSCUBAOperatorStatistics.numberOfClustersDissolved += 1;
                        }
                    } else {
                        DissolveCluster(currCluster);

                        // Removal goes through the iterator, so the entry set can shrink while it
                        // is being walked.
                        i.remove();

                        // Counts the cluster that was dissolved because it was at its node or
                        // empty.
                        motionSCUBAOperatorStatistics.numberOfClustersDissolved += 1;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // SCUBAJoiningPhase(timestamp, delta)
    private void SCUBAJoiningPhase(Time T, int delta) {
        // Counts only the pairs with different IDs, each of which requires a between-join test.
        int numJoinComparisons = 0;

        // Sequentially iterate over each cell of the grid
        for (int i = 0; i < MotionSCUBAOperator.MotionSCUBAClusterGridDimensionXCellCount; i++) {
            // Visits every X, Y and T cell of the cluster grid. Cells that are null, or that have
            // no cluster map, are skipped.
            for (int j = 0; j < MotionSCUBAOperator.MotionSCUBAClusterGridDimensionYCellCount; j++) {
                for (int k = 0; k < GenericSpatioTemporalGrid.GetTDimensionCellCount(); k++) {
                    if ((clusterGrid.directory[i][j][k] != null) &&
                            (clusterGrid.directory[i][j][k].GetClusters() != null)) {
                        // For all possible pairs of the clusters (with intersection
                        // First (inner) join all clusters with the same id
                        Object[] arrClusters = clusterGrid.directory[i][j][k].GetClusters().entrySet().toArray();

                        // The inner index starts at q, so each unordered pair of entries in a cell
                        // is visited once, and so is each entry with itself. With 3 entries this
                        // gives 6 pairs: (0,0), (0,1), (0,2), (1,1), (1,2) and (2,2).
                        for (int q = 0; q < arrClusters.length; q++) {

                            for (int o = q; o < arrClusters.length; o++) {
                                Map.Entry entry1 = (Map.Entry) arrClusters[q];
                                Map.Entry entry2 = (Map.Entry) arrClusters[o];

                                // Both values are SCUBAGridEntry objects. Their IDs decide which
                                // of the two join paths below applies.
                                SCUBAGridEntry clusterGridEntry1 = (SCUBAGridEntry) entry1.getValue();
                                SCUBAGridEntry clusterGridEntry2 = (SCUBAGridEntry) entry2.getValue();

                                // Do within-join for each cluster in the grid cell
                                if (clusterGridEntry1.GetID() == clusterGridEntry2.GetID()) {
                                    // Do within-join and store results to be returned later
                                    ArrayList joinResults = clusterGrid.DoWithinJoin(
                                            clusterGridEntry1, clusterGridEntry2,
                                            new GridCellIndex3D(i, j, k),
                                            clusterStorage);

                                    if (joinResults != null) {
                                        miniResults.addAll(joinResults);
                                    }
                                }

                                // Do between-join if "clusterGridEntry1.GetID()" and "clusterGridEntry2.GetID()" are different
                                if (clusterGridEntry1.GetID() != clusterGridEntry2.GetID()) {
                                    // For different IDs, DoBetweenJoin first decides whether the
                                    // pair can produce results. Only if it returns true is
                                    // DoWithinJoin run on the pair.
                                    numJoinComparisons += 1;

                                    // Check if within-join can return any results
                                    if (clusterGrid.DoBetweenJoin(clusterGridEntry1, clusterGridEntry2,
                                            new GridCellIndex3D(i, j, k),
                                            clusterStorage)) {
                                        // Do within-join and store results to be returned later
                                        ArrayList joinResults = clusterGrid.DoWithinJoin(
                                                clusterGridEntry1, clusterGridEntry2,
                                                new GridCellIndex3D(i, j, k),
                                                clusterStorage);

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

        // Reports the number of between-join tests, not the number of results.
        if (DEBUG == 1) {
            Helper.DebugWriteLine("Total # of join comparisons is " + numJoinComparisons);
        }
    }

    /**
     * Moves every stored cluster into the grid. Clusters with no members are removed from the
     * grid, their members are dropped from the home map, they are deleted from storage and counted
     * as dissolved. Every other cluster is inserted and counted in numberOfClustersBeingJoined.
     */
    private void flushAllClustersToGrid() {
        int totalClustersFlushed = 0;

        if (DEBUG == 1) {
            Helper.DebugWriteLine("Flushing CLUSTERS to grid...");
            Helper.DebugWriteLine("Total [" + clusterStorage.storage.keySet().size() + "] clusters to flush");
        }

        Iterator i = clusterStorage.storage.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            MotionSCUBACluster cluster = (MotionSCUBACluster) entry.getValue();

            // Check for empty clusters - dissolve if necessary
            if (cluster.memberCount == 0) {
                // A zero member count marks a cluster for dissolution; it is not inserted into the
                // grid.
                if (DEBUG == 1) {
                    Helper.DebugWriteLine("Dissolving cluster: " + cluster);
                }

                // Grid Remove Cluster
                GridRemoveCluster(cluster);

                // Fetch Cell Home information and remove from there all members of this cluster
                DissolveCluster(cluster);

                // Dissolve the cluster by deleting it from the cluster Storage
                clusterStorage.storage.remove(new Integer(cluster.cid));

                // Counts the dissolved empty cluster toward the same dissolution total used by
                // maintenance.
                motionSCUBAOperatorStatistics.numberOfClustersDissolved += 1;
            } else {
                // Insert cluster into the grid
                GridInsertCluster(cluster);

                // Only clusters that were inserted are counted toward the number being joined.
                totalClustersFlushed += 1;
            }
        }

        motionSCUBAOperatorStatistics.numberOfClustersBeingJoined = totalClustersFlushed;
    }

    /**
     * Keeps an index list consistent after its holding list has lost drained tuples from the
     * front. It first removes the leading entries whose timestamps fall before the end of the
     * current interval, then lowers every remaining position by the drained count. Example: the
     * entries (37, 0), (38, 2) and (39, 5) with two tuples drained from [37, 38) become (38, 0)
     * and (39, 3).
     */
    private void dropDrainedIndexEntries(ArrayList index, int drained) {
        // Stops at the first entry at or beyond the end of the interval, which relies on the index
        // being in rising timestamp order.
        while (index.size() > 0 && ((FutureTuplesTimeStampIndex) index.get(0)).timestamp <
            currentTime.GetTime() + delta)
            index.remove(0);
        for (int n = 0; n < index.size(); n++)
            ((FutureTuplesTimeStampIndex) index.get(n)).arrayIndex -= drained;
    }

    // Grid Maintenance
    private void GridInsertCluster(MotionSCUBACluster mc) {
        // Delegates to the grid, which places the cluster at its current position.
        clusterGrid.InsertCluster(mc);
    }

    /**
     * Delegates removal of the cluster from the grid.
     */
    private void GridRemoveCluster(MotionSCUBACluster mc) {
        clusterGrid.RemoveCluster(mc);
    }
}
