/*
 * Passes tuples from the input queue to the output queue unchanged, dropping routing tokens and
 * appending each batch's size to a results file. run first calls init for any output queue that
 * lacks a schema. init copies the input schema onto that queue and computes the output positions.
 * run then dequeues a batch whose size comes from the NUMBER_OF_TUPLES_TO_DEQUEUE property. The
 * state and cleanup hooks keep no state and return constant values.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class DoNothingOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements
        DoNothingOperator {

    private ExpressionStr expression;
    public int windowSize;
    /**
     * Results log that every run call appends the batch count to; its value comes from
     * Helper.GetPath given a Windows path and a relative path.
     */
    String outFile = Helper.GetPath("C:\\QueryMesh\\execution_stats\\QM_RESULTS.txt", "execution_stats/QM_RESULTS.txt");
    
    public DoNothingOperatorImp(XATNode init) {
        super(init);
    }
    
    /**
     * The file is opened in append mode, so each call adds to earlier text. Any exception is
     * printed to standard error and swallowed, and the finally block closes the writer if it was
     * opened.
     */
    public static void WriteToFile(String fileLocation, String stringToWrite, boolean doNewLine){
    BufferedWriter out = null;
    try {
        FileWriter fstream = new FileWriter(fileLocation, true);
        out = new BufferedWriter(fstream);
        out.write(stringToWrite);
        if (doNewLine == true){
            out.newLine();
        }
        out.close();
    }
    catch (Exception e){//Catch exception if any
        System.err.println("Error: " + e.getMessage());
    }
    finally {
        if (out != null) {
            try { out.close(); } catch (Exception e) { }
        }
    }
}
    @Override
    public boolean run() throws Exception {
        
        /**
         * Makes output schemas correct
         */
        for (int i = 0; i < this.getOutputQueueCount(); i++) {
            if (this.getOutputQueue(i).getSchema() == null) {
                this.init(i);
            }
        }
        
        // Throws NumberFormatException if the property value is not an integer, and run passes
        // this on since it declares Exception.
        int howMany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
        XATTuple[] tuples = this.getInputQueue().dequeue(howMany, this);
        
        // The two calls produce one line, for example "Number of results: 5" for a batch of five
        // tuples, with routing tokens included in the count.
        WriteToFile(outFile, "Number of results: ", false);
        WriteToFile(outFile, String.valueOf(tuples.length), true);
        int numRTokensRemoved = 0;
        for (int i = 0; i < tuples.length; i++) {
            
            
            // Routing tokens are recognized by their runtime class name ending in RoutingTokenImp,
            // and they are counted but not forwarded.
            if(tuples[i].getClass().toString().endsWith("RoutingTokenImp")) {
                numRTokensRemoved++;
            }
            else {
                
                this.getOutputQueue().enqueue(tuples[i], this);
            }
        }
        
        System.gc();
        return true;
    }
    
    /**
     * Only the first element is read, so an empty array throws ArrayIndexOutOfBoundsException.
     */
    public void setWindowSize(String[] size) {
        windowSize = Integer.parseInt(size[0]);
    }
    
    @Override
    public void init(int i) {
        XATQueueSchema inSchema = this.getInputQueue().getSchema();
        
        // Returning here without setHasInit leaves the output schema null, so run calls init again
        // on its next pass once an input schema exists.
        if (inSchema == null || inSchema.getLength() == 0) {
            return;
        }
        
        XATQueueSchema outSchema = this.getOutputQueue(i).getSchema();
        // An existing non-empty output schema is kept, and only a missing or empty one is replaced
        // by the input schema.
        if (outSchema == null || outSchema.getLength() == 0) {
            this.getOutputQueue(i).setSchema(inSchema);
        }
        
        this.computeOutputPositions();
        
        // The column count is taken from the first row of outputPositions, which
        // computeOutputPositions has just filled.
        this.numOutputColumns = this.outputPositions[0].length;
        
        
        this.setHasInit(true);
    }
    
    public String toToolTipString() {
        return "DoNothing (QueryMesh)";
    }

    
    

    /**
     * Nothing is accumulated by this operator, so the cleanup hooks report success without doing
     * any work.
     */
    @Override
    public boolean cleanAccumulatedTuples(long arg0) {
        return true;
    }
    
    @Override
    public boolean cleanAllAccumulatedTuples() {
        return true;
    }
    @Override
    public int setStateID(int id)
    {
        return id;
    }
    @Override
    public ExpressionStr getExpression() {
        return expression;
    }
    
    @Override
    public void setExpression(ExpressionStr inExpression) {
        this.expression = inExpression;
    }

    @Override
    public boolean hasUnmatchedState() {
        return false;
    }

    @Override
    public boolean matchStates(XATStreamOperator arg0) {
        return false;
    }

    @Override
    public boolean recomputeUnmatchedState() {
        return true;
    }

    public boolean finalizeOperation() {
        return true;
    }
}
