package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;
import java.util.Random;

/**
 * Multi-way join in which each base-stream tuple is processed as female, as male, or both,
 * depending on a random draw weighted by numOfNode and numOfCopy.
 */
public class RegularWMJoinOperatorCTRImp extends PipeWMJoinOperatorBasicImp{
	/**
	 * Both values stay 0 until their setters are called.
	 */
	int numOfNode=0, numOfCopy=0;
	private Random rand = new Random();
	
	public RegularWMJoinOperatorCTRImp(XATNode node) {
        super(node);
    }
	
	public RegularWMJoinOperatorCTRImp(RegularWMJoinOperatorCTRImp oldop, XATNode newnode){
		super(oldop, newnode);
    }
    
    public RegularWMJoinOperatorCTRImp(XATNode init, int n){
    	super(init, n);
    }
    
    @Override
    public void initResult(int outputQueueId) {
        // The schema is built only when it is missing or empty. The columns of each input schema
        // are concatenated, and the name joins the input names with '#', e.g. "#A#B".
        XATQueueSchema outSchema = getOutputQueue(outputQueueId).getSchema();

        if (outSchema == null || outSchema.getLength() == 0) {
            String schemaName = new String();
            outSchema = new XATQueueSchema();

            Iterator it = getInputQueues();
            while (it.hasNext()) {
                XATQueueSchema inSchema =
                    ((XATQueue) it.next()).getSchema();
                if (inSchema == null) continue;

                schemaName = schemaName+"#"+inSchema.getName();
                Iterator j = inSchema.getColNames().iterator();
                while (j.hasNext()) {
                    outSchema.addColumn((String)j.next());
                }
            }

            outSchema.setName(schemaName);
            getOutputQueue(outputQueueId).setSchema(outSchema);
        }

        setHasInit(true);
    }

    /* 
     * Processes up to ten tuples from all inputs in timestamp order; tuples
     * from base streams are handled as female and/or male with a probability
     * derived from the node and copy counts, the rest as intermediate results.
     */
    @Override
    public boolean run() {
        XATTuple[] tuples = new XATTuple[getInputQueueCount()];

        // The last two inputs may still lack a schema at this point.
        for(int i = 0; i < getInputQueueCount()-2; i++) {
            if(getInputQueue(i).getSchema() == null) return false;
        }
        
        if(getOutputQueue(getOutputQueueCount()-1) != null) {
            if(getOutputQueue(getOutputQueueCount()-1).getSchema() == null) {
                initResult(getOutputQueueCount()-1);
            }
        }

        Iterator it = getInputQueues();

        int size = 0;
        while (it.hasNext()) {
            XATQueue inputQueue = (XATQueue) it.next();
            size = size+inputQueue.getQueueSize(this);
        }
        int dequeueHowmany = 10;
        // A run refills at most ten times, or fewer if the inputs hold fewer in total; heads already taken are always processed.
        final int total = (dequeueHowmany > (size)) ? (size) : dequeueHowmany;
        int totalOutput = 0;
        
        XATTuple tempTuple = null;
        XATQueue tempQueue = null;
        
        
        // One head tuple is taken from each input. After a head is processed, its slot is refilled
        // from the same queue.
        for(int y = 0; y < getInputQueueCount(); y++) {
        	tempTuple = null;
            tempQueue = null;

        	tempQueue = getInputQueue(y);
        	if(tempQueue.getQueueSize() > 0) tempTuple = tempQueue.dequeue(this);
        	tuples[y] = tempTuple;
        }
                
        for(int x=0; ;x++) {
            int z = findTupleWithMinTimestamp(tuples);
            if(z == -1) break;
            XATTuple tuple = tuples[z];
            if(tuple.getTimeEnter() == 0) tuple.setTimeEnter(System.currentTimeMillis());
            // Every queue except the last carries base-stream tuples; the last one carries
            // intermediate results.
            if(z < getInputQueueCount()-1){//from base table
            	// With r in [0,1), numOfNode=6 and numOfCopy=1, the female test r*4<=1 passes a
            	// quarter of the time and the male test r*1<=4 always passes. With both values at
            	// 0, only the female step runs.
            	if(rand.nextDouble()*(numOfNode-2)<=numOfCopy*numOfCopy) processFemaleTuple(tuple,z);//process as female with probability
            	if(rand.nextDouble()*numOfCopy*numOfCopy<=(numOfNode-2)) processMaleTuple(tuple,z);			//process as male with probability
            }else
            	processIntermediateResult(tuple, z);
            tempTuple = null;
            tempQueue = null;
            
            tempQueue = getInputQueue(z);
            if(x < total-1 && tempQueue.getQueueSize() > 0) tempTuple = tempQueue.dequeue(this);
            tuples[z] = tempTuple;
            
            
        }
        
        //statistics on every second
        final long timeNow = System.currentTimeMillis()/1000;
    	// The state size is recorded at most once per wall-clock second.
    	if(timeNow != secondCounter){
    		state_string.append(getStateSize()+"\n");
    		secondCounter = timeNow;
    	}
        
        return true;
    }

    

