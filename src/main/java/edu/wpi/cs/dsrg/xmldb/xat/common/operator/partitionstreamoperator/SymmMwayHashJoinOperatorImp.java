package edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.HashStatePartitionGroup;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WEquiJoinStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.BinCOMPExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.TerminalExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

public class SymmMwayHashJoinOperatorImp extends XATMultiQueueStreamOperatorImp implements SymmMwayHashJoinOperator {
	public double getBaseUnitSize() {
		return base_unit_size;
	}
	/** JoinAttributePostion to record the relative positon of the join attribute in the tuple. **/  
	private int[] joinAttributePositions;
	private int[] joinInputQueueCells;
	/** The join expressions added through addJoinExpression. **/
	private ArrayList joinExpressions;
	/** The record whether the state is initialized. **/
	private boolean initialized = false;
	/** The records whether the finalization is completed. **/
	private boolean completedFinalization = false;
	/** The records whether then an operator is ready to be finalized. **/
	private boolean readyToClean = false;
	/** The number of instances of current operator. **/
	private int numberOfInstances = 0;
	/** Hash table to store the partitions of hash join sates. **/
	Hashtable hashJoinStates;
	/** Hash table to store the number of disk files for each partition pushed to Disk. **/
	Hashtable statesPushedToDisk;
	/** Base directory prefix to store partitions in disk. **/
	String baseStateDirName = "states/diskPartitions_";
	/** Client name appended to the base directory. **/
	String clientName = null;
	/** The percentage of memory used for the run decided to push partitions to disk. **/
	double memoryThreshold = 0.80;
	/** Counters for controlling disk state swapping. **/
	int timesCalledForDiskDump = 0;
	int prePushPartitionSize = 0;
	/** Arraylist of deactivated partitions to move.**/
	ArrayList deactivatedParts = null;	
	/**To indicate it is running after one AdaptWeb.**/
	boolean startChecking = false;
	int numberOfEOFReceived = 0;
	int totalDiskTuples =0;
	int sudoTimeOutCount = 0;
	
	/**Keep this operator stays, when statsa are sent to distributed execution controller. **/
	boolean noAdaptation = false;
	boolean inAdaptation = false;
	int inCheckingDiskAdaptCounter = 0;
	/**Represents to the queue size of machine. **/
	int totalMachineQueueSize = 0;
	/**Represents to the simulated memory threashold for performance test. **/
	double simThreshold = 10.0;
	
	/** Size of the join window (cap) in milliseconds (seconds*1000) assuming timestamp in milliseconds. **/
	long window_size = 0;
	long invalidate_interval = 0;
	long last_time_invalidated = 0;
	boolean statistics_collection = false;
	/** Reference to the upstream joins. **/
	SymmMwayHashJoinOperatorImp previous_join_reference = null;
	StreamSplitOperatorImp previous_split_reference = null;
	/** Reference to the distributed execution controller. **/
	DistributedExecutionController exec_controller_ref = null;
	Random random_var = null;
	double base_unit_size = 2.0;
	double output_unit_size = 2.0;
	double intermediate_unit_rate = 1.0;
	
	public void setReadyToClean() {
		readyToClean = true;
	}

	public boolean isFinalizationComplete() {
		return completedFinalization;
	}
	
	public void setNumberOfInstances(int n) {
		numberOfInstances = n;
	}
	
	public void turnonStatisticsCollecter() {
		statistics_collection = true;
	}
	
	public void setPreviousJoinAndSplit(SymmMwayHashJoinOperatorImp j_ref, StreamSplitOperatorImp s_ref) {
		previous_join_reference = j_ref;
		previous_split_reference = s_ref;
	}
	
	public SymmMwayHashJoinOperatorImp getPreviousJoinReference() {
		return previous_join_reference;
	}
	
	public StreamSplitOperatorImp getPreviousSplitReference() {
		return previous_split_reference;
	}
	
	public void setDistributedExectionControllerRef(DistributedExecutionController ref) {
		exec_controller_ref = ref;
	}
	
	public int[] getJoinAttributePosition() {
		return joinAttributePositions;
	}
	
	public void setWindowSize(long ws) {
		window_size = ws;
	}
	
	public void setInvalidateInterval(long inInt) {
		invalidate_interval = inInt;
	}
	
	/**
	 * The queue size on the machine.
	 * @param qs the queue size on the machine.
	 */
	public void setTotalMachineQueueSize(int qs)
	{
		totalMachineQueueSize = qs;
	}
	
	public boolean isInDiskAdaptation()
	{
		return inAdaptation;
	}
	
	public void setInAdaptation(boolean val)
	{
		inAdaptation = val;
	}
	
	/**
	 * Keep the adaptation process stay. 
	 */
	public void stopDiskAdaptation()
	{
		noAdaptation = true;
	}
	
	/**
	 * Resume the adaptation process.  
	 */
	public void resumeDiskAdaptation()
	{
		noAdaptation = false;
	}
	
	public Hashtable getPartitionIDsPushedToDisk()
	{
		return statesPushedToDisk;
	}
	
	public void setClientName(String name)
	{
		clientName = name;
	}
	
	/**
	 * To set whether it is running after remote disk adaptation.
	 * @param check
	 */
	public void setStartChecking(boolean check)
	{
		startChecking = check;
	}
	
	public void setPartitionsToMove(ArrayList toMove)
	{
		deactivatedParts = toMove;
	}
	
	public boolean getDeactivatedCompleteFlag()
	{
		// The deactivation round is complete once every input has sent its marker. The counter is
		// reset so the next round starts from 0.
		if(numberOfEOFReceived>=getInputQueueCount())
		{
			numberOfEOFReceived = 0;
			return true;
		}
		else
		{
			System.out.println("Now have "+numberOfEOFReceived+"deactivated inputs");
			return false;	
		}
	}
	
