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

/**
 * Binary join of two streams carrying security punctuations (SPs). Elements are taken from the two
 * inputs in timestamp order, and each side keeps a tuple window in its own state. Every accepted
 * tuple probes the other side's state under the active SP of its own side.
 */
public class BinaryIndexSCJoinOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements BinaryPWSingleEquiSCJoinOperator{
	
	
	//variables for statistics
	private int totalTuples = 0;
	private int totalSps = 0;
	
	private int totalOnlyTuplesLeftQ = 0;
	private int totalOnlySpsLeftQ = 0;
	
	private int totalOnlyTuplesRightQ = 0;
	private int totalOnlySpsRightQ = 0;
	
	private int elementsLeftQ = 0;
	private int elementsRightQ = 0;	
	
	private int totalNumberOfJoinResults = 0;
	
	/**
	 * Static, so the counter is shared by every instance: the header line is written once per JVM,
	 * by whichever instance finishes its first run first.
	 */
	static int titleHelper = 1;
	
	double timeJoinStart = 0;
	double timeJoinEnd = 0;
	double timeJoin = 0;
	
	double timeSPMaintenanceStart = 0;
	double timeSPMaintenanceEnd = 0;
	double timeSPMaintenance = 0;
	
	double timeTupleMaintenanceStart = 0;
	double timeTupleMaintenanceEnd = 0;
	double timeTupleMaintenance = 0;
	
	// left and right values identify which input the current element came from
	int LEFT = 0;
	int RIGHT = 1;
	
	// Default window size.
	protected static int WINDOW_SIZE = 100;
	
	protected boolean propagateFlag;
	
	// memory limit of the state.
	protected int memoryLimit;
	
	
	/**
	 * Filled by setState: index 0 is the left state, index 1 the right. Both must be set before
	 * run is called.
	 */
	SinglePWSingleEquiSCJoinState leftState;
	SinglePWSingleEquiSCJoinState rightState;
	
	
	int leftJoinAttrPos;
	int rightJoinAttrPos;
	
	// Window sizes for each stream. The size refers to the number of tuples each state will hold.
	int leftWindowSize;
	int rightWindowSize;
	
	// keep the number of tuples in left and right windows
	int numTuplesInLeftWindow = 0;
	int numTuplesInRightWindow = 0;
	
	// keep the number of SPs in left and right windows
	int numSecurityPunctuationsInLeftWindow = 0;
	int numSecurityPunctuationsInRightWindow = 0;
	
	// The tuples where the SP was applied.
	static XATTuple spTupleStart = null;
	static XATTuple spTupleEnd = null;
	
	// THe SP status initialized unknown, then it is initialized to:
	// an arrived SP, where start tuple and end tuple do not exist
	// a SP with start tuple but no end tuple
	// a SP with both start and end tuples
	int SP_UNKNOWN = -999;	
	int SP_ARRIVED_INITIALIZED = 1;
	int SP_TUPLE_START_INITIALIZED = -1;
	int SP_TUPLE_END_INITIALIZED = 0;
	
	
	/**
	 * One status per side. It moves UNKNOWN/START -> ARRIVED when an SP comes in, and ARRIVED ->
	 * START when the next tuple is stored.
	 */
	int currentLeftSPStatus = SP_UNKNOWN;
	int currentRightSPStatus = SP_UNKNOWN;
	
	
	
