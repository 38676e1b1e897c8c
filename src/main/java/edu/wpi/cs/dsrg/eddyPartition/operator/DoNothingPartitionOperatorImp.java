package edu.wpi.cs.dsrg.eddyPartition.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Pass-through operator that forwards every dequeued tuple unchanged and logs the batch size.
 */
public class DoNothingPartitionOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements DoNothingPartitionOperator {
	private ExpressionStr expression;
	
	public int windowSize;
	
	public DoNothingPartitionOperatorImp(XATNode init) {
		super(init);
	}

	/**
	 * Absolute path. If the directory is missing, every write fails and only prints an error.
	 */
	String outFile="C:\\User\\Research\\Eddy\\execution_stats\\EDDY_RESULTS.txt";

	/* appends the text to the file, optionally followed by a new line */
	public static void WriteToFile(String fileLocation, String stringToWrite, boolean doNewLine){
		FileWriter fstream;
		try {
			// Append mode with no separator, so the label and the count form one line, e.g.
			// "Number of results: 7".
			fstream = new FileWriter(fileLocation, true);
		BufferedWriter out = new BufferedWriter(fstream);
		try {
			out.write(stringToWrite);
			if(doNewLine)out.newLine();
		} finally {
			out.close();
		}
		}catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	
	}

	@Override
	public boolean run() throws Exception {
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
		// Logged on every call, so an empty batch writes "Number of results: 0".
		WriteToFile(outFile, "Number of results: ", false);
		WriteToFile(outFile, String.valueOf(tuples.length), true);		
		for (int i = 0; i < tuples.length; ++i) {
				// Tuples are forwarded in the order they were dequeued.
				getOutputQueue().enqueue(tuples[i], this);		
		}
		// Asks for a garbage collection after every batch. The JVM may ignore the request.
		System.gc();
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
		// Returns before setHasInit, so run retries while the output schema stays null.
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
}
