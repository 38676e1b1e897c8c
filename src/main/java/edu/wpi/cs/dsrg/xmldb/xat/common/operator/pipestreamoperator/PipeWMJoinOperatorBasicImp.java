/*
 * Runs a multi-way windowed stream join in pipelined steps. Each input stream keeps a window
 * state, and the last input queue carries partial join results back into the operator. run()
 * merges the input queues in timestamp order. Stored tuples go into their stream's state. Probing
 * tuples purge every state, then probe the first state in their stream's join ordering. Partial
 * results are sent to the second-to-last output queue until the ordering is used up, and then to
 * the last output queue, which holds finished results. The output layout is per-input queues, then
 * the intermediate queue, then the result queue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class is responsible for joining two or more input streams.
 * It is a join operator using pipeline processing..
 * Tuples are processed in a first in first processed manner.
 */
public class PipeWMJoinOperatorBasicImp extends XATMultiQueueWindowStreamOperatorImp implements PipeWMJoinOperator {

    /**
     * Gets one line per wall-clock second with the summed size of all states; printStatsToFile
     * appends it to the state file.
     */
    StringBuffer state_string = new StringBuffer();
    /**
     * Gets one line per finished joined tuple with its latency in milliseconds, built by
     * outputStat.
     */
    StringBuffer output_string = new StringBuffer();
    String stateType = new String();
    /**
     * Holds the last second, in seconds since the epoch, at which a state size was sampled, so
     * run() samples at most once per second.
     */
    long secondCounter = 0;
    int[][] ProbeSequence;

    int numOfInputs = 0;
    /**
     * Has one row per input stream, listing the states its tuples probe in order; column 0 is
     * probed by the probing tuple itself and later columns by the intermediate results.
     */
    int[][] joinOrderings;
    /**
     * Holds join predicates in the upper triangle only, since setExpression swaps its indices so
     * the smaller one comes first.
     */
    public ExpressionStr[][] predicateMatrix;
    /**
     * These are only stored and returned by their accessors; the join logic reads windows from
     * startPointArray and windowSizeArray instead.
     */
    int window = 0, seg = 0;


    /**
     * Create a operator by a existing operator.
     *
     * @param fwp OperatorImp the initialized operators
     * @param node XATNode
     */
    public PipeWMJoinOperatorBasicImp(PipeWMJoinOperatorBasicImp fwp, XATNode node) {
        // Shares the same predicate array as fwp, not a copy; this constructor does not itself
        // carry over numOfInputs or joinOrderings, so they keep their defaults until set.
        super(fwp, node);
        this.predicateMatrix = fwp.predicateMatrix;
        windowSize=fwp.windowSize;
    }

    /**
     * Create a operator imp associated with a node.
     *
     * @param n XATNode
     */
    public PipeWMJoinOperatorBasicImp(XATNode n) {

        super(n);
    }

    /**
     * Create an operator with number of inputs
     *
     * @param n XATNode
     * @param in int
     */
    public PipeWMJoinOperatorBasicImp(XATNode n, int in) {

        super(n);
        numOfInputs = in;
    }

    public int getNumOfInputs() {
        return this.numOfInputs;
    }

    public void setNumOfInputs(int number) {
        numOfInputs = number;
    }

    @Override
    public int getOperatorID() {
        return this.operatorID;
    }

    @Override
    public void setOperatorID(int number) {
        this.operatorID = number;
    }

    public void setWindow(int win) {
        window = win;

    }

    public void setSeg(int seg) {
        this.seg = seg;
    }

    public int getWindow() {
        return window;
    }

    public int getSeg() {
        return seg;
    }

    public String getStateType() {
        return this.stateType;
    }

    public void setStateType(final String statetype) {
        this.stateType = statetype;
    }

