/*
 * Copies each batch dequeued from its input queue onto every one of its output queues, so each
 * output gets the whole stream, and injects command messages into those outputs. The first run
 * that finds an input schema but no output schema calls init, which builds one shared output
 * schema from all input columns, enqueues a schema message (command type 3) on each output, and
 * then adds a token-passing message naming "YOU". Later runs skip the round while some output
 * holds more than 1000 tuples and no output is empty. run and terminateStream are synchronized on
 * the operator, so a termination message never lands in the middle of a batch.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATCommandMsg;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATCommandMsgImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class ReplicatedStreamSplitOperatorImp extends XATMultiQueueStreamOperatorImp implements ReplicatedStreamSplitOperator {
	/**
	 * Maps an Integer partition index to an address string; reactivatePartitions fills it entry by
	 * entry and setOutputTable replaces the whole table.
	 */
	Hashtable mappingTable;
	boolean initialized = false;
	boolean partitioned_split = false;
	boolean deactivated = false;
	boolean reactivated = false; //False by default, true once partitions have been remapped.
	
	public boolean getPartitionSplitFlag(){
		return partitioned_split;
	}
	
	/**
	 * Points each listed partition index at ipAdd, overwriting any earlier address; the list must
	 * hold Integer values or the cast throws. The reactivated flag is set even when the list is
	 * empty.
	 */
	public void reactivatePartitions(ArrayList toAct, String ipAdd){
		for (int i = 0; i< toAct.size(); i++){
			Integer idx = (Integer)toAct.get(i);
			mappingTable.put(idx, ipAdd);
		}
		reactivated = true;
	}
	
	public ReplicatedStreamSplitOperatorImp(XATNode init) {
		super(init);
		mappingTable = new Hashtable();
	
	}
	
	public void setInitialProperties() {
	}

	/**
	 * Returns false only while the input queue has no schema; otherwise it returns true, including
	 * rounds it skips because outputs are backed up.
	 */
	@Override
	public synchronized boolean run() throws Exception {
		XATQueueSchema inSchema;
		if((inSchema = getInputQueue().getSchema())==null)
			return false;
		int nCol =  inSchema.getLength();
		// On the first productive run the output schema is still unset, so init sends the schema
		// and token messages before any data tuple reaches the outputs.
		if(getOutputQueue().getSchema() == null){
			init();
		}
			
		if (initialized == false){
			initialized = true;	
		}
		
		// A property value that is not a number makes parseInt throw NumberFormatException out of
		// run.
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		/*
		 * Loop through all output queues looking for too full and empty queues.
		 * If some queue is too full and none is empty, skip this round.
		 */
			
		int tupleCount = 0;
		Iterator outputs = getOutputQueues();
		boolean oneemptyqueue = false;
		boolean toofullqueue = false;
		while(outputs.hasNext()) {
			XATQueue next = (XATQueue)outputs.next();
			// Example: outputs holding 1500 and 3 tuples skip this round, while 1500 and 0 do not,
			// so an empty output keeps data flowing even past the limit.
			if (next.getQueueSize()>1000){
				toofullqueue = true;
			}
			if(next.getQueueSize()<1){
				oneemptyqueue = true;	
			}
		}
		if (!oneemptyqueue && toofullqueue){
			return true;
			
		}
		XATTuple[] tuples = getInputQueue().dequeue(howMany, this);
		ArrayList tlist = new ArrayList();
		for(int i=0;i<tuples.length;i++){
			tlist.add(tuples[i]);
		}
		outputs = getOutputQueues();
		while(outputs.hasNext()){
			// The cast requires each output to be an XATMemoryQueueImp; any other queue type
			// throws ClassCastException.
			XATMemoryQueueImp q = (XATMemoryQueueImp)outputs.next();

			q.enqueue(tlist, this);
		}
		tuples = null;
		
		return true;
	}
	
	public int getNumberOfOutputs(){
		return this.getOutputQueueCount();
	}
	
	public void setOutputTable(Hashtable mt){
		mappingTable = mt;
	}
	
	//Stub: never reports a token
	public boolean hasTokenForState(int stateid){
		return false;
	}
	
	/**
	 * Builds one command message with a single slot holding command type 1 and the target name,
	 * stamped with the current wall-clock time, and appends that same message object to each
	 * output through addTuple.
	 */
	public void generateTokenPassingMessage(String TargetMachineName){

		XATCommandMsg message = new XATCommandMsgImp();
		message.setUniTimeStamp(new Date().getTime());
		message.setCommandTypeArray(new int[1]);
		message.setCommandArgsArray(new XATDataValue[1]);
		// command type 1: token passing
		message.setCommand(0, 1, new XATDataValueImp(TargetMachineName));
		
		Iterator it = getOutputQueues();
		while(it.hasNext()) {
			XATQueue q = (XATQueue)it.next();
			((XATMemoryQueueImp)q).addTuple(message);
		}

		System.out.println("Split operator "+this.getOperatorID()+ " successfully sent token message.");	
	}
	
	/**
	 * Same single-slot message shape as the token message but with command type 2, and it prints
	 * nothing.
	 */
	public void generateStreamTerminationMessage(String TargetMachineName){
		XATCommandMsg message = new XATCommandMsgImp();
		message.setUniTimeStamp(new Date().getTime());
		message.setCommandTypeArray(new int[1]);
		message.setCommandArgsArray(new XATDataValue[1]);
		// command type 2: stream termination
		message.setCommand(0, 2, new XATDataValueImp(TargetMachineName));

		final Iterator it = getOutputQueues();
		while(it.hasNext()) {
			XATMemoryQueueImp q = (XATMemoryQueueImp)it.next();
			q.addTuple(message);
		}
	}
	
	/**
	 * Termination is queued on every output before the machine is removed from the caller's
	 * connection table.
	 */
	public synchronized void terminateStream(String machine, Hashtable connections){
		generateStreamTerminationMessage(machine);
		connections.remove(machine);
	}

	/**
	 * Linear search by queue name that returns the first match, or null when none matches; a queue
	 * whose name is null throws NullPointerException.
	 */
	public XATQueue getOutputQueueByName(String n){
		
		for(int i=0; i<this.outputQueue.size(); i++){
			String qname = ((XATQueue)outputQueue.get(i)).getQueueName();
			if(qname.equals(n))
				return (XATQueue)outputQueue.get(i);
		}
		return null;
	}

	@Override
	public boolean hasState() {
		return false;
	}
	
	/**
	 * After this, run's loops find no outputs, so a dequeued batch is handed to no queue.
	 */
	public void removeQutputQueues(){
		outputQueue.clear();
	}
	
	/**
	 * The schema name joins "#" and each input schema name in input order, and the columns are all
	 * input columns concatenated: inputs A(x) and B(y) give "#A#B" with columns x, y. Every output
	 * shares this one schema object.
	 */
	@Override
	public void init() {
		Iterator i = getInputQueues();
		String schemaName = new String();
		XATQueueSchema outSchema = new XATQueueSchema();
		XATCommandMsg schemamsg = null;
		while(i.hasNext()) {
			XATQueueSchema s = ((XATQueue)i.next()).getSchema();
			schemaName += "#" + s.getName();
		
			Iterator j = s.getColNames().iterator();
			while(j.hasNext()) 
				outSchema.addColumn((String)j.next());
		}
		outSchema.setName(schemaName);

		Iterator it = getOutputQueues();
		while(it.hasNext()) {
			XATQueue current = (XATQueue)it.next();
			current.setSchema(outSchema);
			
			// A fresh schema message per output goes in through enqueue, so each output sees its
			// schema ahead of the token message added afterwards.
			schemamsg = new XATCommandMsgImp();
			// command type 3: current schema information
			schemamsg.setCommandTypeArray(new int[]{3});
			ArrayList schemainfo = new ArrayList();
			schemainfo.add(outSchema.getColNames());
			schemainfo.add(outSchema.getName());
			schemamsg.setCommandArgsArray(new XATDataValueImp[]{new XATDataValueImp(schemainfo)});
			
			current.enqueue(schemamsg, this);
			System.out.println("Split operator "+this.getOperatorID()+ " successfully sent schema message.");
		}
		
		// Output positions are computed only after every output has its schema.
		computeOutputPositions();
		
		// The token message is appended after the schema message on every output.
		generateTokenPassingMessage("YOU");
		
	}

	
	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator#cleanAccumulatedTuples(long)
	 * 
	 * @return  NOT YET IMPLEMENTED
	 */
	public boolean cleanAccumulatedTuples(long maxTimeStamp) {
		return false;
	}
	
	public boolean finalizeOperation(){
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator#cleanAllAccumulatedTuples()
	 * 
	 * @return  NOT YET IMPLEMENTED
	 */
	public boolean cleanAllAccumulatedTuples() {
		return false;
	}


	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator#matchStates(edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator)
	 * 
	 * @return NOT YET IMPLEMENTED
	 */
	public boolean matchStates(XATStreamOperator groundstate) {
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator#hasUnmatchedState()
	 * 
	 * @return NOT YET IMPLEMENTED
	 */
	public boolean hasUnmatchedState() {
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator#recomputeUnmatchedState()
	 * 
	 * @return NOT YET IMPLEMENTED
	 */
	public boolean recomputeUnmatchedState() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator#setStateID(int)
	 * 
	 * @return NOT YET IMPLEMENTED
	 */
	@Override
	public int setStateID(int stateid) {
		return 0;
	}

	public String toToolTipString() {
		return null;
	}

	

}
