/*
 * Heads a chain of interleaved windowed joins: it gives stream tuples their indices, creates the
 * ending markers that follow each tuple through the join order, and decides when the states can be
 * purged. run takes stream tuples in timestamp order only while fewer than numOfInterleave indices
 * are open in lockedHash; otherwise it drains the last input queue of partial joins. Each stream
 * tuple becomes a probe clone for processMaleTuple and a stored copy for processFemaleTuple, and
 * processIntermediateResult counts the markers back. When a counter reaches zero, every state is
 * purged and a realPurge tuple is emitted on the partial-result queue, the flag on which
 * PipeWMJoinOperatorInterleavedImp.processIntermediateResult purges its states.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.PipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class PipeWMJoinOperatorInterleavedHeadImp extends PipeWMJoinOperatorInterleavedImp{

	public PipeWMJoinOperatorInterleavedHeadImp(PipeWMJoinOperatorInterleavedImp oldop,
			XATNode newnode) {
		super(oldop, newnode);
	}
	
	public PipeWMJoinOperatorInterleavedHeadImp(XATNode init) {
		super(init);
	}
	
	public PipeWMJoinOperatorInterleavedHeadImp(XATNode init, int n) {
		super(init, n);
	}
	
	/**
	 * Per-index count of intermediate hops left for an ending marker; its size is the number of
	 * stream tuples still open, which run compares with numOfInterleave.
	 */
	Hashtable lockedHash = new Hashtable();
	
	
	int index = 0;

	
	public boolean run(){

		XATTuple[] tuples=new XATTuple[getInputQueueCount()];
		int total = 0;
		for (int i=0;i<getInputQueueCount()-1;i++){			
			if (getInputQueue(i).getSchema()==null){
				return false;
			}
		}
		// Any tuples already in an output queue being initialized here are discarded.
		for (int i=0;i<getOutputQueueCount()-2;i++){
			if (getOutputQueue(i).getSchema()==null){
				init(i);	
				getOutputQueue(i).removeAllTuples();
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
		int dequeueHowmany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		if (dequeueHowmany>size){
			total = size;
		}else{
			total = dequeueHowmany; 
		}
			
		int totalOutput=0;
		
		long timeNow = System.currentTimeMillis()/1000;
		if (timeNow!=secondCounter){
		state_string.append(getStateSize()+"\n");
		secondCounter = timeNow;
		}
		

		XATTuple tempTuple = null;
		XATQueue tempQueue = null;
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
			// Once numOfInterleave indices are open, only the last input queue is read, so markers
			// can return and free entries; if that queue is empty the batch ends. With
			// numOfInterleave 3 and three open entries, stream tuples wait until some counter
			// reaches zero; numOfInterleave must be above 0 for any stream tuple to be taken.
			if (lockedHash.size()>=numOfInterleave){
				z=getInputQueueCount()-1;
				if (getInputQueue(z).getQueueSize()<=0)
					return true;
			}
			else
				z=findTupleWithMinTimestamp(tuples);
			if (z==-1)
				break;
			XATTuple tuple=null;
			tuple=getInputQueue(z).dequeue(this);
			// The entry time is stamped on every dequeued tuple, whether stream or intermediate.
			tuple.setTimeEnter(System.currentTimeMillis());
			
			// Every stream tuple is indexed and registered here with no isNew or operator-ID
			// check; with 4 inputs its counter starts at 2.
			if (z<getInputQueueCount()-1){
				increaseTupleIndex();  
				tuple.setIndex(index);
				lockedHash.put (new Integer(tuple.getIndex()), new Integer(numOfInputs-2));

				XATTupleImp probeTuple = (XATTupleImp)((XATTupleImp)tuple).clone();
				probeTuple.setProbe(true);  
				totalOutput+=processMaleTuple(probeTuple, z);
				processFemaleTuple(tuple, z);
			}else{
				processIntermediateResult(tuple, z);
			}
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
	 * For each state, the tuples returned by delayedPurgeByTuplePipeCross are first written to
	 * that state's output queue. The tuple is then echoed to output `from` and probed against
	 * joinOrderings[from][0]; an empty result becomes a dummy self-join, so the last tuple always
	 * carries the ending flag and the stream tuple's index. All results go to the partial-result
	 * queue with joinOrderings[from][1] as the next state.
	 */
	int processMaleTuple(XATTuple tuple, int from){
		int i=0;
		int outputCount=0;
		XATTuple[] joinedtuples=(XATTuple[])null;
		
		for (i=0;i<numOfInputs;i++){
			List purgedTuples = ((PipeWFIFOState)states[i]).delayedPurgeByTuplePipeCross(tuple);
			getOutputQueue(i).enqueue(purgedTuples, this);
		}		
		
		getOutputQueue(from).enqueue(tuple, this);		
		int toBeProbe=joinOrderings[from][0];
		joinedtuples=((PipeWFIFOState)states[toBeProbe]).probe(tuple, getExpression(0, 0));		

		
		if (joinedtuples.length == 0){
				XATTuple joinedtuple=null;
				joinedtuple=PipeWFIFOState.join(tuple, tuple);	
				joinedtuple.setDummy(true);
				joinedtuple.setOpID(operatorID);
				joinedtuple.setStreamID(from);
				joinedtuples=new XATTuple[1];
				joinedtuples[0]=joinedtuple;
		}
		
		for (i=0;i<joinedtuples.length;i++){
			joinedtuples[i].setStreamID(from);
			joinedtuples[i].setOpID(getOperatorID());
			joinedtuples[i].setStateToJoin(joinOrderings[from][1]);
			
		}
			joinedtuples[joinedtuples.length-1].setEnding(true);
			joinedtuples[joinedtuples.length-1].setIndex(tuple.getIndex());

		getOutputQueue(getOutputQueueCount()-2).enqueue(joinedtuples, this);
		outputCount+=joinedtuples.length;
	
		return outputCount;
		
	}
	
	int processIntermediateResult(XATTuple tuple, int z) {
		int i=0;
		int j=0;
		int outputCount=0;
		XATTuple[] joinedtuples=new XATTuple[0];
		boolean finalResult=false;


		// Every ending tuple is counted regardless of its operator ID. An ending whose index is no
		// longer in lockedHash has already been purged and has come back on the loop, so it is dropped.
		if (tuple.getEnding()){
				Integer lockedObj = (Integer)lockedHash.get(new Integer(tuple.getIndex()));
				if (lockedObj == null)
					return outputCount;
				int locked = lockedObj.intValue();
				locked--;
				// At zero the entry is removed, every state is purged by this tuple, and the tuple
				// is flagged realPurge and forwarded to the partial-result queue.
				if (locked==0){
					lockedHash.remove(new Integer(tuple.getIndex()));
					for (i=0;i<numOfInputs;i++){	 //purge in each state
						((PipeWFIFOState)states[i]).purgeByTuplePipeCross(tuple);				
					}
					tuple.setRealPurge(true);
					getOutputQueue(getOutputQueueCount()-2).enqueue(tuple, this); 
				}else{
					lockedHash.put (new Integer(tuple.getIndex()), new Integer(locked));
				}
			
			
		}		
		
		// A foreign tuple flagged realPurge was already forwarded just above; this check keeps it
		// from being enqueued twice.
		if (tuple.getOpID()!=getOperatorID() && !tuple.isRealPurge()){
			getOutputQueue(getOutputQueueCount()-2).enqueue(tuple, this); 
		}		
		
		if (!tuple.isDummy()){
			int toBeProbe=tuple.getStateToJoin();
					joinedtuples=((PipeWFIFOState)states[toBeProbe]).probe(tuple, getExpression(0, 0));

			// The state after stateToJoin is looked up in joinOrderings[streamID]: with 4 inputs,
			// position 1 leads to position 2, and position 2 (not found among positions 0 and 1)
			// marks the join as complete.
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
	
			// Complete joins go to the last output queue and are counted by outputStat; no marker
			// is carried further.
			if (finalResult){
				getOutputQueue(getOutputQueueCount()-1).enqueue(joinedtuples, this);
				outputStat(joinedtuples);
				return outputCount;
			}
	
			// An own ending marker with no matches is replaced by a dummy self-join, so the flag,
			// index and next state still reach the next hop.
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
			// A dummy carries only an ending marker: stateToJoin is advanced without probing, and
			// the dummy is dropped once the order is exhausted.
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
			
			// joinedtuples is still empty in this branch, so an own ending dummy is always
			// replaced by a new dummy self-join; otherwise an empty array is enqueued.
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
