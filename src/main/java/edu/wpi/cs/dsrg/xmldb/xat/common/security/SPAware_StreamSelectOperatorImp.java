/*
 * Filters a stream with a selection expression while passing security punctuations to every output
 * queue. Each run call sets up schemas for output queues that lack one, dequeues a batch sized by
 * the NUMBER_OF_TUPLES_TO_DEQUEUE property, and evaluates the expression against each data tuple.
 * A Boolean true sends the tuple to all output queues, and false drops it. Elements with a maximum
 * timestamp of -1 go to sync handling instead. Per-batch counters are printed and reset at the end
 * of each call.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

public class SPAware_StreamSelectOperatorImp extends XATSingleQueueStreamOperatorImp implements StreamSelectOperator {

	// performance measuring
	private int totalTuples = 0;
	private int tuplesPassed = 0;
	private int tuplesDropped = 0;
	private int numSecPunct = 0;
	static int titleHelper = 1;

	/** The expression for the selection operation */
	private ExpressionStr expression; 	

	public SPAware_StreamSelectOperatorImp(XATNode init) {
		super (init);
	}

	public boolean run() throws Exception {
		XATQueueSchema inSchema;

		// Without an input schema nothing can be set up, so the call returns false before anything
		// is dequeued.
		if ((inSchema = getInputQueue().getSchema()) == null)
			return false;
		int length = inSchema.getLength();
		
		// Only queues still lacking a schema are initialized, so later calls skip this work.
		for (int i = 0; i < getOutputQueueCount(); i++) {
			if (getOutputQueue(i).getSchema() == null)
				init(i);
		}

		double timeOverallStart = System.nanoTime();
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		XATTuple [] tuples = getInputQueue().dequeue(howMany, this);
		Vector tupleList = new Vector();
     	for (int i = 0; i < tuples.length; i++) {
					
			if (tuples[i].isSecPunct()){
				for (int j = 0; j < getOutputQueueCount(); j++)
					getOutputQueue(j).enqueue(tuples[i], this);
				numSecPunct++;
			}					
			else  if (tuples[i].getMaxTimeStamp() == -1) {
				processSyncTuple();
			}
			else {
				// Inserting at index 0 makes the current tuple the first element of the list the
				// expression sees.
				tupleList.add(0, tuples[i]); 
				totalTuples++;
				Object out = expression.eval(tupleList, this);
				// A result that is not a Boolean neither forwards the tuple nor counts it as
				// dropped.
				if (out instanceof Boolean) {
					if (((Boolean)out).booleanValue()) {	
						tuplesPassed++;
						// Passing tuples go to every output queue, as do the security
						// punctuations above.
						for (int j = 0; j < getOutputQueueCount(); j++) {
							getOutputQueue(j).enqueue(tuples[i], this);
							
						}
					} else {
						// if selection operator then drop the tuple (dont enqueue in the output queue)
						tuplesDropped++;
					}//else
				} //if out instance of boolean
			} //else if tuple[i].getMaxTimeStamp
		} //if tuples.length
		double timeOverallEnd = System.nanoTime();
		
		double timeOverallMilliseconds = (timeOverallEnd-timeOverallStart)/1000000;		
		double timeOverallNanoseconds = timeOverallEnd - timeOverallStart;
		
		if(titleHelper == 1){
			String strTitle = "Time Overall(nanoseconds)\t"+"Time Overall(milliseconds)\t"+"Number of SPs\t"+"Number of Tuples Forwarded\t"+"Number of Tuples Dropped\t"+"Total Number of Elements Processed (tuples + SPs)";
			titleHelper++;
		}
		// Counts cover this batch only, since they are reset right after printing.
		String strStats = "SP-AWARE SELECT: "  + "timeOverallMilliseconds = "+timeOverallMilliseconds+", numSecPunct = "+numSecPunct+", tuplesPassed = "+tuplesPassed+", tuplesDropped = "+tuplesDropped + ", totalTuples = "+totalTuples;
		System.out.println(strStats+ "\n");
		
		// reset the statistics variables
		resetStatisticsVariables();
		return true;
	}

	// initialize the statistics variables
	private void resetStatisticsVariables() {
		numSecPunct = 0;
		tuplesPassed = 0;
		tuplesDropped = 0;
		totalTuples = 0;
	}

	/**
	 * Gives output queue i the input schema when it has none or an empty one, since selection
	 * keeps every column; with no usable input schema it returns before setHasInit.
	 */
	public void init(int i) {
		XATQueueSchema inSchema = getInputQueue().getSchema();

		if (inSchema == null || inSchema.getLength() == 0)
			return;

		XATQueueSchema outSchema = getOutputQueue(i).getSchema();		

		if (outSchema == null || outSchema.getLength() == 0) {
			getOutputQueue(i).setSchema(inSchema);			
		}

		//implicitly perform a shift input positions by computing them
		computeOutputPositions();

		numOutputColumns = outputPositions[0].length;

		setHasInit(true);
	}

	public String toToolTipString() {
		return "Security-Aware Select";
	}

	public ExpressionStr getExpression() {
		return expression;
	}

	public void setExpression(ExpressionStr expression) {
		this.expression = expression;
	}

	/**
	 * No tuples are held between calls, so the state hooks below do no work and return fixed
	 * values.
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

	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}

}
