/*
 * Projects a stream onto a set of retained attributes while passing security punctuations through
 * untouched. Each call to run sets up the output schema and column positions if needed, dequeues a
 * batch sized by the NUMBER_OF_TUPLES_TO_DEQUEUE property, and routes each element. Security
 * punctuations go to the output queue as they are, elements with a maximum timestamp of -1 trigger
 * sync handling, data tuples are projected, and other punctuations are rebuilt column by column.
 * Counters gathered over the batch are printed and then reset, so each printed line covers one
 * call only.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamProjectOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATSingleQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class SPAware_StreamProjectOperatorImp extends XATSingleQueueStreamOperatorImp implements StreamProjectOperator {

	// performance measuring
	private int totalTuples = 0;
	private int tuplesPassed = 0;
	private int tuplesDropped = 0;
	private int numSecPunct = 0;
	/**
	 * Static, so it is shared by every instance; the first run of any instance moves it past 1.
	 */
	static int titleHelper = 1;

	/**
	 * Names of the columns to keep, in output order; init uses them to build the output schema
	 * when none is set.
	 */
	String [] retainAttrNames;


	public SPAware_StreamProjectOperatorImp(SPAware_StreamProjectOperatorImp oldop, XATNode newnode) {
		super (oldop, newnode);
		// The names are copied into a new array, so later changes through setRetainAttrName on
		// either operator leave the other's names alone.
		String [] rAttrNames = oldop.getRetainAttrNames();
		retainAttrNames=new String[rAttrNames.length];
		for (int i = 0; i < rAttrNames.length; i++) {
			retainAttrNames[i] = rAttrNames[i];			
		}
	}

	public SPAware_StreamProjectOperatorImp(XATNode init) {
		super (init);
	}

	public String[] getRetainAttrNames() {
		return retainAttrNames;
	}

	/**
	 * Set attribute name
	 *
	 * @param pos   position
	 * @param newName   new name of attributes
	 */
	public void setRetainAttrName(int pos, String newName) {
		retainAttrNames[pos] = newName;
	}

	/**
	 * Set the names of the attributes to retain
	 *
	 * @param attrs   names of the attributes to retain
	 */
	public void setRetainAttrNames(String [] attrs) {
		// Stores the caller's array itself, so later changes to that array change the retained
		// names.
		retainAttrNames = attrs;
	}

	/**
	 * Prepares output queue i. With no usable input schema it returns before setHasInit, so run
	 * tries again on a later call; otherwise a missing or empty output schema is replaced by the
	 * input schema.
	 */
	public void init(int i) {
		XATQueueSchema inSchema = getInputQueue().getSchema();

		if (inSchema == null || inSchema.getLength() == 0)
			return;

		XATQueueSchema outSchema = getOutputQueue(i).getSchema();
		if (outSchema == null || outSchema.getLength() == 0)
			getOutputQueue(i).setSchema(inSchema);

		//implicitly perform a shift input positions by computing them
		computeOutputPositions();

		// outputPositions[0] holds, for each output column, the input column it comes from; its
		// length sets the output width.
		numOutputColumns = outputPositions[0].length;
		setHasInit(true);
	}

	public boolean run() throws Exception {
		// init either finishes or leaves hasInit false when the input schema is not yet known, in
		// which case this call dequeues nothing and reports false.
		if (!hasInit()) {
			init();
			if (!hasInit()) {
				return false;
			}
		}
		for (int i = 0; i < getOutputQueueCount(); i++) {
			if (getOutputQueue(i).getSchema() == null)
				init(i);
		}

		// The rebuilt punctuation below has exactly one cell per retained name.
		int numColumns = retainAttrNames.length;

		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		XATTuple [] tuples = getInputQueue().dequeue(howMany, this);

		XATTuple tuple;
		double timeOverallStart = System.nanoTime();
		for (int i = 0; i < tuples.length; i++) {
			totalTuples++;
			tuple = tuples[i];
			if (tuple.isSecPunct()){
				getOutputQueue().enqueue(tuple, this);
				numSecPunct++;
			}					
			else  if (tuple.getMaxTimeStamp() == -1) {
				processSyncTuple();
			}
			else {
				
				// Type 0 marks a data tuple; any other type is treated as an XATPunct and rebuilt
				// below.
				if (tuple.getObjTypeID() == 0) {
					getOutputQueue().enqueue(generateResultTuple(tuple), this);
					tuplesPassed++;
				}
				else                 
				{
						// Example: with outputPositions[0] = {3, 1}, cell 0 and timestamp 0 come
						// from input column 3, and cell 1 and timestamp 1 come from column 1; the
						// min and max timestamps carry over whole.
						XATPunct newPunct = new XATPunctImp(numColumns);
						long[] inputTimeStamp = tuple.getTimeStamp();
						long[] newTimeStamp = new long[numColumns];
						for (int j = 0; j < numColumns; j++) {
							newPunct.setCell(j, tuple.getCell(outputPositions[0][j]));
							newTimeStamp[j] = inputTimeStamp[outputPositions[0][j]];
						}
						newPunct.setTimeStamp(newTimeStamp);
						newPunct.setMinTimeStamp(tuple.getMinTimeStamp());
						newPunct.setMaxTimeStamp(tuple.getMaxTimeStamp());
						
						// Punctuation types are projected with the same position map, so each kept
						// cell keeps its own type.
						int[] punctTypeArray = ((XATPunct)tuple).getPunctTypeArray();
						int[] newPunctTypeArray = new int[numColumns];
						for (int j = 0; j < numColumns; j++) {
							newPunctTypeArray[j] = punctTypeArray[outputPositions[0][j]];
						}
						newPunct.setPunctTypeArray(newPunctTypeArray);
						getOutputQueue().enqueue(newPunct, this);					
					}
			}
		}
		double timeOverallEnd = System.nanoTime();
		double timeOverallMilliseconds = (timeOverallEnd-timeOverallStart)/1000000;
		double timeOverallNanoseconds = timeOverallEnd - timeOverallStart;
		if(titleHelper == 1){
			String strTitle = "Time Overall(nanoseconds)\t"+"Time Overall(milliseconds)\t"+"Number of SPs\t"+"Number of Tuples Forwarded\t"+"Number of Tuples Dropped\t"+"Total Number of Elements Processed (tuples + SPs)";
			titleHelper++;
		}
		// Counts cover only this batch, since they are reset right after printing.
		String strStats = "SP-AWARE PROJECT: " + "timeOverallMilliseconds = "+timeOverallMilliseconds+", numSecPunct = "+numSecPunct+", tuplesPassed = "+tuplesPassed+", tuplesDropped = "+tuplesDropped + ", totalTuples = "+totalTuples;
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


	public void init() {
		XATQueueSchema inSchema = getInputQueue().getSchema();

		if (inSchema == null || inSchema.getLength() == 0)
			return;

		XATQueueSchema outSchema = getOutputQueue().getSchema();
		if (outSchema == null || outSchema.getLength() == 0) {
			outSchema = new XATQueueSchema();
			outSchema.setName(getInputQueue().getSchema().getName());

			for (int i = 0; i < retainAttrNames.length; i++) {
				outSchema.addColumn(retainAttrNames[i]);
			}

			getOutputQueue().setSchema(outSchema);
		}

		//implicitly perform a shift input positions by computing them
		computeOutputPositions();

		numOutputColumns = outputPositions[0].length;
		setHasInit(true);
	}

	public String toToolTipString() {
		return "Security-Aware Project";
	}

	/**
	 * The operator keeps nothing between calls to run beyond counters, so the state hooks below do
	 * no work and return fixed values.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return false;
	}

	public boolean cleanAllAccumulatedTuples() {
		return false;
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
