/*
 * Joins two input queues held in PipeWFIFOState states, states[0] for the left input and states[1]
 * for the right. Join results are buffered in outputQueueCache rather than enqueued at once. Per
 * tuple, a negative tuple (in the default input mode) only deletes from its own state. Otherwise
 * the tuple purges the opposite state, the cached results of purged tuples are dropped, the
 * opposite state is probed, and the new tuple is stored. run dequeues a batch capped by the
 * NUMBER_OF_TUPLES_TO_DEQUEUE property, merging by max timestamp when both inputs have data, and
 * only that path flushes the cache. Timings go into stats_string for printStatsToFile.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegativeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator.PipeWBinaryJoinOperatorHeadImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

public class RegularWBinaryJoinOperatorImp extends
        PipeWBinaryJoinOperatorHeadImp {

    /**
     * Pending join results awaiting a flush to the output queue. It is created lazily by whichever
     * process method runs first, because the output schema is available only then, and it is
     * replaced by an empty list after each flush.
     */
    private TuplesList outputQueueCache = null;

    private boolean OutputModeFlag = true;

    /**
     * When false, negative tuples only purge their own state; when true, they go through the full
     * purge, probe and insert path like positive tuples.
     */
    private boolean InputModeFlag = false;

    /**
     * Reference time in milliseconds, compared with the current time to decide on a flush. run
     * advances it by increment only when neither single-input branch returned early.
     */
    private long start = 0;

    int flag = -1;

    public RegularWBinaryJoinOperatorImp(XATNode node) {
        super(node);
    }

    /**
     * Returns the number of new join results added to the cache, or 0 when a negative tuple was
     * handled by purging.
     */
    private int processLeftTuple(XATTuple tuple) {

        XATTuple[] joinedtuples = (XATTuple[]) null;
        XATTuple[] prevJoinedtuples = (XATTuple[]) null;

        if (!isInputModeFlag() && tuple instanceof XATTupleNegativeImp) {
            ((PipeWFIFOState) this.states[0])
                    .purgeByNegativeTupleSelf((XATTupleNegativeImp) tuple);
            return 0;
        }

        int ret = 0;

        if (outputQueueCache == null) {
            outputQueueCache = new TuplesList(
                    this.getOutputQueue().getSchema(), "timestamp");
        }

        // The right-side tuples purged because of this new left tuple are returned so that results
        // they already produced can be withdrawn.
        List purgedTuples = ((PipeWFIFOState) this.states[1])
                .purgeByTuplePipeCross(tuple);

        ListIterator purgedTuplesList = purgedTuples.listIterator();
        XATTuple t;
        while (purgedTuplesList.hasNext()) {
            t = (XATTuple) purgedTuplesList.next();
            // Re-probing the left state with each purged right tuple reproduces its earlier join
            // results. Any still cached are removed, so pairs whose right tuple has expired are
            // never emitted.
            prevJoinedtuples = ((PipeWFIFOState) this.states[0]).probe(t,
                    getExpression(), 0);

            for (int i = 0; i < prevJoinedtuples.length; i++) {
                if (outputQueueCache.hasTuple(prevJoinedtuples[i]))
                    outputQueueCache.remove(prevJoinedtuples[i]);
            }
        }

        // The third probe argument is 1 when probing the right state and 0 for the left state, in
        // both process methods.
        joinedtuples = ((PipeWFIFOState) this.states[1]).probe(tuple,
                getExpression(), 1);

        for (int i = 0; i < joinedtuples.length; i++) {
            outputQueueCache.addToEnd(joinedtuples[i], true);
        }

        ret += joinedtuples.length;
        ((PipeWFIFOState) this.states[0]).insertTuple(tuple);

        return ret;
    }

    /**
     * Mirror of processLeftTuple with the roles of states[0] and states[1] swapped.
     */
    private int processRightTuple(XATTuple tuple) {
        int ret = 0;
        XATTuple[] joinedtuples = (XATTuple[]) null;
        XATTuple[] prevJoinedtuples = (XATTuple[]) null;

        if (!isInputModeFlag() && tuple instanceof XATTupleNegativeImp) {
            ((PipeWFIFOState) this.states[1])
                    .purgeByNegativeTupleSelf((XATTupleNegativeImp) tuple);
            return 0;
        }

        if (outputQueueCache == null) {
            outputQueueCache = new TuplesList(
                    this.getOutputQueue().getSchema(), "timestamp");
        }
        List purgedTuples = ((PipeWFIFOState) this.states[0])
                .purgeByTuplePipeCross(tuple);

        ListIterator purgedTuplesList = purgedTuples.listIterator();
        XATTuple t;
        while (purgedTuplesList.hasNext()) {
            t = (XATTuple) purgedTuplesList.next();
            prevJoinedtuples = ((PipeWFIFOState) this.states[1]).probe(t,
                    getExpression(), 1);

            for (int i = 0; i < prevJoinedtuples.length; i++) {
                if (outputQueueCache.hasTuple(prevJoinedtuples[i]))
                    outputQueueCache.remove(prevJoinedtuples[i]);
            }
        }
        joinedtuples = ((PipeWFIFOState) this.states[0]).probe(tuple,
                getExpression(), 0);

        for (int i = 0; i < joinedtuples.length; i++) {
            outputQueueCache.addToEnd(joinedtuples[i], true);
        }

        ret += joinedtuples.length;
        ((PipeWFIFOState) this.states[1]).insertTuple(tuple);
        return ret;
    }

    @Override
    public boolean run() {

        XATTuple leftTuple = null;
        XATTuple[] leftTuples = (XATTuple[]) null;
        XATTuple rightTuple = null;
        XATTuple[] rightTuples = (XATTuple[]) null;

        try {
            // run returns false without dequeuing while any of the three schemas is unknown.
            if (this.getLeftInputQueue().getSchema() == null
                    || this.getRightInputQueue().getSchema() == null)
                return false;
            if (this.getOutputQueue().getSchema() == null)
                return false;
            init();

            long increment = super.getIncrement();
            super.getWindowSize();

            // Get the input queues A and B
            XATQueue lQueue = this.getLeftInputQueue();
            XATQueue rQueue = this.getRightInputQueue();

            // Get the number left and right inputQueue sizes
            int size1 = lQueue.getQueueSize(this);
            int size2 = rQueue.getQueueSize(this);

            int lHowmany = 0;
            int rHowmany = 0;
            // A non-numeric property value makes parseInt throw; the outer catch prints it and run
            // returns true.
            int dequeueHowmany = Integer
                    .parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

            int totalOutput = 0;

            // Only the right queue has tuples: dequeue min(property, size2), e.g. property 100 and
            // size2 40 gives 40. This branch returns without flushing the cache or advancing
            // start.
            if (size1 <= 0 && size2 > 0) {
                lHowmany = 0;
                rHowmany = (dequeueHowmany > size2) ? size2 : dequeueHowmany;
                try {
                    // The dequeue counts are recorded before dequeuing, and
                    // setNumberOfPossibleOutputs is then asked to recompute.
                    lQueue.setProperty("DEQUEUED_TUPLE_COUNT", lHowmany + "");
                    rQueue.setProperty("DEQUEUED_TUPLE_COUNT", rHowmany + "");

                    // tell the queues to recompute their properties
                    this.setNumberOfPossibleOutputs();
                } catch (Exception e) {
                    System.out.println(e);
                }
                stats_string.append(System.currentTimeMillis() + "" + "\t");

                rightTuples = rQueue.dequeue(rHowmany, this);
                for (int x = 0; x < rightTuples.length; x++) {
                    totalOutput += processRightTuple(rightTuples[x]);
                }
                stats_string.append(System.currentTimeMillis() + "" + "\t"
                        + totalOutput + "\n");
                return true;
            } else if (size2 <= 0 && size1 > 0) {
                rHowmany = 0;
                lHowmany = (dequeueHowmany > size1) ? size1 : dequeueHowmany;
                try {
                    lQueue.setProperty("DEQUEUED_TUPLE_COUNT", lHowmany + "");
                    rQueue.setProperty("DEQUEUED_TUPLE_COUNT", rHowmany + "");

                    // tell the queues to recompute their properties
                    this.setNumberOfPossibleOutputs();
                } catch (Exception e) {
                    System.out.println(e);
                }
                stats_string.append(System.currentTimeMillis() + "" + "\t");

                leftTuples = lQueue.dequeue(lHowmany, this);
                for (int x = 0; x < leftTuples.length; x++) {
                    totalOutput += processLeftTuple(leftTuples[x]);
                }
                stats_string.append(System.currentTimeMillis() + "" + "\t"
                        + totalOutput + "\n");
                return true;
            } else if (size2 > 0 && size1 > 0) {
                lHowmany = 0;
                rHowmany = 0;
                // Loop count is min(property, size1 + size2), e.g. property 100 with sizes 30 and
                // 50 gives 80 iterations.
                int total = (dequeueHowmany > (size1 + size2)) ? (size1 + size2)
                        : dequeueHowmany;
                stats_string.append(System.currentTimeMillis() + "" + "\t");
                // merge both inputs, processing the tuple with the smaller
                // max timestamp first
                for (int x = 0; x < total; x++) {

                    // At most one pending tuple per side is held; a side is refilled only after
                    // its pending tuple is consumed and while fewer than its snapshot size have
                    // been taken.
                    if (lHowmany < size1 && leftTuple == null) {
                        leftTuple = lQueue.dequeue(this);
                        lHowmany++;
                    }
                    if (rHowmany < size2 && rightTuple == null) {
                        rightTuple = rQueue.dequeue(this);
                        rHowmany++;
                    }

                    // Right goes first when its max timestamp is not greater than left's, so ties
                    // go right (left 9, right 9 processes right). It also goes when the left side
                    // is exhausted.
                    if ((rightTuple != null
                            && leftTuple != null && leftTuple
                            .getMaxTimeStamp()
                            - rightTuple.getMaxTimeStamp() >= 0)
                            || (rightTuple != null && leftTuple == null)) {
                        totalOutput += processRightTuple(rightTuple);
                        // The flush enqueues every cached tuple in list order, then discards the
                        // cache for a new empty one.
                        if (System.currentTimeMillis() - start >= this.increment) {
                            ListIterator cacheIt = outputQueueCache
                                    .listIterator();
                            XATTuple t;
                            while (cacheIt.hasNext()) {
                                t = (XATTuple) cacheIt.next();
                                this.getOutputQueue().enqueue(t, this);
                            }
                            outputQueueCache = new TuplesList(
                                    this.getOutputQueue().getSchema(), "timestamp");
                        }
                        rightTuple = null;
                    } else if ((leftTuple != null
                            && rightTuple != null && rightTuple
                            .getMaxTimeStamp()
                            - leftTuple.getMaxTimeStamp() > 0)
                            || (leftTuple != null && rightTuple == null)) {
                        totalOutput += processLeftTuple(leftTuple);
                        if (System.currentTimeMillis() - start >= this.increment) {
                            ListIterator cacheIt = outputQueueCache
                                    .listIterator();
                            XATTuple t;
                            while (cacheIt.hasNext()) {
                                t = (XATTuple) cacheIt.next();
                                this.getOutputQueue().enqueue(t, this);
                            }
                            outputQueueCache = new TuplesList(
                                    this.getOutputQueue().getSchema(), "timestamp");
                        }

                        leftTuple = null;

                    }
                }
                // Each iteration may dequeue two tuples but processes one, so a pending tuple can
                // remain. It is processed here without a flush, and its results wait in the cache
                // for a later call.
                if (leftTuple != null) {
                    totalOutput += processLeftTuple(leftTuple);
                    leftTuple = null;
                }
                if (rightTuple != null) {
                    totalOutput += processRightTuple(rightTuple);
                    rightTuple = null;
                }
            }

            start += increment;

            stats_string.append(System.currentTimeMillis() + "" + "\t"
                    + totalOutput + "\n");

            // Rerecords the counts for this path; when both queues were empty, both are 0.
            try {
                lQueue.setProperty("DEQUEUED_TUPLE_COUNT", lHowmany + "");
                rQueue.setProperty("DEQUEUED_TUPLE_COUNT", rHowmany + "");
                // tell the queues to recompute their properties
                this.setNumberOfPossibleOutputs();
            } catch (Exception e) {
                System.out.println(e);
            }

        } catch (Exception e1) {
            // Any failure inside run is printed and still reported as success by returning true.
            e1.printStackTrace();
        }
        return true;
    }

    @Override
    public void printStatsToFile() {
        try {
            String fileName = new String("RegularJoin_"
                    + System.currentTimeMillis() + ".txt");
            FileWriter out = new FileWriter(fileName, true);
            out.write(stats_string.toString());
            out.close();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    public boolean isInputModeFlag() {
        return InputModeFlag;
    }

    public void setInputModeFlag(boolean inputModeFlag) {
        InputModeFlag = inputModeFlag;
    }
}
