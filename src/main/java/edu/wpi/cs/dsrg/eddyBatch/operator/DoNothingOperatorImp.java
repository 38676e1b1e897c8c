package edu.wpi.cs.dsrg.eddyBatch.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Sink operator that consumes tuples and logs one row per batch to outFile. Tuples are never
 * forwarded.
 */
public class DoNothingOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements DoNothingOperator {
	private ExpressionStr expression;
	
	public int windowSize;
	/* -99 marks that no result has been written yet since init() */
	public long beginingTime;

	// file name to save the results
	String outFile = "EDDY_RESULTS.txt";
	
	private boolean bTrackSearchRequestExecutionTime = false;
	
	public DoNothingOperatorImp(XATNode init) {
		super(init);
	}

	/* appends the text to the file, followed by a new line or a "|" separator */
	public static void WriteToFile(String fileLocation, String stringToWrite, boolean doNewLine){
		FileWriter fstream;
		try {
			// Opened in append mode and closed on every call, so rows from earlier runs stay in
			// the file.
			fstream = new FileWriter(fileLocation, true);
			BufferedWriter out = new BufferedWriter(fstream);
			try {
				out.write(stringToWrite);
				// Fields are joined with "|" and rows end with a new line, e.g. "1250|5||250".
				if (doNewLine)
					out.newLine();
				else
					out.append("|");
				
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Write failures are printed and swallowed, so the caller cannot tell a row was lost.
			System.err.println("Error: " + e.getMessage());
		}
	}

	@Override
	public boolean run() throws Exception {
		// Any output queue still without a schema gets init again. init leaves it null while the
		// input schema is empty, so this repeats on each call.
		for (int i = 0; i < getOutputQueueCount(); ++i) {
			if (getOutputQueue(i).getSchema() == null) {
				init(i);
			}
		}

		/* COMMENT: here you may want to put a while loop (over all the input queues) 
		 * that keeps dequeuing from queues until there are no more tuples in the queues */

		/* retrieve a number of tuples from the input queue 
		 * Note: as you can see, the window size doesn't matter here*/
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		XATTuple[] tuples = getInputQueue().dequeue(howMany, this);
		// An empty batch writes nothing and prints nothing.
		if (tuples.length > 0) {
			
			// When search tracking is on, batches are only counted on the console and no row is
			// written.
			if (!bTrackSearchRequestExecutionTime) {
				
				// get current time
				if(beginingTime==-99){
					beginingTime = System.currentTimeMillis();
					WriteToFile(outFile, String.valueOf(beginingTime), false);
					WriteToFile(outFile, String.valueOf(tuples.length), false);
					WriteToFile(outFile, "", false);
					WriteToFile(outFile, String.valueOf(0), true);
				}else{
					long currentTime = System.currentTimeMillis();
					WriteToFile(outFile, String.valueOf(currentTime), false);
					WriteToFile(outFile, String.valueOf(tuples.length), false);
					WriteToFile(outFile, "", false);
					
					// Elapsed time is measured from the first batch. With a start of 1000 and now
					// 1250 it logs 250.
					WriteToFile(outFile, String.valueOf(currentTime-beginingTime), true);
				}
				
			}
			System.out.println("Number of results: " + String.valueOf(tuples.length));
		}
		// The dequeued tuples are dropped here and are not enqueued anywhere.
		tuples = null;
		return true;
	}

	public void setWindowSize(String[] size) {
		/* store the window size */
		windowSize = Integer.parseInt(size[0]);
	}

	@Override
	public void init(int i) {
		// get the input schema
		XATQueueSchema inSchema = getInputQueue().getSchema();
		// Without a known input schema this returns before setHasInit and before any header is
		// written.
		if (inSchema == null || inSchema.getLength() == 0) {
			return;
		}

		// set an appropriate output schema
		XATQueueSchema outSchema = getOutputQueue(i).getSchema();
		if (outSchema == null || outSchema.getLength() == 0) {
			/* if the output queue doesn't have a schema yet, we set it with input schema */
			getOutputQueue(i).setSchema(inSchema);
		}
		computeOutputPositions();

		numOutputColumns = outputPositions[0].length;
		setHasInit(true);
		
		// The header is written on each successful init, once per output queue that had no schema.
		if (!bTrackSearchRequestExecutionTime) {
			WriteToFile(outFile, "Time of results ", false);
			WriteToFile(outFile, "Number of results", true);
		}else if(bTrackSearchRequestExecutionTime) {			
			WriteToFile(outFile, "Search Start", false);
			WriteToFile(outFile, "Search End", false);
			WriteToFile(outFile, "", false);
			WriteToFile(outFile, "Search Duration", true);						
		}
		// Reset so the next non-empty batch restarts the timing at 0.
		beginingTime=-99;
		
	}

	/* this is the text shown to the user when the cursor points to this operator */
	public String toToolTipString() {
		return "DoNothing (Eddy)";
	}

	public ExpressionStr getExpression() {
		return expression;
	}

	public void setExpression(ExpressionStr expression) {
		this.expression = expression;
	}

	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		/* returns true if cleaning the window occurs successfully */
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
		/* returns true if cleaning the window occurs successfully */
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
		return nextid;
	}

	public boolean finalizeOperation() {		
		return true;
	}

	/**
	 * Only later writes go to the new file. Headers already written stay in the old one.
	 */
	public void SetoutFile(String val) {
		outFile = val ;
	}
	
	/**
	 * Enabling this writes the search header at once, and init writes it again if it runs
	 * afterwards with tracking on.
	 */
	public void SetTrackSearchRequestExecutionTime(boolean b) {
		bTrackSearchRequestExecutionTime = b;
		
		if (bTrackSearchRequestExecutionTime) {				
			WriteToFile(outFile, "Search Start", false);
			WriteToFile(outFile, "Search End", false);
			WriteToFile(outFile, "", false);
			WriteToFile(outFile, "Search Duration", true);						
		}		
	}	
}
