/*
 * Runs a windowed binary join over one shared input queue whose tuples carry a stream ID (0 for
 * left, any other value for right) and a probe flag. run dequeues a bounded batch. Regular tuples
 * are only stored in their own side's state. A probe tuple first purges the opposite state, then
 * probes it with the join expression. Joined tuples go to every output queue except the last,
 * which receives the purged tuples and the probe tuple itself. initState must run before run,
 * since the states and the statistics buffer it creates are used on every batch.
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

public class PipeWBinaryJoinOperatorBodyImp extends
        XATMultiQueueWindowStreamOperatorImp implements PipeWBinaryJoinOperator {

    /**
     * Created by initState. Each run call appends one line to it: batch start millis, end millis
     * and output count. printStatsToFile writes it out.
     */
    StringBuffer stats_string;
    /**
     * The expression of this join condition
     */
    protected ExpressionStr expression;

    /**
     * Creates a new instance corresponding to the given Xat Node.
     *
     * @param node
     */
    public PipeWBinaryJoinOperatorBodyImp(XATNode node) {
        super(node);
    }

    /**
     * The array is sized from the number of input schemas on the first call only, so i must stay
     * below that count for later calls.
     */
    public synchronized void setOutputPositions(int i, int[] ithOutputPositions) {
        if (outputPositions == null) {
            outputPositions = new int[getInputQueue().getSchemas().size()][];
        }

        outputPositions[i] = ithOutputPositions;
    }

    /**
     * statetype is a fully qualified class name instantiated reflectively with its no-arg
     * constructor. The class must be a WOperatorState, and because every later cast targets
     * PipeWFIFOState, it must in practice be that type or a subclass. Index 0 is the left state
     * and index 1 the right state.
     */
    public void initState(String statetype) {
        try {
            states = new WOperatorState[2];
            states[0] = (WOperatorState) Class.forName(statetype).newInstance();
            states[1] = (WOperatorState) Class.forName(statetype).newInstance();
            states[0].setOperator(this);
            states[1].setOperator(this);
            // The start point is applied only when positive; zero or negative leaves the state's
            // own default.
            if (startPointArray[0] > 0) {
                ((PipeWFIFOState) states[0]).setStartWindow(startPointArray[0]);
            }
            if (startPointArray[1] > 0) {
                ((PipeWFIFOState) states[1]).setStartWindow(startPointArray[1]);
            }
            // The end is derived as start plus size: start 10 with size 5 gives end 15. A size of
            // zero skips both the time window and the end.
            if (windowSizeArray[0] > 0) {
                ((PipeWFIFOState) states[0]).setTimeWindow(windowSizeArray[0]);
                ((PipeWFIFOState) states[0]).setEndWindow(startPointArray[0] + windowSizeArray[0]);
            }
            if (windowSizeArray[1] > 0) {
                ((PipeWFIFOState) states[1]).setTimeWindow(windowSizeArray[1]);
                ((PipeWFIFOState) states[1]).setEndWindow(startPointArray[1] + windowSizeArray[1]);
            }
            ((PipeWFIFOState) states[0]).init(0);
            ((PipeWFIFOState) states[1]).init(1);
            stats_string = new StringBuffer();
        } catch (Exception e) {
            // Any failure is printed and rethrown, so the operator is never left without states.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public ExpressionStr getExpression() {
        return expression;
    }

    /**
     * Writes the collected statistics about this join operator to a file.
     */
    public void printStatsToFile() {
        try {
            // The current millis make each call target a new file name; append mode adds to it if
            // the name already exists.
            String fileName = new String("PipeJoinBody_" + System.currentTimeMillis() + ".txt");
            FileWriter out = new FileWriter(fileName, true);
            out.write(stats_string.toString());
            out.close();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    public OperatorState getLeftState() {
        return states[0];
    }

    public int getLeftStateSize() {
        return states[0].getStateSize();
    }

    public OperatorState getRightState() {
        return states[1];
    }

    public int getRightStateSize() {
        return states[1].getStateSize();
    }

    /**
     * Counts the tuples held on both sides together.
     */
    public int getStateSize() {
        return (states[0].getStateSize() + states[1].getStateSize());
    }

    /**
     * A regular tuple produces no output; it only becomes matchable for later probes from the
     * right stream.
     */
    void processLeftRegularTuple(XATTuple tuple) {
        // insert to the left state
        ((PipeWFIFOState) states[0]).insertTuple(tuple);
    }

    /**
     * Purging runs before probing, so tuples the probe tuple removes from the right state are
     * never matched against it. The final argument 1 names the side being probed.
     */
    int processLeftProbeTuple(XATTuple tuple) {
        int outputCount = 0;
        XATTuple[] joinedtuples = (XATTuple[]) null;
        List purgedTuples = ((PipeWFIFOState) states[1]).purgeByTuplePipeCross(tuple);
        // enqueue purged tuples to the last queue
        getOutputQueue(getOutputQueueCount() - 1).enqueue(purgedTuples, this);
        // probe the opposite state
        joinedtuples = ((PipeWFIFOState) states[1]).probe(tuple, expression, 1);
        // enqueue the joined tuple and the probe tuple to the output stream
        for (int i = 0; i < getOutputQueueCount() - 1; i++) {
            // Matches are counted once per join output queue: with three output queues (two join
            // outputs) and 4 matches, the result is 8.
            getOutputQueue(i).enqueue(joinedtuples, this);
            outputCount += joinedtuples.length;
        }
        getOutputQueue(getOutputQueueCount() - 1).enqueue(tuple, this);
        return outputCount;
    }

    void processRightRegularTuple(XATTuple tuple) {
        // insert to the right state
        ((PipeWFIFOState) states[1]).insertTuple(tuple);
    }

    /**
     * Mirror of processLeftProbeTuple with the sides swapped: it purges and probes the left state,
     * passing 0 as the probed side.
     */
    int processRightProbeTuple(XATTuple tuple) {
        int outputCount = 0;
        XATTuple[] joinedtuples = (XATTuple[]) null;
        List purgedTuples = ((PipeWFIFOState) states[0]).purgeByTuplePipeCross(tuple);
        // enqueue purged tuples to the last queue
        getOutputQueue(getOutputQueueCount() - 1).enqueue(purgedTuples, this);
        // probe the opposite state
        joinedtuples = ((PipeWFIFOState) states[0]).probe(tuple, expression, 0);
        // enqueue the joined tuple and the probe tuple to the output stream
        for (int i = 0; i < getOutputQueueCount() - 1; i++) {
            getOutputQueue(i).enqueue(joinedtuples, this);
            outputCount += joinedtuples.length;
        }
        getOutputQueue(getOutputQueueCount() - 1).enqueue(tuple, this);
        return outputCount;
    }

    /**
     * Performs initialization. The queue schemas, number of output queue columns and position is computed.
     */
    public void init() {
        // Initsialize output queue.
        XATQueueSchema outSchema = getOutputQueue().getSchema();


        // The schema is built only when it is absent or empty. For inputs named A and B the name
        // becomes "#A#B", and columns are appended in input order with duplicates kept.
        if (outSchema == null || outSchema.getLength() == 0) {
            String schemaName = new String();

            // Add the columns from the input schemas.
            outSchema = new XATQueueSchema();
            Iterator it = (getInputQueue().getSchemas()).iterator();
            while (it.hasNext()) {
                XATQueueSchema inSchema = (XATQueueSchema) it.next();
                schemaName = schemaName + "#" + inSchema.getName();

                Iterator colIt = inSchema.getColNames().iterator();
                while (colIt.hasNext()) {
                    outSchema.addColumn((String) colIt.next());
                }
            }
            outSchema.setName(schemaName);
            getOutputQueue().setSchema(outSchema);
        }


        // Initialize output positions.
        computeOutputPositions();

        // Initialize internals.
        numOutputColsPerStream = new int[outputPositions.length];
        numOutputColumns = 0;
        // Totals the per-stream column counts: position arrays of lengths 2 and 3 give per-stream
        // counts [2, 3] and a total of 5.
        for (int i = 0; i < outputPositions.length; i++) {
            int numCols = outputPositions[i].length;
            numOutputColsPerStream[i] = numCols;
            numOutputColumns += numCols;
        }

        setHasInit(true);
    }

    /**
     * Same as init(), but builds the schema for the given output queue. computeOutputPositions
     * still reads the column names of getOutputQueue().
     */
    public void init(int outputQueueId) {
        // Initsialize output queue.
        XATQueueSchema outSchema = getOutputQueue(outputQueueId).getSchema();

        if (outSchema == null || outSchema.getLength() == 0) {
            String schemaName = new String();

            // Add the columns from the input schemas.
            outSchema = new XATQueueSchema();
            Iterator it = (getInputQueue().getSchemas()).iterator();
            while (it.hasNext()) {
                XATQueueSchema inSchema = (XATQueueSchema) it.next();
                schemaName = schemaName + "#" + inSchema.getName();

                Iterator colIt = inSchema.getColNames().iterator();
                while (colIt.hasNext()) {
                    outSchema.addColumn((String) colIt.next());
                }
            }
            outSchema.setName(schemaName);
            getOutputQueue(outputQueueId).setSchema(outSchema);
        }


        // Initialize output positions.
        computeOutputPositions();

        // Initialize internals.
        numOutputColsPerStream = new int[outputPositions.length];
        // Per-stream and total column counts are recomputed from outputPositions on every call.
        numOutputColumns = 0;
        for (int i = 0; i < outputPositions.length; i++) {
            int numCols = outputPositions[i].length;
            numOutputColsPerStream[i] = numCols;
            numOutputColumns += numCols;
        }

        setHasInit(true);
    }

    /**
     * For input j, each output column records the index of its first equal input column. Output
     * columns not found in that input are skipped, so each array holds only that input's columns.
     * With input 0 [a, b], input 1 [c] and output [a, b, c], the positions are [0, 1] and [0].
     */
    public void computeOutputPositions() {
        DagNode node = (DagNode) getNode();

        // Compute the output positions for each input schema.
        // NOTE: This assumes the tuple columns contain first all columns from the
        //			 first schema, then all columns from the second schema, and so forth.
        //			 In case this convention is not observed, the outputpositions will be
        //			 incorrect.
        Vector outColNames = getOutputQueue().getSchema().getColNames();
        int outputColPos = 0;
        Iterator inputs = getInputQueue().getSchemas().iterator();
        for (int j = 0; inputs.hasNext(); j++) {
            Vector outputPosVec = new Vector();
            Vector inputColNames = ((XATQueueSchema) inputs.next()).getColNames();
            Iterator outColIt = outColNames.iterator();
            while (outColIt.hasNext()) {
                Object outputCol = outColIt.next();

                for (int k = 0; k < inputColNames.size(); k++) {
                    Object inputCol = inputColNames.get(k);
                    if (outputCol.equals(inputCol)) {
                        outputPosVec.add(new Integer(k));
                        break;
                    }
                }
            }

            int[] outputPosArray = new int[outputPosVec.size()];

            for (int count = 0; count < outputPosVec.size(); count++) {
                outputPosArray[count] = ((Integer) outputPosVec.get(count)).intValue();
            }
            setOutputPositions(j, outputPosArray);
        }
    }

    /**
     * @return false if the input queue has no schemas, true otherwise.
     */
    public boolean run() {
        XATTuple tuple = null;
        // With no input schemas nothing is processed and false is returned.
        if ((getInputQueue().getSchemas()).isEmpty()) {
            return false;
        }

        // Every output queue except the last carries joined tuples and gets an output schema on
        // first use.
        for (int i = 0; i < this.getOutputQueueCount() - 1; i++) {
            if (getOutputQueue(i).getSchema() == null) {
                init(i);
            }
        }
        // The last queue carries raw input tuples (the purged tuples and the probe tuple), so it
        // reuses the input schemas instead of a joined schema.
        if (getOutputQueue(getOutputQueueCount() - 1) != null) {
            if (getOutputQueue(getOutputQueueCount() - 1).getSchemas().isEmpty()) {
                getOutputQueue(getOutputQueueCount() - 1).setSchemas(getInputQueue().getSchemas());
            }
        }
        XATQueue inputQueue = getInputQueue();
        int size = inputQueue.getQueueSize(this);
        // The property must parse as an integer, otherwise NumberFormatException leaves run.
        int dequeueHowmany = Integer.parseInt((getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE")));
        // The batch is the smaller of the queue size and the limit: 100 queued with a limit of 30
        // gives 30.
        int total = dequeueHowmany > size
                    ? size
                    : dequeueHowmany;
        int totalOutput = 0; // Initiate the number of outputs
        stats_string.append(System.currentTimeMillis() + "\t");
        for (int x = 0; x < total; x++) {
            tuple = inputQueue.dequeue(this);
            // Only stream ID 0 is treated as left; any other ID is routed to the right side.
            if (tuple.isProbe()) {
                if (tuple.getStreamID() == 0) {
                    // left probe tuple
                    totalOutput += processLeftProbeTuple(tuple);
                } else {
                    // right probe tuple
                    totalOutput += processRightProbeTuple(tuple);
                }
            } else {
                if (tuple.getStreamID() == 0) {
                    //left tuple
                    processLeftRegularTuple(tuple);
                } else {
                    // right tuple
                    processRightRegularTuple(tuple);
                }
            }
        }
        stats_string.append(System.currentTimeMillis() + "\t" + totalOutput + "\n");

        // Set the number of tuples dequeued property.
        try {
            // Records the batch size on the queue. Failures here are printed and do not stop run
            // from returning true.
            inputQueue.setProperty("DEQUEUED_TUPLE_COUNT", (new Integer(total)).toString());
            setNumberOfPossibleOutputs();
        } catch (Exception e) {
            System.out.println(e);
        }
        return true;
    }

    /**
     * Adds window and state-type defaults on top of those set by the superclass.
     */
    public void setDefaultProperties() {
        super.setDefaultProperties();
        addProperty("TIME_WINDOW", "0");
        addProperty("START_WINDOW", "0");
        addProperty("END_WINDOW", "0");
        addProperty("STATE_TYPE", "PIPEWFIFOSTATE");
    }

    public void setExpression(ExpressionStr expr) {
        expression = expr;
    }

    /**
     * The constant name contains no dot, so the scan ends at -1 and substring(0) keeps the whole
     * name, giving "StateSlicedJoin ".
     */
    public String toString() {
        String rs = new String();
        String sName = "StateSlicedJoin";
        int index = 0;
        for (index = sName.length() - 1; index >= 0; index--) {
            if (sName.charAt(index) == '.') {
                break;
            }
        }
        rs += sName.substring(index + 1);
        rs += " ";

        return rs;
    }

    /**
     * Yields the simple class name, a space, and then OBJECT_ID, or the hash code when OBJECT_ID
     * is "-1".
     */
    public String toToolTipString() {
        String rs = new String();
        String sName = getClass().getName();
        int index = 0;
        for (index = sName.length() - 1; index >= 0; index--) {
            if (sName.charAt(index) == '.') {
                break;
            }
        }
        rs += sName.substring(index + 1);

        rs += " ";
        String id = getProperty("OBJECT_ID");
        if ("-1".equals(id)) {
            rs += this.hashCode();
        } else {
            rs += id;
        }
        return rs;
    }

    /**
     * @param startID
     * @return the new ID which the next state should start with.
     */
    public int setStateID(int startID) {
        // Before initState there are no states, so startID comes back unchanged.
        if (states == null) {
            return startID;
        }
        // Assigns consecutive IDs: with startID 5 and two states, they get 5 and 6, and 7 is
        // returned.
        for (int i = 0; i < states.length; i++) {
            states[i].setStateID(startID);
            startID++;
        }
        return startID;
    }

    /**
     * Method finalizeOperation.
     *
     * @return boolean
     */
    public boolean finalizeOperation() {
        // Writes the collected per-batch statistics before reporting completion; it always returns
        // true.
        printStatsToFile();
        System.out.println("\n\nStatistic Collection Done\n");
        return true;
    }

    /**
     * This and the following state-maintenance methods return false and change nothing.
     */
    public boolean cleanAccumulatedTuples(long maxtimestamp) {
        return false;
    }

    public boolean cleanAllAccumulatedTuples() {
        return false;
    }

    /**
     * Method matchStates.
     *
     * @param op
     * @return boolean
     */
    public boolean matchStates(XATStreamOperator op) {
        return false;
    }

    /**
     * Method hasUnmatchedState. Return true if there are states that have not been match
     *
     * @return boolean
     */
    public boolean hasUnmatchedState() {
        return false;
    }

    public boolean recomputeUnmatchedState() {
        return false;
    }
}
