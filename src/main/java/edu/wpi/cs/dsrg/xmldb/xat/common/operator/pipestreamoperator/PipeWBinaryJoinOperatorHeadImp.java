/*
 * Runs a binary time-window join over a left and a right input queue, keeping one window state per
 * input. Each incoming tuple purges the opposite state and probes it with the join expression. The
 * join results go to every output queue except the last one. That last queue receives the purged
 * tuples and a probe-marked clone of the incoming tuple, each tagged with its stream ID (0 for
 * left, 1 for right). The tuple is then inserted into its own side's state. initState must run
 * before run(), because it creates the states and the statistics buffer. Each run() appends a
 * start/end timing line that finalizeOperation writes to a file.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PipeWBinaryJoinOperatorHeadImp is a binary time-based pipelined window join including both probing and regular tuples
 */
public class PipeWBinaryJoinOperatorHeadImp extends XATMultiQueueWindowStreamOperatorImp implements PipeWBinaryJoinOperator {
    /**
     * Holds one line per run() call: start time, end time and the number of joined tuples. It is
     * created only in initState.
     */
    protected StringBuffer stats_string;
    /**
     * Keeps the class name passed to initState so it can be read back through getStateType.
     */
    String stateType = null;
    /**
     * Join predicate passed to every probe of the opposite state; it is set only through
     * setExpression.
     */
    private ExpressionStr expression;

    public PipeWBinaryJoinOperatorHeadImp(XATNode node) {
        super(node);
    }
    
    public String getStateType() {
        return stateType;
    }

