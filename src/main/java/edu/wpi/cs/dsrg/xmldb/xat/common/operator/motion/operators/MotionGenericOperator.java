package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.List;

/**
 * Base for motion operators. The iteration count, delta and supported object/query counts are
 * static, so every motion operator shares one value and setting it through any of them changes it
 * for all.
 */
public abstract class MotionGenericOperator extends XATMultiQueueWindowStreamOperatorImp implements IMotionGenericOperatorInterface
{
    // how many iterations have been run
    protected static int executionIterationCount;

    // the period between two iterations
    protected static int delta;
    
    //the number of supported objects of this implementation. this is more of an optimization factor and 
    //helps us redefine the class arrays
    protected static int numberOfSupportedObjects;
    
    //the number of supported queries of this implementation. this is more of an optimization factor and 
    //helps us redefine the class arrays
    protected static int numberOfSupportedQueries;
    
    /** 
     * Constructor
     * 
     * @param xatNode    The XATNode of this XATOperator
     */
    public MotionGenericOperator(XATNode xatNode)
    {
        super(xatNode);
    }
    
    /**
     * Get the value of the execution iteration count
     * @return	The execution iteration count
     */
    public static int GetExecutionIterationCount()
    {
        return executionIterationCount;
    }
    
    /**
     * Set the incremented value of execution iteration count to use it in other operators
     * @param incrementedCounter	The incremented value
     */
    public static void SetExecutionIterationCount(int incrementedCounter)
    {
    	// Stores the value as given; callers must pass the already incremented count, because
    	// nothing is incremented here.
    	executionIterationCount = incrementedCounter;
    }
    
    /**
     * Get the value of the delta between two iterations
     * @return	The value of the delta between two iterations
     */
    public static int GetDelta()
    {
    	return delta;
    }
    
    /**
     * Set the new value of this operator's delta
     * @param newDelta	The new value of the delta to assign
     */
    public static void SetDelta(int newDelta)
    {
    	delta = newDelta;
    }

    /**
     * True when the last buffered future tuple (timestamp in column 4) lies at or past the given
     * interval end: a stream may deliver nothing new while its future tuples already reach past it.
     */
    protected static boolean LastTupleReaches(List futureTuples, float intervalEnd)
    {
    	return futureTuples.size() > 0 && Float.parseFloat(((XATTuple) futureTuples.get(
    			futureTuples.size() - 1)).getCell(4).toString()) >= intervalEnd;
    }
    
    /** 
     * Creates the tooltip details for current operator
     * @return	The created tooltip details
     */
    public String toToolTipString()
    {
        // get the name of current operator
        String rs = new String();
        // Scan back to the last '.' to keep only the simple class name, e.g. "a.b.Foo" gives
        // "Foo"; with no dot index ends at -1 and substring(0) keeps the whole name.
        String sName = getClass().getName();
        int index = 0;
        for (index = sName.length() - 1; index >= 0; index--)
        {
            if (sName.charAt(index) == '.')
            {
                break;
            }
        }
        rs += sName.substring(index + 1) + " ";

        // get the id of current operator
        String id = getProperty("OBJECT_ID");
        
        if ("-1".equals(id))
        { // if it doesn't have an OBJECT_ID property
            rs += hashCode();
        }
        else
        {
            rs += id;
        }

        if(isActive()){
            rs += " ACTIVE ";
        } else {
            rs += " INACTIVE ";
        }
        
        rs += "\n";
        rs += "window size = " + windowSize + "\n";

        return rs;
    }
    