	public BinaryIndexSCJoinOperatorImp(XATNode init) {	
			super(init);
			
			
			// Zero means no size was given, so the window falls back to WINDOW_SIZE (100 tuples).
			if (leftWindowSize == 0) {
				leftWindowSize = WINDOW_SIZE;
			}
			if (rightWindowSize == 0) {
				rightWindowSize = 	WINDOW_SIZE;
			}
	}
	
	
	public boolean run() throws Exception {
		
			// mark the start in the statistics file until the title line has been written
			if (titleHelper == 1) {
				Helper.StatsWriteLineToFile("SCJoinstats.txt","inside");
			}
		   
				if (getDebug()) {
					System.out.println("Running: " + toToolTipString() + "\n");
				}
		   
		
        // Before pulling data from input queue q, first ensure that the destination
        // output queue schema is initialized
        for (int i = 0; i < getOutputQueueCount()-1; i++) {
        	if ( getOutputQueue(i).getSchema() == null ) {
            	init(i);
            }
        }
        
        if (getOutputQueue(getOutputQueueCount()-1) != null) {
        	if(getOutputQueue(getOutputQueueCount()-1).getSchemas().isEmpty()) {
        		getOutputQueue(getOutputQueueCount()-1).setSchemas(getInputQueue().getSchemas());
        	}
        }
        
        
        
        // main join logic goes here
        

        XATTuple newObj = null;
        
        int indication = LEFT;
        
        // number of regular tuples processed in this run
        int tupleCount = 0;
        
        // number of tuples to process per run
        int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
        
        elementsLeftQ = getLeftInputQueue().getQueueSize();
    	elementsRightQ = getRightInputQueue().getQueueSize();
        double timeOverallStart = System.nanoTime();
        // The loop ends only after exactly howMany tuples have been counted. SPs, null dequeues
        // and tuples dropped for lack of an active SP do not count.
        while(tupleCount != howMany) {
        	
            try {
                // If one side is empty, read from the other without comparing timestamps.
                if (getLeftInputQueue().getQueueSize(this) == 0 && getRightInputQueue().getQueueSize(this) >0) {
                	newObj = getRightInputQueue().dequeue(this);
                    indication = RIGHT;
                }
                else if (getRightInputQueue().getQueueSize(this) == 0 && getLeftInputQueue().getQueueSize(this) >0) {
                    newObj = getLeftInputQueue().dequeue(this);
                    indication = LEFT;
                } else /* Find which stream to read from by comparing timestamps */ {
                	
                	long leftTimeStamp = 0;
                	long rightTimeStamp = 0;
                	leftTimeStamp = getLeftInputQueue().peek(this).getNthTimeStamp(leftJoinAttrPos);
                	rightTimeStamp = getRightInputQueue().peek(this).getNthTimeStamp(rightJoinAttrPos) ;
                    // Ties go to the left input, so equal timestamps are consumed left first.
                    if ( leftTimeStamp <= rightTimeStamp ) {
                    
                    	newObj = getLeftInputQueue().dequeue(this);
                        indication = LEFT;
                    } else {
                        newObj = getRightInputQueue().dequeue(this);
                        indication = RIGHT;
                    }
                    
                } 
            } catch (XATQueueException e) {
                	// Any queue exception ends the run right away. The statistics line is not
                	// written and the counters are not reset, so they carry into the next run.
                	return true;
            };
            
            if (newObj == null) {
            	continue;
            }
            
            if (indication == LEFT) {
            	
                if (newObj.isSecPunct()) {
                
                	totalSps++;
                	totalOnlySpsLeftQ++;
                    XATSecPunctImp sp = (XATSecPunctImp) newObj;
                    
                    timeSPMaintenanceStart = System.nanoTime();
                    leftState.addSPToState(sp);
                    
                    timeSPMaintenanceEnd = System.nanoTime();
                    timeSPMaintenance += (timeSPMaintenanceEnd - timeSPMaintenanceStart);
                    numSecurityPunctuationsInLeftWindow += 1;
                    
                 // If this SP arrived after a regular tuple, then that means it arrived in the
                    // middle of its appropriate window. So initialize it's start tuple to the previous 
                    // arriving tuple. That's why we check for both -1 and -999.
                    if ((currentLeftSPStatus == SP_TUPLE_START_INITIALIZED) || (currentLeftSPStatus == SP_UNKNOWN)){
                    	
                    	// SP arrived initialized, just SP arrived but not initialized start and end tuples
                    	currentLeftSPStatus = SP_ARRIVED_INITIALIZED;
                    	
                    }
                } else {
                	// Counted before the active-SP check, so dropped tuples still show up in the
                	// statistics.
                	totalTuples++;
                	totalOnlyTuplesLeftQ++;
                	
                	// tuples arriving before any SP are dropped
                    if (leftState.getActiveSP() == null) {
                        continue;
                    }
                    
                    // keep number of tuples processed. We will use this, to process a specific number
                    // of tuples per run.
                    tupleCount ++;
                    numTuplesInLeftWindow += 1 ;
                    
                    
                    // we are about to exceed state's limit.
                    if (numTuplesInLeftWindow > leftWindowSize) {
                    	int difference = Math.abs(leftWindowSize - numTuplesInLeftWindow);
                        
                        timeTupleMaintenanceStart = System.nanoTime();
                        leftState.removeTuplesFromState(difference);
                        timeTupleMaintenanceEnd = System.nanoTime();
        		        timeTupleMaintenance += timeTupleMaintenanceEnd -timeTupleMaintenanceStart; 
                        
                        numTuplesInLeftWindow -= difference;
                        
                    }
                    
                    //add tuple into this window
                    timeTupleMaintenanceStart = System.nanoTime();
                    // The tuple must be stored before the SP bounds are set, because getLastNode
                    // has to return this tuple.
                    leftState.addTupleToState(newObj);
                    timeTupleMaintenanceEnd = System.nanoTime();
    		        timeTupleMaintenance += timeTupleMaintenanceEnd -timeTupleMaintenanceStart;  
    		        
    		        //if there was a Sp that arrived just before the tuple (currentLeftSPStatus == 1) we have to set this tuple
                    // as the start tuple and the end tuple of that SP
                    if (currentLeftSPStatus == SP_ARRIVED_INITIALIZED) {
                    	
                    	leftState.getActiveSP().setStartTuple(leftState.getCurrentWindowTuplesQueue().getLastNode());
                    	leftState.getActiveSP().setEndTuple(leftState.getCurrentWindowTuplesQueue().getLastNode());
                        // keep status that tuple was created
                        
    				    currentLeftSPStatus = SP_TUPLE_START_INITIALIZED;
                        
                    } else if (currentLeftSPStatus == SP_TUPLE_START_INITIALIZED){
                    	// start tuple already set, only extend the SP to the new tuple
                    	leftState.getActiveSP().setEndTuple(leftState.getCurrentWindowTuplesQueue().getLastNode());
                    }
                    
                    
                    Object value = newObj.getCell(leftJoinAttrPos).getValue();
                    
                    timeJoinStart = System.nanoTime();
                    
                    // Probe the right state on its join column with the left value, passing the
                    // left side's active SP. The active SP cannot be null here, because of the
                    // check above.
                    ResultPackage resultPackage = rightState.probeWithSP(rightJoinAttrPos, value,leftState.getActiveSP().getSP());
                    
                    timeJoinEnd = System.nanoTime();
		            timeJoin += timeJoinEnd - timeJoinStart;
                    
                    // No package means no output, but the tuple stays stored and counted.
                    if (resultPackage == null) {
                        continue;
                    }
                    XATTuple[] result  = resultPackage.getResultTuples() ;
                    if (result != null) {
                        for ( int pos = 0 ; pos < result.length ; pos++ ) {
                            XATTuple resultTuple = result[pos];
                            // Results always go to the default output queue.
                            getOutputQueue().enqueue(resultTuple, this);
                            totalNumberOfJoinResults++;
                        }
                    }
                }
            } else if (indication == RIGHT) {
                // Mirror of the left branch, with the roles of the two states swapped.
                if (newObj.isSecPunct()) {
                	
                	totalSps++;
                	totalOnlySpsRightQ++;
                    XATSecPunctImp sp = (XATSecPunctImp) newObj;
                    
                    timeSPMaintenanceStart = System.nanoTime();
                    rightState.addSPToState(sp);
                    
                    timeSPMaintenanceEnd = System.nanoTime();
                    timeSPMaintenance += timeSPMaintenanceEnd -timeSPMaintenanceStart;
                    
                    numSecurityPunctuationsInRightWindow += 1;
                    // If this SP arrived after a regular tuple, then that means it arrived in the
                    // middle of its appropriate window. So initialize it's start tuple to the previous 
                    // arriving tuple. That's why we check for both -1 and -999.
                    if ((currentRightSPStatus == SP_TUPLE_START_INITIALIZED) || (currentRightSPStatus == SP_UNKNOWN)) {
                    	
                    	// SP arrived initialized, just SP arrived but not initialized start and end tuples
                    	currentRightSPStatus = SP_ARRIVED_INITIALIZED;
                    } 
                    
                } else {
                	totalTuples++;
                	totalOnlyTuplesRightQ++;
                	
                	// tuples arriving before any SP are dropped
                    if (rightState.getActiveSP() == null) {
                        continue;
                    }
                    // keep number of tuples processed
                    tupleCount ++;
                    
                    numTuplesInRightWindow += 1 ;
                    

                    // Same trimming as on the left. Example: size 100, count 101, remove 1, count
                    // back to 100 before the add.
                    if (numTuplesInRightWindow > rightWindowSize) {
                    	int difference = Math.abs(rightWindowSize - numTuplesInRightWindow);
                    	
                    	timeTupleMaintenanceStart = System.nanoTime();
                        rightState.removeTuplesFromState(difference);
                        timeTupleMaintenanceEnd = System.nanoTime();
        		        timeTupleMaintenance += timeTupleMaintenanceEnd -timeTupleMaintenanceStart; 
        		        
        		        numTuplesInRightWindow -= difference;
                        
                    }
                    //add tuple into this window
                    timeTupleMaintenanceStart = System.nanoTime();
                    // Store before setting SP bounds, so that getLastNode returns this tuple.
                    rightState.addTupleToState(newObj);
                    timeTupleMaintenanceEnd = System.nanoTime();
    		        timeTupleMaintenance += timeTupleMaintenanceEnd -timeTupleMaintenanceStart;  
    		        
                    
                    // if there was a Sp that arrived just before the tuple (currentRightSPStatus == 1) we have to set this tuple
                    // as the start tuple and the end tuple of that SP
                    if (currentRightSPStatus == SP_ARRIVED_INITIALIZED) {
                    	
                    	rightState.getActiveSP().setStartTuple(rightState.getCurrentWindowTuplesQueue().getLastNode());
                    	rightState.getActiveSP().setEndTuple(rightState.getCurrentWindowTuplesQueue().getLastNode());
                        // keep status that tuple was created
                        
                        currentRightSPStatus = SP_TUPLE_START_INITIALIZED;
                        
                    } else if (currentRightSPStatus == SP_TUPLE_START_INITIALIZED ){
                    	// start tuple already set, only extend the SP to the new tuple
                    	rightState.getActiveSP().setEndTuple(rightState.getCurrentWindowTuplesQueue().getLastNode());
                    }
                    
                    
                    Object value = newObj.getCell(rightJoinAttrPos).getValue();
                    timeJoinStart = System.nanoTime();
                    // Probe the left state with the right value, passing the right side's active
                    // SP.
                    ResultPackage resultPackage = leftState.probeWithSP(leftJoinAttrPos, value,rightState.getActiveSP().getSP());
                    timeJoinEnd = System.nanoTime();
		            timeJoin += (timeJoinEnd - timeJoinStart);
                    if (resultPackage == null) {
                        continue;
                    }
                    XATTuple[] result  = resultPackage.getResultTuples() ;
                    
                    if (result != null) {
                        for ( int pos = 0 ; pos < result.length ; pos++ ) {
                            XATTuple resultTuple = result[pos];
                            getOutputQueue().enqueue(resultTuple, this);
                            totalNumberOfJoinResults++;
                        }
                    }
                }
            }
 
        }
        double timeOverallEnd = System.nanoTime();
        // nanoTime values divided by 1,000,000 give milliseconds. Example: 2,500,000 ns gives 2.5
        // ms.
        double timeOverallMilliseconds = ((timeOverallEnd - timeOverallStart)/1000000);
        double timeOverallNanoseconds = ((timeOverallEnd-timeOverallStart));
        if (titleHelper == 1) {
        	String strTitle = "Time Overall(nanoseconds)" + "\t" + "Time Overall(milliseconds)" + "\t" + "Time To Join(milliseconds)" +  "\t" + 
                    "Time SP Maintenance (milliseconds)" + "\t" + "Time Tuple Maintenance (milliseconds)" + "\t" + 
                    "Number of both SPs and Tuples" + "\t" + "Number of Tuples Only" + "\t" + 
        			"Number of Sps Only" + "\t" + "# of Tuples in Left Queue" + "\t" + "# of Sps in Left Queue"+ "\t" +
        			 "# of Tuples in Right Queue" + "\t" + "# of Sps in Right Queue"+ "\t" +"Total # of Join Results" ;
        	titleHelper++;
        	Helper.StatsWriteLineToFile("SCJoinstats.txt", strTitle);
		}
		
		double timeSPMaintenanceMs = (timeSPMaintenance/1000000);
		double timeTupleMaintenanceMs = (timeTupleMaintenance/1000000);
		double timeJoinMs = (timeJoin/1000000);
		// Column order must match the header written above. Each line covers one run, because the
		// counters are reset right after.
		String strStats = timeOverallNanoseconds + "\t" + timeOverallMilliseconds + "\t" + timeJoinMs +  "\t" + 
                		timeSPMaintenanceMs + "\t" + timeTupleMaintenanceMs + "\t" + 
                		(totalTuples+totalSps) + "\t" + totalTuples+ "\t" + 
                		totalSps + "\t" + totalOnlyTuplesLeftQ + "\t" + totalOnlySpsLeftQ+ "\t" +
                		totalOnlyTuplesRightQ + "\t" + totalOnlySpsRightQ+ "\t" +totalNumberOfJoinResults ;
		Helper.StatsWriteLineToFile("SCJoinstats.txt", strStats);
		resetStatisticsVariables();
        return true;
	}
	
	
	/**
	 * Clears only the per-run statistics. Window counts, SP counts and SP status persist across
	 * runs.
	 */
	private void resetStatisticsVariables() {
		

		 totalTuples = 0;
		 totalSps = 0;
		 
		 totalOnlyTuplesLeftQ = 0;
		 totalOnlySpsLeftQ = 0;
		 
		 totalOnlyTuplesRightQ = 0;
		 totalOnlySpsRightQ = 0;
		 
		 elementsLeftQ = 0;
		 elementsRightQ = 0;	
		 
		 totalNumberOfJoinResults = 0;
		 
		 timeJoin = 0;
		 
		 timeSPMaintenance = 0;
		 
		 timeTupleMaintenance = 0;
		
		
	}