    /**
     * Builds one window state per input, index 0 for left and 1 for right, by reflection from
     * statetype. The casts below require that class to be a PipeWFIFOState. Exceptions are
     * printed and rethrown, so the operator is never left without states.
     */
    public void initState(String statetype) {
        this.stateType = statetype;
        try {
            states = new WOperatorState[2];
            states[0] = (WOperatorState) Class.forName(statetype).newInstance(); //window states
            states[1] = (WOperatorState) Class.forName(statetype).newInstance();
            states[0].setOperator(this);
            states[1].setOperator(this);       
            // A start point or window size is applied only when positive. The end window is start
            // plus size, so start 100 with size 50 gives an end of 150.
            if(startPointArray[0] > 0)
            	((PipeWFIFOState)states[0]).setStartWindow(startPointArray[0]);    
            if(startPointArray[1] > 0)
            	((PipeWFIFOState)states[1]).setStartWindow(startPointArray[1]);    
            if(windowSizeArray[0] > 0){
            	((PipeWFIFOState)states[0]).setTimeWindow(windowSizeArray[0]);
            	((PipeWFIFOState)states[0]).setEndWindow(startPointArray[0] + windowSizeArray[0]);
            }           
            if(windowSizeArray[1] > 0){
            	((PipeWFIFOState)states[1]).setTimeWindow(windowSizeArray[1]);
            	((PipeWFIFOState)states[1]).setEndWindow(startPointArray[1] + windowSizeArray[1]);
            }             
         	((PipeWFIFOState)states[0]).init(0);
         	((PipeWFIFOState)states[1]).init(1);
         	// Created last, so if any state setup throws, the statistics buffer is not created
         	// either.
         	stats_string = new StringBuffer();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public ExpressionStr getExpression() {
        return expression;
    }

    public void printStatsToFile() {
        try {
        	// Each call writes to a new timestamped file name; the append flag only matters if
        	// that name already exists.
        	String fileName = new String("PipeJoinHead_" + System.currentTimeMillis() + ".txt");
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

    public int getStateSize() {
        // Combined size of both windows, used when the operator reports its state size as a whole.
        return states[0].getStateSize() + states[1].getStateSize();
    }
    
	/**
	 * Purges the right state before probing it, so the probe only meets right tuples still inside
	 * the window. The return value counts joined tuples once per join output queue: 3 matches with
	 * 2 join queues returns 6. The left tuple goes into the left state only after probing.
	 */
	private int processLeftTuple(XATTuple tuple, XATTuple probeTuple){ 	
    	int ret = 0;
    	XATTuple[] joinedtuples = (XATTuple[])null; 	
    
        //purge tuple
    	List purgedTuples = ((PipeWFIFOState)states[1]).purgeByTuplePipeCross(tuple);
    	for(int i = 0; i < purgedTuples.size(); i++)
    		((XATTuple)purgedTuples.get(i)).setStreamID(1);
  	
    	// The last output queue receives the purged right tuples before the probe clone of this
    	// tuple, which keeps their relative order on that queue.
    	getOutputQueue(getOutputQueueCount() - 1).addTuples(purgedTuples);
    	
    	//pass out join result
    	joinedtuples = ((PipeWFIFOState)states[1]).probe(tuple, expression, 1);
    	// The final output queue is excluded here; it carries only purged and probe tuples, never
    	// join results.
    	for (int i = 0; i < getOutputQueueCount()-1; i++) {       			
    		getOutputQueue(i).enqueue(joinedtuples, this);
            ret += joinedtuples.length;
    	}  
    	
    	getOutputQueue(getOutputQueueCount() - 1).addTuple(probeTuple);

    	((PipeWFIFOState)states[0]).insertTuple(tuple);
		return ret;
	}
	
	/**
	 * Mirror of processLeftTuple. It purges and probes the left state, tags purged tuples with
	 * stream 0, and inserts the right tuple into the right state last.
	 */
	private int processRightTuple(XATTuple tuple, XATTuple probeTuple){   
    	int ret = 0;
    	XATTuple[] joinedtuples = (XATTuple[])null; 	
    	
        //purge tuple
    	List purgedTuples = ((PipeWFIFOState)states[0]).purgeByTuplePipeCross(tuple);
    	for(int i = 0; i < purgedTuples.size(); i++)
    		((XATTuple)purgedTuples.get(i)).setStreamID(0);
    	
    	getOutputQueue(getOutputQueueCount() - 1).addTuples(purgedTuples);

    	//pass out join result
    	joinedtuples = ((PipeWFIFOState)states[0]).probe(tuple, expression, 0);
    	for (int i = 0; i < getOutputQueueCount()-1; i++) {
    		getOutputQueue(i).enqueue(joinedtuples, this);
            ret += joinedtuples.length;
    	}
    	
    	getOutputQueue(getOutputQueueCount() - 1).addTuple(probeTuple);
    	
    	((PipeWFIFOState)states[1]).insertTuple(tuple);
    	return ret;
	}
    
    /**
     * Returns false only when either input schema is still unknown; every other path returns true,
     * including when both queues are empty.
     */
    public boolean run() {   
    	XATTuple leftTuple = null, leftTuples[]= (XATTuple[])null;
    	XATTuple rightTuple = null, rightTuples[]= (XATTuple[])null;
    	ArrayList clonedLeftTupleList = new ArrayList();
    	ArrayList clonedRightTupleList = new ArrayList();
    	XATTuple clonedLeftTuples[]= (XATTuple[])null;
    	XATTuple clonedRightTuples[]= (XATTuple[])null;
    	
        if(getLeftInputQueue().getSchema() == null || getRightInputQueue().getSchema() == null) 
        	return false;
        
        //set output schemas from the input schemas        	
        for (int i = 0; i < getOutputQueueCount()-1; i++)
        	if(getOutputQueue(i).getSchema() == null)
        		init(i);
        
        // The last output queue gets two schemas, left then right, and only on the first run when
        // it has none.
        if(getOutputQueue(getOutputQueueCount() - 1).getSchemas().isEmpty()){
        	getOutputQueue(getOutputQueueCount() - 1).addSchema(getLeftInputQueue().getSchema());
        	getOutputQueue(getOutputQueueCount() - 1).addSchema(getRightInputQueue().getSchema());
        }
        
        XATQueue lQueue = getLeftInputQueue();
        XATQueue rQueue = getRightInputQueue();
        
        int size1 = lQueue.getQueueSize(this);
    	int size2 = rQueue.getQueueSize(this);
    	int lHowmany = 0;
    	int rHowmany = 0;
        // Batch limit per call; a non-numeric property value makes parseInt throw here.
        int dequeueHowmany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
        int totalOutput = 0;
       
        // Only the right input has tuples, so the batch is min(limit, size2); a limit of 10 with 4
        // queued dequeues 4.
        if((size1 <= 0 ) && (size2 > 0)){
            lHowmany = 0;
        	rHowmany = (dequeueHowmany > size2)? size2: dequeueHowmany;
        	try{
        		// In the one-sided branches the dequeue counts are published before processing;
        		// the two-sided branch publishes them afterwards.
        		lQueue.setProperty("DEQUEUED_TUPLE_COUNT", ""+lHowmany);
        		rQueue.setProperty("DEQUEUED_TUPLE_COUNT", ""+rHowmany);
        		this.setNumberOfPossibleOutputs();
        	} catch(Exception e){
        		System.out.println(e);
        	}
        	//clone right probe tuples in the while window before being processed
        	rightTuples = rQueue.peek(rHowmany, this);  
        	for(int x = 0; x < rightTuples.length; x++){
            	XATTuple probeTuple = (XATTupleImp)((XATTupleImp)rightTuples[x]).clone();
        		probeTuple.setProbe(true);
        		probeTuple.setStreamID(1);
        		clonedRightTupleList.add(probeTuple);
        	}
        	clonedRightTuples = (XATTuple[])clonedRightTupleList.toArray(new XATTuple[0]);
        	//clean
        	rightTuples = (XATTuple[])null;
        	
        	stats_string.append(System.currentTimeMillis() + "\t");
        	// The same count that was peeked is dequeued here, so both arrays have equal length.
        	rightTuples = rQueue.dequeue(rHowmany, this);
        	for(int x = 0; x< rightTuples.length;x++)
        		totalOutput += processRightTuple(rightTuples[x], clonedRightTuples[x]);
        	stats_string.append(System.currentTimeMillis() + "\t" + totalOutput + "\n");
        	return true;	
        }   
           
        // Mirror of the right-only branch for when only the left input has tuples.
        if((size2 <= 0 ) && (size1 > 0)){
        	rHowmany = 0;
        	lHowmany = (dequeueHowmany > size1)? size1: dequeueHowmany;
        	try{
        		lQueue.setProperty("DEQUEUED_TUPLE_COUNT", ""+lHowmany);
        		rQueue.setProperty("DEQUEUED_TUPLE_COUNT", ""+rHowmany);
        		this.setNumberOfPossibleOutputs();
        	} catch(Exception e){
        		System.out.println(e);
        	}
        	//clone left probe tuples in the while window before being processed
        	leftTuples = lQueue.peek(lHowmany, this);  
        	for(int x = 0; x < leftTuples.length; x++){
            	XATTuple probeTuple = (XATTupleImp)((XATTupleImp)leftTuples[x]).clone();
        		probeTuple.setProbe(true);
        		probeTuple.setStreamID(0);
        		clonedLeftTupleList.add(probeTuple);
        	}
        	clonedLeftTuples = (XATTuple[])clonedLeftTupleList.toArray(new XATTuple[0]);
        	//clean
        	leftTuples = (XATTuple[])null;
        	
        	stats_string.append(System.currentTimeMillis() + "\t");
        	leftTuples= lQueue.dequeue(lHowmany, this);
        	for(int x = 0; x< leftTuples.length;x++)
        		totalOutput += processLeftTuple(leftTuples[x], clonedLeftTuples[x]);
        	stats_string.append(System.currentTimeMillis() + "\t" + totalOutput + "\n");
        	return true;	
        } 
        
        // Both inputs have tuples: clone every queued tuple on each side, then merge by timestamp.
        // At most min(NUMBER_OF_TUPLES_TO_DEQUEUE, size1 + size2) merge passes run; a tuple still
        // held when they end is processed as well.
        if((size2 > 0 ) && (size1 > 0)){
        	lHowmany = 0;
        	rHowmany = 0;
        	// With a limit of 10 and queues of 3 and 4, total is 7 merge passes.
        	int total = (dequeueHowmany > (size1 + size2))? (size1 + size2): dequeueHowmany;
        	//clone left and right probe tuples in the while window before being processed
        	rightTuples = rQueue.peek(size2, this);  
        	for(int x = 0; x < rightTuples.length; x++){
            	XATTuple probeTuple = (XATTupleImp)((XATTupleImp)rightTuples[x]).clone();
        		probeTuple.setProbe(true);
        		probeTuple.setStreamID(1);
        		clonedRightTupleList.add(probeTuple);
        	}
        	clonedRightTuples = (XATTuple[])clonedRightTupleList.toArray(new XATTuple[0]);
        	//clean
        	rightTuples = (XATTuple[])null;
        	
        	leftTuples = lQueue.peek(size1, this);  
        	for(int x = 0; x < leftTuples.length; x++){
            	XATTuple probeTuple = (XATTupleImp)((XATTupleImp)leftTuples[x]).clone();
        		probeTuple.setProbe(true);
        		probeTuple.setStreamID(0);
        		clonedLeftTupleList.add(probeTuple);
        	}
        	clonedLeftTuples = (XATTuple[])clonedLeftTupleList.toArray(new XATTuple[0]);
        	//clean
        	leftTuples = (XATTuple[])null;
        	
   
        	stats_string.append(System.currentTimeMillis() + "\t");
        	for(int x = 0; x<total;x++){
        		// At most one pending tuple per side; a new one is dequeued only when that side's
        		// slot is empty and the side still has queued tuples.
        		if((lHowmany < size1) && (leftTuple == null)){
        			leftTuple = lQueue.dequeue(this);
        			lHowmany++;
        		}

        		if((rHowmany < size2) && (rightTuple == null)){
        			rightTuple = rQueue.dequeue(this);
        			rHowmany++;
        		}
        		
        		// The older tuple by max timestamp goes first, and ties favour the right side.
        		// Left 5 and right 5 processes the right tuple; left 3 and right 5 processes the
        		// left tuple.
        		if((rightTuple != null && leftTuple == null) || (rightTuple != null && (leftTuple.getMaxTimeStamp() - rightTuple.getMaxTimeStamp() >= 0))){
        			// rHowmany - 1 indexes the clone of the tuple most recently dequeued from the
        			// right, which is the pending one.
        			totalOutput += processRightTuple(rightTuple, clonedRightTuples[rHowmany - 1]);
        			rightTuple = null;
        		}	
        		else if((leftTuple != null && rightTuple == null) || (leftTuple != null && (rightTuple.getMaxTimeStamp() - leftTuple.getMaxTimeStamp() > 0))){
        			totalOutput += processLeftTuple(leftTuple, clonedLeftTuples[lHowmany - 1]);   
        			leftTuple = null;
        		}
        	}		
        	// A tuple left pending when the passes end is processed now, so no dequeued tuple is
        	// dropped.
        	if(rightTuple != null)
        		totalOutput += processRightTuple(rightTuple, clonedRightTuples[rHowmany - 1]);
        	if(leftTuple != null)
        		totalOutput += processLeftTuple(leftTuple, clonedLeftTuples[lHowmany - 1]);
        	stats_string.append(System.currentTimeMillis() + "\t" + totalOutput + "\n");
        	
        	try{
        		// The counts reflect the tuples actually dequeued during the merge, not the batch
        		// limit.
        		lQueue.setProperty("DEQUEUED_TUPLE_COUNT", ""+lHowmany);
        		rQueue.setProperty("DEQUEUED_TUPLE_COUNT", ""+rHowmany);
        		this.setNumberOfPossibleOutputs();
        	} catch(Exception e){
        		System.out.println(e);
        	}
        	return true;	
               
        }
    
        // Reached only when neither input has tuples.
        return true;
    }
    
    public void setDefaultProperties() {
        super.setDefaultProperties();
        addProperty("TIME_WINDOW" , "0");
        addProperty("START_WINDOW" , "0");
        addProperty("END_WINDOW" , "0");
        // State type defaults to a short name; initState passes its argument to Class.forName, so
        // it needs a loadable class name.
        addProperty("STATE_TYPE", "PIPEWFIFOSTATE");
    }

    public void setExpression(ExpressionStr expr) {
        this.expression = expr;
    }

    /**
     * Uses the simple class name after the last dot. An OBJECT_ID of "-1" is replaced by the hash
     * code alone.
     */
    public String toString() {
        String rs = new String();
        String sName = this.getClass().getName();
        int index = 0;
        for (index = sName.length() - 1; index >= 0; index--)
            if (sName.charAt(index) == '.')
                break;
        rs = sName.substring(index + 1) + " ";
        String id = this.getProperty("OBJECT_ID");
        if ("-1".equals(id))
            rs += " " + this.hashCode();
        else
            rs += id + " " + this.hashCode();
        if (isActive())
        	rs += " ACTIVE ";
        else
        	 rs += " INACTIVE ";  	
        return rs;
    }

    /**
     * Like toString, but it shows only the hash code or only the ID, and adds the predicate and
     * window size on separate lines.
     */
    public String toToolTipString() {
        String rs = new String();
        String sName = this.getClass().getName();
        int index = 0;
        for (index = sName.length() - 1; index >= 0; index--)
            if (sName.charAt(index) == '.')
                break;
        rs = sName.substring(index + 1) + " ";
        String id = this.getProperty("OBJECT_ID");
        if ("-1".equals(id))
            rs += this.hashCode();
        else
            rs += id;
        if (isActive())
        	rs += " ACTIVE ";
        else
        	 rs += " INACTIVE ";  	
        rs += "\n";
        rs += "predicate: " + expression + "\n";
        rs += "window size = " + windowSize + "\n"; 
        return rs;
    }

    /**
     * Gives the states consecutive IDs and returns the next free one: startID 5 gives states 5 and
     * 6 and returns 7.
     */
    public int setStateID(int startID) {
        if (states == null)
            return startID;
        for (int i = 0; i < states.length; i++) {
            states[i].setStateID(startID);
            startID++;
        }
        return startID;
    }

    /**
     * Writes the accumulated timing lines to a file and always reports success.
     */
    public boolean finalizeOperation() {
    	printStatsToFile();
        System.out.println("\n\nStatistic Collection Done\n");
        return true;
    }
    
    /**
     * These state-cleanup and state-matching hooks always return false and change nothing.
     */
    public boolean cleanAccumulatedTuples(long maxtimestamp)
    {
    	return false;
    }
    
    public boolean cleanAllAccumulatedTuples()
    {
    	return false;
    }
    
	public boolean matchStates(XATStreamOperator op)
	{
		return false;
	}
	
	public boolean hasUnmatchedState()
	{
		return false;
	}
	
	public boolean recomputeUnmatchedState(){
		return false;
	}  
}