    /**
     * Clean the accumulated tuples in the current operator's queues
     * @param maxtimestamp	The maxTimeStamp of the tuples that must be deleted from memory
     * @return	true if cleaning is completed successfully. false otherwise
     */
    public boolean cleanAccumulatedTuples(long maxtimestamp)
    {
        // Both input schemas must exist before anything is counted; otherwise false is returned at
        // once.
        if (getLeftInputQueue().getSchema() == null || getRightInputQueue().getSchema() == null)
        {
            return false;
        }

        // if for some reason its executed before activated
        if (getOutputQueue().getSchema() == null)
        {
            // init runs only when the output schema is still missing, so an already initialized
            // operator is not reset.
            init();
        }

        XATQueue lQueue = getLeftInputQueue();
        XATQueue rQueue = getRightInputQueue();
        XATTuple[] tuples;

        int size1 = lQueue.getQueueSize(this);
        int size2 = rQueue.getQueueSize(this);

        // how many tuples to remove
        int lHowmany = size1;
        int rHowmany = size2;
        // For old-box inputs only the leading tuples whose max timestamp is below maxtimestamp are
        // counted, and the scan stops at the first tuple that is not. For example, timestamps 3,
        // 5, 9 with maxtimestamp 6 give a count of 2. Other inputs count their whole queue.
        if (lQueue.isOldBoxInput())
        {
            // must iterate on queue to remove some tuples
            tuples = lQueue.peek(size1, this);
            for (int i = 0; i < size1; i++)
            {
                if (tuples[i].getMaxTimeStamp() >= maxtimestamp)
                {
                    lHowmany = i;
                    break;
                }
            }
        }

        if (rQueue.isOldBoxInput())
        {
            // must iterate on queue to remove some tuples
            tuples = rQueue.peek(size2, this);
            for (int i = 0; i < size2; i++)
            {
                if (tuples[i].getMaxTimeStamp() >= maxtimestamp)
                {
                    rHowmany = i;
                    break;
                }
            }
        }

        // if none to remove
        if (lHowmany + rHowmany == 0)
        {
            return false;
        }

        lQueue.dequeue(lHowmany, this);
        rQueue.dequeue(rHowmany, this);

        if (debugFlag)
        {
            System.out.println("dequeue " + lHowmany + "tuples from left queue");

            System.out.println("dequeue " + rHowmany + "tuples from right queue");
        }

        return true;
    }
    
    /**
     * Clean the accumulated tuples of the current operator
     * @return	true if the cleaning process is completed. false otherwise
     */
    public boolean cleanAllAccumulatedTuples()
    {
        if (getLeftInputQueue().getSchema() == null || getRightInputQueue().getSchema() == null)
        {
            return false;
        }

        // if for some reason its executed before activated
        if (getOutputQueue().getSchema() == null)
        {
            init();
        }

        XATQueue lQueue = getLeftInputQueue();
        XATQueue rQueue = getRightInputQueue();

        // how many tuples to remove
        int lHowmany = lQueue.getQueueSize(this);
        int rHowmany = rQueue.getQueueSize(this);
		
        // if none to remove
        if (lHowmany == 0 && rHowmany == 0)
        {
            return false;
        }

        lQueue.dequeue(lHowmany, this);
        rQueue.dequeue(rHowmany, this);

        if (debugFlag)
        {
            System.out.println("dequeue " + lHowmany + "tuples from left queue");

            System.out.println("dequeue " + rHowmany + "tuples from right queue");
        }

        return true;
    }
    
    /**
     * Adjust the state id counters
     * @param startID	The id number to start the state
     * @return int	The id of the next state in the plan
     */
    @Override
    public int setStateID(int startID) {
	    
    	// Without states the start id is passed on unchanged, so the next operator in the plan
    	// numbers from the same value.
    	if(states == null) return startID;
    	
	    // assign consecutive ids to the states of this operator
	    for(int i=0; i < states.length; i++){
	    	// Ids are consecutive: startID 4 with three states gives 4, 5, 6 and returns 7 for the
	    	// next operator.
	    	states[i].setStateID(startID);
	    	startID++;
	    }
	    
	    return startID;
	}

    /**
     * Check if there are matched states between this state and the argument operator
     * @param newboxoperator	The operator to match states with
     * @return	true If there are states between the two operators
     */
	//match states for plan redistribution, when the new plan arrives
    public boolean matchStates(XATStreamOperator newboxoperator){
    	// Every pair with equal state ids is matched, comparing all states of this operator
    	// against all states of the new one. A target state that matches several source states
    	// ends with the content of the last one copied.
    	int thisSize = states.length;
    	int thatSize = newboxoperator.getState().length;
       	
    	// two arrays required for ID matching
    	OperatorState[] thatstates = newboxoperator.getState();
    	
    	boolean hasmatchedstate =false;
    	
    	for(int i=0; i < thisSize; i++){
    		for(int j=0; j < thatSize; j++){
    			if(states[i].getStateID()==thatstates[j].getStateID()){
    				thatstates[j].setMatched(true);
    				thatstates[j].copyStateContent(states[i]);
    				hasmatchedstate = true;
    			}
    		}
    	}
    	return hasmatchedstate;
    }

    /**
     * Finalize the current operation 
     * @return	true if finalization successful. false otherwise
     */
    public boolean finalizeOperation(){
    	// Always reports false here.
    	return false;
    }
    
    /**
     * Each concrete motion operator supplies its own main loop.
     */
    @Override
    public abstract boolean run();
}
