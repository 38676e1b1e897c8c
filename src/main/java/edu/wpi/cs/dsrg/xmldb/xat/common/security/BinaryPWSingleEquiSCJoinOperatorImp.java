/*
 * Performs a windowed equi-join over two input streams that carry both data tuples and security
 * punctuations. Each run call merges the left and right queues in timestamp order and routes each
 * element to its side's state. A punctuation becomes that side's policy. A tuple is added to a
 * bounded window and then probed against the opposite side's state under the arriving side's
 * active punctuation, and any matches go to the output queue. setState must supply the two states
 * before run is called; counters are kept per run and cleared when a run completes.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.ResultPackage;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;
import java.util.Vector;

public class BinaryPWSingleEquiSCJoinOperatorImp extends XATMultiQueueWindowStreamOperatorImp
		implements BinaryPWSingleEquiSCJoinOperator {

	private int totalTuples = 0;
	private int totalSps = 0;
	private int totalOnlyTuplesLeftQ = 0;
	private int totalOnlySpsLeftQ = 0;
	private int totalOnlyTuplesRightQ = 0;
	private int totalOnlySpsRightQ = 0;
	private int elementsLeftQ = 0;
	private int elementsRightQ = 0;
	private int totalNumberOfJoinResults=0;
	/**
	 * Static, so it is shared by every instance; the value 1 means the stats header has not been
	 * written yet.
	 */
	static int titleHelper = 1;
	
	/**
	 * Each start/end pair brackets one timed step with System.nanoTime, and the third field of
	 * each group adds up those differences across one run.
	 */
	double timeJoinStart = 0;
	double timeJoinEnd = 0;
	double timeJoin = 0;
	
	double timeSPMaintenanceStart = 0;
	double timeSPMaintenanceEnd = 0;
	double timeSPMaintenance = 0;
	
	double timeTupleMaintenanceStart = 0;
	double timeTupleMaintenanceEnd = 0;
	double timeTupleMaintenance = 0;
	
	int LEFT = 0;
	int RIGHT = 1;
	
	/**
	 * Fallback window size; the constructor applies it to each side whose size is still zero after
	 * super(init).
	 */
	protected static int WINDOW_SIZE = 100;

	protected boolean propagateFlag;
	protected int memoryLimit;

	SinglePWSingleEquiSCJoinState leftState;
	SinglePWSingleEquiSCJoinState rightState;

	int leftJoinAttrPos;		/**< Left join attribute position */
	int rightJoinAttrPos;		/**< Right join attribute position */

	int leftWindowSize;
	int rightWindowSize;

	/**
	 * Tuples currently counted in each window; run purges the state whenever an increment pushes
	 * the count past that side's window size.
	 */
	int numTuplesInLeftWindow = 0;
	int numTuplesInRightWindow = 0; 
	
	int numSecurityPunctuationsInLeftWindow = 0;
	int numSecurityPunctuationsInRightWindow = 0;

	static XATTuple spTupleStart = null;
	static XATTuple spTupleEnd = null;
	
	/**
	 * Per-side status codes: ARRIVED means a punctuation came in with no tuple bound to it yet,
	 * and TUPLE_START means its start tuple is bound and its end tuple moves forward with each new
	 * tuple.
	 */
	int SP_UNKNOWN = -999;
	int SP_ARRIVED_INITIALIZED = 1;
	int SP_TUPLE_START_INITIALIZED = -1;
	int SP_TUPLE_END_INITIALIZED = 0;
	
	int currentLeftSPStatus = SP_UNKNOWN;
	int currentRightSPStatus = SP_UNKNOWN;

	/**
	 * Constructor
	 * @param init Initializing node that defined this operator.
	 */
	public BinaryPWSingleEquiSCJoinOperatorImp(XATNode init) {
		super(init);
		
		if(leftWindowSize == 0){
			leftWindowSize = WINDOW_SIZE;
		}
		if(rightWindowSize == 0){
			rightWindowSize = WINDOW_SIZE;
		}
	}

	@Override
	/**
	 *  Execute the binary join operation for every one tick of the clock.
	 */
	public boolean run() throws Exception {

		// Writes the marker line on every run until the header below has been written, which
		// happens at the end of the first run that completes.
		if(titleHelper==1){
			Helper.StatsWriteLineToFile("SCJoinstats.txt", "inside");
		}

		if (getDebug()) {
			System.out.println("Running: " + toToolTipString() + "\n");
		}

		/// Init the output queue
		/// If the output queue has not been initialized, do so.
		for (int i = 0; i < getOutputQueueCount() - 1; i++) {
			// Lazily initializes every output queue except the last, which takes the input queues'
			// punctuation schemas just below.
			if (getOutputQueue(i).getSchema() == null)
				init(i);
		}

		/* Initialize the output queue punctuation map schemas */
		if (getOutputQueue(getOutputQueueCount() - 1) != null
				&& getOutputQueue(getOutputQueueCount() - 1).getSchemas().isEmpty()) {
			getOutputQueue(getOutputQueueCount() - 1).setSchemas(getInputQueue().getSchemas());
		}
		XATTuple newObj = null;
		int indication = LEFT;
		int tupleCount = 0; 
		// Integer.parseInt throws NumberFormatException when the property is absent or not
		// numeric. Only tuples admitted under an active punctuation advance tupleCount, so
		// punctuations and dropped tuples never count toward this quota.
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

		elementsLeftQ = getLeftInputQueue().getQueueSize(); 
		elementsRightQ = getRightInputQueue().getQueueSize();

		double timeOverallStart = System.nanoTime();
		
		// With howMany = 3, the loop ends after the third admitted tuple; with howMany = 0, it is
		// skipped entirely.
		while (tupleCount != howMany) {
			try {
				// When exactly one queue has elements, the element is taken from that queue;
				// otherwise the head timestamps at the join positions are compared, and ties go
				// left, so left 5 versus right 5 dequeues from the left.
				if (getLeftInputQueue().getQueueSize(this) == 0 && getRightInputQueue().getQueueSize(this) > 0) {
					newObj = getRightInputQueue().dequeue(this);
					indication = RIGHT;
					getDebug();
				} else if (getRightInputQueue().getQueueSize(this) == 0 && getLeftInputQueue().getQueueSize(this) > 0) {
					newObj = getLeftInputQueue().dequeue(this);
					indication = LEFT;
					getDebug();
					
				} else {
					long leftTimeStamp = 0;
					long rightTimeStamp = 0;
					/*get the timestamp of top element in each queue*/
					leftTimeStamp = getLeftInputQueue().peek(this).getNthTimeStamp(leftJoinAttrPos);
					rightTimeStamp = getRightInputQueue().peek(this).getNthTimeStamp(rightJoinAttrPos);	

					if (leftTimeStamp <= rightTimeStamp){ 
						newObj = getLeftInputQueue().dequeue(this);
						indication = LEFT;
					}
					else{
						newObj = getRightInputQueue().dequeue(this);
						indication = RIGHT;
					}
				}
			} catch (XATQueueException e1){
				// A queue exception ends the run early and skips the stats write and the reset, so
				// the counters carry into the next run.
				return true;
			}


			if (newObj != null) {
				/*window maintenance*/

				if (indication == LEFT){

					if (newObj.isSecPunct()) {
						// there is a new SP, so add the data to the window
						totalSps++;
						totalOnlySpsLeftQ++;
						XATSecPunctImp sp = (XATSecPunctImp) newObj;
						
						
						timeSPMaintenanceStart = System.nanoTime();
						// The state decides how the new punctuation affects what getActiveSP
						// returns.
						leftState.addSPToState(sp);
						timeSPMaintenanceEnd = System.nanoTime();
						timeSPMaintenance = timeSPMaintenance + (timeSPMaintenanceEnd - timeSPMaintenanceStart);
						
						numSecurityPunctuationsInLeftWindow++;
						
						// A punctuation arriving before any tuple, or after a range was started,
						// moves the status to ARRIVED, so the next admitted tuple opens a fresh
						// start/end range for the active punctuation.
						if(currentLeftSPStatus == SP_TUPLE_START_INITIALIZED || currentLeftSPStatus == SP_UNKNOWN){ // there is a new security punctuation but one tuple has arrived before
							currentLeftSPStatus = SP_ARRIVED_INITIALIZED;
						}
					}
					/*adding tuple--if the const stream is left, add a tuple to left state */
					else { //else - is tuple

						totalTuples++;
						totalOnlyTuplesLeftQ++;

						// Tuples arriving before any punctuation is active are counted in the
						// totals and then dropped by continue, without being stored or probed.
						if(leftState.getActiveSP() != null){ // this check is false while no security punctuation has arrived yet
							tupleCount++;
							numTuplesInLeftWindow++;
							// Purge before adding, so the new tuple is never removed. With window
							// 100, the count reaches 101, difference is 1, one old tuple is
							// removed, and the count returns to 100 including the new tuple.
							if(numTuplesInLeftWindow > leftWindowSize){
								timeTupleMaintenanceStart = System.nanoTime();
								//purge the older tuples from left window
								int difference = Math.abs(leftWindowSize - numTuplesInLeftWindow);

								leftState.removeTuplesFromState(difference);
								timeTupleMaintenanceEnd = System.nanoTime();
								timeTupleMaintenance = timeTupleMaintenance + (timeTupleMaintenanceEnd - timeTupleMaintenanceStart);
								numTuplesInLeftWindow = numTuplesInLeftWindow - difference;
							}

							timeTupleMaintenanceStart = System.nanoTime();
							leftState.addTupleToState(newObj);							
							timeTupleMaintenanceEnd = System.nanoTime();
							timeTupleMaintenance = timeTupleMaintenance + (timeTupleMaintenanceEnd - timeTupleMaintenanceStart);

							// getLastNode is the tuple just added, so it becomes both start and
							// end of the punctuation's range.
							if(currentLeftSPStatus == SP_ARRIVED_INITIALIZED){ // there was a security punctuation before
								leftState.getActiveSP().setStartTuple(leftState.getCurrentWindowTuplesQueue().getLastNode());
								leftState.getActiveSP().setEndTuple(leftState.getCurrentWindowTuplesQueue().getLastNode());
								currentLeftSPStatus = SP_TUPLE_START_INITIALIZED;
							} else if (currentLeftSPStatus == SP_TUPLE_START_INITIALIZED){
								// Each later tuple under the same punctuation extends the range's
								// end to itself.
								leftState.getActiveSP().setEndTuple(leftState.getCurrentWindowTuplesQueue().getLastNode());
							}
						} else{
							continue;
						}

						// The join value from the new left tuple probes the right state, filtered
						// by the left side's active punctuation.
						Object value = newObj.getCell(leftJoinAttrPos).getValue();
						timeJoinStart = System.nanoTime();
						ResultPackage resultPackage = rightState.probeWithSP(rightJoinAttrPos, value, leftState.getActiveSP().getSP());

						timeJoinEnd = System.nanoTime();
						timeJoin = timeJoin + (timeJoinEnd - timeJoinStart);
						
						// A null package or null tuple array means no matches, and nothing is
						// emitted.
						if ( resultPackage != null) {

							XATTuple[] matchedTuples = resultPackage.getResultTuples();

							if (matchedTuples != null) {
								for (int i = 0; i < matchedTuples.length; i++) {
									XATTuple resultTuple = matchedTuples[i];
									// Every matched tuple is enqueued as returned by the probe and
									// counted in the join-result total.
									getOutputQueue().enqueue(resultTuple, this);
									totalNumberOfJoinResults++;
								}
							}
						}
					}
				}
				else{ // right state

					// Mirrors the left branch, with the roles of the two states swapped.
					if (newObj.isSecPunct()) {
						// there is a new SP, so add the data to the window
						totalSps++;
						totalOnlySpsRightQ++;
						XATSecPunctImp sp = (XATSecPunctImp) newObj;
						
						timeSPMaintenanceStart = System.nanoTime();
						rightState.addSPToState(sp);
						timeSPMaintenanceEnd = System.nanoTime();
						timeSPMaintenance = timeSPMaintenance + (timeSPMaintenanceEnd - timeSPMaintenanceStart);
						numSecurityPunctuationsInRightWindow++;
						if(currentRightSPStatus == SP_TUPLE_START_INITIALIZED || currentRightSPStatus == SP_UNKNOWN){ // there is a new security punctuation but one tuple has arrived before
							currentRightSPStatus = SP_ARRIVED_INITIALIZED;
						}
					} else { // else tuple --process normally
						totalTuples++;
						totalOnlyTuplesRightQ++;
						if(rightState.getActiveSP() != null){ // this check is false while no security punctuation has arrived yet
							tupleCount++;
							numTuplesInRightWindow++;
							if(numTuplesInRightWindow > rightWindowSize){
								timeTupleMaintenanceStart = System.nanoTime();
								//purge the older tuples from right window
								int difference = Math.abs(rightWindowSize - numTuplesInRightWindow);
								
								rightState.removeTuplesFromState(difference);
								timeTupleMaintenanceEnd = System.nanoTime();
								timeTupleMaintenance = timeTupleMaintenance + (timeTupleMaintenanceEnd - timeTupleMaintenanceStart);
								numTuplesInRightWindow = numTuplesInRightWindow - difference;
							}
							
							timeTupleMaintenanceStart = System.nanoTime();
							rightState.addTupleToState(newObj);
							timeTupleMaintenanceEnd = System.nanoTime();
							timeTupleMaintenance = timeTupleMaintenance + (timeTupleMaintenanceEnd - timeTupleMaintenanceStart);
							
							// Same range binding as on the left: the first tuple after a new
							// punctuation becomes start and end, and later tuples move the end.
							if(currentRightSPStatus == SP_ARRIVED_INITIALIZED){ // there was a security punctuation before
								rightState.getActiveSP().setStartTuple(rightState.getCurrentWindowTuplesQueue().getLastNode());
								rightState.getActiveSP().setEndTuple(rightState.getCurrentWindowTuplesQueue().getLastNode());
								currentRightSPStatus = SP_TUPLE_START_INITIALIZED;
							} else if (currentRightSPStatus == SP_TUPLE_START_INITIALIZED){
								rightState.getActiveSP().setEndTuple(rightState.getCurrentWindowTuplesQueue().getLastNode());
							}
						} else{
							continue;
						}
						
						Object value = newObj.getCell(rightJoinAttrPos).getValue();
						timeJoinStart = System.nanoTime();
						// The new right tuple probes the left state under the right side's active
						// punctuation.
						ResultPackage resultPackage = leftState.probeWithSP(leftJoinAttrPos, value, rightState.getActiveSP().getSP());
						timeJoinEnd = System.nanoTime();
						timeJoin = timeJoin + (timeJoinEnd - timeJoinStart);
						
						if ( resultPackage != null) {

							XATTuple[] matchedTuples = resultPackage.getResultTuples();

							if (matchedTuples != null) {
								for (int i = 0; i < matchedTuples.length; i++) {
									XATTuple resultTuple = matchedTuples[i];
									getOutputQueue().enqueue(resultTuple, this);
									totalNumberOfJoinResults++;
								}
							}
						}
					}
				} 
			} 
		} 
		double timeOverallEnd = System.nanoTime();
		// Nanoseconds divided by 1,000,000 give milliseconds; for example, 2,500,000 ns becomes
		// 2.5 ms.
		double timeOverallMilliseconds = (timeOverallEnd - timeOverallStart)/1000000.0; // convert from nano to milli
		double timeOverallNanoseconds = (timeOverallEnd - timeOverallStart);

		double timeSPMaintenanceInMilli = timeSPMaintenance / 1000000.0;
		double timeTupleMaintenanceInMilli = timeTupleMaintenance / 1000000.0;
		double timeJoinInMilli = timeJoin / 1000000.0;

		// Runs only on the first completed run of any instance. It builds one tab-separated line
		// of column titles plus the join, SP-maintenance and tuple-maintenance totals in
		// milliseconds, appends it to SCJoinstats.txt, and then bumps titleHelper so the line is
		// never written again.
		if(titleHelper == 1){
			StringBuilder statsStringBuilder = new StringBuilder();

			statsStringBuilder.append("Time Overall(nanoseconds)");
			statsStringBuilder.append("\t");
			statsStringBuilder.append("Time Overall(milliseconds)");
			statsStringBuilder.append("\t");
			statsStringBuilder.append(timeJoinInMilli);
			statsStringBuilder.append("\t");
			statsStringBuilder.append(timeSPMaintenanceInMilli);
			statsStringBuilder.append("\t");
			statsStringBuilder.append(timeTupleMaintenanceInMilli);
			statsStringBuilder.append("\t");

			statsStringBuilder.append("Number of both SPs and Tuples"); statsStringBuilder.append("\t");
			statsStringBuilder.append("Number of Tuples Only"); statsStringBuilder.append("\t");
			statsStringBuilder.append("Number of Sps Only"); statsStringBuilder.append("\t");
			statsStringBuilder.append("# of Tuples in Left Queue"); statsStringBuilder.append("\t");
			statsStringBuilder.append("# of Sps in Left Queue"); statsStringBuilder.append("\t");
			statsStringBuilder.append("# of Tuples in Right Queue"); statsStringBuilder.append("\t");
			statsStringBuilder.append("# of Sps in Right Queue"); statsStringBuilder.append("\t");
			statsStringBuilder.append("Total # of Join Results");
			Helper.StatsWriteLineToFile("SCJoinstats.txt", statsStringBuilder.toString());
			titleHelper++;
		}
		// Clears the per-run counters and timers; window counts and punctuation statuses are left
		// alone, so window contents persist across runs.
		resetStatisticsVariables();
		
		return true;
	}

	/*Reset the counters*/
	private void resetStatisticsVariables() {
			 // Only statistics are cleared here; leftState, rightState and the window counters
			 // keep their values.
			 totalTuples = 0;
			 totalSps = 0;
			 totalOnlyTuplesLeftQ = 0;
			 totalOnlySpsLeftQ = 0;
			 totalOnlyTuplesRightQ = 0;
			 totalOnlySpsRightQ = 0;
			 elementsLeftQ = 0;
			 elementsRightQ = 0;
			 totalNumberOfJoinResults=0;
			 timeJoin = 0;
			 timeSPMaintenance = 0;
			 timeTupleMaintenance = 0;
			
	}

	/**
	 * Set state for an operator
	 * @param state Binary join states
	 */
	@Override
	public void setState(OperatorState[] state) {
		// Index 0 becomes the left state and index 1 the right state. The cast throws
		// ClassCastException if either is not a SinglePWSingleEquiSCJoinState, and a shorter array
		// throws ArrayIndexOutOfBoundsException.
		this.states = new OperatorState[state.length];
		for (int i = 0; i < states.length; i++)
			this.states[i] = state[i];
		this.states = state;

		this.leftState = (SinglePWSingleEquiSCJoinState)state[0];
		this.rightState = (SinglePWSingleEquiSCJoinState)state[1];
	}

	/**-
	 * Get left join attribute position
	 * @return          Left join attribute position
	 */
	public int getLeftJoinAttrPos() {
		return leftJoinAttrPos;
	}

	/**-
	 * Get right join attribute position
	 * @return          Right join attribute position
	 */
	public int getRightJoinAttrPos() {
		return rightJoinAttrPos;
	}

	/**-
	 * Set left join attribute position
	 * @param lJoinAttrPos      Left join attribute position
	 */
	public void setLeftJoinAttrPos(int lJoinAttrPos) {
		leftJoinAttrPos = lJoinAttrPos;
	}

	/**-
	 * Set right join attribute position
	 * @param rJoinAttrPos      Right join attribute position
	 */
	public void setRightJoinAttrPos(int rJoinAttrPos) {
		rightJoinAttrPos = rJoinAttrPos;
	}

	/**-
	 * Returns a status string of this operator
	 * @return A status string
	 */
	public String toToolTipString() {
		return "Security-Compliant Join";
	}


	/**
	 * Always reports no unmatched state.
	 */
	public boolean hasUnmatchedState() {
		return false;
	}

	/**
	 * Returns true without removing anything; window purging happens only inside run.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
		return true;
	}

	@Override
	public int setStateID(int startID) {
		// Returns 0 whatever startID is passed.
		return 0;
	}

	public boolean recomputeUnmatchedState() {
		return true;
	}

	public boolean matchStates(XATStreamOperator op) {
		return true;
	}

	public boolean finalizeOperation() {
		return true;
	}

	public boolean getPropagateFlag() {
		return this.propagateFlag;
	}

	public void setPropagateFlag(boolean pFlag) {
		this.propagateFlag = pFlag;
	}

	public int getMemoryLimit() {
		return this.memoryLimit;
	}

	public void setMemoryLimit(int memLimit) {
		this.memoryLimit = memLimit;
	}




	/**
	 * The new size applies at the next left tuple. If the window holds 100 tuples and the size
	 * becomes 60, the next tuple makes the count 101, so 41 tuples are purged and the count
	 * becomes 60.
	 */
	public void setLeftWindowSize(int newSize) {
		leftWindowSize = newSize;
	}

	public void setRightWindowSize(int newSize) {
		rightWindowSize = newSize;
	}

	public int getPurgeThreshold() {
		return 0;
	}


	@Override
	public XATQueue getNthInputQueue(int n) {
		// Returns null for every n; run reaches its inputs through getLeftInputQueue and
		// getRightInputQueue instead.
		return null;
	}

	@Override
	public void init() {
		// If the output queue does not have a stream-schema, create one by
		// combining the input queue schemas.
		XATQueueSchema outSchema = this.getOutputQueue().getSchema();

		// Builds an output schema by concatenating the inputs' columns in order. Inputs A(x, y)
		// and B(z) give the name "#A#B" and the columns x, y, z.
		if( (outSchema == null) || (outSchema.getLength()==0) ){
			String schemaName = new String();
			outSchema = new XATQueueSchema();
			Iterator it = this.getInputQueue().getSchemas().iterator();
			while( it.hasNext() ){
				XATQueueSchema inSchema = (XATQueueSchema)it.next();
				schemaName = schemaName + "#" + inSchema.getName();
				Iterator j = inSchema.getColNames().iterator();
				while(j.hasNext())
					outSchema.addColumn( (String)j.next() );
			}
			outSchema.setName(schemaName);
			this.getOutputQueue().setSchema(outSchema);	
		}

		// Compute the output positions.
		computeOutputPositions();

		// Records how many columns each input contributes, and their sum, from the positions just
		// computed.
		numOutputColsPerStream = new int[ outputPositions.length ];
		numOutputColumns = 0;
		for(int i=0; i<outputPositions.length; i++){
			int numCols = outputPositions[i].length;
			numOutputColsPerStream[i] = numCols;
			numOutputColumns += numCols;
		}
		this.setHasInit(true);
	}

	@Override
	public void init(int outputQueueId) {
		// If the output queue does not have a stream-schema, create one by
		// combining the input queue schemas.
		XATQueueSchema outSchema = this.getOutputQueue(outputQueueId).getSchema();

		// Same schema construction as init(), but for the given output queue;
		// computeOutputPositions still reads the default output queue's schema.
		if( (outSchema == null) || (outSchema.getLength()==0) ){
			String schemaName = new String();
			outSchema = new XATQueueSchema();
			Iterator it = this.getInputQueue().getSchemas().iterator();
			while( it.hasNext() ){
				XATQueueSchema inSchema = (XATQueueSchema)it.next();
				schemaName = schemaName + "#" + inSchema.getName();
				Iterator j = inSchema.getColNames().iterator();
				while(j.hasNext())
					outSchema.addColumn( (String)j.next() );
			}
			outSchema.setName(schemaName);
			this.getOutputQueue(outputQueueId).setSchema(outSchema);	
		}

		// Compute the output positions.
		computeOutputPositions();

		numOutputColsPerStream = new int[ outputPositions.length ];
		numOutputColumns = 0;
		for(int i=0; i<outputPositions.length; i++){
			int numCols = outputPositions[i].length;
			numOutputColsPerStream[i] = numCols;
			numOutputColumns += numCols;
		}
		this.setHasInit(true);
	}

	@Override
	public synchronized void setOutputPositions(int i, int ithOutputPositions[]) {
		// Allocated on first use with one slot per input schema, so i must be less than the number
		// of input schemas.
		if( this.outputPositions == null )
			this.outputPositions = new int[ getInputQueue().getSchemas().size() ][];
		this.outputPositions[i] = ithOutputPositions;
	}


	/** 
	 * Compute output columns to be projected for each input queue, that
	 * correspond to the output schema.
	 */
	@Override
	public void computeOutputPositions(){
		DagNode node = (DagNode) this.getNode();

		// Project on the output queue.
		Vector outColNames = this.getOutputQueue().getSchema().getColNames();

		int outputColPos = 0;
		Iterator inputs = this.getInputQueue().getSchemas().iterator();
		int j=0;
		while( inputs.hasNext() ){
			Vector outputPosVec = new Vector();
			Vector inputColNames = ((XATQueueSchema)inputs.next()).getColNames();
			Iterator i = outColNames.iterator();
			// For each output column in order, this takes the index of the first same-named column
			// in the current input, and output columns that the input lacks are skipped. Output x,
			// y, z over input B(z) gives [0].
			while( i.hasNext() ){   // for each output column
				Object outputCol = i.next();
				for(int k=0; k<inputColNames.size(); k++){ // for each input column
					Object inputCol = inputColNames.get(k);
					if( outputCol.equals(inputCol) ){
						outputPosVec.add( new Integer(k) );  // add column k to the output positions
						break; // quit matching this output col for this input
					}
				}
			}
			// Convert the output positions from vector to int[].
			int[] outputPosArray = new int[outputPosVec.size()];
			for(int count=0; count<outputPosVec.size(); count++){
				outputPosArray[count] = ((Integer) outputPosVec.get(count)).intValue();
			}
			// j follows the iteration order of the input schemas, so slot j matches the j-th
			// input.
			setOutputPositions(j, outputPosArray);
			j++;
		}
	} // end computeOutputPositions() 

}
