/*
 * Runs a two-input sliding-window join over a left and a right input queue. Each run() call takes
 * a batch of tuples, and each tuple first purges the opposite state, then probes it and sends the
 * matches to every output queue, and last is inserted into its own state. When both queues hold
 * tuples, the two sides are processed in max-timestamp order, with ties going to the right side.
 * Start and end times and output counts of each call go to stats_string, which printStatsToFile
 * writes out.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.FileWriter;
import java.io.IOException;

public class RegularWBinaryJoinOperatorImp extends PipeWBinaryJoinOperatorHeadImp {
    public RegularWBinaryJoinOperatorImp(XATNode node) {
        super(node);
    }

	/**
	 * Purging before probing keeps expired right tuples out of the matches, and inserting
	 * afterwards lets later right tuples find this one when they probe the left state.
	 */
	private int processLeftTuple(XATTuple tuple) {
		int ret = 0;
		XATTuple[] joinedtuples = (XATTuple[]) null;
        //purge right state first
        (((PipeWFIFOState)states[1])).purgeByTuplePipeCross(tuple);
        
        joinedtuples = ((PipeWFIFOState)states[1]).probe(tuple,getExpression(),1);	        
        // ret grows by the match count once per output queue, so 3 matches and 2 output queues
        // return 6.
        for (int i = 0; i < getOutputQueueCount(); i++) {
            getOutputQueue(i).enqueue(joinedtuples, this);
            ret += joinedtuples.length;
        }
        
        // insert tuple into leftState
        (((PipeWFIFOState)states[0])).insertTuple(tuple);
        
        return ret;
	}

	/**
	 * Mirror of processLeftTuple, with the roles of states 0 and 1 swapped.
	 */
	private int processRightTuple(XATTuple tuple) {
		int ret = 0;
		XATTuple[] joinedtuples = (XATTuple[]) null;
        //purge left state first
        (((PipeWFIFOState)states[0])).purgeByTuplePipeCross(tuple);
        
        joinedtuples = ((PipeWFIFOState)states[0]).probe(tuple,getExpression(),0);	        
        for (int i = 0; i < getOutputQueueCount(); i++) {
            getOutputQueue(i).enqueue(joinedtuples, this);
            ret += joinedtuples.length;
        }
        
        // insert tuple into rightState
        (((PipeWFIFOState)states[1])).insertTuple(tuple);
        
        return ret;
	}
    
    @Override
    public boolean run() {
        XATTuple leftTuple = null;
        XATTuple[] leftTuples = (XATTuple[]) null;
        XATTuple rightTuple = null;
        XATTuple[] rightTuples = (XATTuple[]) null;
        
        // Nothing can be joined until both input schemas are known, so the call reports no work.
        if (getLeftInputQueue().getSchema() == null ||
                getRightInputQueue().getSchema() == null) {
            return false;
        }

        // Each output queue still lacking a schema is set up before any tuple is enqueued to it.
        for(int i = 0; i < getOutputQueueCount(); i++) {
            if(getOutputQueue(i).getSchema() == null) {
                init(i);
            }
        }

        XATQueue lQueue = getLeftInputQueue();
        XATQueue rQueue = getRightInputQueue();
        int size1 = lQueue.getQueueSize(this);
        int size2 = rQueue.getQueueSize(this);
        int lHowmany = 0;
        int rHowmany = 0;

        // The property must hold an integer text, since parseInt throws on anything else.
        int dequeueHowmany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
        int totalOutput = 0;
        
        if(size1 <= 0 && size2 > 0) { // only right queue has tuples
        	lHowmany = 0;
            // The batch is the smaller of the property and the queue size, so a batch of 50 with
            // 20 waiting takes 20.
            rHowmany = (dequeueHowmany > size2) ? size2 : dequeueHowmany;

            try {
                // In the one-sided branches the counts are known in advance and are recorded
                // before dequeuing.
                lQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(lHowmany));
                rQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(rHowmany));
                setNumberOfPossibleOutputs();
            } catch (Exception e) {System.out.println(e);}

            //statistics
            stats_string.append(System.currentTimeMillis()+"\t");

            rightTuples = rQueue.dequeue(rHowmany, this);
            for(int x=0; x<rightTuples.length; x++)
                totalOutput += processRightTuple(rightTuples[x]);
            
            //statistics
            stats_string.append(System.currentTimeMillis()+"\t"+totalOutput+"\n");

            return true;
        } else if (size2 <= 0 && size1 > 0) { // only left queue has tuples
        	rHowmany = 0;
            lHowmany = (dequeueHowmany > size1) ? size1 : dequeueHowmany;

            try {
                lQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(lHowmany));
                rQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(rHowmany));
                setNumberOfPossibleOutputs();
            } catch (Exception e) {System.out.println(e);}

            //statistics
            stats_string.append(System.currentTimeMillis()+"\t");

            leftTuples = lQueue.dequeue(lHowmany, this);
            for(int x=0; x<leftTuples.length; x++)
                totalOutput += processLeftTuple(leftTuples[x]);
            
            //statistics
            stats_string.append(System.currentTimeMillis()+"\t"+totalOutput+"\n");

            return true;
        } else if (size2 > 0 && size1 > 0) { // both have tuples
            lHowmany = 0;
            rHowmany = 0;
            
            // Loop rounds are capped at the combined size, so sizes 3 and 4 with a batch of 5 give
            // 5 rounds.
            int total = (dequeueHowmany > (size1+size2)) ? (size1+size2) : dequeueHowmany;
            
            //statistics
            stats_string.append(System.currentTimeMillis()+"\t");
            
            // Each round refills at most one empty head per side and processes at most one tuple,
            // and x advances even if nothing was processed.
            for(int x=0; x<total;) {
                if(lHowmany < size1 && leftTuple == null) {
                    leftTuple = lQueue.dequeue(this);
                    lHowmany++;
                }

                if(rHowmany < size2 && rightTuple == null) {
                    rightTuple = rQueue.dequeue(this);
                    rHowmany++;
                }

                // The right tuple goes first when its max timestamp is not later than the left
                // one's, so equal timestamps favour the right side.
                if(rightTuple != null &&
                		(leftTuple == null
                    || (rightTuple != null && leftTuple.getMaxTimeStamp()-rightTuple.getMaxTimeStamp() >= (long)0))) {
                	totalOutput += processRightTuple(rightTuple);
                	rightTuple = null;
                }else
                if(leftTuple != null &&
                        (rightTuple == null
                    || (leftTuple != null && rightTuple.getMaxTimeStamp()-leftTuple.getMaxTimeStamp() > (long)0))) {
                    totalOutput += processLeftTuple(leftTuple);
                    leftTuple = null;
                }
                x++;
            }
            // Heads already dequeued but not processed when the rounds run out are handled here,
            // so no taken tuple is dropped.
            if(leftTuple != null)
                totalOutput += processLeftTuple(leftTuple);
            if(rightTuple != null)
                totalOutput += processRightTuple(rightTuple);
            
            //statistics
            stats_string.append(System.currentTimeMillis()+"\t"+totalOutput+"\n");

            // In the two-sided branch the per-side counts are only known after the loop, so they
            // are recorded last.
            try {
                lQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(lHowmany));
                rQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(rHowmany));
                setNumberOfPossibleOutputs();
            } catch (Exception e) {System.out.println(e);}
        }

        return true;        
    }
//statistics
    @Override
    public void printStatsToFile() {
		try {
			// The current millisecond time in the name gives each call its own file, which is
			// opened in append mode.
			final String fileName = new String("RegularJoin_"+System.currentTimeMillis()+".txt");
			FileWriter out = new FileWriter(fileName, true);

			out.write(stats_string.toString());

			out.close();
		}catch (IOException e) { System.out.println(e.toString()); }
	}	

};
