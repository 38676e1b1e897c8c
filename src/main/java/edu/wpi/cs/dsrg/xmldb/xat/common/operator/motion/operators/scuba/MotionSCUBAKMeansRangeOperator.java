/*
 * Joins a stream of moving-object updates from the left input queue with a stream of moving-query
 * updates from the right input queue, one discrete time interval at a time, by grouping both kinds
 * into moving clusters. Each step dequeues every waiting tuple and sorts it by its timestamp in
 * cell 4: tuples inside the interval become data points, older ones are dropped, and later ones
 * are parked in static future lists with a timestamp index. Once both streams have shown data past
 * the interval end, the step adds the parked tuples that now fall inside it and groups all points
 * with JCA k-means. It then splits the groups into clusters by shared next node and similar speed,
 * registers them in the inherited grid, storage and home map, joins clusters cell by cell, and
 * moves or dissolves them. The interval count only advances at the start of the following call to
 * run, so run has to be called repeatedly, and statistics and results are written as intervals
 * complete.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.MotionSCUBAStatisticsGatherer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.MotionStatisticsGatherer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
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
import java.util.Vector;

public class MotionSCUBAKMeansRangeOperator extends MotionSCUBAOperator {
    /**
     * Gates the trace output written through Helper.DebugWriteLine; the exception report in run is
     * written whatever its value. Being public and static, it applies to every instance at once.
     */
    public static int DEBUG = 1;
    /**
     * Chooses the statistics line format for completed intervals: 1 writes the full SCUBA
     * statistics string, any other value the short one, whose header is written once on the first
     * aligned step.
     */
    public static int STATS_FLAG = 0;
    /**
     * When 1, each step that produced join results hands them to ResultsRecorder; the results list
     * is cleared at the end of every step whether or not it was written.
     */
    public static int RESULTS_FLAG = 1;

    /**
     * Passed unchanged to MotionSCUBAHelper.clusterMovingQuery; nothing else in this class reads
     * it.
     */
    public static int LOAD_SHEDDING_FACTOR = 1;
    /**
     * Cleared by the first step that dequeues any tuple at all, and never set back to true in this
     * class.
     */
    private static boolean isTheFirstIteration = true;

    /**
     * Parking list for object tuples whose timestamp is at or beyond the end of the current
     * interval. Tuples are appended in arrival order and drained from the head, so draining relies
     * on arrival order matching timestamp order. Being static, it is shared by every instance of
     * this operator.
     */
    public static ArrayList futureTuplesMovingObjects = new ArrayList();
    /**
     * Query counterpart of the object parking list, filled from the right queue and drained from
     * its head by the same rule.
     */
    public static ArrayList futureTuplesMovingQueries = new ArrayList();
    /**
     * Holds FutureTuplesTimeStampIndex entries, one for each new, higher timestamp parked in
     * futureTuplesMovingObjects, each pointing at the list position where that timestamp's run of
     * tuples begins. Its newest entry decides whether the objects stream has moved past the
     * interval.
     */
    public static ArrayList futureTuplesMovingObjectsIndex = new ArrayList();
    /**
     * Query counterpart of the object index, kept aligned with futureTuplesMovingQueries by
     * dropDrainedIndexEntries.
     */
    public static ArrayList futureTuplesMovingQueriesIndex = new ArrayList();
    MotionDiscreteResultsCollection results;

    /**
     * Set during a step when the objects stream shows parked data at or beyond the interval end.
     * Together with the query flag it gates clustering and joining; run clears both and advances
     * the interval at the start of the next call.
     */
    boolean pushTimeIntervalForwardMovingObjects = false;
    /**
     * Query-stream twin of the objects flag; both must be true before an interval is processed and
     * advanced.
     */
    boolean pushTimeIntervalForwardMovingQueries = false;

    /**
     * Replaced at the start of every call to run, so its counters and timings describe a single
     * step; totals across steps are kept in static MotionStatisticsGatherer fields.
     */
    MotionSCUBAStatisticsGatherer motionSCUBAOperatorStatistics;
    /**
     * Join results gathered by SCUBAJoiningPhase during one step, written out and cleared before
     * the step returns.
     */
    ArrayList miniResults = new ArrayList();
    /**
     * Data points from object updates. They accumulate across steps until both push flags are set,
     * and are then clustered and cleared.
     */
    Vector dataPointsMovingObjects = new Vector();
    /**
     * Data points from query updates, held and cleared on the same schedule as the object points.
     */
    Vector dataPointsMovingQueries = new Vector();


    /**
     * Pairs a future timestamp with the position in a parking list of the first tuple that carries
     * it. Example: with three tuples already parked and an older newest entry, new tuples at 17,
     * 17 and 18 add the entries (17, 3) and (18, 5).
     */
    private class FutureTuplesTimeStampIndex {
        public int timestamp;
        public int arrayIndex;

        public FutureTuplesTimeStampIndex(int newTimestamp, int newArrayIndex){
            this.timestamp = newTimestamp;
            this.arrayIndex = newArrayIndex;

        }
    }


    /**
     * Hands the plan node to the superclass. The grid, cluster storage, home map, hashes and
     * current time used by this class are inherited fields, not declared here.
     */
    public MotionSCUBAKMeansRangeOperator(XATNode n) {
        super(n);

        if (results!=null)
            results.Clear();
    }


    /**
     * Performs one step of the operator. It returns false, and does nothing else apart from
     * replacing the statistics gatherer, while either input queue has no schema. Otherwise it
     * returns true, even when the step throws, because any exception is only logged. The output
     * schema is set up through init on the first call that finds it missing.
     */
    public boolean run() {

        // A fresh gatherer per call keeps this step's statistics from mixing with the values of
        // the previous step.
        motionSCUBAOperatorStatistics = new MotionSCUBAStatisticsGatherer();

        try
        {

            if (DEBUG == 1){
                Helper.DebugWriteLine("\nINSIDE SCUBA RANGE OFFLINE INCREMENT OPERATOR!!!");
            }

            // Without both input schemas there is nothing to read yet, so the step is skipped.
            if (this.getLeftInputQueue().getSchema() == null || this.getRightInputQueue().getSchema() == null) return false;

            if (this.getOutputQueue().getSchema() == null)
            {
                init();
            }

            // Both flags still set from the previous call mean that call completed an interval, so
            // the count moves one step forward here, before executeMotionSCUBAOperator computes
            // the new interval's time from it. Example: count 15 with delta 1 becomes 16, so the
            // next interval is [16, 17). Clearing the flags makes the following advance wait for
            // both streams again.
            if(pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries){
                executionIterationCount++;
                pushTimeIntervalForwardMovingObjects = false;
                pushTimeIntervalForwardMovingQueries = false;
            }

            if (DEBUG == 1){
                Helper.DebugWriteLine("\nNumber of supported objects = " + MotionGenericOperator.numberOfSupportedObjects );
                Helper.DebugWriteLine("Number of supported queries = " + MotionGenericOperator.numberOfSupportedQueries + "\n");

                Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
                Helper.DebugWriteLine("Current delta = " + MotionGenericOperator.delta);
            }

            // The interval length is forced to 1 on every call, after the debug line that shows
            // its previous value, so a different delta set elsewhere lasts only until the next
            // call.
            MotionGenericOperator.delta = 1;

            if (DEBUG == 1){

                Helper.DebugWriteLine("Current execution count = " + MotionGenericOperator.executionIterationCount);
                Helper.DebugWriteLine("Current delta = " + MotionGenericOperator.delta);
            }


            results = new MotionDiscreteResultsCollection();

            // Memory, interval number and start time are stamped before the step runs, so the
            // statistics bracket only this call's work.
            motionSCUBAOperatorStatistics.memoryBefore = MotionStatisticsGatherer.getUsedMemory();
            // Stored as count plus one, a one-based number for the interval the statistics
            // describe.
            motionSCUBAOperatorStatistics.executionCount = MotionGenericOperator.executionIterationCount + 1;
            motionSCUBAOperatorStatistics.timeOverallStart = System.currentTimeMillis();
            executeMotionSCUBAOperator();
            // timeOverallEnd is stamped near the end of executeMotionSCUBAOperator, before results
            // are written and garbage collection is requested, so those two parts are not counted
            // in the total.
            MotionStatisticsGatherer.totalTimeElapsed += motionSCUBAOperatorStatistics.timeOverallEnd - motionSCUBAOperatorStatistics.timeOverallStart;
            motionSCUBAOperatorStatistics.memoryAfter = MotionStatisticsGatherer.getUsedMemory();

            // A statistics line is written only for calls that completed an interval, because only
            // those calls cluster and join.
            if(pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries){
                if (STATS_FLAG == 1)
                    Helper.StatsWriteLine(motionSCUBAOperatorStatistics.SCUBAStatisticsToString());
                else
                    Helper.StatsWriteLine(motionSCUBAOperatorStatistics.ShortSCUBAStatisticsToString());
            }

        }
        catch (Exception e)
        {
            // The exception is logged with its cause and stack trace and not rethrown, so run
            // still returns true and the next call proceeds with whatever state the failed step
            // left behind.
            Helper.DebugWriteLine("OOH SOMETHING BAD HAPPENED. Exception = " + e.toString());
            if (e.getCause() != null)
                Helper.DebugWriteLine(e.getCause().toString());
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Turns the k-means groups into moving clusters and returns every cluster created during this
     * call. The first point of each group seeds a new cluster. Every later point joins the first
     * cluster in the returned list, from any group, that has the same next node and a speed within
     * MotionSCUBASpeedThreshold; if none qualifies, it seeds another cluster. Each point is
     * recorded in the home map and counted in the object or query hash, and its cluster is entered
     * in the grid and in storage. Names starting with 'o' are handled as objects and names
     * starting with 'q' as queries.
     */
    private ArrayList clusterUpdates(Vector[] v){

        MotionSCUBACluster currCluster;
        MotionSCUBACluster tmpCluster;
        boolean isMatchedWithCluster;
        boolean IsCenterMoved;
        boolean IsRadiusChanged;
        boolean IsOverlappingWithMultipleCells;
        int p;
        ArrayList finalClusterList = new ArrayList();

        Vector tempV;

        // Groups are walked in the order JCA returned them. Matching searches all clusters created
        // so far, so this order decides which earlier clusters a point is able to join.
        for (int i=0;i<v.length;i++){
            tempV = v[i];

            Iterator iter = tempV.iterator();

            currCluster = null;
            DataPoint dpTemp;
            // Counts points within the current group only: 0 marks the group's first point, and 1,
            // after the increment, selects the branch that registers that point's fresh cluster.
            int count = 0;

            while(iter.hasNext()){
                dpTemp = (DataPoint)iter.next();


                if(count == 0){
                    // The cluster is built from the group's first point, so that point is already
                    // a member; the count == 1 branches below only add the home entry, the grid
                    // entry and the storage entry.
                    currCluster = createNewClusterBasedOnDataPoint(dpTemp);
                        motionSCUBAOperatorStatistics.numberOfNewClustersCreated++;
                    finalClusterList.add(currCluster);

                }

                count++;

                // An update takes its entity out of the cluster that has held it since an earlier
                // interval, so that cluster no longer joins it at its old position.
                Integer homeClusterID = clusterHome.clusterHome.get(dpTemp.getObjName());
                MotionSCUBACluster homeCluster = homeClusterID == null ? null : clusterStorage.getClusterByCID(homeClusterID);
                if(homeCluster != null && !finalClusterList.contains(homeCluster)){
                    // The loop conditions restrict removal to the member list that matches the
                    // name's prefix. The scan runs backwards, so removing an element does not
                    // shift any position still to be visited. A home cluster created earlier in
                    // this same call is left untouched.
                    for(int m = homeCluster.objects.size() - 1; m >= 0 && dpTemp.getObjName().startsWith("o"); m--){
                        if(((MotionSCUBAClusterObjectMember)homeCluster.objects.get(m)).id == dpTemp.getObjNumericId())
                            homeCluster.objects.remove(m);
                    }
                    for(int m = homeCluster.queries.size() - 1; m >= 0 && dpTemp.getObjName().startsWith("q"); m--){
                        if(((MotionSCUBAClusterQueryMember)homeCluster.queries.get(m)).id == dpTemp.getObjNumericId())
                            homeCluster.queries.remove(m);
                    }
                }

                // Object branch. The hash only records which ids have been seen since the last
                // table cleanup; the first sighting raises numberOfSupportedObjects and the
                // entered counter.
                if(dpTemp.getObjName().startsWith("o")){
                    // The id itself is stored as the value, because only its presence matters
                    // here.
                    if (objectsHash.get(new Integer(dpTemp.getObjNumericId())) == null){
                        numberOfSupportedObjects++;
                        MotionStatisticsGatherer.totalNumberObjectsEnteredIntoHashTable++;
                        objectsHash.put(new Integer(dpTemp.getObjNumericId()), new
                            Integer(dpTemp.getObjNumericId()));

                    }
                    MotionStatisticsGatherer.totalNumberObjectsLocationUpdates++;
                    
                    IsOverlappingWithMultipleCells = false;
                    // count > 1 means this is not the group's first point. The search scans
                    // finalClusterList from the start and takes the first match. Example: a point
                    // heading for node (30, 40) at speed 12 joins a cluster with the same node and
                    // speed 10 when the threshold is at least 2.
                    if(count > 1){
                        isMatchedWithCluster = false;
                        p=0;

                        for(; p<finalClusterList.size(); p++){
                            tmpCluster = (MotionSCUBACluster)finalClusterList.get(p);
                            if(tmpCluster.nextNodeX == dpTemp.getNextNodeX() &&
                                tmpCluster.nextNodeY == dpTemp.getNextNodeY()){
                                if(Math.abs(tmpCluster.speed - dpTemp.getSpeed()) <=
                                    MotionSCUBASpeedThreshold){
                                    currCluster = tmpCluster;
                                    isMatchedWithCluster = true;
                                    break;
                                }
                            }
                        }


                        if(isMatchedWithCluster){
                            IsCenterMoved = false;
                            IsRadiusChanged = false;
                            double oldX = currCluster.centerPoint.GetX(), oldY = currCluster.centerPoint.GetY(), oldRadius = currCluster.radius;
                            // Java passes the two flags by value, so this call cannot change them
                            // here; the before-and-after comparison of center and radius on the
                            // next lines is what sets them for adjustCluster.
                            currCluster.AddClusterMemberDataPoint(dpTemp, IsCenterMoved, IsRadiusChanged);
                            IsCenterMoved = currCluster.centerPoint.GetX() != oldX || currCluster.centerPoint.GetY() != oldY;
                            IsRadiusChanged = currCluster.radius != oldRadius;
                            clusterHome.clusterHome.put(dpTemp.getObjName(), new Integer(currCluster.cid));
                            // adjustCluster is told whether the center or the radius changed; the
                            // overlap flag it receives is the false value set for this point.
                            clusterGrid.adjustCluster(currCluster, IsCenterMoved, IsRadiusChanged,
                                IsOverlappingWithMultipleCells);
                        }
                        else{
                            // No match: the point seeds another cluster, which is placed at the
                            // grid cell of the point's own position with time index 0, stored, and
                            // appended so that later points can join it.
                            MotionSCUBACluster newCluster = createNewClusterBasedOnDataPoint(dpTemp);
                            motionSCUBAOperatorStatistics.numberOfNewClustersCreated++;
                            clusterHome.clusterHome.put(dpTemp.getObjName(), new Integer(newCluster.cid));

		                    int xIndex = MotionSCUBAClusterGrid.GetCellIndex((long)dpTemp.getX(), 0);
		                    int yIndex = MotionSCUBAClusterGrid.GetCellIndex((long)dpTemp.getY(), 1);
		                    int tIndex = 0;

		                    SCUBAGridEntry clusterGridEntry = new SCUBAGridEntry(newCluster.cid);

		                    // The cell is created on demand before its directory slot is used, as
		                    // the slot may still be empty.
		                    clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex, tIndex);
		                    clusterGrid.directory[xIndex][yIndex][tIndex].AddMovingClusterEntry(
		                        clusterGridEntry);

		                    // Storage is keyed by cluster id, and getClusterByCID later uses that
		                    // id, taken from the home map, to find an entity's home cluster.
		                    clusterStorage.addNewCluster(newCluster);

                            finalClusterList.add(newCluster);

                        }
                    }
                    else{
                        // First point of the group: its cluster already holds it, so only the home
                        // entry, the grid entry at the point's cell and the storage entry are
                        // added.
                        clusterHome.clusterHome.put(dpTemp.getObjName(), new Integer(currCluster.cid));
                            SCUBAGridEntry clusterGridEntry = new SCUBAGridEntry(currCluster.cid);
                        int xIndex = MotionSCUBAClusterGrid.GetCellIndex((long)dpTemp.getX(), 0);
                    int yIndex = MotionSCUBAClusterGrid.GetCellIndex((long)dpTemp.getY(), 1);
                    int tIndex = 0;

                        clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex,
                            tIndex);
                        clusterGrid.directory[xIndex][yIndex][tIndex].AddMovingClusterEntry(
                            clusterGridEntry);
                        clusterStorage.addNewCluster(currCluster);
                    }
                }
                else if(dpTemp.getObjName().startsWith("q")){
                    if (queriesHash.get(new Integer(dpTemp.getObjNumericId())) == null){
                        numberOfSupportedQueries++;
                        MotionStatisticsGatherer.totalNumberQueriesEnteredIntoHashTable++;
                        queriesHash.put(new Integer(dpTemp.getObjNumericId()), new
                            Integer(dpTemp.getObjNumericId()));
                    }
                    MotionStatisticsGatherer.totalNumberQueriesLocationUpdates++;

                    IsOverlappingWithMultipleCells = false;
                    if(count > 1){
                        isMatchedWithCluster = false;
                        p=0;

                        for(; p<finalClusterList.size(); p++){
                            tmpCluster = (MotionSCUBACluster)finalClusterList.get(p);
                            if(tmpCluster.nextNodeX == dpTemp.getNextNodeX() &&
                                tmpCluster.nextNodeY == dpTemp.getNextNodeY()){
                                if(Math.abs(tmpCluster.speed - dpTemp.getSpeed()) <=
                                    MotionSCUBASpeedThreshold){
                                    currCluster = tmpCluster;
                                    isMatchedWithCluster = true;
                                    break;
                                }
                            }
                        }

                        // A matched query updates its cluster exactly as a matched object does,
                        // including the before-and-after check of center and radius.
                        if(isMatchedWithCluster){
                            IsCenterMoved = false;
                            IsRadiusChanged = false;
                            double oldX = currCluster.centerPoint.GetX(), oldY = currCluster.centerPoint.GetY(), oldRadius = currCluster.radius;
                            currCluster.AddClusterMemberDataPoint(dpTemp, IsCenterMoved, IsRadiusChanged);
                            IsCenterMoved = currCluster.centerPoint.GetX() != oldX || currCluster.centerPoint.GetY() != oldY;
                            IsRadiusChanged = currCluster.radius != oldRadius;
                            clusterHome.clusterHome.put(dpTemp.getObjName(), new Integer(currCluster.cid));
                            clusterGrid.adjustCluster(currCluster, IsCenterMoved, IsRadiusChanged,
                                IsOverlappingWithMultipleCells);
                        }
                        else{
                            MotionSCUBACluster newCluster = createNewClusterBasedOnDataPoint(dpTemp);
                            motionSCUBAOperatorStatistics.numberOfNewClustersCreated++;
                            clusterHome.clusterHome.put(dpTemp.getObjName(), new Integer(newCluster.cid));
		                    int xIndex = MotionSCUBAClusterGrid.GetCellIndex((long)dpTemp.getX(), 0);
		                    int yIndex = MotionSCUBAClusterGrid.GetCellIndex((long)dpTemp.getY(), 1);
		                    int tIndex = 0;
		                    SCUBAGridEntry clusterGridEntry = new SCUBAGridEntry(newCluster.cid);
		                    clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex, tIndex);
		                    clusterGrid.directory[xIndex][yIndex][tIndex].AddMovingClusterEntry(
		                        clusterGridEntry);
		                    clusterStorage.addNewCluster(newCluster);

                            finalClusterList.add(newCluster);
                        }
                    }
                    else{
                        clusterHome.clusterHome.put(dpTemp.getObjName(), new Integer(currCluster.cid));
    	                SCUBAGridEntry clusterGridEntry = new SCUBAGridEntry(currCluster.cid);
                        int xIndex = MotionSCUBAClusterGrid.GetCellIndex((long)dpTemp.getX(), 0);
    		            int yIndex = MotionSCUBAClusterGrid.GetCellIndex((long)dpTemp.getY(), 1);
        		        int tIndex = 0;
                        clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex,
                        tIndex);
        		        clusterGrid.directory[xIndex][yIndex][tIndex].AddMovingClusterEntry(
        			            clusterGridEntry);
                        clusterStorage.addNewCluster(currCluster);
                    }
                }
            }
        }

        // Holds the clusters seeded by each group's first point and those created for unmatched
        // points, in the order they were created.
        return finalClusterList;
    }


    /**
     * Builds a one-member cluster centered on the point, with radius 0 and the point's next node
     * and speed; its grid indices come from the truncated x and y, with time index 0. The same
     * position object serves as both the center and the furthest position, so a later change made
     * through the center's setters also shows in the furthest position. The member is an object
     * member for names starting with 'o' and a query member, carrying the boundary, for names
     * starting with 'q'.
     */
    public static MotionSCUBACluster createNewClusterBasedOnDataPoint(DataPoint dataPoint){

        MotionSCUBACluster newCluster = new MotionSCUBACluster();

        PositionSpt2D dtPointPosition = new PositionSpt2D((long)dataPoint.getX(),
            (long)dataPoint.getY(), (float)dataPoint.getT());

        newCluster.centerPoint = dtPointPosition;
	    newCluster.nextNodeX = dataPoint.getNextNodeX();
		newCluster.nextNodeY = dataPoint.getNextNodeY();

        MotionSCUBAClusterObjectMember newClusterMember;

        if (dataPoint.getObjName().startsWith("o")){
	        newClusterMember = new MotionSCUBAClusterObjectMember(
                dataPoint.getObjNumericId(),
                MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(dtPointPosition));

	        newCluster.objects.add(newClusterMember);
        }
        else if (dataPoint.getObjName().startsWith("q")){

            MotionSCUBAClusterQueryMember newClusterMemberQuery = new MotionSCUBAClusterQueryMember(
                dataPoint.getObjNumericId(),
                MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(dtPointPosition),
                dataPoint.getBoundary()
                );

            newCluster.queries.add(newClusterMemberQuery);
        }

        // memberCount starts at 1 for the single seed point; clusterMaintenance dissolves a
        // cluster whose count is 0.
        newCluster.memberCount = 1;
        newCluster.speed = dataPoint.getSpeed();
        newCluster.radius = 0;
        newCluster.furthestPosition = dtPointPosition;
        // GetCellIndex takes the axis as its second argument, 0 for x and 1 for y, the same as at
        // every other call in this class.
        newCluster.currentGridIndexX = MotionSCUBAClusterGrid.GetCellIndex(newCluster.centerPoint.GetX(), 0);
        newCluster.currentGridIndexY = MotionSCUBAClusterGrid.GetCellIndex(newCluster.centerPoint.GetY(), 1);
        newCluster.currentGridIndexT = 0;

        newCluster.gridCellsOverlap.add(new GridCellIndex3D(newCluster.currentGridIndexX,
            newCluster.currentGridIndexY, newCluster.currentGridIndexT));

        return newCluster;

    }



	/**
	 * Registers a query update in queriesHash, storing the update state itself as the value, and
	 * passes the update to MotionSCUBAHelper.clusterMovingQuery, which returns the id of the
	 * cluster chosen for it. A query id not yet in the hash raises numberOfSupportedQueries and
	 * the entered counter before the put.
	 */
	private ArrayList clusterUpdateMovingQuery(Time currentTime, int delta, MotionSCUBAMovingQueryState movingQueryUpdate)
	{

	    ArrayList joinResults = new ArrayList();

        if (queriesHash.get(new Integer(movingQueryUpdate.GetID())) == null){
            numberOfSupportedQueries++;
            MotionStatisticsGatherer.totalNumberQueriesEnteredIntoHashTable++;
        }

        MotionStatisticsGatherer.totalNumberQueriesLocationUpdates++;

	    /**
	     * (1) Add/Update query on the queries hashmap
	     */
	    queriesHash.put(new Integer(movingQueryUpdate.GetID()), movingQueryUpdate);


	    /**
	     * (2) Create MotionSCUBAClusterQueryMember for the moving query's update
	     */

	    boolean IsOverlappingWithMultipleCells = false;
        /*Clustering here*/
	    int clusterID = MotionSCUBAHelper.clusterMovingQuery(clusterGrid, clusterStorage, clusterHome,
            movingQueryUpdate, currentTime, delta, motionSCUBAOperatorStatistics,
            IsOverlappingWithMultipleCells, LOAD_SHEDDING_FACTOR);

        if(IsOverlappingWithMultipleCells){
            motionSCUBAOperatorStatistics.numberOfClustersOverlappingWithMoreThanOneGridCell++;
        }

	    MotionSCUBACluster cluster = clusterStorage.getClusterByCID(new Integer(clusterID));
	    MotionSCUBAClusterQueryMember clusterMq = new MotionSCUBAClusterQueryMember(
            movingQueryUpdate.GetID(),
            MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(
            movingQueryUpdate.GetPosition()), movingQueryUpdate.GetQueryBoundary());

	    return joinResults;
	}



    /**
     * Runs one step over the current interval, from count × delta up to, but not including, count
     * × delta + delta. It drains both input queues, sorts each tuple into kept, dropped or parked
     * by the timestamp in cell 4, and turns the kept tuples into data points. Only when both push
     * flags are set does it add the parked tuples that now fall inside the interval, cluster all
     * points, join, clean up the grid and move or dissolve clusters. Results, when there are any,
     * and the end-of-step statistics are written on every call.
     */
    private void executeMotionSCUBAOperator(){

        XATQueue output = this.getOutputQueue();
        XATQueue linputQueue = this.getLeftInputQueue();
        XATQueue rinputQueue = this.getRightInputQueue();

        XATTuple[] tuplesMovingObjects= null;
        XATTuple[] tuplesMovingQueries = null;
        XATTuple[] tuplesMovingObjectsToBeProcessed = null;
        XATTuple[] tuplesMovingQueriesToBeProcessed = null;

	    // currentTime is rebuilt from the count on every call, so any change to
	    // executionIterationCount between calls moves the interval. Example: count 15 with delta 1
	    // gives time 15 and the interval [15, 16).
	    currentTime = new Time();
	    currentTime.SetTime(executionIterationCount * MotionGenericOperator.delta);

        // The statistics interval is set from the count as it stands, and is written again below
        // if the first-run alignment moves it.
        motionSCUBAOperatorStatistics.intervalTimeStart = (int)currentTime.GetTime();
        motionSCUBAOperatorStatistics.intervalTimeEnd = (int)(currentTime.GetTime() + MotionGenericOperator.delta);
        motionSCUBAOperatorStatistics.numberOfClustersAtTheBeginningOfExecution =
        clusterStorage.storage.entrySet().size();


	    if (DEBUG == 1){
		    Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
		    Helper.DebugWriteLine("Current active time interval is between [" +
            currentTime.GetTime() + " - " +
            (currentTime.GetTime()+ MotionGenericOperator.delta) + "]");

		    Helper.DebugWriteLine("Starting Location Updates Gathering Phase...");
		    Helper.DebugWriteLine("Updating locations of moving objects...");
	    }

        // Both sizes are read once and that many tuples are dequeued, so tuples enqueued after
        // this point wait for the next call.
        int lHowmany = linputQueue.getQueueSize();
        int rHowmany = rinputQueue.getQueueSize();


        // A zero size leaves the tuple array null; the null checks and the size tests below guard
        // every later use of it.
        if(lHowmany != 0){
              tuplesMovingObjects = linputQueue.dequeue(lHowmany,this);
        }

        if(rHowmany != 0){
              tuplesMovingQueries = rinputQueue.dequeue(rHowmany,this);
        }


      	if (DEBUG == 1){
            Helper.DebugWriteLine("\nSize of left queue = " + lHowmany);
            Helper.DebugWriteLine("Size of right queue = " +  rHowmany + "\n");
        }

        /*
         * On the very first run, align the active time interval with the
         * most progressive of the first timestamps of the two streams.
         */
        int veryFirstObjectUpdateTimestamp = -1;
        int veryFirstQueryUpdateTimestamp = -1;
        int veryFirstMostProgressiveTimestamp = -1;

        // On the very first run only, the interval is aligned to the later of the two streams'
        // first timestamps (cell 4). A stream with no tuples counts as -1, so the other stream
        // decides. Example: objects start at 12 and queries at 15, so with delta 1 the count
        // becomes 15 and the interval [15, 16). The object tuples at 12 are then dropped as past.
        // If both streams are empty, alignment waits for a run with data. The flag is static, so this happens
        // once for all instances.
        if(isTheFirstIteration && (lHowmany != 0 || rHowmany != 0)){
            // The short statistics header is written here, once, before any statistics line.
            Helper.StatsWriteLine(motionSCUBAOperatorStatistics.ShortSCUBAStatisticsHeaderToString());
            if(tuplesMovingObjects != null && tuplesMovingObjects.length > 0)
                veryFirstObjectUpdateTimestamp =
                    Integer.parseInt(tuplesMovingObjects[0].getCell(4).toString());

            if(tuplesMovingQueries != null && tuplesMovingQueries.length > 0)
                veryFirstQueryUpdateTimestamp =
                    Integer.parseInt(tuplesMovingQueries[0].getCell(4).toString());

            // A stream with no tuples holds -1 and so loses this comparison; on a tie the object
            // timestamp is taken, which equals the query timestamp.
            if(veryFirstObjectUpdateTimestamp >= veryFirstQueryUpdateTimestamp){
                veryFirstMostProgressiveTimestamp = veryFirstObjectUpdateTimestamp;
            }
            else{
                veryFirstMostProgressiveTimestamp = veryFirstQueryUpdateTimestamp;
            }

            if (DEBUG == 1){
                Helper.DebugWriteLine("The very first timestamp from objects stream = " + veryFirstObjectUpdateTimestamp);
                Helper.DebugWriteLine("The very first timestamp from queries stream = " + veryFirstQueryUpdateTimestamp);
            }

            // Integer division maps the timestamp to the interval that contains it; with delta 1
            // the count equals the timestamp.
            executionIterationCount = veryFirstMostProgressiveTimestamp / MotionGenericOperator.delta;
            currentTime.SetTime (executionIterationCount * MotionGenericOperator.delta);
            isTheFirstIteration = false;

            // The statistics interval is rewritten to match the aligned time.
            motionSCUBAOperatorStatistics.intervalTimeStart = (int)currentTime.GetTime();
            motionSCUBAOperatorStatistics.intervalTimeEnd = (int)(currentTime.GetTime() +
                MotionGenericOperator.delta);

            if (DEBUG == 1){
                Helper.DebugWriteLine("\nAdjusting Time Interval...");
                Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
                Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
                Helper.DebugWriteLine("Current active time interval is between [" +
                    currentTime.GetTime() + " - " +
                    (currentTime.GetTime() + MotionGenericOperator.delta) + "]");
            }
        }

        motionSCUBAOperatorStatistics.timeObjectsUpdateStart = System.currentTimeMillis();

        /**
         * Process tuples from the left queue (moving objects queues)
         */
        if(lHowmany != 0){

            // Kept tuples fall in the current interval and dropped tuples lie before it; all
            // remaining tuples are parked in the static future lists.
            ArrayList tuplesToKeep = new ArrayList();
            ArrayList tuplesToDrop = new ArrayList();

            if (DEBUG == 1){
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

            /**
             * (1) Loop over the moving objects' tuples
             */

            for(int i=0; i<tuplesMovingObjects.length; i++){

                if(isTheFirstIteration){

                    executionIterationCount = Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString())/MotionGenericOperator.delta;
                    currentTime.SetTime (executionIterationCount * MotionGenericOperator.delta);
                    isTheFirstIteration = false;

                    if(DEBUG == 1){
                        Helper.DebugWriteLine("\nAdjusting Time Interval...");
                        Helper.DebugWriteLine("Current execution count = " + executionIterationCount);
                        Helper.DebugWriteLine("Current time = " + currentTime.GetTime());
                        Helper.DebugWriteLine("Current active time interval is between [" +
                        currentTime.GetTime() + " - " +
                        (currentTime.GetTime() + MotionGenericOperator.delta) + "]");
                    }
                }


                /*
                 * Only process tuples which fall right into the current active time interval
                 */

                if( Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) >= currentTime.GetTime() &&
                    Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) <
                                ((currentTime.GetTime() + MotionGenericOperator.delta))){

                    // Inside the interval, so the tuple is kept for this step. Example: with time
                    // 15 and delta 1, a timestamp of 15 is kept, 14 is dropped and 16 is parked.
                    tuplesToKeep.add(tuplesMovingObjects[i]);
                }
                else if( Long.parseLong(tuplesMovingObjects[i].getCell(4).toString()) < currentTime.GetTime()){
                    // Older than the interval: the tuple is collected only so it can be counted,
                    // and is then discarded.
                    tuplesToDrop.add(tuplesMovingObjects[i]);
                }
                else{
                    // The index gains an entry only when this timestamp is higher than the newest
                    // indexed one; the entry stores the position this tuple is about to take,
                    // which is the current list size.
                    if(futureTuplesMovingObjectsIndex.size() == 0 ){
                        futureTuplesMovingObjectsIndex.add(new
                            FutureTuplesTimeStampIndex(Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()),
                            futureTuplesMovingObjects.size()));
                    }
                    else{
                        FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex)futureTuplesMovingObjectsIndex.get(
                            futureTuplesMovingObjectsIndex.size()-1);


                        if(Integer.parseInt(tuplesMovingObjects[i].getCell(4).toString()) > ft.timestamp ){
                            futureTuplesMovingObjectsIndex.add(new
                                FutureTuplesTimeStampIndex(Integer.parseInt(
                                tuplesMovingObjects[i].getCell(4).toString()),
                                futureTuplesMovingObjects.size()));
                        }
                    }

                    futureTuplesMovingObjects.add(tuplesMovingObjects[i]);
                }
            }

            if (DEBUG == 1){
                Helper.DebugWriteLine("\nMoving Objects:");
                Helper.DebugWriteLine("---------------------------");
                Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]");
                Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingObjects.size() + "]");
                Helper.DebugWriteLine("# of time indicies for future tuples = [" + futureTuplesMovingObjectsIndex.size() + "]");
                Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]");
            }

            motionSCUBAOperatorStatistics.tuplesObjectsDequeued = lHowmany;
            motionSCUBAOperatorStatistics.tuplesObjectsKept = tuplesToKeep.size();
            // This counts index entries, that is, distinct parked timestamps, not parked tuples.
            motionSCUBAOperatorStatistics.tuplesObjectsReturned = futureTuplesMovingObjectsIndex.size();
            motionSCUBAOperatorStatistics.tuplesObjectsDropped = tuplesToDrop.size();

            if( futureTuplesMovingObjectsIndex.size() > 0 ){
                FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex)futureTuplesMovingObjectsIndex.get(
                    futureTuplesMovingObjectsIndex.size()-1);

                // Parked tuples lie at or past the interval end, so a non-empty index whose newest
                // timestamp reaches time + delta marks the objects stream as having moved beyond
                // the interval.
                if( ft.timestamp >= (currentTime.GetTime() + MotionGenericOperator.delta)){
                    pushTimeIntervalForwardMovingObjects = true;
                    if (DEBUG == 1){
                        Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING OBJECTS TO TRUE !!!\n");
                    }
                }
            }


            tuplesToDrop = null;

            // toArray fills this array because its size matches the list, so no second array is
            // allocated.
            tuplesMovingObjectsToBeProcessed = new XATTuple[tuplesToKeep.size()];
            //Convert from List to XATTuple []

           tuplesMovingObjectsToBeProcessed = (XATTuple[])tuplesToKeep.toArray(tuplesMovingObjectsToBeProcessed);
           tuplesToKeep = null;

            /**
            * (2) Process discrete location updates for objects from the left queue
            */

            if(tuplesMovingObjectsToBeProcessed.length > 0){

                if (DEBUG == 1){
                    Helper.DebugWriteLine("# of moving objects' updates = [" + tuplesMovingObjectsToBeProcessed.length + "]");
                }

                //loop through all tuples and add to the dataPoints vector
                for ( int i=0; i<tuplesMovingObjectsToBeProcessed.length; i++ ) {

                    // Cells read from an object tuple: 1 is the id, 5 and 6 the position, 4 the
                    // timestamp, 0 the update type, 3 the class type, 8 and 9 the next node, and 7
                    // the speed, parsed as a float and truncated to an int. The constant 1 is
                    // passed as it stands. A cell that fails to parse throws, which abandons the
                    // rest of this step and is reported by run.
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
                        (int)Float.parseFloat(tuplesMovingObjectsToBeProcessed[i].getCell(7).toString())
                        );

                    // The data point names the object as 'o' plus its id, the prefix
                    // clusterUpdates uses to tell objects from queries, and carries a boundary of
                    // 0.
                    dataPointsMovingObjects.add(new DataPoint(movingObjectUpdate.GetPosition().GetX(),
                        movingObjectUpdate.GetPosition().GetY(),
                        movingObjectUpdate.GetPosition().GetT(),
                        "o" + movingObjectUpdate.GetID(),
                        movingObjectUpdate.GetID(),
                        movingObjectUpdate.nextNodeX,
                        movingObjectUpdate.nextNodeY,
                        movingObjectUpdate.speed,
                        0));
                }
            }

            if (DEBUG == 1){
                Helper.DebugWriteLine("Location update phase for moving objects is done.");
            }
        }

        motionSCUBAOperatorStatistics.timeObjectsUpdateEnd = System.currentTimeMillis();
        MotionStatisticsGatherer.totalTimeElapsedObjectsUpdate +=
        motionSCUBAOperatorStatistics.timeObjectsUpdateEnd -
        motionSCUBAOperatorStatistics.timeObjectsUpdateStart;

        motionSCUBAOperatorStatistics.timeQueriesUpdateStart = System.currentTimeMillis();

        if (DEBUG == 1){
            Helper.DebugWriteLine("Updating locations of moving queries...");
        }


        //Process tuples from the right queue (moving queries queue)
        if(rHowmany != 0){

            // The query stream is sorted by the same kept, dropped and parked rules as the object
            // stream, against the same interval.
            ArrayList tuplesToKeep = new ArrayList();
            ArrayList tuplesToDrop = new ArrayList();

            if (DEBUG == 1){
                Helper.DebugWriteLine("Moving Query Timestamp = " + Long.parseLong(tuplesMovingQueries[0].getCell(4).toString()));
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

            for(int i=0; i<tuplesMovingQueries.length; i++){
                if( Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) >= currentTime.GetTime() &&
                    Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) <
                                ((currentTime.GetTime() + MotionGenericOperator.delta))){

                    tuplesToKeep.add(tuplesMovingQueries[i]);
                }
                else if( Long.parseLong(tuplesMovingQueries[i].getCell(4).toString()) < currentTime.GetTime()){
                    tuplesToDrop.add(tuplesMovingQueries[i]);
                }
                else{
                    if(futureTuplesMovingQueriesIndex.size() == 0 ){
                        futureTuplesMovingQueriesIndex.add(new
                            FutureTuplesTimeStampIndex(
                            Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()),
                            futureTuplesMovingQueries.size()));
                    }
                    else{
                        FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex)futureTuplesMovingQueriesIndex.get(
                            futureTuplesMovingQueriesIndex.size()-1);


                        if( Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()) > ft.timestamp){

                            futureTuplesMovingQueriesIndex.add(new
                                FutureTuplesTimeStampIndex(
                                Integer.parseInt(tuplesMovingQueries[i].getCell(4).toString()),
                                futureTuplesMovingQueries.size()));

                        }
                    }


                    futureTuplesMovingQueries.add(tuplesMovingQueries[i]);
                }
            }

            if (DEBUG == 1){

                Helper.DebugWriteLine("\nMoving Queries:");
                Helper.DebugWriteLine("---------------------------");
                Helper.DebugWriteLine("# of tuples to keep = [" + tuplesToKeep.size() + "]");
                Helper.DebugWriteLine("# of tuples to (return) - future tuples = [" + futureTuplesMovingQueries.size() + "]");
                Helper.DebugWriteLine("# of time indicies for future tuples = [" + futureTuplesMovingQueriesIndex.size() + "]");
                Helper.DebugWriteLine("# of tuples to drop = [" + tuplesToDrop.size() + "]");
            }

            motionSCUBAOperatorStatistics.tuplesQueriesDequeued = rHowmany;
            motionSCUBAOperatorStatistics.tuplesQueriesKept = tuplesToKeep.size();
            // Again the number of distinct parked timestamps, not of parked tuples.
            motionSCUBAOperatorStatistics.tuplesQueriesReturned = futureTuplesMovingQueriesIndex.size();
            motionSCUBAOperatorStatistics.tuplesQueriesDropped = tuplesToDrop.size();

            if( futureTuplesMovingQueriesIndex.size() > 0 ){
                FutureTuplesTimeStampIndex ft = (FutureTuplesTimeStampIndex)futureTuplesMovingQueriesIndex.get(
                    futureTuplesMovingQueriesIndex.size()-1);


                // The query flag is set by the same test as the objects flag.
                if(ft.timestamp >= (currentTime.GetTime() + MotionGenericOperator.delta)){

                    this.pushTimeIntervalForwardMovingQueries = true;

                    if (DEBUG == 1){

                        Helper.DebugWriteLine("\n!!! SETTING PUSH FORWARD FOR MOVING QUERIES TO TRUE !!!\n");
                    }

                }
            }

            tuplesToDrop = null;

            tuplesMovingQueriesToBeProcessed = new XATTuple[tuplesToKeep.size()];
            //Convert from List to XATTuple []
            tuplesMovingQueriesToBeProcessed = (XATTuple[])tuplesToKeep.toArray(tuplesMovingQueriesToBeProcessed);
            tuplesToKeep = null;

            /**
            * (2) Process discrete location updates for queries from the right queue
            */
            if(tuplesMovingQueriesToBeProcessed.length > 0){

                if (DEBUG == 1){
                    Helper.DebugWriteLine("# of moving queries' updates = [" + tuplesMovingQueriesToBeProcessed.length + "]");
                }

                //loop through all tuples and add to the dataPoints vector
                for ( int i=0; i<tuplesMovingQueriesToBeProcessed.length; i++ ) {

                    // Query tuples also carry the boundary in cell 10; the other cells are read as
                    // for objects, and the constants 2 and 1 are passed as they stand.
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
                        (int)Float.parseFloat(tuplesMovingQueriesToBeProcessed[i].getCell(7).toString()));

                    // Named 'q' plus the id, with the query boundary attached.
                    dataPointsMovingQueries.add(new DataPoint(movingQueryUpdate.GetPosition().GetX(),
                    movingQueryUpdate.GetPosition().GetY(),
                    movingQueryUpdate.GetPosition().GetT(),
                    "q" + movingQueryUpdate.GetID(),
                    movingQueryUpdate.GetID(),
                    movingQueryUpdate.nextNodeX,
                    movingQueryUpdate.nextNodeY,
                    movingQueryUpdate.speed,
                    movingQueryUpdate.GetQueryBoundary()));

                }
            }

            if (DEBUG == 1){
                Helper.DebugWriteLine("Location update for moving queries is done.");
            }

        }

        motionSCUBAOperatorStatistics.timeQueriesUpdateEnd = System.currentTimeMillis();
        MotionStatisticsGatherer.totalTimeElapsedQueriesUpdate +=
        motionSCUBAOperatorStatistics.timeQueriesUpdateEnd -
        motionSCUBAOperatorStatistics.timeQueriesUpdateStart;



        // a stream may deliver nothing new while its future tuples already reach past the interval
        if (LastTupleReaches(futureTuplesMovingObjects, currentTime.GetTime() + MotionGenericOperator.delta))
            pushTimeIntervalForwardMovingObjects = true;
        if (LastTupleReaches(futureTuplesMovingQueries, currentTime.GetTime() + MotionGenericOperator.delta))
            pushTimeIntervalForwardMovingQueries = true;

        /**
         * (3) Only do MATERIALIZATION and JOINING PHASE if BOTH the objects and the queries stream HAVE FORWARDED TIME INTERVALS!!!
         *     In other words if 'pushTimeIntervalForwardMovingObjects' AND 'pushTimeIntervalForwardMovingQueries' are equal to 'true'.
         */
        if(pushTimeIntervalForwardMovingObjects && pushTimeIntervalForwardMovingQueries){


            if (DEBUG == 1){
                Helper.DebugWriteLine("\nProcessing moving objects from the 'FAKE QUEUE'...");
                Helper.DebugWriteLine("Total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
            }

            /**
             * First materialize all the objects that are already in the "client queue" to be processed.
             */
            motionSCUBAOperatorStatistics.timeFakeQObjectsStart = System.currentTimeMillis();

            // Drains from the head every parked object tuple whose timestamp is below time +
            // delta. The first tuple at or past that bound ends the loop, so any tuple parked out
            // of order behind it stays parked.
            if(futureTuplesMovingObjects.size() > 0){

                XATTuple tupleToBeProcessed;
                int counter = 0;

                tupleToBeProcessed = (XATTuple)futureTuplesMovingObjects.get(0);

                while(Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) <
                    currentTime.GetTime() + MotionGenericOperator.delta){

                /**
                 * Assuming tuple structure as follow:
                 * 0. Update Type
                 * 1. Objects ID
                 * 2. Column ID (optional)
                 * 3. Class Type
                 * 4. Timestamp
                 * 5. Current PositionX
                 * 6. Current PositionY
                 * 7. Speed
                 * 8. Node PositionX
                 * 9. Node PositionY
                 * 10. Query Boundary
                 */
                    counter++;

                    // Parked object tuples are converted with the same cell layout as kept ones.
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
                        (int)Float.parseFloat(tupleToBeProcessed.getCell(7).toString())
                    );

                    dataPointsMovingObjects.add(new DataPoint(movingObjectUpdate.GetPosition().GetX(),
                        movingObjectUpdate.GetPosition().GetY(),
                        movingObjectUpdate.GetPosition().GetT(),
                        "o" + movingObjectUpdate.GetID(),
                        movingObjectUpdate.GetID(),
                        movingObjectUpdate.nextNodeX,
                        movingObjectUpdate.nextNodeY,
                        movingObjectUpdate.speed,
                        0));

                    // The head is removed only after its data point is built; the loop then reads
                    // the new head, or stops once the list is empty.
                    futureTuplesMovingObjects.remove(0);

                    if(futureTuplesMovingObjects.size() == 0)
                        break;
                    else
                        tupleToBeProcessed = (XATTuple)futureTuplesMovingObjects.get(0);
                }

                // The index has to be adjusted after every drain, or its arrayIndex values would
                // point past the shortened list.
                dropDrainedIndexEntries(futureTuplesMovingObjectsIndex, counter);

                motionSCUBAOperatorStatistics.timeFakeQObjectsEnd = System.currentTimeMillis();

                if (DEBUG == 1){
                    Helper.DebugWriteLine("Dequeued total " + counter + " objects updates from the 'FAKE QUEUE'...");
                    Helper.DebugWriteLine("Now total entries on the objects 'FAKE QUEUE' = " + futureTuplesMovingObjects.size());
                }
            }

            if (DEBUG == 1){
                Helper.DebugWriteLine("Done discrete updates for tuples from the 'fake' queue");
                Helper.DebugWriteLine("Done removing tuples from the 'fake' queue");

                Helper.DebugWriteLine("\nProcessing moving queries from the 'fake queue'...");
            }

            /**
             * Same as above but for queries
             */
            motionSCUBAOperatorStatistics.timeFakeQQueriesStart = System.currentTimeMillis();

            // Parked query tuples are drained by the same rule and against the same bound as
            // parked objects.
            if(futureTuplesMovingQueries.size() > 0){

                XATTuple tupleToBeProcessed;
                int counter = 0;

                tupleToBeProcessed = (XATTuple)futureTuplesMovingQueries.get(0);

                while(Float.parseFloat(tupleToBeProcessed.getCell(4).toString()) <
                    currentTime.GetTime() + MotionGenericOperator.delta){

                    /**
                     * Assuming tuple structure as follow:
                     * 0. Update Type
                     * 1. Queries ID
                     * 2. Column ID (optional)
                     * 3. Class Type
                     * 4. Timestamp
                     * 5. Current PositionX
                     * 6. Current PositionY
                     * 7. Speed
                     * 8. Node PositionX
                     * 9. Node PositionY
                     * 10. Query Boundary
                     */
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
                        (int)Float.parseFloat(tupleToBeProcessed.getCell(7).toString())
                    );

                    dataPointsMovingQueries.add( new DataPoint(movingQueryUpdate.GetPosition().GetX(),
                        movingQueryUpdate.GetPosition().GetY(),
                        movingQueryUpdate.GetPosition().GetT(),
                        "q" + movingQueryUpdate.GetID(),
                        movingQueryUpdate.GetID(),
                        movingQueryUpdate.nextNodeX,
                        movingQueryUpdate.nextNodeY,
                        movingQueryUpdate.speed,
                        movingQueryUpdate.GetQueryBoundary()));

                    futureTuplesMovingQueries.remove(0);

                    if(futureTuplesMovingQueries.size() == 0)
                        break;
                    else
                        tupleToBeProcessed = (XATTuple)futureTuplesMovingQueries.get(0);
                }

                dropDrainedIndexEntries(futureTuplesMovingQueriesIndex, counter);

                motionSCUBAOperatorStatistics.timeFakeQQueriesEnd =
                System.currentTimeMillis();

                if (DEBUG == 1){
                    Helper.DebugWriteLine("Dequeued total " + counter +
                        " queries updates from the 'FAKE QUEUE'...");
                    Helper.DebugWriteLine("Now total entries on the queries 'FAKE QUEUE' = " +
                    futureTuplesMovingQueries.size());
                }
            }

            // Offline clustering time spans JCA, clusterUpdates and the clearing of the point
            // vectors; the k-means stamps inside it time JCA alone.
            motionSCUBAOperatorStatistics.timeBeginOfflineClustering = System.currentTimeMillis();
            // Objects and queries go into one k-means run, so a single group can hold both kinds
            // of point.
            Vector dataPointsAll = new Vector();
            dataPointsAll.addAll(dataPointsMovingObjects);
            dataPointsAll.addAll(dataPointsMovingQueries);

		    // JCA receives the two constants as they stand, along with every point gathered for
		    // this interval.
		    JCA jca = new JCA(800,5, dataPointsAll);

            motionSCUBAOperatorStatistics.timeBeginKMeansClustering = System.currentTimeMillis();
		    jca.startAnalysis(); // Start the algorithm
		    // Each vector in the output holds the points of one k-means group; clusterUpdates
		    // walks them in array order.
		    Vector[] v = jca.getClusterOutput();
            motionSCUBAOperatorStatistics.timeEndKMeansClustering = System.currentTimeMillis();

            // clusterUpdates also fills the grid and storage that the join reads next.
            ArrayList tmp = clusterUpdates(v);

            // Points gathered since the last processed interval are clustered once and then
            // discarded, so the instance vectors start empty for the next interval.
            dataPointsMovingObjects.clear();
            dataPointsMovingQueries.clear();
            motionSCUBAOperatorStatistics.timeEndOfflineClustering = System.currentTimeMillis();

            if (DEBUG == 1){
                Helper.DebugWriteLine("\n# of datapoints (for OFFLINE CLUSTERING)" + dataPointsAll.size());
                Helper.DebugWriteLine("# of clusters (OFFLINE CLUSTERING)" + tmp.size());
                Helper.DebugWriteLine("\nSTARTING JOIN PHASE...\n");
            }
            dataPointsAll.clear();

            motionSCUBAOperatorStatistics.timeJoinStart = System.currentTimeMillis();
            // The join reads clusters through the grid directory, so it runs before the grid
            // Cleanup call below.
            SCUBAJoiningPhase(currentTime, MotionGenericOperator.delta);
            motionSCUBAOperatorStatistics.timeJoinEnd = System.currentTimeMillis();
            motionSCUBAOperatorStatistics.numberOfIntersectionResults =
            miniResults.size();

            if (DEBUG == 1){
                Helper.DebugWriteLine("Joining Phase is done");
                Helper.DebugWriteLine("# of intersection results = [" + miniResults.size() + "]");
            }

            if (DEBUG == 1){
                Helper.DebugWriteLine("Clearing the grid");
            }
            clusterGrid.Cleanup();

            if (DEBUG == 1){
                Helper.DebugWriteLine("Do cluster maintenance");
            }
            motionSCUBAOperatorStatistics.timeClusterMaintenanceStart = System.currentTimeMillis();
            // clusterMaintenance reinserts each surviving, moved cluster through GridInsertCluster
            // after the Cleanup call above.
            clusterMaintenance();
            motionSCUBAOperatorStatistics.timeClusterMaintenanceEnd = System.currentTimeMillis();

            if (DEBUG == 1){
                Helper.DebugWriteLine("Clearing Objects and Queries tables");
            }
            // The hashes and supported counters are reset after each processed interval, so the
            // first-sighting checks in clusterUpdates start over for the next one.
            cleanupObjectsAndQueriesTables();

            motionSCUBAOperatorStatistics.numberOfObjectsInTheSystem =
            objectsHash.keySet().size();

            motionSCUBAOperatorStatistics.numberOfQueriesInTheSystem =
            queriesHash.keySet().size();

        }

        if (DEBUG == 1){
            Helper.DebugWriteLine("# of objects in the Objects table: " +
            objectsHash.keySet().size());
            Helper.DebugWriteLine("# of queries in the Queries table: " +
            queriesHash.keySet().size());
        }

        motionSCUBAOperatorStatistics.timeOverallEnd = System.currentTimeMillis();

            /**
             * Write results to the results file
             */
        if(this.RESULTS_FLAG == 1 && miniResults.size() > 0){
            ResultsRecorder.SCUBAResultsWriteLine(miniResults);
        }

        // Clearing on every call keeps one step's results out of the next step, whether or not
        // they were written.
        miniResults.clear();

        motionSCUBAOperatorStatistics.numberOfClustersAtTheEndOfExecution =
        clusterStorage.storage.entrySet().size();


        // The collection request comes before run reads memoryAfter, so that reading is taken
        // after it.
        System.gc();

    }

	/**
	 * Empties both id hashes and sets the supported-object and supported-query counters, statics
	 * of MotionGenericOperator, back to 0.
	 */
	private void cleanupObjectsAndQueriesTables(){
        objectsHash.clear();
        queriesHash.clear();
		MotionGenericOperator.numberOfSupportedObjects = 0;
		MotionGenericOperator.numberOfSupportedQueries = 0;
	}

    /**
     * Drops every member of the cluster from the home map, using 'o' or 'q' plus the member id,
     * the same keys clusterUpdates records. The cluster stays in storage and in the grid; callers
     * remove it from storage themselves.
     */
    private void DissolveCluster(MotionSCUBACluster clusterToDissolve){

        for(int i=0; i<clusterToDissolve.objects.size(); i++){
            MotionSCUBAClusterObjectMember o = (MotionSCUBAClusterObjectMember)clusterToDissolve.objects.get(i);
            clusterHome.clusterHome.remove("o" + o.id);
        }

        for(int j=0; j<clusterToDissolve.queries.size(); j++){
            MotionSCUBAClusterQueryMember q = (MotionSCUBAClusterQueryMember)clusterToDissolve.queries.get(j);
            clusterHome.clusterHome.remove("q" + q.id);
        }
    }

    /**
     * Moves every stored cluster one step toward its next node, or dissolves it. Worked example:
     * center (0,0), next node (30,40) and speed 10 give a distance of 50 and a fraction of 10/50 =
     * 0.2, so the new center is (6,8). A cluster is kept and re-inserted into the grid only while
     * its step is shorter than its remaining distance to the next node. Otherwise it is
     * dissolved and removed through the iterator, which avoids a ConcurrentModificationException.
     * Any exception for one entry is swallowed, and the loop goes on with the next entry.
     */
    private void clusterMaintenance(){

	    //Move and Dissolve clusters here or just dissolve clusters
	
	    Iterator i = clusterStorage.storage.entrySet().iterator();

	    while(i.hasNext()){

            try {
                Map.Entry entry = (Map.Entry)i.next();

                if (entry != null){

                    MotionSCUBACluster currCluster = (MotionSCUBACluster)entry.getValue();

                    /**
                     * Distance from the centroid to the next node of the cluster
                     */
                     double distanceUntilDestination =
                         Math.sqrt( Math.pow(currCluster.nextNodeX - (currCluster.centerPoint.GetX()), 2) +
                         Math.pow(currCluster.nextNodeY - (currCluster.centerPoint.GetY()), 2));


                    // A distance of 0, with the center already on its node, or a member count of 0
                    // sends the cluster to the dissolving branch below without moving it.
                    if(distanceUntilDestination > 0 && currCluster.memberCount > 0){

                         //cluster moving
                         float slope = (float)(currCluster.speed / distanceUntilDestination);

                        /**
                         * Determine x differences and y differences based on nextNode positioning and old centroid positioning
                         */

                         float xDestdiff = currCluster.nextNodeX - currCluster.centerPoint.GetX();
                         // slope is the fraction of the remaining distance covered in one step, so
                         // scaling both differences by it moves the center along the straight line
                         // toward the node.
                         float yDestdiff = currCluster.nextNodeY - currCluster.centerPoint.GetY();

                         /**
                         * Determine expected positionX and positionY for the centroid based on speed and slope
                         */
                         long expectedX = (int)(slope * xDestdiff + currCluster.centerPoint.GetX());
                         // The int cast truncates toward zero, so any fractional move is lost at
                         // each step. Example: slope 0.2 on a difference of 3 gives 0.6, which
                         // leaves that coordinate unchanged.
                         long expectedY = (int)(slope * yDestdiff + currCluster.centerPoint.GetY());

                         //update the cluster with the new centroid positionings
                         currCluster.centerPoint.SetX(expectedX);
                         currCluster.centerPoint.SetY(expectedY);
                         // The center's time advances by one on each maintenance pass.
                         currCluster.centerPoint.SetT(currCluster.centerPoint.GetT() + 1);

                         //check if the centroid moved passed the next destination node
                         if(slope < 1){
                                GridInsertCluster(currCluster);
                            }
                          else{
                          //dissolve cluster
                           DissolveCluster(currCluster);
                                i.remove();

			                    motionSCUBAOperatorStatistics.numberOfClustersDissolved++;
                            }

                    }
                    else{
                        DissolveCluster(currCluster);
                        i.remove();

        			    motionSCUBAOperatorStatistics.numberOfClustersDissolved++;
                    }

                }

            }catch(Exception e){

            }
	    }
    }

    /**
     * Joins clusters that share a grid cell, over every cell of the directory, and appends all
     * results to miniResults. For entries with the same id, the cluster is joined with itself
     * through DoWithinJoin. For different ids, the pair counts as one comparison and is passed to
     * DoWithinJoin only when DoBetweenJoin returns true. Example: three clusters in a cell give
     * three self joins and three between comparisons. The time and delta arguments are not read
     * here.
     */
    private void SCUBAJoiningPhase(Time T, int delta){

    	int numJoinComparisons = 0;

        /**
         * Every pair of clusters in a grid cell is joined once; each cluster is
         * also joined with itself (within join).
         */
        for ( int i = 0; i < MotionSCUBAClusterGridDimensionXCellCount; i++ )
	        for ( int j = 0; j < MotionSCUBAClusterGridDimensionYCellCount; j++ )
		        for ( int k = 0; k < GenericSpatioTemporalGrid.GetTDimensionCellCount(); k++ )
			        if ( clusterGrid.directory [ i ] [ j ] [ k ] != null
				        && clusterGrid.directory [ i ] [ j ] [ k ].GetClusters() != null )
			        {
				        // The cell's map entries are copied to an array, so the pair loops index a
				        // fixed snapshot of that cell.
				        Object[] arrClusters = clusterGrid.directory [ i ] [ j ] [ k ].GetClusters().entrySet().toArray();

				        for ( int q = 0; q < arrClusters.length; q++ )
                        {
                            for ( int o = q; o < arrClusters.length; o++ )
					        {
						        Map.Entry entry1 = (Map.Entry) arrClusters[ q ];
						        Map.Entry entry2 = (Map.Entry) arrClusters[ o ];

						        SCUBAGridEntry clusterGridEntry1 = (SCUBAGridEntry)entry1.getValue();
						        SCUBAGridEntry clusterGridEntry2 = (SCUBAGridEntry)entry2.getValue();

						        if ( clusterGridEntry1.GetID() == clusterGridEntry2.GetID() )
						        {
							        // A null result adds nothing to miniResults.
							        ArrayList joinResults = clusterGrid.DoWithinJoin(clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D( i, j, k ),clusterStorage);
							        if(joinResults != null)
							            miniResults.addAll( joinResults );

						        }
						        if ( clusterGridEntry1.GetID() != clusterGridEntry2.GetID() )
						        {
							        numJoinComparisons++;

						        if ( clusterGrid.DoBetweenJoin( clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D( i, j, k ), clusterStorage ) )
						        {
							        ArrayList joinResults = clusterGrid.DoWithinJoin( clusterGridEntry1, clusterGridEntry2, new GridCellIndex3D( i, j, k ), clusterStorage );
							        if(joinResults != null)
							       miniResults.addAll( joinResults );

						        }
						        }
					        }
                        }
			        }

    	if (DEBUG == 1){
    		Helper.DebugWriteLine ("Total # of join comparisons is " + numJoinComparisons );
    	}

    }

    /**
     * Walks cluster storage. Clusters with no members are removed from the grid, dissolved from
     * the home map and removed from storage; every other cluster is inserted into the grid. The
     * number of inserted clusters is recorded as the number of clusters being joined.
     */
    private void flushAllClustersToGrid(){
        int totalClustersFlushed = 0;

        if (DEBUG == 1){
            Helper.DebugWriteLine("Flushing CLUSTERS to grid...");
    	    Helper.DebugWriteLine("Total [" + clusterStorage.storage.keySet().size() + "] clusters to flush");
        }
	    Iterator i = clusterStorage.storage.entrySet().iterator();
	    while(i.hasNext()){

		    Map.Entry entry = (Map.Entry)i.next();

		    MotionSCUBACluster cluster = (MotionSCUBACluster)entry.getValue();

		    if(cluster.memberCount == 0){

			    if (DEBUG == 1){
				    Helper.DebugWriteLine("Dissolving cluster: " + cluster);
    			}

			    GridRemoveCluster(cluster);
    			DissolveCluster(cluster);
			    clusterStorage.storage.remove(new Integer(cluster.cid));
    			motionSCUBAOperatorStatistics.numberOfClustersDissolved++;
		    } else{
        		GridInsertCluster(cluster);
        		totalClustersFlushed++;
		    }
	    }

	    motionSCUBAOperatorStatistics.numberOfClustersBeingJoined = totalClustersFlushed;

    }

    /**
     * Inserts the cluster through the grid's InsertCluster; clusterMaintenance uses it to place
     * each moved cluster back into the grid.
     */
    private void GridInsertCluster(MotionSCUBACluster mc){

	    clusterGrid.InsertCluster(mc);
    }

    /**
     * Keeps a future-tuple index in step with its list after drained tuples have left the head.
     * Entries whose timestamp is below time + delta are removed from the front, and every
     * remaining arrayIndex is lowered by the number of tuples drained. Example: the index (17, 0),
     * (18, 2), with bound 18 and two tuples drained, becomes (18, 0).
     */
    private void dropDrainedIndexEntries(ArrayList index, int drained){
        while(index.size() > 0 && ((FutureTuplesTimeStampIndex)index.get(0)).timestamp <
            currentTime.GetTime() + MotionGenericOperator.delta)
            index.remove(0);
        for(int n=0; n<index.size(); n++)
            ((FutureTuplesTimeStampIndex)index.get(n)).arrayIndex -= drained;
    }

    /**
     * Removes the cluster through the grid's RemoveCluster; flushAllClustersToGrid calls it before
     * dissolving an empty cluster.
     */
    private void GridRemoveCluster(MotionSCUBACluster mc){

	    clusterGrid.RemoveCluster(mc);

    }
}