	/**
	 * Needs at least two entries, and both must be SinglePWSingleEquiSCJoinState; otherwise the
	 * indexing or the casts below throw.
	 */
	public void setState(OperatorState[] state) {
		
		this.states = new OperatorState[state.length];
    	for(int i=0; i < this.states.length; i++) {
    		this.states[i] = state[i];
    	}
    	
    	this.states = state;
    	
    	 //states should already be set
        leftState = (SinglePWSingleEquiSCJoinState) state[0];
        rightState = (SinglePWSingleEquiSCJoinState)state[1];
        
	}
	
	public int getLeftJoinAttrPos() {
		return this.leftJoinAttrPos;
	}
	
	public int getRightJoinAttrPos() {
		return this.rightJoinAttrPos;
	}

	public void setLeftJoinAttrPos(int lJoinAttrPos) {
		leftJoinAttrPos = lJoinAttrPos;
	}
	
	public void setRightJoinAttrPos(int rJoinAttrPos) {
		rightJoinAttrPos = rJoinAttrPos;
	}
	
	
	public String toToolTipString() {
        return "Index SCJoin";
    }
	
	
	/**
	 * The methods from here on keep no unmatched state and report success without doing any work.
	 */
	public boolean hasUnmatchedState() {
		return false;
	}
	
	
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return true;
	}
	
	
	public boolean cleanAllAccumulatedTuples() {
		return true;
	}
	
	
	public int setStateID(int startID) {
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

	public void setLeftWindowSize(int newSize) {
		leftWindowSize = newSize;
	}


	public void setRightWindowSize(int newSize) {
		rightWindowSize = newSize;
	}

	
	public int getPurgeThreshold() {
		return 0;
	}


	
	public XATQueue getNthInputQueue(int n) {
		return null;
	}
	
	
	/**
	 * Builds the default output schema by concatenating the columns of all input schemas in input
	 * order. Example: inputs L(a,b) and R(c) give name "#L#R" and columns a, b, c.
	 */
	public void init() {
        // get the schema of the data buffer if we haven't created it yet
        XATQueueSchema outSchema = this.getOutputQueue().getSchema();

        if (outSchema == null || outSchema.getLength() == 0) {
            String schemaName = new String();
            outSchema = new XATQueueSchema();
            Iterator it = this.getInputQueue().getSchemas().iterator();
            while(it.hasNext())
            {
            	XATQueueSchema inSchema = (XATQueueSchema) it.next(); 
            	
	            // The following assumes that an SC Join will only use the
	            // referenced columns from each table.
	            schemaName += "#" + inSchema.getName();
	            for (Iterator j = inSchema.getColNames().iterator(); j.hasNext();)
	                outSchema.addColumn((String) j.next());
            	
            }
            outSchema.setName(schemaName);
            this.getOutputQueue().setSchema(outSchema);
        }

        computeOutputPositions();

        // Per-stream column counts follow outputPositions. In the example above the counts are
        // [2,1], for a total of 3.
        numOutputColsPerStream = new int[outputPositions.length];
        numOutputColumns = 0;
        for (int i = 0; i < outputPositions.length; i++) {
            int numCols = outputPositions[i].length;
            numOutputColsPerStream[i] = numCols;
            numOutputColumns += numCols;
        }
        
        setHasInit(true);
       
	}
	
	
	/**
	 * Same as init(), but for the output queue with the given id.
	 */
	public void init(int outputQueueId) {
        // get the schema of the data buffer if we haven't created it yet
        XATQueueSchema outSchema = this.getOutputQueue(outputQueueId).getSchema();

        if (outSchema == null || outSchema.getLength() == 0) {
            String schemaName = new String();
            outSchema = new XATQueueSchema();
            Iterator it = this.getInputQueue().getSchemas().iterator();
            while(it.hasNext())
            {
            	XATQueueSchema inSchema = (XATQueueSchema) it.next(); 
            	
	            // The following assumes that an SC Join will only use the
	            // referenced columns from each table.
	            schemaName += "#" + inSchema.getName();
	            for (Iterator j = inSchema.getColNames().iterator(); j.hasNext();)
	                outSchema.addColumn((String) j.next());
            	
            }
            outSchema.setName(schemaName);
            this.getOutputQueue(outputQueueId).setSchema(outSchema);
        }

        // Positions are always computed against the schema of getOutputQueue(), whichever queue id
        // was passed.
        computeOutputPositions();

        numOutputColsPerStream = new int[outputPositions.length];
        numOutputColumns = 0;
        for (int i = 0; i < outputPositions.length; i++) {
            int numCols = outputPositions[i].length;
            numOutputColsPerStream[i] = numCols;
            numOutputColumns += numCols;
        }
        
        setHasInit(true);
       
	}

	
	/**
	 * The array is created lazily, with one slot per input schema. Each slot is then filled by its
	 * input index.
	 */
	public synchronized void setOutputPositions(int i, int[] ithOutputPositions) {
		if (outputPositions == null) {
            outputPositions = new int[getInputQueue().getSchemas().size()][];
        }
        
        outputPositions[i] = ithOutputPositions;
	}
	
	
	/**
	 * For each input j, in output-column order, records the index of the first input column with
	 * an equal name. Output columns the input lacks are skipped. Example: output (a,b,c) gives
	 * L(a,b) -> [0,1] and R(c) -> [0]. If a column name appears in both inputs, the concatenated
	 * output holds it twice, and each input lists its own first match twice.
	 */
	public void computeOutputPositions() {
        DagNode node = (DagNode)getNode();
        Vector outColNames = getOutputQueue().getSchema().getColNames();
        int outputColPos = 0;
        
        int j = 0;
        for (Iterator inputs = getInputQueue().getSchemas().iterator();  inputs.hasNext();)
        {
        	Vector outputPosVec = new Vector();
        	XATQueueSchema inputSchema = (XATQueueSchema) inputs.next();
        	Vector inputColNames = inputSchema.getColNames();
        	
        
        
        Iterator i = outColNames.iterator();
        while (i.hasNext()) 
        {
            Object outputCol = i.next();
            for (int k = 0; k < inputColNames.size(); k++)
            {
                Object inputCol = inputColNames.get(k);
                if (outputCol.equals(inputCol)) 
                {
                    outputPosVec.add(new Integer(k));
                    break;
                }
            }
        }
        int[] outputPosArray = new int[outputPosVec.size()];
        for (int count = 0; count < outputPosVec.size(); count++) 
        {
            outputPosArray[count] = ((Integer) outputPosVec.get(count)).intValue();
        }
        
        setOutputPositions(j, outputPosArray);
        j++;
        }
           
    }

}
