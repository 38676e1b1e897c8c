/*
 * Takes one input queue whose tuples carry a probe flag and a stream ID (0 for left, anything else
 * for right), and dispatches each tuple by those two fields. A probe tuple purges the opposite
 * window state and probes it with the join expression. Its results go to every output queue, and
 * the probe itself is never stored or forwarded. Regular tuples go to the inherited per-side
 * handlers. States, the expression and the timing buffer are inherited.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.FileWriter;
import java.io.IOException;

public class PipeWBinaryJoinOperatorTailImp extends PipeWBinaryJoinOperatorBodyImp {
      
    public PipeWBinaryJoinOperatorTailImp(XATNode node) {
        super(node);
    }

    /**
     * The purged tuples are discarded here rather than forwarded. The return value counts results
     * once per output queue, so 2 matches with 3 queues returns 6.
     */
    int processLeftProbeTuple(XATTuple tuple){
        int ret = 0;
        XATTuple[] joinedtuples = (XATTuple[])null;
        
        //purge tuple
    	((PipeWFIFOState)states[1]).purgeByTuplePipeCross(tuple);
    	
    	joinedtuples = ((PipeWFIFOState)states[1]).probe(tuple, expression, 1);
    	// Unlike the head operator, every output queue receives join results, since this operator
    	// has no queue reserved for purged tuples.
    	for (int i = 0; i < getOutputQueueCount(); i++) {
    		// probe tuple is not inserted to the state, and also is not put on the output queue
        	getOutputQueue(i).enqueue(joinedtuples, this);
            ret += joinedtuples.length;
        }
    	return ret;
    }

    /**
     * Mirror of processLeftProbeTuple, for stream IDs other than 0. It purges and probes the left
     * state.
     */
    int processRightProbeTuple(XATTuple tuple){
        int ret = 0;
        XATTuple[] joinedtuples = (XATTuple[])null;
        
        //purge tuple
    	((PipeWFIFOState)states[0]).purgeByTuplePipeCross(tuple);
    	
    	joinedtuples = ((PipeWFIFOState)states[0]).probe(tuple, expression, 0);
    	for (int i = 0; i < getOutputQueueCount(); i++) {
    		// probe tuple is not inserted to the state, and also is not put on the output queue
        	getOutputQueue(i).enqueue(joinedtuples, this);
            ret += joinedtuples.length;
        }
    	return ret;
    }

    public boolean run() {
        XATTuple tuple = null;
   
        //Here check if there is schema from the input xatqueue 
        if(getInputQueue().getSchemas()==null) return false;
        
        // Get output schemas from the input schemas
        for (int i = 0; i < getOutputQueueCount(); i++)
        	if(getOutputQueue(i).getSchema()==null) 
        		init(i);

        // now checking for input data tuples
        XATQueue inputQueue = getInputQueue();
        int size1 = inputQueue.getQueueSize(this);
        int howmany=0;

        int dequeueHowmany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
        // The batch is min(limit, queued), so a limit of 5 with 2 queued processes 2 tuples.
        int total = ( dequeueHowmany >size1)? size1: dequeueHowmany;
        
        int totalOutput = 0;
        stats_string.append(System.currentTimeMillis() + "\t");
        for(int x = 0; x<total;x++){
        	tuple = inputQueue.dequeue(this);
        	howmany++;
        	if(tuple.isProbe()){
        		if(tuple.getStreamID() == 0){
        			totalOutput += processLeftProbeTuple(tuple);
        		}
        		else{
        			totalOutput += processRightProbeTuple(tuple);
        		}
        	}
        	else{
        		if(tuple.getStreamID() == 0){
        			// Regular tuples add nothing to totalOutput, so the timing line counts only
        			// results from probe tuples.
        			processLeftRegularTuple(tuple);

        		}
        		else{
        			processRightRegularTuple(tuple);
        		}
        	}
        }
        stats_string.append(System.currentTimeMillis() + "\t" +totalOutput + "\n");

        try{
        	 // Publishes how many tuples this call actually dequeued.
        	 inputQueue.setProperty("DEQUEUED_TUPLE_COUNT", ""+howmany);
             setNumberOfPossibleOutputs();
        } catch(Exception e){
        	System.out.println(e);
        }
     
        return true;
    }



	public void printStatsToFile() {
        try {
        	// The file name prefix differs from the head operator's, so the two operators'
        	// statistics land in separate files.
        	String fileName = new String("PipeJoinTail_" + System.currentTimeMillis() + ".txt");
            FileWriter out = new FileWriter(fileName, true);
            out.write(stats_string.toString());
            out.close();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }
}
