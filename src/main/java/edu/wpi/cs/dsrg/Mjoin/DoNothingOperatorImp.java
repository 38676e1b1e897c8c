/*
 * Passes tuples unchanged from the single input queue to an output queue and logs each batch size
 * to a text file. Each run call first gives any output queue that lacks a schema the input schema
 * through init. It then dequeues a batch whose size comes from the NUMBER_OF_TUPLES_TO_DEQUEUE
 * property, appends the count to the results file and enqueues every tuple. The state-management
 * and cleanup methods hold no state and return fixed results.
 */
package edu.wpi.cs.dsrg.Mjoin;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class DoNothingOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements DoNothingOperator {

    private ExpressionStr expression;

    public int windowSize;
    String outFile = "C:\\Researcher\\Research\\QueryMesh\\execution_stats\\MJOIN_RESULTS.txt";

    public DoNothingOperatorImp(XATNode init) {
        super(init);
    }

    /**
     * Appends the text to the file, creating the file if it is absent, and optionally adds a line
     * separator. Any exception is printed to standard error rather than thrown, so callers carry
     * on after a failed write.
     */
    public static void WriteToFile(String fileLocation, String stringToWrite, boolean doNewLine) {

        try {

            FileWriter fstream1 = new FileWriter(fileLocation, true);        // Create file
            BufferedWriter out = new BufferedWriter(fstream1);
            try {
                out.write(stringToWrite);
                if (doNewLine) {
                    out.newLine();

                }
            } finally {
                // Closing in finally flushes the buffer and releases the file even when the write
                // throws.
                out.close();
            }

        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }

    }

    public boolean run() throws Exception {
        for (int i = 0; i < this.getOutputQueueCount(); ++i) {
            if (this.getOutputQueue(i).getSchema() == null) {
                this.init(i);
            }
        }

        // The property must hold a decimal integer; a missing or non-numeric value makes parseInt
        // throw out of run.
        int howMany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
        XATTuple[] tuples = this.getInputQueue().dequeue(howMany, this);


        // The two appends build one line, for example "Number of results: 42".
        WriteToFile(outFile, "Number of results: ", false);
        WriteToFile(outFile, String.valueOf(tuples.length), true);

        for (int i = 0; i < tuples.length; i++) {
            // Tuples are enqueued in dequeue order on the default output queue.
            this.getOutputQueue().enqueue(tuples[i], this);

        }

        tuples = null;
        System.gc();

        return true;
    }


    /**
     * Only the first array element is read, and it must parse as an integer.
     */
    public void setWindowSize(String[] size) {
        windowSize = Integer.parseInt(size[0]);
    }


    /**
     * Returns without effect when the input schema is absent or empty, leaving hasInit unset so a
     * later run retries. An output queue with a non-empty schema keeps it; otherwise it receives
     * the input schema. Output positions are then computed, and the column count is taken from the
     * length of the first row of outputPositions.
     */
    public void init(int i) {
        XATQueueSchema inSchema = this.getInputQueue().getSchema();
        if (inSchema != null && inSchema.getLength() != 0)
        {
            XATQueueSchema outSchema = getOutputQueue(i).getSchema();
            // Only copy the input schema when no output schema is set yet
            if (outSchema != null && outSchema.getLength() != 0)
                ;
            else
                getOutputQueue(i).setSchema(inSchema);
        }
        else
            return;
        this.computeOutputPositions();

        this.numOutputColumns = outputPositions[0].length;
        this.setHasInit(true);
    }

    public String toToolTipString() {
        return "DoNothing (MJoin)";
    }


    public ExpressionStr getExpression() {
        return expression;
    }


    public void setExpression(ExpressionStr expression) {
        this.expression = expression;
    }


    /**
     * No tuples are accumulated, so cleaning always reports success.
     */
    public boolean cleanAccumulatedTuples(long maxtimestamp) {
        return true;
    }


    public boolean cleanAllAccumulatedTuples() {
        return true;
    }


    public boolean hasUnmatchedState() {
        return false;
    }


    public boolean matchStates(XATStreamOperator op) {
        return false;
    }


    public boolean recomputeUnmatchedState() {
        return true;
    }


    @Override
    public int setStateID(int nextid) {
        // No state identifiers are consumed, so the next free id is handed back unchanged.
        return nextid;
    }


    public boolean finalizeOperation() {
        return true;
    }


}