    /**
     *
     * Male step (for new tuple from base table)
     * will be called by run()
     *
     */
    @Override
    int processMaleTuple(XATTuple tuple, int from) {
        int outputCount = 0;
        XATTuple[] joinedtuples=(XATTuple[])null;

        //activation table
        for(int i=0;i<numOfInputs;i++){
        	((PipeWFIFOState)(states[i])).purgeByTuplePipeCross(tuple);
        }

        int toBeProbe = joinOrderings[from][0];

		/*
		 * join new tuple with tuples in the corresponding opposite window
		 */
        joinedtuples = ((PipeWFIFOState)(states[toBeProbe])).probe(tuple,getExpression(0,0));
        for (int i=0;i<joinedtuples.length;i++) {
            // set streamID to inform operators where to find its stateToJoin
            joinedtuples[i].setStreamID(from);
            joinedtuples[i].setOpID(getOperatorID());
            joinedtuples[i].setStateToJoin(joinOrderings[from][1]);
        }
        getOutputQueue(getOutputQueueCount()-2).enqueue(joinedtuples,this);

        outputCount += joinedtuples.length;

        return outputCount;
    }

    /**
     *
     * Female step (for intermediate results)
     * will be called by run()
     *
     * we use a different function to process intermediate results
     * because they may come from any source stream and their
     * acictivation tables can be different even though they are
     * in the same relative position to the source stream
     *
     */
    @Override
    int processIntermediateResult(XATTuple tuple, int z) {
        int outputCount = 0;
        XATTuple[] joinedtuples=new XATTuple[0];
        boolean finalResult = false;

        // Results that reached the final state go to the last output queue and are counted by
        // outputStat. All others return to the second-to-last queue for another probe.
        int toBeProbe = tuple.getStateToJoin();
		joinedtuples = ((PipeWFIFOState)(states[toBeProbe])).probe(tuple,getExpression(0,0));
		for (int i=0;i<joinedtuples.length;i++) {
            joinedtuples[i].setStreamID(tuple.getStreamID());
            joinedtuples[i].setOpID(getOperatorID());
            //if there are more streams to join, probe the state accordingly
            int j=0;
            for(j=0;j<numOfInputs-2&&joinOrderings[tuple.getStreamID()][j]!=tuple.getStateToJoin();j++);
            if(j==(numOfInputs-2))
            	finalResult = true;//probe final state
            else
            	joinedtuples[i].setStateToJoin(joinOrderings[tuple.getStreamID()][j+1]);
		}
		if(finalResult){
			getOutputQueue(getOutputQueueCount()-1).enqueue(joinedtuples,this);
			//update output stat
			outputStat(joinedtuples);
        }else
			getOutputQueue(getOutputQueueCount()-2).enqueue(joinedtuples,this);
		outputCount += joinedtuples.length;
        
        return outputCount;
    }
    
    @Override
    int findTupleWithMinTimestamp(XATTuple[] tuples){
        int ret = -1;
        XATTuple tempTuple = null;

        // intermediate results in the last slot take precedence
        if(tuples[tuples.length-1] != null) {ret = tuples.length-1; return ret;}

        for(int i=0; i<tuples.length; i++){
            if(tuples[i] != null) {
                if (tempTuple == null ||
                        tuples[i].getMaxTimeStamp() <= tempTuple.getMaxTimeStamp()) {
                    ret = i;
                    tempTuple = tuples[i];
                }
            }
        }
        return ret;
    }
    
    public void setNumOfNode(int input){
    	numOfNode = input;
    }
    
    public void setNumOfCopy(int input){
    	numOfCopy = input;
    }


}
