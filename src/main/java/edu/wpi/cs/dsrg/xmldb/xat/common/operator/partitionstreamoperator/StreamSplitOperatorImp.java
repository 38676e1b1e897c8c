/*
 * Routes each input tuple to one of several named output queues, chosen by the partition ID that a
 * pluggable PartitionFunction computes from one column. The function's class, column and partition
 * count come from operator properties, and the class is built by reflection on the first run.
 * mappingTable maps each partition ID to an output queue name and is shared by run and the
 * synchronized control calls. deactivatePartitions and reactivatePartitions park a partition's
 * tuples in tmpqueue and later release them, while sendDuplicatePartitions and
 * stopDuplicatePartitions copy a partition to a second queue and then hand it over to that queue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class StreamSplitOperatorImp extends XATMultiQueueStreamOperatorImp
		implements StreamSplitOperator {

	int numberOfPartitions = 0;

	int partitionColumnIndex = 0;

	/**
	 * Keys are Integer partition IDs and values are output queue names, matched against
	 * getQueueName; run does nothing while this table is empty.
	 */
	Hashtable mappingTable;

	/**
	 * Becomes true once run has read the properties and built partitionFunction, so later calls
	 * skip that work.
	 */
	boolean initialized = false;

	PartitionFunction partitionFunction;

	boolean partitioned_split = false;

	/**
	 * Holds tuples whose partition has no mapping after deactivation; it is created lazily by
	 * deactivatePartitions.
	 */
	XATMemoryQueueImp tmpqueue = null;

	boolean deactivated = false;

	/**
	 * Set by reactivatePartitions and cleared by run once tmpqueue is found empty, or by a new
	 * deactivation.
	 */
	boolean reactivated = false;

	/**
	 * Maps each partition being duplicated to its receiver queue name; it is non-null only between
	 * sendDuplicatePartitions and stopDuplicatePartitions.
	 */
	Hashtable tempMappingTable = null;

	/**
	 * @return Returns the partitioned_split.
	 */
	public boolean getPartitionSplitFlag() {
		return partitioned_split;
	}

	public int getStateSize() {
		return 0;
	}

	public boolean nullPartitionFunction() {
		if (partitionFunction == null)
			return true;
		return false;
	}

	/**
	 * Existing entries are overwritten; the held-back tuples are not sent here but by later run
	 * calls, one batch per call.
	 */
	public synchronized void reactivatePartitions(ArrayList toAct, String ipAdd) {
		for (int i = 0; i < toAct.size(); i++) {
			Integer idx = (Integer) toAct.get(i);
			mappingTable.put(idx, ipAdd);
		}

		reactivated = true;
	}

	public StreamSplitOperatorImp(XATNode agent) {
		super(agent);

		this.addProperty("PARTITION_ATTRIBUTE", "0");
		this.addProperty("NUMBER_OF_PARTITION", "0");
		this
				.addProperty(
						"PARTITION_FUNCTION",
						"edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.ModPartitionFunction");
		this.addProperty("PARTITIONED_SPLIT", "false");

		mappingTable = new Hashtable();
	}

	/**
	 * Reads the same properties as run but does not build the partition function; a "true" split
	 * flag is set and never cleared.
	 */
	public void setInitialProperties() {		
		partitionColumnIndex = Integer.parseInt(this
				.getProperty("PARTITION_ATTRIBUTE"));
		numberOfPartitions = Integer.parseInt(this
				.getProperty("NUMBER_OF_PARTITION"));
		String ePartition = this.getProperty("PARTITION_FUNCTION");
		
		String tmpP = this.getProperty("PARTITIONED_SPLIT");
		if (tmpP != null && tmpP.equals("true"))
			partitioned_split = true;
		
	}

	/**
	 * Returns false without dequeuing when there is no input schema or no partition mapping;
	 * otherwise it routes one batch and returns true.
	 */
	public synchronized boolean run() throws Exception {
		XATQueueSchema inSchema = getInputQueue().getSchema();
		if (inSchema == null)
			return false;

		int len = inSchema.getLength();
		if (getOutputQueue().getSchema() == null)
			this.init();

		if (initialized == false) {
			partitionColumnIndex = Integer.parseInt(this
					.getProperty("PARTITION_ATTRIBUTE"));
			numberOfPartitions = Integer.parseInt(this
					.getProperty("NUMBER_OF_PARTITION"));
			String ePartition = this.getProperty("PARTITION_FUNCTION");
			
			String tmpP = this.getProperty("PARTITIONED_SPLIT");
			if (tmpP != null && tmpP.equals("true"))
				partitioned_split = true;

			// Every public one-argument constructor is called with the partition count, so the
			// last one found wins; a failure here escapes run with initialized still false, and
			// the next call retries.
			Constructor c1[] = Class.forName(ePartition).getConstructors();

			for (int i = 0; i < c1.length; i++) {

				Constructor construct = c1[i];
				Class parameters[] = construct.getParameterTypes();

				if (parameters.length == 1) {
					Class constructorArgumentTypes[] = null;
					Object constructorArgs[] = null;

					// the constructor taking the number of partitions
					constructorArgumentTypes = new Class[] { Integer.class };
					constructorArgs = new Object[] { new Integer(
							numberOfPartitions) };

					partitionFunction = (PartitionFunction) construct
							.newInstance(constructorArgs);

				}
			}

			if (partitionFunction == null)
				throw new Exception(
						"The PartitionFunction could not be instantiated.");

			initialized = true;
		}

		// no partition table find, just return;
		if (mappingTable == null)
			return false;
		if (mappingTable.size() == 0)
			return false;

		// The property must hold an integer string, or parseInt throws.
		int howMany = Integer.parseInt(this
				.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		int tupleCount = 0;

		XATTuple tuples[] = getInputQueue().dequeue(howMany, this);
		for (int i = 0; i < tuples.length; i++) {
			XATTuple curTuple = tuples[i];
			// A punctuation tuple is broadcast and the rest of the batch is then routed.
			if (curTuple.getPartitionID() == -10) {
				// this is a PUNCTUATION TUPLE, send to all downstream queues:
				Iterator cursor = getOutputQueues();
				while (cursor.hasNext()) {
					XATQueue childOutputQueue_ = (XATQueue) cursor.next();
					childOutputQueue_.enqueue(curTuple, this);
				}
				// go on with the next tuple
				continue;
			}
			// the partition column must exist in the tuple
			if (partitionColumnIndex >= curTuple.getLength()) {
				System.out.println("Wrong!!!");
				continue;
			}
			int partitionID = partitionFunction.partitionTuple(curTuple,
					partitionColumnIndex);

			// assign partition ID to the tuple
			tuples[i].setPartitionID(partitionID);

			// find the destination queue based on its ID
			String ipAddress = (String) mappingTable
					.get(new Integer(partitionID));
			// Without a mapping, a tuple is parked only after a deactivation; otherwise it is
			// dropped after the message.
			if (ipAddress == null) {
				// if the ip address is not in the mapping table and
				// deactivate is not called yet, it is definitely something wrong
				if (deactivated){
					tmpqueue.enqueue(tuples[i], this);
				}
				else {
					System.out.println("Something wrong. Can not find the "
							+ "destination of ID: " + partitionID
							+ "while it is not deactivated.");
				}

			} else {
				
				// During duplication the tuple goes to the receiver first, then setToNew is
				// called, and then it goes to the current owner.
				if (tempMappingTable != null) {
					String ipDuplicate = (String) tempMappingTable
							.get(new Integer(partitionID));
					if (ipDuplicate != null) {
						getOutputQueueByName(ipDuplicate).enqueue(tuples[i],
								this);
						tuples[i].setToNew(true);
					}
				}

				XATQueue out = getOutputQueueByName(ipAddress);
				out.enqueue(tuples[i], this);

			}
		}// for loop

		// Each call drains at most howMany parked tuples, and ones still unmapped go back in; with
		// 250 parked and howMany 100, three calls drain them and a fourth clears the flag.
		if (reactivated && tmpqueue != null) {
			// dequeue the held-back tuples from tmpqueue and enqueue them into the output
			if (tmpqueue.getQueueSize() > 0) {
				tuples = tmpqueue.dequeue(howMany, this);
				for (int i = 0; i < tuples.length; i++) {
					XATTuple curTuple = tuples[i];
					int partitionID = partitionFunction.partitionTuple(
							curTuple, partitionColumnIndex);
					tuples[i].setPartitionID(partitionID);
					// find the destination queue based on its ID
					String ipAddress = (String) mappingTable.get(new Integer(
							partitionID));
					if (ipAddress == null) {
						tmpqueue.enqueue(tuples[i], this);
					} else {
						getOutputQueueByName(ipAddress).enqueue(tuples[i],
								this);
					}
				}

			} else {
				reactivated = false;
			}

		}
		tuples = null;
		return true;
	}

	/**
	 * partitionFunction must already be built by run or reloadPartitionFunction.
	 */
	public int partitionTuple(XATTuple tp, int column) {
		return this.partitionFunction.partitionTuple(tp, column);
	}

	public void setNumberOfPartitions(int np) {
		this.numberOfPartitions = np;
	}

	public int getNumberOfPartitions() {
		return this.numberOfPartitions;
	}

	public void setPartitionMappingTable(Hashtable mt) {
		this.mappingTable = mt;
	}

	public Hashtable getPartitionMappingTable() {
		return this.mappingTable;
	}

	public void setPartitionColumnIndex(int pci) {
		this.partitionColumnIndex = pci;
	}

	/**
	 * After the entries are removed, an empty tuple is put on the sender's queue, and from then on
	 * unmapped tuples are parked rather than dropped.
	 */
	public synchronized boolean deactivatePartitions(ArrayList parts,
			String senderIPAddr) {
		for (int i = 0; i < parts.size(); i++) {
			Integer id = (Integer) parts.get(i);
			if (mappingTable.containsKey(id)) {
				mappingTable.remove(id);
			}
		}

		if (tmpqueue == null) {
			tmpqueue = new XATMemoryQueueImp(this);
		}	

		XATTuple eofParts = new XATTupleImp();
		getOutputQueueByName(senderIPAddr).enqueue(eofParts, this);

		deactivated = true;
		reactivated = false;
		return true;
	}

	/*
	 * Get the output queue based on its receiver name
	 */
	public XATQueue getOutputQueueByName(String name) {
		for (int i = 0; i < outputQueue.size(); i++)
			if (((XATQueue) outputQueue.get(i)).getQueueName().equals(name))
				return (XATQueue) outputQueue.get(i);
		return null;
	}

	public void removeQutputQueues() {
		outputQueue.clear();
	}

	/**
	 * Output columns are those of every input in order, and the name joins the input names each
	 * prefixed by "#", so inputs A and B give "#A#B"; all output queues share one schema object.
	 */
	public void init() {
		Iterator i = getInputQueues();
		String schemaName = new String();
		XATQueueSchema outSchema = new XATQueueSchema();
		while (i.hasNext()) {
			XATQueueSchema s = ((XATQueue) i.next()).getSchema();
			schemaName = schemaName + "#" + s.getName();
			Iterator j = s.getColNames().iterator();
			while (j.hasNext()) {
				outSchema.addColumn((String) j.next());
			}
		}
		outSchema.setName(schemaName);
		Iterator it = getOutputQueues();

		while (it.hasNext()) {
			XATQueue q = (XATQueue) it.next();
			q.setSchema(outSchema);
		}
		computeOutputPositions();
	}

	/**
	 * Exceptions are caught and only printed, so a failed reload leaves the previous function in
	 * place and the caller is not told.
	 */
	public void reloadPartitionFunction() {
		try {

			partitionColumnIndex = Integer.parseInt(this
					.getProperty("PARTITION_ATTRIBUTE"));
			numberOfPartitions = Integer.parseInt(this
					.getProperty("NUMBER_OF_PARTITION"));
			String ePartition = this.getProperty("PARTITION_FUNCTION");		
			
			String tmpP = this.getProperty("PARTITIONED_SPLIT");
			if (tmpP != null && tmpP.equals("true"))
				partitioned_split = true;			
			

			Constructor c1[] = Class.forName(ePartition).getConstructors();

			for (int i = 0; i < c1.length; i++) {

				Constructor construct = c1[i];
				Class parameters[] = construct.getParameterTypes();

				if (parameters.length == 1) {
					Class constructorArgumentTypes[] = null;
					Object constructorArgs[] = null;

					// the constructor taking the number of partitions
					constructorArgumentTypes = new Class[] { Integer.class };
					constructorArgs = new Object[] { new Integer(
							numberOfPartitions) };

					partitionFunction = (PartitionFunction) construct
							.newInstance(constructorArgs);
				}

			}

			if (partitionFunction == null)
				throw new Exception(
						"The PartitionFunction could not be instantiated.");

		} catch (Exception cnf) {
			System.out
					.println("class can not be found when reload the partition function?");
		}
	}

	/**
	 * This operator keeps no join or window state, so these state hooks return fixed values.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return false;
	}

	public boolean finalizeOperation() {
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return false;
	}

	public int setStateID(int startID) {
		return 0;
	}

	public String toToolTipString() {
		return null;
	}


	/**
	 * Any earlier temp table is replaced, and every listed partition maps to the one receiver.
	 */
	public synchronized void sendDuplicatePartitions(ArrayList partitionsToDuplicate,
			String senderIPAddr, String receiverIPAddr) {
		tempMappingTable = new Hashtable();
		for (int i = 0; i < partitionsToDuplicate.size(); i++) {
			Object partid = partitionsToDuplicate.get(i);
			tempMappingTable.put(partid, receiverIPAddr);
		}
		System.out.println("Create temp mapping table: \n" + tempMappingTable);
		
	}
	
	/**
	 * Moves every duplicated partition to the receiver in mappingTable, using the receiver read
	 * from the first key, then clears the temp table and signals the sender.
	 */
	public synchronized void stopDuplicatePartitions(String senderIPAddr){
		System.out.println("temp mapping table: \n" + tempMappingTable);
		if (tempMappingTable != null) {
			Enumeration e = tempMappingTable.keys();
			Integer partid = (Integer)e.nextElement();			
			String ip = (String)tempMappingTable.get(partid);
			System.out.println("Receiver IP: "+ip);
			System.out.println("Replace: ("+partid+", "+mappingTable.get(partid)+") by: ("+
					partid+", "+ip+") in mappingtable");				
			mappingTable.put(partid, ip);
			while (e.hasMoreElements()) {		
				partid = (Integer)e.nextElement();
				System.out.println("Replace: ("+partid+", "+mappingTable.get(partid)+") by: ("+
						partid+", "+ip+") in mappingtable");				
				mappingTable.put(partid, ip);
			}
		}
		else {
			System.out.println("Something is wrong! The temp mapping table should not be empty!");
			// Reaching here without a prior sendDuplicatePartitions call ends only this call.
			return;
		}
		tempMappingTable = null;

			/** send out punctuation tuple */
			XATTuple eofParts = new XATTupleImp();
			// Partition ID -2 marks the end of duplication on the sender's queue.
			eofParts.setPartitionID(-2);

			getOutputQueueByName(senderIPAddr).enqueue(eofParts, this);


	}
}