	/**
	 * The returned groups are removed from this operator, so the caller takes them over. An ID
	 * with no group adds null to the result and keeps its position in the list.
	 */
	public ArrayList getPartitionsByID(ArrayList partsToGet)
	{
		System.out.println("Execute getPartitionsByID in SymmMwayHashJoinOperatorImp");
		ArrayList ret = new ArrayList(partsToGet.size());
		for(int i = 0;i<partsToGet.size();i++)
		{
			Integer idx = (Integer) partsToGet.get(i);
			HashStatePartitionGroup hp = (HashStatePartitionGroup) hashJoinStates.get(idx);
			ret.add(hp);
			hashJoinStates.remove(idx);
		}
		return ret;
	}
	
	/**
	 * ids and parts are matched by index, and an existing group with the same ID is replaced.
	 */
	public boolean setPartitionsByID(ArrayList ids, ArrayList parts)
	{
		for(int i = 0;i<ids.size();i++)
		{
			Integer idx = (Integer) ids.get(i);
			HashStatePartitionGroup hp = (HashStatePartitionGroup) parts.get(i);
			hashJoinStates.put(idx,hp);
		}
		return true;
	}

	public boolean setSinglePartitionByID(int id,int position, WEquiJoinStateImp state)
	{
		// A missing group is created with the current join layout, so run() must have initialized
		// joinAttributePositions first.
		HashStatePartitionGroup group = (HashStatePartitionGroup) hashJoinStates.get(new Integer(id));
		if(group == null)
		{
			group = new HashStatePartitionGroup(joinAttributePositions, joinInputQueueCells);
			System.out.println("Create new partition group with ID: "+id+" in "+this);
		}
		group.setStatePartition(position,state);
		hashJoinStates.put(new Integer(id),group);
		System.out.println("Add a state partition with ID: "+id+" at position: "+position+" in "+this);
		return true;
	}
		
