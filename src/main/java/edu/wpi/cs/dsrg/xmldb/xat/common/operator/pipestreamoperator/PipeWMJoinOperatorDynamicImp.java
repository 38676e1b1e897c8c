/*
 * Runs a multi-way windowed join that passes partial results through an intermediate queue instead
 * of joining all states at once. run takes a batch of tuples from the input queues in timestamp
 * order. Each stream tuple is cloned: the probe copy goes to processMaleTuple and the stored copy
 * to processFemaleTuple, while tuples on the last input queue go to processIntermediateResult.
 * Partial joins are written to the second-to-last output queue, tagged with the next state to
 * probe, and finished joins go to the last output queue. lockedHash counts, per tuple index, how
 * many intermediate hops its ending marker still has to make before every state is purged by that
 * tuple.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Hashtable;
import java.util.Iterator;

public class PipeWMJoinOperatorDynamicImp extends PipeWMJoinOperatorBasicImp implements PipeWMJoinOperator {

	
	public PipeWMJoinOperatorDynamicImp(PipeWMJoinOperatorDynamicImp oldop,
			XATNode newnode) {
		super(oldop, newnode);
	}
	
	public PipeWMJoinOperatorDynamicImp(XATNode init) {
		super(init);
	}
	
	public PipeWMJoinOperatorDynamicImp(XATNode init, int n) {
		super(init);
		// numOfInputs is used both as the number of states purged and, minus two, as the hop count
		// stored in lockedHash.
		numOfInputs = n;
	}

	
	/**
	 * Maps a tuple index (Integer) to the number of intermediate hops its ending marker has left;
	 * run adds entries and processIntermediateResult decrements or removes them.
	 */
	Hashtable lockedHash = new Hashtable();
	
	
	/**
	 * Last index handed out by increaseTupleIndex; the probe clone and the stored tuple share it,
	 * so an ending marker can be matched back to its lockedHash entry.
	 */
	int index = 0;
	
	
	public boolean run(){
		XATTuple[] tuples=new XATTuple[getInputQueueCount()];
		int total = 0;
		// Only the input queues before the last are checked; the last input queue, which carries
		// partial joins, is not required to have a schema yet.
		for (int i=0;i<getInputQueueCount()-1;i++){			
			if (getInputQueue(i).getSchema()==null){
				return false;
			}
		}
		// Output queue i receives the tuples from input i (see processMaleTuple); the
		// partial-result queue at count-2 is not initialized by this loop.
		for (int i=0;i<getOutputQueueCount()-2;i++){
			if (getOutputQueue(i).getSchema()==null){
				init(i);				
			}		
		}
		if ((getOutputQueue(getOutputQueueCount()-1)!=null)&&
				(getOutputQueue(getOutputQueueCount()-1).getSchema()==null)){
			initResult(getOutputQueueCount()-1);
		}
			
		Iterator it = getInputQueues();
		int size=0;
		while (it.hasNext()){
			XATQueue inputQueue = (XATQueue) it.next();
			size+=inputQueue.getQueueSize(this);
		}		
		// The batch size is the smaller of the NUMBER_OF_TUPLES_TO_DEQUEUE setting and the total
		// queued, e.g. a setting of 50 with 12 tuples waiting gives 12; parseInt throws if the
		// property is absent or not a number.
		int dequeueHowmany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		if (dequeueHowmany>size){
			total = size;
		}else{
			total = dequeueHowmany; 
		}
			
		int totalOutput=0;
		
		// Appends the state size to state_string at most once per wall-clock second.
		long timeNow = System.currentTimeMillis()/1000;
		if (timeNow!=secondCounter){
		state_string.append(getStateSize()+"\n");
		secondCounter = timeNow;
		}

		
		XATTuple tempTuple = null;
		XATQueue tempQueue = null;
		// Keeps the head of each input queue in tuples so the timestamp comparison needs no
		// dequeue; a null slot stands for an empty queue.
		for (int y=0;y<getInputQueueCount();y++){
			tempTuple = null;
			tempQueue = null;
			tempQueue = getInputQueue(y);
			if (tempQueue.getQueueSize()>0)
				tempTuple = tempQueue.peek(this);
			tuples[y] = tempTuple;
		}			
			
		for (int x=0;x<total;x++){
			int z=-1;
			// The queue whose head has the smallest timestamp is consumed next; -1 ends the batch
			// early.
			z=findTupleWithMinTimestamp(tuples);
			if (z==-1)
				break;
			XATTuple tuple=null;
			tuple = getInputQueue(z).dequeue(this);

			if (z<getInputQueueCount()-1){
				
						// A new tuple gets a fresh index and this operator's ID, and its
						// lockedHash counter starts at numOfInputs-2, the number of intermediate
						// hops its marker makes: with 4 inputs the marker is created after probing
						// ordering position 0, then visits positions 1 and 2.
						if (tuple.isNew()){
							increaseTupleIndex();  
							tuple.setIndex(index);
							tuple.setOpID(getOperatorID());
							tuple.setToNew(false);
							lockedHash.put (new Integer(tuple.getIndex()), new Integer(numOfInputs-2));
							XATTupleImp probeTuple = (XATTupleImp)((XATTupleImp)tuple).clone();
							probeTuple.setProbe(true);  
							probeTuple.setOpID(getOperatorID());
							probeTuple.setToNew(false);
							probeTuple.setIndex(index);
							totalOutput+=processMaleTuple(probeTuple, z);
							processFemaleTuple(tuple, z);
						}
						else if (tuple.getOpID()!=getOperatorID()){
				
							if (tuple.isProbe()){
								totalOutput+=processMaleTuple(tuple, z);
							}else{
								processFemaleTuple(tuple, z);
							}
						}

			}
			else{
				processIntermediateResult(tuple, z);
			}
			// Only the slot of the queue just consumed is refilled; the other heads are unchanged.
			tempTuple=null;
			tempQueue=null;
			tempQueue = getInputQueue(z);
			if (tempQueue.getQueueSize()>0)
				tempTuple = tempQueue.peek(this);
			tuples[z] = tempTuple;
		}				
		
		return true;
	}

	/**
	 * Echoes the tuple to output queue `from`, then joins it against the first state in
	 * joinOrderings[from]. Results are tagged with the stream, this operator's ID and
	 * joinOrderings[from][1] as the next state, then sent to the partial-result queue. Returns how
	 * many tuples were written there.
	 */
	int processMaleTuple(XATTuple tuple, int from){

		int i=0;
		int outputCount=0;
		XATTuple[] joinedtuples=(XATTuple[])null;
		getOutputQueue(from).enqueue(tuple, this);		
		int toBeProbe=joinOrderings[from][0];
		joinedtuples=((PipeWFIFOState)states[toBeProbe]).probe(tuple, getExpression(0, 0));		

		
		// For this operator's own tuples, an empty probe still yields one dummy self-join, so a
		// tuple always exists to carry the ending flag and index below; for foreign tuples with no
		// matches an empty array is enqueued.
		if (joinedtuples.length == 0){
			if (tuple.getOpID() == getOperatorID()){
				XATTuple joinedtuple=null;
				joinedtuple=PipeWFIFOState.join(tuple, tuple);	
				joinedtuple.setDummy(true);
				joinedtuple.setOpID(operatorID);
				joinedtuple.setStreamID(from);
				joinedtuples=new XATTuple[1];
				joinedtuples[0]=joinedtuple;
			}
		}		
		
		for (i=0;i<joinedtuples.length;i++){

			joinedtuples[i].setStreamID(from);
			joinedtuples[i].setOpID(getOperatorID());
			joinedtuples[i].setStateToJoin(joinOrderings[from][1]);
			
		}
		// Only the last tuple of the batch carries the ending marker, so the lockedHash counter
		// drops once per hop, not once per match.
		if (tuple.getOpID() == getOperatorID()){
			joinedtuples[joinedtuples.length-1].setEnding(true);
			joinedtuples[joinedtuples.length-1].setIndex(tuple.getIndex());
		}		
		getOutputQueue(getOutputQueueCount()-2).enqueue(joinedtuples, this);
		outputCount+=joinedtuples.length;
		return outputCount;
		
	}
	
	/**
	 * The next state comes from the position of stateToJoin in joinOrderings[streamID]: if it is
	 * found at a position j below numOfInputs-2, the next state is at position j+1; otherwise the
	 * join is complete. With 4 inputs, a tuple whose state is at position 1 moves on to position
	 * 2, and one at position 2 is final.
	 */
	int processIntermediateResult(XATTuple tuple, int z) {
		int i=0;
		int j=0;
		int outputCount=0;
		XATTuple[] joinedtuples=new XATTuple[0];
		boolean finalResult=false;


		// Each of this operator's own ending markers decrements its counter; at zero the entry is
		// removed and every state is purged by this tuple.
		if (tuple.getEnding()){
			if (tuple.getOpID() == getOperatorID()){
				int locked = ((Integer)(lockedHash.get(
								new Integer(tuple.getIndex())))).intValue();
				locked--;
				if (locked==0){
					lockedHash.remove(new Integer(tuple.getIndex()));
					for (i=0;i<numOfInputs;i++){	 //purge in each state
						((PipeWFIFOState)states[i]).purgeByTuplePipeCross(tuple);				
					}
				}else{
					lockedHash.put (new Integer(tuple.getIndex()), new Integer(locked));
				}
				
			}
		}		
		
		// Tuples from other operators are passed through unchanged to the partial-result queue.
		if (tuple.getOpID()!=getOperatorID()){
			getOutputQueue(getOutputQueueCount()-2).enqueue(tuple, this); 
		}		
		
		if (!tuple.isDummy()){
			int toBeProbe=tuple.getStateToJoin();
					joinedtuples=((PipeWFIFOState)states[toBeProbe]).probe(tuple, getExpression(0, 0));

			for (j=0;j<numOfInputs-2;j++){
				if (joinOrderings[tuple.getStreamID()][j]==toBeProbe)
					break;
			}
			if (j==numOfInputs-2){
				finalResult=true;
			}else{
				toBeProbe=joinOrderings[tuple.getStreamID()][j+1];
			}
	
			for (i=0;i<joinedtuples.length;i++){
				joinedtuples[i].setStreamID(tuple.getStreamID());  
				joinedtuples[i].setOpID(getOperatorID());
				if (!finalResult)
					joinedtuples[i].setStateToJoin(toBeProbe);
			}			
			outputCount+=joinedtuples.length;				
	
			// Complete joins go to the last output queue and stop here; the ending flag is not
			// carried further because the counter was already decremented above.
			if (finalResult){
				getOutputQueue(getOutputQueueCount()-1).enqueue(joinedtuples, this);
				outputStat(joinedtuples);
				return outputCount;
			}
	
			// As in processMaleTuple, an own ending marker with no matches is replaced by a dummy
			// self-join, so the marker and its index reach the next hop.
			if (tuple.getOpID() == getOperatorID() && tuple.getEnding()){
				if (joinedtuples.length==0){				
						XATTuple joinedtuple=null;
						joinedtuple=PipeWFIFOState.join(tuple, tuple);
						joinedtuple.setDummy(true);
						joinedtuple.setOpID(operatorID);
						joinedtuple.setStreamID(tuple.getStreamID());
						joinedtuples=new XATTuple[1];
						joinedtuples[0]=joinedtuple;
				}
				joinedtuples[joinedtuples.length-1].setEnding(true);
				joinedtuples[joinedtuples.length-1].setIndex(tuple.getIndex());
				joinedtuples[joinedtuples.length-1].setStateToJoin(toBeProbe);
			}
			getOutputQueue(getOutputQueueCount()-2).enqueue(joinedtuples, this);
	
	
			return outputCount;
		}else{ //dummy
			//calculate what should be the state to join
			int toBeProbe=tuple.getStateToJoin();
			// A dummy carries only an ending marker: stateToJoin is advanced by one position
			// without probing, and the dummy is dropped once the join order is exhausted.
			for (j=0;j<numOfInputs-2;j++){
				if (joinOrderings[tuple.getStreamID()][j]==toBeProbe)
					break;
			}
			if (j==numOfInputs-2){
				finalResult=true;
			}else{
				toBeProbe=joinOrderings[tuple.getStreamID()][j+1];
			}
			
			
			if (finalResult){ //just ignore the final result connection
				return outputCount;
			}
			
			// joinedtuples is still empty in this branch, so an own ending dummy is always rebuilt
			// as a fresh dummy self-join; otherwise the empty array is enqueued.
			if (tuple.getOpID() == getOperatorID() && tuple.getEnding()){
					if (joinedtuples.length==0){				
							XATTuple joinedtuple=null;
							joinedtuple=PipeWFIFOState.join(tuple, tuple);
							joinedtuple.setDummy(true);
							joinedtuple.setOpID(operatorID);
							joinedtuple.setStreamID(tuple.getStreamID());
							joinedtuples=new XATTuple[1];
							joinedtuples[0]=joinedtuple;
					}
					joinedtuples[joinedtuples.length-1].setEnding(true);
					joinedtuples[joinedtuples.length-1].setIndex(tuple.getIndex());
					joinedtuples[joinedtuples.length-1].setStateToJoin(toBeProbe);
			}
			getOutputQueue(getOutputQueueCount()-2).enqueue(joinedtuples, this);
	
	
			return outputCount;			
			
		}
	}


	/**
	 * Wraps from Integer.MAX_VALUE to 0 instead of overflowing to a negative index.
	 */
	private void increaseTupleIndex() {
		if (index==Integer.MAX_VALUE){
			index=0;
		}
		else
			index++;
	}	
	
}