    /**
     * Builds one state per input through reflection, so statetype must name a class that has a
     * no-arg constructor and can be cast to PipeWFIFOState. Any exception is printed and
     * rethrown, so the operator is never left with states only partly filled.
     */
    public void initState(final String statetype) {
        this.setStateType(statetype);
        try {
            states = new WOperatorState[numOfInputs];
            for (int i = 0; i < this.numOfInputs; i++) {
                // Creates one state per input from the class name, so numOfInputs must be set
                // before this call or the array is empty.
                this.states[i] = (WOperatorState) Class.forName(statetype).newInstance();
                this.states[i].setOperator(this);
                // A start or size of zero or less leaves the state's own default in place; a start
                // of 10 and a size of 5 gives an end window of 15.
                if (startPointArray[i] > 0) {
                    ((PipeWFIFOState) states[i]).setStartWindow(startPointArray[i]);
                }
                if (windowSizeArray[i] > 0) {
                    ((PipeWFIFOState) states[i]).setTimeWindow(windowSizeArray[i]);
                    ((PipeWFIFOState) states[i]).setEndWindow(startPointArray[i] + windowSizeArray[i]);
                }
                ((PipeWFIFOState) states[i]).init(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    @Override
    public int setStateID(int startID) {
        // Without states no IDs are used; otherwise IDs are given one after another, so startID 7
        // with three states gives 7, 8 and 9 and returns 10.
        if (this.states == null) {
            return startID;
        } else {
            for (int i = 0; i < this.states.length; i++) {
                this.states[i].setStateID(startID);
                startID++;
            }
            return startID;
        }

    }

    public ExpressionStr getExpression(final int i, final int j) {
        return this.predicateMatrix[i][j];
    }

    public OperatorState getState(final int i) {
        return this.states[i];
    }

    public int getStateSize(final int i) {
        return this.states[i].getStateSize();
    }

    /**
     * get the total state size
     *
     * @return int
     */
    public int getStateSize() {
        // Sums only the first numOfInputs states, so initState must have run first.
        int ret = 0;
        for (int i = 0; i < this.numOfInputs; i++) {
            ret += this.states[i].getStateSize();
        }
        return ret;
    }


    /**
     * init this operator by adding the schema information for outputQueue.
     *
     * @param outputQueueId int
     */
    public void init(final int outputQueueId) {

        // Output queue i copies the schema of input queue i, which keeps each per-input output
        // queue in the same layout as the stream it forwards.
        XATQueueSchema outSchema = getOutputQueue(outputQueueId).getSchema();
        if (outSchema == null || outSchema.getLength() == 0) {

            String schemaName = new String();
            outSchema = new XATQueueSchema();

            XATQueueSchema inSchema = getInputQueue(outputQueueId).getSchema();
            schemaName = inSchema.getName();
            for (Iterator j = inSchema.getColNames().iterator(); j.hasNext(); ) {
                outSchema.addColumn((String) j.next());
            }
            outSchema.setName(schemaName);
            getOutputQueue(outputQueueId).setSchema(outSchema);
        }
    }

    /**
     * init this operator by adding the schema information for the result
     * output queue, built from the columns of all input queues.
     *
     * @param outputQueueId int
     */
    public void initResult(final int outputQueueId) {
        // Builds the result schema by joining the columns of all inputs that have a schema, in
        // queue order; inputs named A and B give the name "#A#B".
        XATQueueSchema outSchema = getOutputQueue(outputQueueId).getSchema();

        if (outSchema == null || outSchema.getLength() == 0) {
            String schemaName = new String();
            outSchema = new XATQueueSchema();

            for (Iterator it = getInputQueues(); it.hasNext(); ) {
                XATQueue queue = (XATQueue) it.next();
                XATQueueSchema inSchema = queue.getSchema();
                if (inSchema != null) {
                    schemaName = schemaName + "#" + inSchema.getName();
                    for (Iterator j = inSchema.getColNames().iterator(); j.hasNext(); ) {
                        outSchema.addColumn((String) j.next());
                    }
                }
            }
            outSchema.setName(schemaName);
            getOutputQueue(outputQueueId).setSchema(outSchema);
        }
        computeOutputPositionsResult(outputQueueId);
        // The last position slot is sized but left out of the loop, so its count stays 0 and is
        // not added to numOutputColumns.
        this.numOutputColsPerStream = new int[this.outputPositions.length];
        this.numOutputColumns = 0;
        for (int i = 0; i < (this.outputPositions.length - 1); i++) {
            int numCols = outputPositions[i].length;
            this.numOutputColsPerStream[i] = numCols;
            this.numOutputColumns += numCols;
        }
        setHasInit(true);
    }

    /**
     * For each input with a schema, records where each output column sits in that input, in output
     * column order. Output columns the input lacks are skipped, and a repeated input name matches
     * its first index. For example, output [a, b, c] against input [c, a] gives [1, 0].
     */
    public void computeOutputPositionsResult(int outputQueueId) {
        DagNode node = (DagNode) getNode();
        Vector outColNames = getOutputQueue(outputQueueId).getSchema().getColNames();
        int outputColPos = 0;
        int j = 0;
        for (Iterator it = getInputQueues(); it.hasNext(); ) {
            XATQueue queue = (XATQueue) it.next();
            XATQueueSchema schemaI = queue.getSchema();
            // inputs without a schema do not get an output position slot
            if (schemaI == null)
                continue;
            Vector outputPosVec = new Vector();
            //get the input columns
            Vector inputColNames = schemaI.getColNames();
            for (Iterator it2 = outColNames.iterator(); it2.hasNext(); ) {
                Object outputCol = it2.next();
                for (int i = 0; i < inputColNames.size(); i++) {
                    Object inputCol = inputColNames.get(i);
                    if (outputCol.equals(inputCol)) {
                        outputPosVec.add(new Integer(i));
                        break;
                    }
                }
            }
            int[] outputPosArray = new int[outputPosVec.size()];
            for (int m1 = 0; m1 < outputPosVec.size(); m1++) {
                outputPosArray[m1] = (Integer) (outputPosVec.get(m1));
            }
            // j counts only inputs that have a schema, so a schemaless input shifts later inputs
            // into lower slots.
            this.setOutputPositions(j, outputPosArray);
            j++;
        }
    }


    /**
     * Set up the needed information for the join, for example the join expression.
     * currently the expression is a Str type.
     *
     * @param expression ExpressionStr
     */
    public void setExpression(int i, int j, final ExpressionStr expression) {
        // The matrix is created lazily with size numOfInputs, so that count must be set before the
        // first call.
        if (this.predicateMatrix == null) {
            this.predicateMatrix = new ExpressionStr[this.numOfInputs][this.numOfInputs];
        }
        int temp = 0;
        if (i > j) {
            temp = i;
            i = j;
            j = temp;
        }

        this.predicateMatrix[i][j] = expression;

    }

    public void setJoinOrderings(final int[][] join) {
        joinOrderings = join;
    }

    public int[][] getJoinOrderings() {
        return joinOrderings;
    }

    /**
     * Method run, invoke to initiate a new iteration, where tuples are pulled and processed.
     *
     * @return boolean
     */
    public boolean run() {

        XATTuple tuples[] = new XATTuple[getInputQueueCount()];

        // Before continuing, make sure all input queues have schemas.
        for (int i = 0; i < getInputQueueCount() - 1; i++) {
            if (getInputQueue(i).getSchema() == null) {
                return false;
            }
        }

        // Only output queues 0 to count minus 3 are per-input queues; the intermediate queue is
        // never initialized here, and the last queue gets the combined result schema.
        for (int i = 0; i < getOutputQueueCount() - 2; i++) {
            if (getOutputQueue(i).getSchema() == null) {
                init(i);
            }
        }
        if (getOutputQueue(getOutputQueueCount() - 1) != null && getOutputQueue(getOutputQueueCount() - 1).getSchema() == null) {
            initResult(getOutputQueueCount() - 1);
        }

        int size = 0;
        for (Iterator it = getInputQueues(); it.hasNext(); ) {
            XATQueue inputQueue = (XATQueue) it.next();
            size += inputQueue.getQueueSize(this);
        }
        // The property must hold an integer; the batch is capped at the tuples now waiting, so 3
        // waiting with a limit of 10 processes 3.
        int dequeueHowmany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
        int total = dequeueHowmany > size ? size : dequeueHowmany;
        int totalOutput = 0;
        long timeNow = System.currentTimeMillis() / 1000;
        if (timeNow != secondCounter) {
            state_string.append(getStateSize() + "\n");
            secondCounter = timeNow;
        }
        XATTuple nextTuple = null;
        XATQueue nextQueue = null;

        // Peeks the head of each input queue so the oldest tuple across all queues can be chosen
        // without removing any yet.
        for (int i = 0; i < getInputQueueCount(); i++) {
            nextTuple = null;
            nextQueue = null;
            nextQueue = getInputQueue(i);
            if (nextQueue.getQueueSize() > 0) {
                nextTuple = nextQueue.peek(this);

            }
            tuples[i] = nextTuple;
        }

        int y = 0;

        // Stops early when every peeked slot is empty, even if fewer than total tuples were
        // handled.
        while (y < total) {
            int will = findTupleWithMinTimestamp(tuples);
            if (will == -1)
                break;
            XATTuple tuple = getInputQueue(will).dequeue(this);
            y++;
            // Stream inputs are split on the probe flag: probing tuples join and purge, and the
            // rest are only stored in their stream's state.
            if (will < getInputQueueCount() - 1) {
                if (tuple.isProbe())
                    totalOutput += processMaleTuple(tuple, will);
                else
                    processFemaleTuple(tuple, will);
            } else
                processIntermediateResult(tuple, will);
            //update the tuples[] array
            nextTuple = null;
            nextQueue = null;
            // Only the queue just dequeued is peeked again; the other slots still hold their
            // unchanged heads.
            nextQueue = getInputQueue(will);
            if (nextQueue.getQueueSize() > 0) {
                nextTuple = nextQueue.peek(this);

            }
            tuples[will] = nextTuple;
        }
        return true;
    }

    void processFemaleTuple(final XATTuple tuple, final int i) {
        ((PipeWFIFOState) this.states[i]).insertTuple(tuple);


    }

    /**
     * Purges every state with the probing tuple first, so expired tuples are sent to each input's
     * own output queue before the probe. The tuple itself is then forwarded to its own stream's
     * output queue. Matches are tagged with the source stream and the next state to probe, taken
     * from column 1 of the ordering.
     */
    int processMaleTuple(final XATTuple tuple, int from) {
        int outputCount = 0;
        XATTuple joinedtuples[] = null;
        //purge all state
        for (int i = 0; i < numOfInputs; i++) {
            List purgedTuples = ((PipeWFIFOState) this.states[i]).purgeByTuplePipeCross(tuple);
            getOutputQueue(i).enqueue(purgedTuples, this);
        }
        getOutputQueue(from).enqueue(tuple, this);

        int toBeProbe = joinOrderings[from][0];
        // Every probe uses the predicate stored at [0][0], whatever pair of streams is joined.
        joinedtuples = ((PipeWFIFOState) this.states[toBeProbe]).probe(tuple, this.getExpression(0, 0));
        for (int i = 0; i < joinedtuples.length; i++) {
            joinedtuples[i].setStreamID(from); //original stream id
            joinedtuples[i].setOpID(this.getOperatorID());
            joinedtuples[i].setStateToJoin(joinOrderings[from][1]);
        }
        getOutputQueue(getOutputQueueCount() - 2).enqueue(joinedtuples, this);
        outputCount += joinedtuples.length;
        return outputCount;
    }

    int processIntermediateResult(final XATTuple tuple, int z)
    // the finalResult has the indicates the position of current result
    //whether can be appended to output queue, or it has to continue join.
    {
        int outputCount = 0;
        XATTuple joinedtuples[] = new XATTuple[0];
        int toBeProbe = 0;
        boolean finalResult = false;

        // Intermediate tuples made by another operator are passed on to the intermediate output
        // queue; this operator's own tuples are not passed on again.
        if (tuple.getOpID() != getOperatorID()) {
            getOutputQueue(getOutputQueueCount() - 2).enqueue(tuple, this);
        }
        // Dummy tuples only carry purge messages, so they are forwarded but never probed.
        if (tuple.isDummy()) { //purge message
            return 0;
        }
        finalResult = false;
        toBeProbe = tuple.getStateToJoin();
        joinedtuples = ((PipeWFIFOState) this.states[toBeProbe]).probe(tuple, this.getExpression(0, 0));
        for (int i = 0; i < joinedtuples.length; i++) {
            joinedtuples[i].setStreamID(tuple.getStreamID());
            joinedtuples[i].setOpID(this.getOperatorID());

            ///find next stream to probe
            int j = 0;
            // Looks for the state just probed in the stream's ordering. With 4 inputs and the row
            // {a, b, c}, probing b finds j = 1 and sets c next. Probing c runs j to 2, which
            // equals numOfInputs - 2, so the result is final.
            for (j = 0; j < numOfInputs - 2; j++) {
                if (joinOrderings[tuple.getStreamID()][j] == tuple.getStateToJoin())
                    break;
            }
            if (j == numOfInputs - 2)
                finalResult = true;
            else
                joinedtuples[i].setStateToJoin(joinOrderings[tuple.getStreamID()][j + 1]);

        }//end for
        ///return joined tuples to output queue
        if (finalResult) {
            getOutputQueue(getOutputQueueCount() - 1).enqueue(joinedtuples, this);
            outputStat(joinedtuples); //for statistics
        } else
            getOutputQueue(getOutputQueueCount() - 2).enqueue(joinedtuples, this);
        outputCount += joinedtuples.length;
        return outputCount;
    }

    void outputStat(final XATTuple[] joinedTuples) {
        for (int i = 0; i < joinedTuples.length; i++) {
            // Latency is measured from the time the tuple entered the system up to now, in
            // milliseconds.
            long nowTime = System.currentTimeMillis();
            output_string.append((nowTime - joinedTuples[i].getTimeEnter())+"\n");
        }
    }

    /**
     * Returns the index of the non-empty slot with the smallest max timestamp, or -1 when all
     * slots are empty. Because of <=, ties go to the later index, so {5, empty, 5} returns 2.
     */
    int findTupleWithMinTimestamp(final XATTuple[] tuples) {
        int ret = -1;
        XATTuple temp = null;
        for (int i = 0; i < tuples.length; i++) {
            if (tuples[i] != null) {
                if ((temp == null) || (tuples[i].getMaxTimeStamp() <= temp.getMaxTimeStamp())) {
                    ret = i;
                    temp = tuples[i];
                }
            }
        }
        return ret;
    }


    public void setDefaultProperties() {
        super.setDefaultProperties();
        addProperty("TIME_WINDOW", "0");
        addProperty("START_WINDOW", "0");
        addProperty("END_WINDOW", "0");
        addProperty("STATE_TYPE", "PIPEWFIFOSTATE");
    }

    public void printStatsToFile() {
        try {
            String fileName = new String(getOperatorID() +
                    ".state." + "txt");
            // Both files are opened in append mode, in the working directory and named after the
            // operator ID. An IOException is printed, not rethrown, and a failure on the first
            // file skips the second.
            FileWriter out = new FileWriter(fileName, true);
            out.write(state_string.toString());
            out.close();

            String fileName2 = new String(getOperatorID() +
                    ".output." + "txt");
            FileWriter out2 = new FileWriter(fileName2, true);
            out2.write(output_string.toString());
            out2.close();
        }
        catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Method toString, return a string contains the class name, id and
     * if it is active or not.
     *
     * @return String
     */
    public String toString() {
        String rs = new String();
        String sName = this.getClass().getName();
        int index = 0;
        // If the name has no dot, index ends at -1 and the whole name is kept.
        for (index = sName.length() - 1; index >= 0; index--) {
            if (sName.charAt(index) == '.') {
                break;
            }
        }

        rs = sName.substring(index + 1) + " ";
        rs = rs + getOperatorID();
        String id = this.getProperty("OBJECT_ID");
        if ("-1".equals(id)) {
            rs = rs + " " + hashCode();
        } else {
            // Any OBJECT_ID other than "-1" is placed right after the operator ID, with no space
            // between them.
            rs = rs + id + " " + hashCode();
        }

        if (isActive()) {
            rs = rs + " ACTIVE ";
        } else {
            rs = rs + " " + "INACTIVE ";
        }

        return rs;
    }

    /**
     * These hooks report false or null, so this operator never claims unmatched states or cleans
     * accumulated tuples on request.
     */
    public boolean hasUnmatchedState() {
        return false;
    }

    public boolean matchStates(final XATStreamOperator op) {
        return false;
    }

    public boolean recomputeUnmatchedState() {
        return false;
    }

    public boolean finalizeOperation() {
        // Called once at the end, so both statistics buffers are written in one pass.
        printStatsToFile();
        System.out.println("\n\nStatistic Collection Done\n");
        return true;
    }

    public boolean cleanAccumulatedTuples(final long maxtimestamp) {
        return false;
    }

    public boolean cleanAllAccumulatedTuples() {
        return false;
    }

    public String toToolTipString() {
        return null;
    }

}