	public Hashtable getHashJoinStates()
	{
		return hashJoinStates;
	}
	
public void addJoinExpression(ExpressionStr exp) {
		
		joinExpressions.add(exp);
	}
	
public SymmMwayHashJoinOperatorImp(XATNode node)
{
	super(node);
	hashJoinStates = new Hashtable();
	statesPushedToDisk = new Hashtable();
	joinExpressions = new ArrayList();
	addStatistic("JOIN_PARTITION_NUMBER");
	addStatistic("JOIN_PARTITION_SIZE");
}
	/**Naive strategy:All states are involved in the probing. 
	 * Better strategies can be plugged in, such as to use the statistics to 
	 * decide a probing order among the states.**/
	@Override
	public boolean run() throws Exception {
		// Nothing is processed until every input queue has a schema.
		for (int i = 0; i < getInputQueueCount(); i++) {
			if (getInputQueue(i).getSchema() == null) {
				return false;
			}
		}

		if (getOutputQueue().getSchema() == null) {
			init();
		}

		if (!initialized) {
			int queueSizes = getInputQueueCount();
                	// This runs only once, because the array sizes and column positions depend on
                	// the input schemas being known.
                	joinAttributePositions = new int[queueSizes];
                	joinInputQueueCells = new int[queueSizes];

                	for (int i = 0; i < queueSizes; i++) {
                        	joinInputQueueCells[i] = getInputQueue(i).getSchema()
                                	.getLength();
                	}

			for (int i = 0; i < joinExpressions.size(); i++) {
				ExpressionStr exp = (ExpressionStr) joinExpressions.get(i);
				BinCOMPExpressionStr nExp = (BinCOMPExpressionStr)exp;
				TerminalExpressionStr lxp = (TerminalExpressionStr)nExp.getLeft();
				TerminalExpressionStr rxp = (TerminalExpressionStr)nExp.getRight();

				// Each join expression sets the join column for both queues it names. A queue that
				// no expression names keeps column 0.
				joinAttributePositions[lxp.getIQueuePosition()] = lxp
						.getIColumnPosition();
				joinAttributePositions[rxp.getIQueuePosition()] = rxp
						.getIColumnPosition();
			}
			//Add this special suffix on the base directory for identifying runs at the same time. 
			if(clientName != null)
			{
				// The client name and operator ID are appended so that concurrent runs write to
				// separate disk directories. The initialized flag keeps the suffix from being
				// added twice.
				baseStateDirName = baseStateDirName+clientName+"_"+operatorID+"_";
			}
			System.out.println("BASE DIRECTORY:"+baseStateDirName);
			initialized = true;
			last_time_invalidated = System.currentTimeMillis();
			random_var = new Random();
			output_unit_size = getOutputQueue().getSchema().getLength();
			// This is the ratio of output schema length to base_unit_size. For example, an output
			// schema of length 6 gives 6 / 2.0 = 3.0.
			intermediate_unit_rate = output_unit_size / base_unit_size;
		}

		XATTuple newObj = null;
		HashStatePartitionGroup newPartition = null;
		XATTuple[] matchedTuples = null;
		Integer currentPartitionID = null;
		
		/*Fixed number of tuples to be dequeued. **/
		int tupleCount = 0;
		// Only regular tuples count toward this limit. Each pass takes at most one tuple from each
		// non-empty input, in queue order.
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		if(startChecking)
			sudoTimeOutCount++;
		while (tupleCount < howMany) {
			try {
				int queueSizes = getInputQueueCount();
				boolean dequeued = false;
				for (int i = 0; i < queueSizes; i++) {
					if (getInputQueue(i).getQueueSize() > 0) {
						newObj = getInputQueue(i).dequeue(this);
						dequeued = true;
						int partID = newObj.getPartitionID();
						
						// Partition ID -1 is the marker an input sends when it has been
						// deactivated during disk adaptation. It is counted only while
						// startChecking is set and never counts toward howMany, so markers alone
						// cannot end the batch.
						if(partID == -1)//EOF indicator when disk adaptation is true 
						{
							if(startChecking)
							{
								numberOfEOFReceived++;
								sudoTimeOutCount = 0;
							}
							else
							{
								System.out.println("Wrong, receiving tuples in SymmMwayHashJoinOperator without partition ID.");
							}
							
						}
						else							
						{
							// Partition ID -10 marks the true end of an input. The batch ends at
							// once, so any tuples still queued on other inputs wait for the next
							// call.
							if(partID == -10)//EOF indicator when every input is exhausted
							{
								numberOfEOFReceived++;
								return true;
							}
							else
							{
								// sudoTimeOutCount grows by one per run() call while startChecking
								// is set and is reset by every -1 marker. After more than 20 calls
								// without one, a regular tuple is counted as if a marker had
								// arrived, so getDeactivatedCompleteFlag can still become true.
								if(startChecking && sudoTimeOutCount>20)
								{
									numberOfEOFReceived++;
									sudoTimeOutCount = 0;
									System.out.println("Timeout mechanism activated for this adaptation!");
								}
								currentPartitionID = new Integer(partID);
								newPartition = (HashStatePartitionGroup) hashJoinStates
										.get(currentPartitionID);
								// The tuple probes the other inputs' states before being inserted
								// into its own, so it never matches itself.
								if (newPartition != null) {
									if(window_size > 0)
										matchedTuples = newPartition.purgeProbe(newObj,i,window_size,false,false);
									else	
										matchedTuples = newPartition.probe(newObj,i);
								
									int curJoinAttrPos = joinAttributePositions[i];
									Object value = newObj.getCell(curJoinAttrPos).getValue();
									newPartition.insertTuple(value,newObj,i);
									
								} else {
									//create a new partition
									newPartition = new HashStatePartitionGroup(joinAttributePositions, joinInputQueueCells);
									int curJoinAttrPos = joinAttributePositions[i];
									Object value = newObj.getCell(curJoinAttrPos).getValue();
									
									newPartition.insertTuple(value,newObj,i);
									hashJoinStates.put(new Integer(partID),newPartition);
								}
								tupleCount++;
								newPartition = null;
							}//end of else, the regular tuple
						}//end of else, the special EOF indicating disk adaptation
						
						
						newObj = null;
					}//end of if, the input queue is not empty
					
					if (matchedTuples != null) {
						for (int dfp = 0; dfp < matchedTuples.length; dfp++) {
							// Results are stamped with the probing tuple's partition ID so
							// operators downstream keep the same partitioning.
							matchedTuples[dfp].setPartitionID(currentPartitionID);
						}
						getOutputQueue().enqueue(matchedTuples, this);
						// Only about one enqueued batch in ten, when nextInt(10) returns 1,
						// updates partition statistics. statistics_collection decides between
						// counting real output and projected output.
						int fg = random_var.nextInt(10);
						if(fg==1)
						{
							if(statistics_collection)
							{
								((HashStatePartitionGroup) hashJoinStates
									.get(currentPartitionID)).addTotalTuplesOutputed(matchedTuples.length);
								updatePreviousOpStats(matchedTuples,true,intermediate_unit_rate);
							}	
							else if(fg==1)
							{
								((HashStatePartitionGroup) hashJoinStates
									.get(currentPartitionID)).
									addTotalProjectedTupleNumber(matchedTuples.length,intermediate_unit_rate);
								updatePreviousOpStats(matchedTuples,false,intermediate_unit_rate);
							}
						}
							
						matchedTuples = null;
						currentPartitionID = null;
					}
				}
				
				// With a window, expired tuples are purged after every pass, subject to
				// invalidate_interval.
				if(window_size > 0)
					cleanInvalidatedStates();
				if(!dequeued)
					break;
				
			} 
			catch (XATQueueException e1) {
				return true;
			}
		}

		return true;
	}
	
	/**
	 * Compute an arraylist of partition ids need to push to the disk.
	 * @param rate, the target fraction of tuples in join states to push.
	 * @param max, yes - >, No - <, which ID to pick.
	 * @return the partition ids to push.
	 */
	public ArrayList computePartitionsToPush(double rate,boolean max)
	{
		ArrayList ret = new ArrayList();
		Hashtable curCostTable = new Hashtable();
		Enumeration keys = hashJoinStates.keys();
		long totalSize = 0;
		while (keys.hasMoreElements()) {
			Integer key = (Integer) keys.nextElement();
			int curSize = ((HashStatePartitionGroup) hashJoinStates.get(key))
					.getTotalNumOfTuples();
			int curOut = ((HashStatePartitionGroup) hashJoinStates.get(key))
					.getTotalTuplesOutputed();
			// Cost is the number of stored tuples per output tuple. For example, 100 stored tuples
			// with 20 outputs gives 5.0, and a partition with no output yet costs its full size,
			// e.g. 100.0.
			double cost = 0.0;
			if(curOut > 0)
			{
				cost = (double)curSize/curOut;
			}
			else
			{
				cost = curSize;
			}
			totalSize = totalSize + curSize;
			// Costs are stored as strings and parsed back with Double.parseDouble below.
			curCostTable.put(key,new String(cost+""));
		}
		
		int retSize = 0;
		// With no tuples in memory, totalSize is 0 and 0.0/0.0 is NaN. The comparison below is
		// then false, so an empty list is returned.
		double curRate = ((double) retSize) / ((double) totalSize);
	    // This is a greedy pick of the highest-cost (max) or lowest-cost (min) partition until the
	    // picked share exceeds rate. Because the test is <=, the last pick may overshoot: with
	    // 1000 tuples and rate 0.3, picks of 200 then 150 stop at 0.35. The loop also stops once
	    // every partition has been picked.
	    while (curRate <= rate) {
			keys = curCostTable.keys();
			double curCanValue = 0.0;
			int curCanIndex = 0;
			if(keys.hasMoreElements())
			{
			  
				Integer index = (Integer) keys.nextElement();
				curCanIndex = index.intValue();
				curCanValue = Double.parseDouble((String)curCostTable.get(index));
				while (keys.hasMoreElements()) {
					Integer key = (Integer) keys.nextElement();
					double value = Double.parseDouble((String)(curCostTable.get(key)));
					if (max) {
						if (value > curCanValue) {
							curCanIndex = key.intValue();
							curCanValue = value;
						}
					} else {
						if (value < curCanValue) {
							curCanIndex = key.intValue();
							curCanValue = value;
					    }
					}
				}
	
				ret.add(new Integer(curCanIndex));
				curCostTable.remove(new Integer(curCanIndex));
				retSize = retSize
						+ ((HashStatePartitionGroup) hashJoinStates
							.get(new Integer(curCanIndex)))
							.getTotalNumOfTuples();
				curRate = ((double) retSize) / ((double) totalSize);
			}
			else 
			{
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Take in a list of the partition IDs to be written to the disk.
	 * Have to check whether there is sucessful I/O before drop memory.
	 * Potential better optimizations can be plugged in:update operator statistics; Push partitions with the least 
	 * number of tuples generated to disk. 
	 * @param toPush
	 */
	public void pushPartitionsToDisk(ArrayList toPush)
	{
		for (int i = 0; i < toPush.size(); i++) {
            // files are named baseStateDirName + actualID/indicatorID.par
            Integer keyID = (Integer) toPush.get(i);
            HashStatePartitionGroup statepartition = (HashStatePartitionGroup) hashJoinStates
                    .get(keyID);
            // The per-partition counter is raised before writing so it names the new file. It is
            // rolled back if the write fails, so the counter always equals the number of .par
            // files that were written.
            Integer indicatorID = (Integer) statesPushedToDisk.get(keyID);
            if (indicatorID == null) {
                indicatorID = new Integer(1);
            } else {
                indicatorID = new Integer(indicatorID.intValue() + 1);
            }
            statesPushedToDisk.put(keyID, indicatorID);
            if (writePartitionToDisk(statepartition, keyID, indicatorID)) {
                // Memory is released only after a successful write. On failure the partition stays
                // in hashJoinStates.
                hashJoinStates.remove(keyID);
            } else {
            	if(indicatorID.intValue()==1)
            		statesPushedToDisk.remove(keyID);
            	else
            	statesPushedToDisk.put(keyID, new Integer(
                    indicatorID.intValue()-1));
              }
        }//end of loop, for each partition to be moved.
		
		Runtime runtime = Runtime.getRuntime();
        runtime.gc();
	}
	
	 public void dumpAllMemoryStates() {
	        // This does the same push-and-rollback as pushPartitionsToDisk, but for every
	        // partition in memory.
	        Enumeration keyIDs = hashJoinStates.keys();
	        while (keyIDs.hasMoreElements()) {

	            Integer keyID = (Integer) keyIDs.nextElement();
	            HashStatePartitionGroup statepartition = (HashStatePartitionGroup) hashJoinStates
	                    .get(keyID);
	            Integer indicatorID = (Integer) statesPushedToDisk.get(keyID);
	            if (indicatorID == null) {
	                indicatorID = new Integer(1);
	            } else {
	                indicatorID = new Integer(indicatorID.intValue() + 1);
	            }
	            statesPushedToDisk.put(keyID, indicatorID);
	            if (writePartitionToDisk(statepartition, keyID, indicatorID)) {
	                hashJoinStates.remove(keyID);
	            } else {
	            	if(indicatorID.intValue()==1)
	            		statesPushedToDisk.remove(keyID);
	            	else
	            	statesPushedToDisk.put(keyID, new Integer(
	                 		indicatorID.intValue()-1));
	            }  	
	        }
	        
	        Runtime runtime = Runtime.getRuntime();
	        runtime.gc();
	 }
	 
	
	/**
	 * Writes a single disk partition out to disk. 
	 * @param states the partition group to write
	 * @param keyID,indicator, determin the disk location of partition
	 * @return whether the partition has been moved to disk successfully.
	 */
	public boolean writePartitionToDisk(HashStatePartitionGroup states,
            Integer keyID, Integer indicator) {
		String dirName = baseStateDirName + keyID.intValue();
		String fileName = dirName + "/" + indicator.intValue() + ".par";
		ObjectOutputStream objstream = null;
        FileOutputStream filestream = null;
        
        try {
            // Create the directory if the first time;
            if (indicator.intValue() == 1) {
        		boolean success = (new File(dirName)).mkdir();
        		if (!success && !(new File(dirName)).isDirectory())
        		{
        			System.out.println("Cannot create directory of DISK partitions."+ dirName);
        			return false;
        		}
            }
            filestream = new FileOutputStream(fileName);
            BufferedOutputStream bufferstream = new BufferedOutputStream(
                    filestream);
            objstream = new ObjectOutputStream(bufferstream);
            objstream.writeObject(states);
        }
        catch (IOException ex) {
            System.out.println("Cannot write partitions to Disk.");
            try {
                if (filestream != null)
                    filestream.close();
            } catch (IOException e) {
            }
            return false;
        }
        try {
            objstream.flush();
            objstream.close();
            filestream.close();
        }
        catch (IOException ex) {
            System.out.println("Cannot close output stream.");
            return false;
        }
        return true;
	}
	
	
	/** Reads all partitions from the disk and writes the results to output. 
	 * 
	 * @param finalized whether the read partitions are dropped from memory afterwards
	 * @return false if the output queue got too large before all partitions were read
	 */
	public boolean readAllDiskStates(boolean finalized) {
		Enumeration keyIDs = statesPushedToDisk.keys();
        while (keyIDs.hasMoreElements()) {
            Integer keyID = (Integer) keyIDs.nextElement();
            if(readPartitionsFromDisk(keyID, finalized))
            {
            	statesPushedToDisk.remove(keyID);
            }
            else
            {
                System.out.println("Something wrong in read states from Disk?");
            }
            // More than 10000 queued output tuples stops the read early. Keys already processed
            // were removed from statesPushedToDisk, so the next call resumes with the remaining
            // ones.
            if(getOutputQueue().getQueueSize()>10000)
            {
            	System.out.println("Has finalized so far: "+totalDiskTuples);
            	return false;
            }
        }
        System.out.println(new StringBuilder("End of Finalization: ").append(totalDiskTuples).toString());
        return true;
	}
	
	/**
	 * The method to read all corresponding partitions of one actual ID into main memory
	 * from Disk. 
	 * @param keyID, the actualID of partitions.
	 * @return whether the read operation is successful.
	 */
	public boolean readPartitionsFromDisk(Integer keyID, boolean finalized)
	{
		// Files 1..n are merged in ascending order, then the in-memory part is merged last. Each
		// merge emits the results that partition had not yet produced.
		int numberOfPartitions = ((Integer) statesPushedToDisk.get(keyID)).intValue();

		HashStatePartitionGroup newparts = null;

		if (numberOfPartitions > 1) {
			newparts = readOnePartitionFromDisk(keyID, new Integer(1));
			if (newparts != null) {
				newparts.setPartitionID(keyID); // be sure to set partitionID
			} else {
				System.out
						.println("Wrong when reading the first disk partition of PartitionID:"
								+ keyID.intValue());
				return false;
			}
			HashStatePartitionGroup part2 = readOnePartitionFromDisk(keyID,
					new Integer(2));
			if (part2 != null) {
				newparts = mergeTwoPartitions(newparts, part2);
			} else {
				System.out
						.println("Wrong when reading the second disk partition of PartitionID:"
								+ keyID.intValue());
				return false;
			}
			// read the rest of partitions
			for (int i = 3; i <= numberOfPartitions; i++) {
				/*
				 * The following logic of computing the final representation of
				 * the join state after finishing one adaptation is important. 
				 * In the final Representation, all tuples generated should be only computed once. 
				 */
				HashStatePartitionGroup parti = readOnePartitionFromDisk(keyID,
						new Integer(i));
				if (parti != null) {
					newparts = mergeTwoPartitions( newparts, parti);
				} else {
					System.out
							.println("Wrong when reading the i-th disk partition of PartitionID:"
									+ keyID.intValue());
					return false;
				}
			}// end of for-loop
		}// end of if(numberOfPartitions>1) 
		else
		{
			newparts = readOnePartitionFromDisk(keyID, new Integer(1));
			if (newparts != null) {
				newparts.setPartitionID(keyID); // be sure to set partitionID
			} else {
				System.out
						.println("Wrong when reading the first disk partition of PartitionID:"
								+ keyID.intValue());
				return false;
			}
		}
				
		//Delete the whole work directory on disk
		String dirName = baseStateDirName + keyID.intValue();
		File dir = new File(dirName);
		deleteDirectory(dir);
                
		HashStatePartitionGroup memPart = (HashStatePartitionGroup) hashJoinStates
				.get(keyID);
		if (memPart != null) {
			newparts = mergeTwoPartitions( newparts,
					memPart);
		}
		// When finalizing, the merged state is dropped after its results have been emitted.
		// Otherwise it replaces the in-memory partition.
		if(finalized)
			hashJoinStates.remove(keyID);
		else	
			hashJoinStates.put(keyID, newparts);

		return true;
	}
	
	/**
	 * The help method, to read in a single disk partition into memory.
	 * @param keyID
	 * @param indicator
	 * @return the partition read, or null on failure
	 */
	public HashStatePartitionGroup readOnePartitionFromDisk(Integer keyID,
			Integer indicator) {
		HashStatePartitionGroup ret = null;
		String dirName = baseStateDirName + keyID.intValue();
		String fileName = dirName + "/" + indicator.intValue() + ".par";
		ObjectInputStream objstream = null;
		FileInputStream filestream = null;
		try
		{
			filestream = new FileInputStream(fileName);
			BufferedInputStream bufferstream = new BufferedInputStream(
					filestream);
			objstream = new ObjectInputStream(bufferstream);
			// Any read or close failure yields null, so callers treat null as a failed read.
			ret = (HashStatePartitionGroup) objstream.readObject();
		} catch (IOException ex) {
			System.out.println("Cannot read partitions from Disk."+ex.getMessage());
			return null;
		} catch (ClassNotFoundException exc) {
			System.out
					.println("Cannot read partitions from Disk:ClassNotFoundException.");
			return null;
		} finally {
			try {
				if (objstream != null)
					objstream.close();
				else if (filestream != null)
					filestream.close();
			} catch (IOException ex) {
				System.out.println("Cannot close & delete file.");
				return null;
			}

		}
		return ret;
	}
		
	/**
	 * The recursive method to delete a directory. 
	 * @param path, the given directory.
	 * @return whether the directory was deleted
	 */
	public boolean deleteDirectory(File path)
	{
		// Contents are deleted depth-first, because File.delete removes only empty directories.
		// The result reflects only the deletion of path itself.
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}			
		}
		return path.delete();
	}
	
	/**
	 * Merge two disk partitions. The problem with the disk partitions merging is simple:
	 * 1. first compute between incremental parts, get all possible delta state tuples;
	 * 2. then retrive result tuples from incremental P2 to match the base part P1;
	 * 3. compute the difference of these two tuple sets.
	 * This will be the same result tuples as those to be generated if this state was not 
	 * pushed to Disk. But the performance is different.
	 * @param basePart
	 * @param incPart
	 * @return the merged base partition
	 */
	public HashStatePartitionGroup mergeTwoPartitions(
			HashStatePartitionGroup basePart, HashStatePartitionGroup incPart) {
		
		WEquiJoinStateImp[] incStates = incPart.getHashStates();
		ArrayList allDeltaTuples = new ArrayList();
		ArrayList allIncTuples = new ArrayList();
		
        for (int i = 0; i < incStates.length; i++) {
        	Hashtable hashtableOfStatesi = incStates[i].getAllStateTuples();
        	Enumeration keys = hashtableOfStatesi.keys();
        	while(keys.hasMoreElements())
        	{
       		   Object key = keys.nextElement();
    		   ArrayList bucket = (ArrayList)hashtableOfStatesi.get(key);
    		   if(bucket != null)
    		   {
    				for(int k = 0;k<bucket.size();k++)
    				{
    				 XATTuple currTp = (XATTuple)bucket.get(k);
    				  //To probe the base partition, find base-inc results.
					 XATTuple[] theMatched = basePart.probe(currTp,i);
					if (theMatched != null) {
						for (int t = 0; t < theMatched.length; t++)
							allDeltaTuples.add(theMatched[t]);						
						theMatched = null;
					}
					basePart.insertTuple(key,currTp,i);
		
				  //To probe the inc partition, find inc-inc results.
					theMatched = incPart.probe(currTp,i);
					if (theMatched != null) {
						for (int t = 0; t < theMatched.length; t++)
							allIncTuples.add(theMatched[t]);						
						theMatched = null;
					}
    		    }
    		}
    	}//adding part finished.
       }
        //Dedup the base part and inc part
        allDeltaTuples = computeDifference(allDeltaTuples,allIncTuples);
    	
        if(allDeltaTuples.size()>0)
        {
        	XATTuple[] finalMatched = (XATTuple[]) allDeltaTuples.toArray(new XATTuple[0]);
			if (finalMatched != null) {
				getOutputQueue().enqueue(finalMatched, this);
				totalDiskTuples += finalMatched.length;
				finalMatched = null;
			}
        }
        return basePart;
	}
	
	/**
	 * Help function to compute difference.
	 * */
	public ArrayList computeDifference(ArrayList whole, ArrayList minus)
	{
		int i;
		ArrayList difference = new ArrayList();
		// Tuples are compared with equals by linear scan, so the cost grows with both list sizes
		// multiplied together.
		for(i = 0;i<whole.size();i++)
		{
			XATTuple curTP = (XATTuple)whole.get(i);
				if(!contains(minus, curTP))
				{
					difference.add(curTP);
				}
		}
		return difference;
	}
	
	public boolean contains(ArrayList src, XATTuple tp)
	{
		for(int i=0;i<src.size();i++) {
			XATTuple tmpTP = (XATTuple)src.get(i);
			if(tmpTP.equals(tp)) {
				return true;
			}
		}
		return false;
	}
	
	//total size used for simulation;
	long totalSize;
	public void setTotalSize(long ts)
	{
		totalSize = ts;
	}
	/**
	 * check whether current memory usage is over the threshold. 
	 * @return true if the usage is over the threshold
	 */
	public boolean belowAverageMemoryUsage(boolean simulated)
	{
		
		if(simulated)
		{
			Enumeration keys = hashJoinStates.keys();
			 totalSize = 0;
			while (keys.hasMoreElements()) {
				Integer key = (Integer) keys.nextElement();
				totalSize = totalSize + ((HashStatePartitionGroup) hashJoinStates
					.get(key)).getTotalNumOfTuples();
			}
			// Simulated load is (stored tuples + machine queue size) / 1024. For example, 8000 +
			// 3000 gives about 10.74, which is over the default simThreshold of 10.0.
			double simulatedCost = ((double)(totalSize+totalMachineQueueSize))/1024;
			if(simulatedCost>simThreshold)
			{
				System.out.println("SIMULATED COST MODEL: Yes, it is over "+simThreshold);
				return true;
			}
			return false;
		}
		else
		{
			Runtime runtime = Runtime.getRuntime();
			long usedmemory = runtime.totalMemory() - runtime.freeMemory();
			long maxmemory = runtime.maxMemory();
			
		   	// Used heap is doubled before comparing with memoryThreshold 0.80, so this returns
		   	// true once more than 40% of the maximum heap is in use. For example, 450 MB used of
		   	// 1000 MB gives 0.9.
		   	double memoryusage = usedmemory * 2.0 / maxmemory;
		   	
		   	if(memoryusage>memoryThreshold)
		   	{
		   		System.out.println("REALMEMORY USAGE. Yes, it is over THRESHOLD "+ memoryThreshold);
		   		return true;
		   	}
		   	else 
		   	{
		   		return false;
		   	}
		}
	}
	
	public boolean finalizeOperation() {
		if (completedFinalization)
			return true;
		// An operator with an upstream join never reads its disk states here; it only keeps
		// consuming final input queues.
		if(previous_join_reference != null)
		{
			return cleanUpRun();
		}
		if (!readyToClean)
		{
			return cleanUpRun();
		}
		// Disk states are read with finalized=true. Only after all are read is the -10 end marker
		// sent downstream and the controller told, so a false result makes the caller retry.
		boolean res = readAllDiskStates(true);
		if(res)
		{
			XATTuple EOFTP = new XATTupleImp();
			EOFTP.setPartitionID(-10);
			getOutputQueue().enqueue(EOFTP, this);
			completedFinalization = true;
			if(exec_controller_ref != null)
				exec_controller_ref.updateJoinReferences(operatorID);
		}
		return res;
	}
	
	public boolean cleanUpRun() {
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		int tupleCount = 0;
		// Cleanup is finished once one true end marker has arrived per instance. Until
		// setNumberOfInstances is called, numberOfInstances is 0, so this is true at once.
		if(numberOfEOFReceived>=numberOfInstances)
		{
			readyToClean = true;
			return true;
		}
		while (tupleCount < howMany) {
			
			int queueSizes = getInputQueueCount(); 
			XATTuple[] matchedTuples = null;
			XATTuple newObj = null;
			Integer currentPartitionID = null;
			HashStatePartitionGroup newPartition = null;
			boolean allEmpty = true;
			// This scan stops at the first final queue that holds tuples. If none do, the call
			// counts one idle round in sudoTimeOutCount and returns.
			for(int i=0;i<queueSizes;i++)
			{
				if(getInputQueue(i).isFinalQueue() && getInputQueue(i).size()>0)
				{
					allEmpty = false;
				}
				if(!allEmpty)
					break;
			}
			
			if(allEmpty)
			{
				sudoTimeOutCount++;
				return true;
			}
			try {
				for (int i = 0; i < queueSizes; i++) {
					// Tuples on non-final queues are discarded rather than joined during cleanup.
					if(!getInputQueue(i).isFinalQueue())
					{
						getInputQueue(i).cleanTuples();
					}
					else
					{
						if (getInputQueue(i).getQueueSize() > 0) {
						    newObj = getInputQueue(i).dequeue(this);
							int partID = newObj.getPartitionID();
							
							if(partID == -10)//EOF indicates the true EOF
							{
								numberOfEOFReceived++;
								sudoTimeOutCount = 0;
							}
							else
							{	
								currentPartitionID = new Integer(partID);
								newPartition = (HashStatePartitionGroup) hashJoinStates
										.get(currentPartitionID);
								
								if (newPartition != null) {
									if(window_size > 0)
										matchedTuples = newPartition.purgeProbe(newObj,i,window_size,false,false);
									else	
										matchedTuples = newPartition.probe(newObj,i);
								
									int curJoinAttrPos = joinAttributePositions[i];
									Object value = newObj.getCell(curJoinAttrPos).getValue();
									newPartition.insertTuple(value,newObj,i);
									
								} else {
									//create a new partition
									newPartition = new HashStatePartitionGroup(joinAttributePositions, joinInputQueueCells);
									int curJoinAttrPos = joinAttributePositions[i];
									Object value = newObj.getCell(curJoinAttrPos).getValue();
									
									newPartition.insertTuple(value,newObj,i);
									hashJoinStates.put(new Integer(partID),newPartition);
								}
								tupleCount++;
								newPartition = null;
							}
							newObj = null;
						}//End of IF of in-queue size >0 do things.
						if (matchedTuples != null) {
							for (int dfp = 0; dfp < matchedTuples.length; dfp++) {
								matchedTuples[dfp].setPartitionID(currentPartitionID);
							}
							getOutputQueue().enqueue(matchedTuples, this);
							
							matchedTuples = null;
							currentPartitionID = null;
						}
					}
				}
			} 
			catch (XATQueueException e1) {
				return true;
			}
		}

		return true;
	}
	
	/**
	 * Invalidate all old tuples in the states.
	 */
	public void cleanInvalidatedStates() {
		// Purging runs at most once per invalidate_interval milliseconds.
		if((System.currentTimeMillis()-last_time_invalidated)>invalidate_interval) {
			Enumeration keys = hashJoinStates.keys();
	     
			while (keys.hasMoreElements()) {
				Integer key = (Integer) keys.nextElement();
				if(statesPushedToDisk.get(key)==null) {
					((HashStatePartitionGroup) hashJoinStates
							.get(key)).purgeState();
				}//State has not been pushed to disk yet. 
				else
				{
					//State has been pushed to Disk some time before, has to carefully move new valid tuples to disks.
					Integer indicatorID = (Integer) statesPushedToDisk.get(key);
	                if (indicatorID == null) {
	                    indicatorID = new Integer(1);
	                } else {
	                    indicatorID = new Integer(indicatorID.intValue() + 1);
	                }
	                statesPushedToDisk.put(key, indicatorID);		
	                HashStatePartitionGroup in_hash_part = ((HashStatePartitionGroup) hashJoinStates
							.get(key)).getInvalidatedStates(joinAttributePositions,joinInputQueueCells);
	                if (writePartitionToDisk(in_hash_part,key,indicatorID)) {
	                	((HashStatePartitionGroup) hashJoinStates
								.get(key)).purgeState();
	                } else {
	                	if(indicatorID.intValue()==1)
	                		statesPushedToDisk.remove(key);
	                	else
	                		statesPushedToDisk.put(key, new Integer(indicatorID.intValue()-1));
	                }
	                in_hash_part=null;
				}//end of state has been pushed to Disk condition.
			}//end of loop, for each join state partitions
			last_time_invalidated = System.currentTimeMillis();
		}//end of current time minus the last time is larger than the interval
	}
	
	/**
	 * Updates the partition statistics of the upstream join operators with the given output tuples.
	 * Counts for partitions that are neither in memory nor on disk of an upstream join are sent
	 * to the distributed execution controller.
	 * @param outputTPs the output tuples
	 * @param finalOutput whether the output is final; otherwise projected counts are scaled by inter_rate
	 * @param inter_rate the intermediate unit rate
	 */
	public void updatePreviousOpStats( XATTuple[] outputTPs, boolean finalOutput, 
			double inter_rate) {
		SymmMwayHashJoinOperatorImp loop_join_ref = previous_join_reference;
		StreamSplitOperatorImp loop_split_ref = previous_split_reference;
		// This walks the chain of upstream join/split pairs and ends as soon as either reference
		// is null.
		while(loop_join_ref != null && loop_split_ref != null) {
			//Adjust statistics of RIGHT side partitions
			int cur_join_attrs[] = loop_join_ref.getJoinAttributePosition();
			// Output tuples are re-partitioned with the upstream split's function on the upstream
			// join's first input column. The counts are attributed to that operator's partitions.
			int join_column = cur_join_attrs[0];
			
			Hashtable partID_outputN = new Hashtable();
			for(int i=0;i<outputTPs.length;i++) {
				if(loop_split_ref.nullPartitionFunction()) {
					loop_split_ref.reloadPartitionFunction();
				}
				int partitionID = loop_split_ref.partitionTuple(outputTPs[i], join_column);
				Integer pID = new Integer(partitionID);
				Integer curN = (Integer)partID_outputN.get(pID);
				if(curN==null) {
					partID_outputN.put(pID,new Integer(1));
				} else {
					partID_outputN.put(pID,new Integer(curN.intValue()+1));
				}
			}
			//Add to existing partitions.
			Enumeration idKeys = partID_outputN.keys();
			while(idKeys.hasMoreElements()) {
				Integer idKey = (Integer)idKeys.nextElement();
				HashStatePartitionGroup part_ref = (HashStatePartitionGroup)
					loop_join_ref.getHashJoinStates().get(idKey);
				if(part_ref!=null) {
					if(finalOutput) {
						part_ref.addTotalTuplesOutputed
							((Integer)partID_outputN.get(idKey));
					} else {
						part_ref.addTotalProjectedTupleNumber(
							((Integer)partID_outputN.get(idKey)).intValue(),
							inter_rate);
					}
					partID_outputN.remove(idKey);
				} else {
					// Counts for partitions the upstream join holds on disk are dropped. What
					// remains belongs to partitions held elsewhere and is grouped by the machine
					// in the split's mapping table.
					if(loop_join_ref.getPartitionIDsPushedToDisk().get(idKey) != null) {
						partID_outputN.remove(idKey);
					}
				}
			}
			//Send remaining remote side statistics to Execution controller.
			idKeys = partID_outputN.keys();
			if(idKeys.hasMoreElements()) {
				Hashtable pMapTable = loop_split_ref.getPartitionMappingTable();
				Hashtable idMachineMap = new Hashtable();
				while(idKeys.hasMoreElements()) {
					Integer idKey = (Integer) idKeys.nextElement();
					String machineIP = (String)pMapTable.get(idKey);
					ArrayList idList = (ArrayList)idMachineMap.get(machineIP);
					if(idList == null) {
						idList = new ArrayList();
					}
					idList.add(idKey);
					idMachineMap.put(machineIP,idList);
				}//end of loop to get essential information for head operator in execution controller.
				if(exec_controller_ref != null) {
					exec_controller_ref.propagatePartitionStats(idMachineMap, partID_outputN, 
						loop_join_ref.operatorID, finalOutput, inter_rate);
				}
			}
			//Move head pointers. 
			loop_split_ref = loop_join_ref.getPreviousSplitReference();
			loop_join_ref = loop_join_ref.getPreviousJoinReference();
		}
	}
	
	@Override
	public String getCurrentStatus()
	{
		/*00. Operator ID
		* 01. State partition sizes.
		* 02. # partitions.
		*/
		String statsString = "OID:"+this.operatorID+"State Size:"+totalSize+"Total Partitions:"
			+hashJoinStates.size()+"\n";
		return statsString;
	}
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
	public boolean recomputeUnmatchedState()
	{
		return false;
	}
	@Override
	public int setStateID(int startID)
	{
		return 0;
	}
	public String toToolTipString()
	{
		return null;
	}
	
	public boolean setStatesByID(ArrayList ids, int position, ArrayList parts)
	{
		for(int i = 0;i<ids.size();i++)
		{
			Integer idx = (Integer) ids.get(i);
			// Every ID must already have a group here, because a missing one is not created.
			HashStatePartitionGroup hp = (HashStatePartitionGroup) hashJoinStates.get(idx);
			hp.setStatePartition(position,(WEquiJoinStateImp)parts.get(i));
			hashJoinStates.put(idx,hp);
		}
		return true;
	}
	
	public ArrayList joinPartitionsByIDs(ArrayList IDs)
	{
		ArrayList newstates = new ArrayList();
		for(int idindex=0;idindex<IDs.size();idindex++)
		{
			WEquiJoinStateImp newstate = new WEquiJoinStateImp();
			Integer currentPartitionID = (Integer) IDs.get(idindex);
			HashStatePartitionGroup partitionGroup = (HashStatePartitionGroup) hashJoinStates
			.get(currentPartitionID);
			if (partitionGroup != null) {
				WEquiJoinStateImp firststate = partitionGroup.getHashStates()[0];
				firststate.getStateSize();
				Enumeration firstelements = firststate.getAllStateTuples().elements();
				while(firstelements.hasMoreElements())
				{
					ArrayList bucket = (ArrayList)firstelements.nextElement();
					for(int k = 0;k<bucket.size();k++)
					{
					XATTuple newTuple = (XATTuple)bucket.get(k);
					XATTuple[] matchedTuples;
					if(window_size>0)
						matchedTuples = partitionGroup.purgeProbe(newTuple,0,window_size,false,false);
					else
						matchedTuples = partitionGroup.probe(newTuple,0);
					for(int rsize=0;matchedTuples != null && rsize<matchedTuples.length;rsize++)
					{
						Object value = newTuple.getCell(joinAttributePositions[0]).getValue();
						newstate.insertTuple(value,matchedTuples[rsize]);
					}
					matchedTuples = null;
					}
				}
				
			}
			newstates.add(newstate);
		}
		return newstates;
	}
}
