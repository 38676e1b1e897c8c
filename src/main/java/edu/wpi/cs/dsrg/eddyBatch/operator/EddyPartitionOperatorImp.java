/*
 * Routes stream tuples adaptively through a set of join operators, with each tuple carrying a
 * bitmap of finished steps and a partition number. Each run call first drains the operators'
 * return queues, sending finished batches to the final output and regrouping the rest by done-bit
 * count in TuplePool. It then retires partitions with no live tuples, purging STeM data, and reads
 * new stream tuples in partition-sized chunks into level 0. With the top strategy on, it routes
 * queues from the highest level down to each batch's next operator, regrouped and capped per
 * operator, flushes them to the operator output queues, and then schedules index assessment. The
 * setters for stream and operator counts, operator stream ids, router and assessment flags must
 * run before InitializeVariables, and setSTeMStreamData must run before run.
 */
package edu.wpi.cs.dsrg.eddyBatch.operator;

import edu.wpi.cs.dsrg.STeM.Partition.STeMPartitionData;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyQueue;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyActiveProcTuple;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyActiveProcTupleImp;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyBatchTuple;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyBatchTupleImp;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Queue layout used throughout: input queues 0 to NumSTREAMS-1 carry raw stream tuples, and the
 * next NumOps input queues carry tuples coming back from operators. Output queues 0 to NumOps-1
 * feed the operators, and output queue NumOps receives finished tuples. For example, with 3
 * streams and 2 operators, input queues 3 and 4 are return queues and output queue 2 is the final
 * output.
 */
public class EddyPartitionOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements EddyPartitionOperator {
	private ExpressionStr expression;

	public long beginingTime = -99;
	private int NumOps = 0;
	private int NumSTREAMS = 0; //NumInputStreams
	private int NumBits = 0;
	private int NumJoinAttribs = 0;
	/**
	 * Defaults for the top strategy's per-call caps: the tuples sent to one operator before it
	 * counts as full, the tuples sent overall, and the bound compared against the count of
	 * non-empty levels visited.
	 */
	private int NumTupToProcessPerOp = 200;
	private int NumTupToProcess = 5000;
	private int NumLevelsToProcess = 2;
	// key = number of done bits completed by the tuples
	private HashMap<Integer, ArrayList<EddyQueue>> TuplePool;	

	/**
	 * One bitmap per stream, built in InitializeVariables: bit j+1 is set when operator j lists
	 * that stream, and each new batch tuple takes a clone as its starting done bitmap.
	 */
	private ArrayList<BitSet> PreFilledPerStream;
	private HashMap<Integer, STeMPartitionData> STeMStreamData;
	/**
	 * For each operator index, the stream ids it reads, filled by setOpStringIds.
	 */
	private ArrayList<ArrayList<Integer>> OperatorSTREAMIds;
	
	private String strRouter = "Simple";
	
	/**
	 * Per-operator tuple totals, created only for the Ticket router and raised whenever tuples
	 * return from an operator or are sent to one.
	 */
	private ArrayList<Double> OperatorTickets;

	boolean bFlip = true;
	boolean bTop = false;

	private HashMap<Integer, Integer> STREAMWindowCount;

	/**
	 * Tuples per partition; divided by NumSTREAMS, it also gives the chunk dequeued from each
	 * stream per pass, e.g. 800 with 2 streams gives 400.
	 */
	int MAX_PARTITION_SIZE = 800;
	int MAX_PARTITION_WINDOW_SIZE = 2;
	/**
	 * currentPartitionNumber is stamped on new tuples; earliestPartitionNumber is the oldest
	 * partition still counted as live and only advances when partitions drain.
	 */
	int currentPartitionNumber = 1;
	boolean bIsPartitioned = true;
	int earliestPartitionNumber = 1;
	/**
	 * Count of tuples stamped with the current partition; because it starts at 1, the first
	 * partition receives one tuple fewer than later ones.
	 */
	int numTupCurrentPartitionNumber = 1;
	
	private boolean bCountActiveProcTups = true;
	/**
	 * Maps a partition number to the number of its tuples still in flight: raised for every new
	 * stream tuple, lowered when a finished tuple leaves through the final output, and adjusted by
	 * counts reported in active-process tuples.
	 */
	private HashMap<Integer, Integer> PartitionProcTupCount;
	
	boolean bSwitchIndex = true;
	int nTotalNumberTupsProcessed = 0;
	
	boolean bIMPIndex = true;
	int nNumLimitedIndices = 0;
	
	boolean bIndexAssessment;
	
	boolean bExhaustiveAssessment = true;
	boolean bPeriodicAssessment;
	int nPeriodicAssessmentWindow;
	int nPeriodicStreamId = 0;
	int nCurrentPeriodicAssessmentTupleCount = 0;
	boolean bContinuousAssessment;
	
	boolean bTriggeredAssessment;
	int nTotalTuplesTriggeredAssessment = 0;
	int nTriggeredAssessmentWindow;
	
	/**
	 * Per stream, whether periodic assessment may pick it; triggered assessment sets an entry to
	 * false, and the periodic round-robin then skips that stream once and resets the entry to
	 * true.
	 */
	private ArrayList<Boolean> StreamAssessPos;
	
	boolean bNoSampling = true;
	boolean bSimpleRandomSampling;
	int nSimpleRandomPercent;
	boolean bStratifiedRandomSampling;
	int nStratifiedRandomPercent;
	int nStratifiedRandomWindow;
	boolean bSystematicSampling;
	int nSystematicInterval;
	
	boolean bWindowDeletion = false;
	boolean bActProcTupsDeletion = true;
	
	
	/**
	 * Tuples routed per bucket since the last triggered check; at each check it is copied into the
	 * current snapshot while the previous snapshot keeps the one before, so the growth in share
	 * can be compared.
	 */
	private ArrayList<Integer> TriggeredStateAssessment;
	private ArrayList<Integer> CurrentTriggeredStateAssessment;
	private ArrayList<Integer> PrevTriggeredStateAssessment;
	
	private boolean bNoMigration = false;
	private boolean bSymmetricMigration = true;
	private boolean bPartitionMigration = false;
	private boolean bCompleteMigration = false;
	
	private boolean bSRIA;
	private boolean bHH;
	private double dHHErrorRate;
	private double dCostFactorSignificance;
	private boolean bHHH;
	private boolean bCombineNodesByPickingOne;
	private boolean bPickParentWithHighestFreq;
	
	private boolean bCombinedStats;
	private int nNumCombinedStats;
	private double[] CombinedStatsFactor;
	
	
	private double dDegreeCostIncr = 0;			
	private double dDegreeFreqIncr = 0;
	
	
	private boolean bTrackTimeToSearch = false;
	private String strTrackTimeToSearchOutputfile;
	
	private boolean bTrackOptimalIndices = false;
	private String strTrackOptimalIndicesOutputfile;
	
	private boolean bCountMigrations = false;
	private String strCountMigration = "";
	
	private boolean bStoreComparisonTime = false;
	private String strStoreComparisonTimeFile;
	
	boolean bTrackCompletedPartitions = false;
	
	
	
	String outFile = "EDDY_RESULTS.txt";
	/**
	 * Count of tuples read so far from each stream, written into each tuple's second-to-last cell.
	 */
	ArrayList<Integer> NumIncomingTuples;

	/**
	 * Only the window-count map is built here; the other collections come from InitializeVariables
	 * after the counts and operator stream ids are set.
	 */
	public EddyPartitionOperatorImp(XATNode init) {

		super(init);
		STREAMWindowCount = new HashMap<Integer, Integer>();
	}

	/**
	 * Builds the per-stream bitmaps, the incoming counters, the partition counter and, for the
	 * enabled schemes, the ticket and assessment lists. It reads NumSTREAMS, NumOps,
	 * OperatorSTREAMIds, strRouter and the assessment flags, so those must be set first. Any
	 * exception inside is reported only by a console message and leaves the structures partly
	 * built.
	 */
	public void InitializeVariables() {

		// set up the per-stream bitmaps
		PreFilledPerStream = new ArrayList(NumSTREAMS - 1);
		NumIncomingTuples = new ArrayList<Integer>(NumSTREAMS);
		
		PartitionProcTupCount = new HashMap<Integer, Integer>();
		
		if(bIndexAssessment)
		{
			StreamAssessPos = new ArrayList(NumSTREAMS - 1);
			if(bTriggeredAssessment)
			{
				TriggeredStateAssessment = new ArrayList();
			}
		}
		

		try {
			if(strRouter.compareTo("Ticket") == 0)
			{
				OperatorTickets = new ArrayList(NumOps);
				for (int O = 0; O < NumOps; O++) {
					OperatorTickets.add(0.0);
				}
			}
		// Now for the bitmaps
		for (int i = 0; i < NumSTREAMS; i++) {
			// numops + 1 bits, one extra for the STeMs
			BitSet r = new BitSet(NumOps + 1);
			NumIncomingTuples.add(0);
		
			//For every stream, assume assessment is in stem
			if(bIndexAssessment)
			{
				StreamAssessPos.add(true);
				
			}
			
			
			// Bit 0 is never set here; for example, if operator 0 reads streams 0 and 1, the
			// bitmap for stream 1 gets bit 1 set.
			for (int j = 0; j < OperatorSTREAMIds.size(); j++) {
				if (OperatorSTREAMIds.get(j).contains(i))
				{
					r.set(j + 1, true);
				} else {
					r.clear(j + 1);
				}
			}
		
			PreFilledPerStream.add(r);
			
			if(bIndexAssessment)
			{
				//Initialize each bucket for triggered assessment
				if(bTriggeredAssessment)
				{
					TriggeredStateAssessment.add(0);
				}
			}

		}

		} catch (Exception ex) {
			System.out.print("Error setting up EddyOperator!!");
		}
	}

	/**
	 * Performs one scheduling round and always returns true. Anything left in TuplePool, because
	 * the top strategy is off or a cap was hit, stays there for the next call.
	 */
	@Override
	public boolean run() throws Exception {

		// loop through output queues and if schema is null, init it
		for (int i = 0; i < this.getOutputQueueCount(); i++) {
			// Output queues without a schema are initialised on every call, so a queue whose input
			// schema was not ready is retried next time.
			if (getOutputQueue(i).getSchema() == null) {
				init(i);
			}
		}

		HashMap<Integer, ArrayList<EddyQueue>> EddyQueueByOp = null;
		
		//boolean for tracking if the earliest window has changed
		boolean bEarliestPartitionNumChgd = false;

		int howMany;
		XATTuple[] tuples;
		// The property must be present and numeric or parseInt throws; the value is replaced by
		// each return queue's size below.
		howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

		// operator output queues come after the NumSTREAMS stream input queues
		for (int j = NumSTREAMS; j <= NumSTREAMS + NumOps - 1; j++) {
			// dequeue the maximum amount we have
			{
				// Phase 1: each operator return queue is drained completely.
				howMany = getInputQueue(j).size();
				tuples = getInputQueue(j).dequeue(howMany, this);

				// iterate through the tuples and place them in their buckets of TuplePool
				EddyBatchTuple ebt = null;
				EddyTuple et = null;
				// Tuples arrive as batches: a batch tuple whose count gives the size of the batch,
				// followed by count minus one plain tuples. NumTupInBatch counts down, so the
				// tuple after a finished batch is read as a new batch tuple; e.g. a count of 3
				// makes the next two tuples plain.
				int NumTupInBatch = 0;
				boolean bBatchTup = true;
				boolean bDone = false;
				EddyQueue Eq = new EddyQueue();
				// Done-bit count of the last batch placed in TuplePool; the plain tuples of that
				// batch are appended to the same queue.
				int key = -1;
				for (int k = 0; k < tuples.length; k++) {
					
					//Update Partition Processed Tuple count
					if(bCountActiveProcTups && tuples[k] instanceof EddyActiveProcTuple)
					{
						// Active-process tuples carry per-partition counts and belong to no batch,
						// so they leave NumTupInBatch untouched; only partitions already tracked
						// here are updated.
						EddyActiveProcTuple eat = (EddyActiveProcTupleImp) tuples[k];
						HashMap<Integer, Integer> P = eat.GetPartitionProcTupCount();
						Iterator it = P.keySet().iterator();
						while(it.hasNext())
						{
							Integer okey = Integer.valueOf(it.next().toString());
							if(P.get(okey) != null && PartitionProcTupCount.get(okey) != null)
							{
								PartitionProcTupCount.put(okey, PartitionProcTupCount.get(okey) + P.get(okey));
							}
						}
					}
					else
					{
					if (NumTupInBatch == 0) {
						ebt = (EddyBatchTuple) tuples[k];

						NumTupInBatch = ebt.getNumberTuplesinBatch();

						bBatchTup = true;
						bDone = false;
					} else {

						et = (EddyTuple) tuples[k];

						bBatchTup = false;
					}

					NumTupInBatch--;
					
					//totals of tuples for ticket scheme
					if(strRouter.equalsIgnoreCase("Ticket"))
					{
						// Each tuple returned by an operator adds one ticket to that operator; j
						// minus NumSTREAMS maps the queue to the operator index.
						OperatorTickets.set(j - NumSTREAMS, OperatorTickets.get(j - NumSTREAMS) + 1);
					}

					if (bBatchTup) {
						// A finished batch goes straight to the final output and lowers its
						// partition's live count; bDone makes the batch's remaining plain tuples
						// follow it.
						if (ebt.isDone()) {
							getOutputQueue(NumOps).enqueue(ebt, this);
							
							//Update Partition Processed Tuple count							
							if(bCountActiveProcTups && PartitionProcTupCount.get(ebt.getPartitionNumber()) != null)
							{
								PartitionProcTupCount.put(ebt.getPartitionNumber(), PartitionProcTupCount.get(ebt.getPartitionNumber()) - 1);
							}
														
							ebt = null;
							bDone = true;
						} else {

							// An unfinished batch starts a fresh queue in the TuplePool list for
							// its done-bit count, creating the pool or the list on first use.
							key = ebt.NumDoneBitsComplete();

							Eq = new EddyQueue();

							Eq.enqueue(ebt);
							// is it a new queue?
							if (!(TuplePool != null)) {
								TuplePool = new HashMap();
								ArrayList<EddyQueue> e = new ArrayList();
								e.add(Eq);
								TuplePool.put(key, e);
							} else {
								if (TuplePool.get(key) != null) {
									ArrayList<EddyQueue> e = TuplePool.get(key);
									e.add(Eq);
								} else {
									ArrayList<EddyQueue> e = new ArrayList();
									e.add(Eq);
									TuplePool.put(key, e);
								}
							}
						}
					} else {
						if (bDone) {
							//Update Partition Processed Tuple count
							if(et != null)
							{
								if(bCountActiveProcTups && PartitionProcTupCount.get(et.getPartitionNumber()) != null)
								{
									PartitionProcTupCount.put(et.getPartitionNumber(), PartitionProcTupCount.get(et.getPartitionNumber()) - 1);
								}
								getOutputQueue(NumOps).enqueue(et, this);	
								et = null;
							}
						} else {

							// Plain tuples of an unfinished batch join the queue created for their
							// batch tuple, which is the last one in the list for key.
							TuplePool.get(key).get(TuplePool.get(key).size() - 1).enqueue(et);
						}
					}
				}
			}
			}

		}

		// Phase 2: once the earliest partition has no live tuples and is not the one still being
		// filled, consecutive drained partitions are retired. For example, with counts {1:0, 2:0,
		// 3:5} and current partition 4, partitions 1 and 2 are removed and earliestPartitionNumber
		// stops at 3.
		if(PartitionProcTupCount.get(earliestPartitionNumber) != null && PartitionProcTupCount.get(earliestPartitionNumber) == 0 
				&& earliestPartitionNumber != currentPartitionNumber)
		{
			//Removing completed partition data
			boolean bLoop = true; //Check between earliestPartitionNumber & currentPartitionNumber
			for(int i = earliestPartitionNumber; i < currentPartitionNumber && bLoop; i++)
			{
				if(PartitionProcTupCount.get(i) != null)
				{
					if(PartitionProcTupCount.get(i) == 0) //remove partition record
					{
						PartitionProcTupCount.remove(i); //Remove window data							
						bEarliestPartitionNumChgd = true;
						
						earliestPartitionNumber++; //Move up window number
						
						// Partition numbers with no record are skipped, and i moves along so the
						// for loop continues from the new earliest partition.
						while(PartitionProcTupCount.get(earliestPartitionNumber) == null && earliestPartitionNumber < currentPartitionNumber)
						{
							earliestPartitionNumber++;
							i++;
						}						
					}
					else //You have a window with non-completed tuples. Quit now...
					{
						bLoop = false;
					}
				}
				else //There is no partition record. Quit now...
				{
					bLoop = false;
				}			
			}			
		}
		
		
		// Phase 3: stream input is read in chunks. Passes repeat while every stream yields a full
		// chunk; once any stream has fewer tuples, that pass finishes and the loop stops.
		boolean bMore = true;
		boolean bF = true;
		while(bMore)
		{
			for (int j = 0; j < NumSTREAMS; j++) 
			{
				//Call PurgeTuple() for any window that has become inactive
				if(bF && bActProcTupsDeletion && bEarliestPartitionNumChgd)
				{
					// PurgeTuple is given the new earliest partition number once per call, in the
					// first pass, and only when Phase 2 moved the earliest partition.
					STeMPartitionData sd = STeMStreamData.get(j);
					if (sd != null) {
						sd.PurgeTuple(earliestPartitionNumber);
					}	
				}
				
				// The chunk size is MAX_PARTITION_SIZE divided by NumSTREAMS, e.g. 800 / 2 = 400
				// tuples per stream per pass.
				if (getInputQueue(j).getQueueSize(this) >= MAX_PARTITION_SIZE / NumSTREAMS) {
					howMany = MAX_PARTITION_SIZE / NumSTREAMS;
				} else { // dequeue with exactly as many tuples in queue
					howMany = getInputQueue(j).getQueueSize(this);
					bMore = false;
				}
				tuples = getInputQueue(j).dequeue(howMany, this);
				EddyQueue Eq = new EddyQueue();
				for (int k = 0; k < tuples.length; k++) {
					// the first tuple of the dequeued group becomes the batch tuple
					
					//Adding Partition number to the tuples read from the input stream queue before any further processing 
					if (numTupCurrentPartitionNumber % MAX_PARTITION_SIZE == 0) {
						// Partition rollover: the counter starts at 1, so tuples 1 to 799 get
						// partition 1. Tuple 800 then sees 800 % 800 == 0, opens partition 2 and
						// resets the counter, and partition 2 then holds tuples 800 to 1599.
						currentPartitionNumber++;
						numTupCurrentPartitionNumber = 0;
					}
					// After counting, the tuple is stamped: the partition number becomes its last
					// cell, and then the stream's running count goes into the cell just before it,
					// so the addCell must come first for length-2 to hit the right cell.
					numTupCurrentPartitionNumber++;
					
					//Add partition field to the tuple
					tuples[k].addCell(new XATDataValueImp(new Integer(currentPartitionNumber)));
					
					//updating number of tuples received for each stream
					NumIncomingTuples.set(j, NumIncomingTuples.get(j) + 1);
					
					//Store NumIncomingTuples in the second-to-last cell of the tuple
					tuples[k].setCell(tuples[k].getLength() - 2, new XATDataValueImp(new Integer(NumIncomingTuples.get(j))));
					
					if (k == 0)
				    { 
						// The first tuple of each chunk becomes the batch tuple, and its count
						// covers the whole chunk, itself included. The bitmap is cloned so each
						// batch marks its own done bits without changing the per-stream template.
						BitSet rbs = (BitSet) PreFilledPerStream.get(j).clone();
						EddyBatchTuple ebt = new EddyBatchTupleImp(tuples[k],
							rbs, NumOps, NumSTREAMS, NumSTREAMS, j,
							currentPartitionNumber, System.currentTimeMillis());
						ebt.setStreamID(j);						
						ebt.SetDoneBit(j + 1);
						ebt.setNumberTuplesinBatch(tuples.length);
						// add first tuple in queue
						Eq = new EddyQueue();
						Eq.enqueue(ebt);
						
						//Update Partition Processed Tuple count
						if(bCountActiveProcTups )
						{
							if(PartitionProcTupCount.get(currentPartitionNumber) != null)
							{
								PartitionProcTupCount.put(currentPartitionNumber, PartitionProcTupCount.get(currentPartitionNumber) + 1);
							}
							else
							{
								PartitionProcTupCount.put(currentPartitionNumber, 1);
							}
						}
					}	
					else {
						// The remaining tuples of the chunk become plain tuples that follow the
						// batch tuple in the same queue.
						EddyTuple et = new EddyTupleImp(tuples[k], NumSTREAMS, j, currentPartitionNumber, System.currentTimeMillis());
						et.setStreamID(j);
						// add to queue
						Eq.enqueue(et);
						
						//Update Partition Processed Tuple count
						if(bCountActiveProcTups )
						{
							if(PartitionProcTupCount.get(currentPartitionNumber) != null)
							{
								PartitionProcTupCount.put(currentPartitionNumber, PartitionProcTupCount.get(currentPartitionNumber) + 1);
							}
							else
							{
								PartitionProcTupCount.put(currentPartitionNumber, 1);
							}
						}
					}
				}

				// Fresh chunks go to the front of the level-0 list, so routing, which scans each
				// list from its end, serves the queues already there before new input.
				if (!Eq.isEmpty()) {
					if (TuplePool != null) {
						if (TuplePool.get(0) != null) {
							TuplePool.get(0).add(0, Eq);
						} else {
							ArrayList<EddyQueue> al = new ArrayList();
							al.add(Eq);
							TuplePool.put(0, al);
						}
					} else {
						TuplePool = new HashMap();

						ArrayList<EddyQueue> al = new ArrayList();

						al.add(Eq);
						TuplePool.put(0, al);

					}
				}
			}
			bF = false;
		}
		
		// TuplePool now holds the queues keyed by number of done bits;
		// new stream tuples are in the generic queue at key 0
		ArrayList<Boolean> OpFull = new ArrayList(NumOps);
		ArrayList<Integer> OpNumSent = new ArrayList(NumOps);
		long lTotal = 0;
		for (int g = 0; g < NumOps; g++) {
			OpFull.add(false);
			OpNumSent.add(0);
		}
		
		// Partition progress is printed to standard output on every call.
		System.out.println("earliestPartitionNumber=" + earliestPartitionNumber);
		System.out.println("currentPartitionNumber=" + currentPartitionNumber);
		
		
		System.out.println();
		System.out.println("CountActiveProcTups");
		
		for(int i = earliestPartitionNumber; i <=  currentPartitionNumber; i++)
		{
			if(PartitionProcTupCount.get(i) != null)
			{
				System.out.println("Partition " + i + "=" + PartitionProcTupCount.get(i));
			}
		}
		System.out.println();
		
		
		int NumOpsFull = 0;
		int NumSent = 0;
		int NumLevelsProcessed = 0;
		if (TuplePool != null) {
			// Phase 4, run only with the top strategy: levels are walked from the most done bits
			// down to level 0, and each queue is routed to its batch tuple's next operator.
			if (bTop) {
				int numTuplesSent = 0;
				Hashtable hashTuplesSentByOp = new Hashtable();
				EddyQueueByOp = new HashMap();
				HashMap<Integer, HashMap<String, EddyQueue>> EddyQueueByStreamByBitMap = new HashMap<Integer, HashMap<String, EddyQueue>>();
				boolean bQuit = false;
				int nNumNewTupsProc = 0;
				// Limits: at most four partitions' worth of new tuples, fewer than NumTupToProcess
				// sends, and up to NumLevelsToProcess plus one non-empty levels, because the count
				// is checked before it is raised; e.g. with 2, three levels may be visited. bQuit
				// stops everything when level 0 meets a full operator.
				for (int k = NumOps - 1; k >= 0
						&& nNumNewTupsProc <= (MAX_PARTITION_SIZE * 4)
						&& NumOpsFull <= NumOps && NumSent < NumTupToProcess
						&& NumLevelsProcessed <= NumLevelsToProcess && !bQuit; k--) {
					if (TuplePool.get(k) != null
							&& TuplePool.get(k).size() > 0) {
						NumLevelsProcessed++;
						ArrayList<EddyQueue> al = TuplePool.get(k);
						int NumItems = al.size();
						// Queues are taken from the end of each level's list and removed. A queue
						// put back because its operator is full is appended past the current
						// index, so it is not seen again in this call.
						for (int j = NumItems - 1; j >= 0 && NumOpsFull < NumOps
								&& NumSent < NumTupToProcess
								&& nNumNewTupsProc <= (MAX_PARTITION_SIZE * 4)
								&& !bQuit; j--) {
							EddyQueue Eq = al.remove(j);
							if (!Eq.isEmpty()) {
								int count = 0;

								int nextOp;
								Eq.length();
								EddyBatchTuple BatchTupletoProcess = (EddyBatchTuple) Eq
										.dequeue();
								count++;
								nextOp = 0;
								
								// nextOp is a one-based operator number: it selects output queue
								// nextOp-1, and all per-operator lists use nextOp-1. The Simple
								// router asks the batch tuple directly, while the Ticket router
								// also passes the ticket totals and the operator stream ids.
								if(strRouter.compareTo("Simple") == 0)
								{
									nextOp = BatchTupletoProcess.NextReadyOp();
								}
								else if(strRouter.compareTo("Ticket") == 0)
								{
									nextOp = BatchTupletoProcess
											.NextReadyOpTicket(OperatorTickets,
													OperatorSTREAMIds);
								}

								// queues are grouped by stream, then by "Op = [op]" plus the done bits
								if (EddyQueueByStreamByBitMap.get(BatchTupletoProcess.getStreamID() ) == null) 
								{
									EddyQueueByStreamByBitMap.put(BatchTupletoProcess.getStreamID(), new HashMap<String, EddyQueue>());
								}
								if(EddyQueueByOp.get(nextOp)==null)
								{
									EddyQueueByOp.put(nextOp, new ArrayList());
								}

								// Queues are merged by stream, target operator and done-bit set,
								// so batches that agree on all three leave as one larger batch.
								// The string key joins the operator number with the text form of
								// the done bits.
								if (EddyQueueByStreamByBitMap.get(BatchTupletoProcess.getStreamID()).get("Op = ["+nextOp+"]"+BatchTupletoProcess.getDoneBitSet().getSetBitsToString() ) == null) {
									EddyQueue q = new EddyQueue();

									EddyQueueByStreamByBitMap.get(BatchTupletoProcess.getStreamID()).put("Op = ["+nextOp+"]"
											+ BatchTupletoProcess
													.getDoneBitSet()
													.getSetBitsToString(), q);
									EddyQueueByOp.get(nextOp).add(q);
								} else {
									EddyQueue q = EddyQueueByStreamByBitMap
											.get(BatchTupletoProcess
													.getStreamID())
											.get("Op = ["+nextOp+"]"
													+ BatchTupletoProcess
															.getDoneBitSet()
															.getSetBitsToString());
								}

								if (!OpFull.get(nextOp - 1)) {
									// new tuples (level 0) are inserted into their STeM
									if (k == 0)
									{
										// Only new tuples from level 0 are inserted into their
										// stream's STeM, and their creation date is reset as they
										// are first routed.
										nNumNewTupsProc++;
										STeMPartitionData sd = STeMStreamData.get(BatchTupletoProcess.getStreamID());
										sd.Insert(BatchTupletoProcess
												.getTuple(BatchTupletoProcess
														.getStreamID()));
										BatchTupletoProcess.SetCreationDate();
									}
									NumSent++;
									int n = 1;

									// Only the first tuple placed in a merged queue stays a batch
									// tuple. Later batch tuples are replaced by a plain tuple
									// carrying the same answer and partition, so the merged queue
									// keeps the batch format.
									if (EddyQueueByStreamByBitMap
											.get(BatchTupletoProcess
													.getStreamID()).get(
													"Op = ["+nextOp+"]"
															+ BatchTupletoProcess
																	.getDoneBitSet()
																	.getSetBitsToString())
											.length() == 0) {
										EddyQueueByStreamByBitMap
												.get(BatchTupletoProcess
														.getStreamID())
												.get("Op = ["+nextOp+"]"
														+ BatchTupletoProcess
																.getDoneBitSet()
																.getSetBitsToString())
												.enqueue(BatchTupletoProcess);
									} else {
										// the queue already has a batch tuple, so send a plain tuple instead
										EddyTuple et = new EddyTupleImp(
												NumSTREAMS,
												BatchTupletoProcess
														.getPartitionNumber());
										et.setAnswer(BatchTupletoProcess.getAnswer());
										EddyQueueByStreamByBitMap
												.get(BatchTupletoProcess
														.getStreamID())
												.get("Op = ["+nextOp+"]"
														+ BatchTupletoProcess
																.getDoneBitSet()
																.getSetBitsToString())
												.enqueue(et);
									}

									// The batch's plain tuples follow into the merged queue; n
									// counts every tuple moved, the batch tuple included.
									while (!Eq.isEmpty()) {
										if (k == 0)
											nNumNewTupsProc++;
										EddyTuple et = (EddyTuple) Eq
												.dequeue();
										EddyQueueByStreamByBitMap.get(BatchTupletoProcess.getStreamID()).get("Op = ["+nextOp+"]"+BatchTupletoProcess.getDoneBitSet().getSetBitsToString() ).enqueue(et);
										
										NumSent++;
										n++;
										if (k == 0 && STeMStreamData != null) {
											STeMPartitionData sd = STeMStreamData.get(et.getStreamID());
											if (sd != null) {
												sd.Insert(et.getTuple(et.getStreamID()));
											}
											et.SetCreationDate();
										}
									}
									OpNumSent.set(nextOp - 1, OpNumSent
											.get(nextOp - 1) + n);

									if (hashTuplesSentByOp.get(nextOp - 1) == null) {
										hashTuplesSentByOp.put(nextOp - 1, 1);
									} else {
										int countTuples = Integer
												.parseInt(hashTuplesSentByOp
														.get(nextOp - 1)
														.toString())
												+ n;
										hashTuplesSentByOp.put(nextOp - 1,
												countTuples);
									}

									if(strRouter.compareTo("Ticket") == 0)
									{
										OperatorTickets.set(nextOp - 1, OperatorTickets.get(nextOp - 1) + n);
									}

									// Once an operator reaches its per-call quota it is marked
									// full, and NumOpsFull ends the scan of a level when every
									// operator is full.
									if (OpNumSent.get(nextOp - 1) >= (this.NumTupToProcessPerOp)
											&& (!OpFull.get(nextOp - 1))) {
										OpFull.set(nextOp - 1, true);
										NumOpsFull++;
									}
								} else {
									// operator is full: put the batch tuple back at the front of its queue
									if (BatchTupletoProcess != null)
									{
										// A full operator leaves the queue intact: the batch tuple
										// goes back to the front and the queue back into its level
										// for a later call; at level 0 this also stops routing for
										// the call.
										Eq.enqueueFront(BatchTupletoProcess);
										al.add(Eq);

										if (k == 0)
										{
											bQuit = true;
										}
									}
								}
							}
						}// end for loop for keys
					}
				} // end for loop for Levels
				EddyQueueByStreamByBitMap = null;
			}// end do top
		}

		OpFull = null;
		OpNumSent = null;
		// EddyQueueByOp is only set when the top-down strategy ran
		if (EddyQueueByOp != null) {
		// Phase 5: each operator is handed its merged queues. The head of each queue becomes a
		// batch tuple whose count covers the whole queue: with 4 queued tuples, the batch tuple is
		// dequeued, 3 remain, len becomes 4 and is stored, and then the 3 plain tuples follow.
		for (int g = 1; g <= NumOps; g++) {
				if (EddyQueueByOp.get(g) != null) {
				ArrayList<EddyQueue> alQ = EddyQueueByOp.remove(g);
					int numInList = alQ.size();
					EddyQueue q;
					int len;
					EddyBatchTuple ebt = null;
					EddyTuple et;
					boolean bFirst = true;
					for (int t = 0; t < numInList; t++) {
						q = alQ.remove(0);
						len = q.length();
						bFirst = true;
						while (len > 0) {

							if (bFirst) {
								ebt = (EddyBatchTuple) q.dequeue();
								len = q.length();
								len++;

								ebt.setNumberTuplesinBatch(len);

								getOutputQueue(g - 1).enqueue(ebt, this);
								
								// Triggered assessment adds the batch size to the overall total
								// and to the bucket for this operator index.
								if(bTriggeredAssessment)
								{
									nTotalTuplesTriggeredAssessment += len;
									TriggeredStateAssessment.set(g-1, TriggeredStateAssessment.get(g-1) + len);
								}

								bFirst = false;
								len--;
							} else {
								et = (EddyTuple) q.dequeue();
								getOutputQueue(g - 1).enqueue(et, this);
								len--;
							}
						}
					}

					alQ = null;
				}
			}

			EddyQueueByOp = null;

		}
		// Phase 6: index assessment. The triggered, periodic and continuous modes are checked
		// independently, so more than one can act in the same call.
		if(bIndexAssessment)
		{
			if(bTriggeredAssessment)
			{
				// Triggered mode ends the exhaustive assessment on any stream other than the
				// periodic one once its STeM has served nPeriodicAssessmentWindow query requests,
				// writing search times to a file when tracking is on.
				for(int s = 0; s < NumSTREAMS; s++)
				{
					if(s != nPeriodicStreamId)
					{
						if(STeMStreamData.get(s).getTotalNumQueryRequests() >= nPeriodicAssessmentWindow)
						{
							if(bTrackTimeToSearch)
							{
								STeMStreamData.get(s).endExhaustiveAssessment(NumBits, strTrackTimeToSearchOutputfile);
							}
							else
							{
								STeMStreamData.get(s).endExhaustiveAssessment(NumBits);
							}
						}
						
					}
				}
				
				// Every nTriggeredAssessmentWindow routed tuples, the bucket shares of two windows
				// are compared. The first time, only a snapshot is stored and the buckets reset,
				// so no stream is picked until the second window.
				if(nTotalTuplesTriggeredAssessment >= nTriggeredAssessmentWindow)
				{
					nTotalTuplesTriggeredAssessment = 0;
					if(CurrentTriggeredStateAssessment == null)
					{
						CurrentTriggeredStateAssessment = (ArrayList<Integer>)TriggeredStateAssessment.clone();
						//reset variable
						for(int g = 1; g <= NumSTREAMS; g++)
						{
							TriggeredStateAssessment.set(g-1, 0);
						}
					}
					else
					{
						PrevTriggeredStateAssessment = CurrentTriggeredStateAssessment;
						CurrentTriggeredStateAssessment = (ArrayList<Integer>)TriggeredStateAssessment.clone();
										
						int nTotalPrevTriggeredStateAssessment =0;
						int nTotalCurrentTriggeredStateAssessment = 0;
						
						for(int g = 1; g <= NumSTREAMS; g++)
						{
							nTotalPrevTriggeredStateAssessment += PrevTriggeredStateAssessment.get(g-1);
							nTotalCurrentTriggeredStateAssessment += CurrentTriggeredStateAssessment.get(g-1);
						}
						
						// pick the stream whose share of routed tuples grew the most
						double dLargDiff = 0;
						// The largest positive growth in share wins, excluding the periodic
						// stream. For example, previous buckets 30 and 70 and current buckets 60
						// and 40 give differences 0.3 and -0.3, so bucket 0 is picked; if no share
						// grows, nStateStreamId stays -99 and nothing starts.
						int nStateStreamId = -99;
						if (PrevTriggeredStateAssessment != null)
						{
							for (int g = 1; g <= NumSTREAMS; g++) 
							{

								if (CurrentTriggeredStateAssessment.get(g - 1) > 0 && nPeriodicStreamId != g - 1) {
									double dDiff = ((CurrentTriggeredStateAssessment.get(g - 1) * 1.0)
											/ (nTotalCurrentTriggeredStateAssessment * 1.0))
											- ((PrevTriggeredStateAssessment.get(g - 1) * 1.0)
													/ (nTotalPrevTriggeredStateAssessment * 1.0));
										
											
									if (dDiff > dLargDiff) {
										nStateStreamId = g -1;
										dLargDiff = dDiff;
									}
								}
								TriggeredStateAssessment.set(g-1, 0); //reset variable
							}

							PrevTriggeredStateAssessment = CurrentTriggeredStateAssessment;

						}
					
						
										
						if(nStateStreamId != -99)
						{
							STeMStreamData.get(nStateStreamId).startExhaustiveAssessment();
							// Marking the stream false makes the periodic round-robin skip it
							// once, since it is already being assessed.
							StreamAssessPos.set(nStateStreamId, false);
						}
					}
				}					
				
			}
			
			// Periodic mode assesses one stream at a time in round-robin order. The first call
			// starts on nPeriodicStreamId, and each later call checks whether that stream's STeM
			// has served enough query requests to end and move on.
			if(bPeriodicAssessment)
			{
				if(nCurrentPeriodicAssessmentTupleCount == 0)
				{
					STeMStreamData.get(nPeriodicStreamId).startExhaustiveAssessment();
					nCurrentPeriodicAssessmentTupleCount = 1;
				}
				else
				{
					if(STeMStreamData.get(nPeriodicStreamId).getTotalNumQueryRequests() >= nPeriodicAssessmentWindow)
					{
						if(bTrackTimeToSearch)
						{
							STeMStreamData.get(nPeriodicStreamId).endExhaustiveAssessment(NumBits, strTrackTimeToSearchOutputfile);
						}
						else
						{
							STeMStreamData.get(nPeriodicStreamId).endExhaustiveAssessment(NumBits);
						}
											
						//Get next periodic stream for assessment
						nPeriodicStreamId++;
						// The stream index advances cyclically, skipping streams flagged by
						// triggered assessment and clearing their flag. With 3 streams, current
						// stream 2 and stream 0 flagged, the index wraps to 0, clears its flag,
						// and assessment starts on stream 1.
						if(nPeriodicStreamId >= NumSTREAMS)
						{
							nPeriodicStreamId = 0;
						}
						while(StreamAssessPos.get(nPeriodicStreamId) == false)
						{
							StreamAssessPos.set(nPeriodicStreamId, true);

							//move to next stream for assessment
							nPeriodicStreamId++;
							if(nPeriodicStreamId >= NumSTREAMS)
							{
								nPeriodicStreamId = 0;
							}			
						}
										
						STeMStreamData.get(nPeriodicStreamId).startExhaustiveAssessment();
						nCurrentPeriodicAssessmentTupleCount++;
					}	
				}
			}

			// Continuous mode restarts assessment on every stream whose STeM has reached the
			// request window; it returns at once, with the same result as falling through.
			if(bContinuousAssessment)
			{
				//iterate over all streams
				for(int s = 0; s < NumSTREAMS; s++)
				{
					if(STeMStreamData.get(s).getTotalNumQueryRequests() >= nPeriodicAssessmentWindow)
					{
						if(bTrackTimeToSearch)
						{
							STeMStreamData.get(s).endExhaustiveAssessment(NumBits, strTrackTimeToSearchOutputfile);
						}
						else
						{
							STeMStreamData.get(s).endExhaustiveAssessment(NumBits);
						}
						STeMStreamData.get(s).startExhaustiveAssessment();
					}
				}
				return true;
			}
		}
		
		
		return true;
	}

	/**
	 * Only the first element is read and parsed into the inherited window size; a non-numeric
	 * value throws.
	 */
	public void setWindowSize(String[] size) {
		this.windowSize = Integer.parseInt(size[0]);
	}

	/**
	 * Copies the input schema to output queue i when that queue has no schema or an empty one,
	 * then computes the output positions and marks the operator initialised. While the input
	 * schema is missing or empty it returns early without marking, so run retries it on a later
	 * call.
	 */
	@Override
	public void init(int i) {
		XATQueueSchema inSchema = getInputQueue().getSchema();
		if (inSchema == null)
			return;
		if (inSchema.getLength() == 0)
			return;
		XATQueueSchema outSchema = getOutputQueue(i).getSchema();
		if (outSchema == null)// no initial output schema
			getOutputQueue(i).setSchema(inSchema);
		else if (outSchema.getLength() == 0)// empty output schema
			getOutputQueue(i).setSchema(inSchema);
		computeOutputPositions();
		numOutputColumns = outputPositions[0].length;
		this.setHasInit(true);
	}

	public String toToolTipString() {
		String result = "EddyOperatorImp";
		return result;
	}

	public ExpressionStr getExpression() {
		return expression;
	}

	public void setExpression(ExpressionStr expression) {
		this.expression = expression;
	}

	/**
	 * These state hooks do no work: the cleanup calls report success, no unmatched state is
	 * reported, and matching returns false.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
		return true;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return true;
	}

	/**
	 * No state ids are consumed, so the next id is handed back unchanged.
	 */
	@Override
	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}

	public void setSTeMStreamData(HashMap<Integer, STeMPartitionData> sd) {

		STeMStreamData = sd;
	}

	public void setNumStreams(int Ns) {
		NumSTREAMS = Ns;
	}

	public void setNumOps(int NOps) {
		NumOps = NOps;
	}

	public void setNumBits(int NBits) {
		NumBits = NBits;
	}

	public void setNumJoinAttribs(int NBits) {
		NumJoinAttribs = NBits;
	}

	public int getNumJoinAttribs() {
		return NumJoinAttribs;
	}

	/**
	 * Parses a whitespace-separated list of stream ids for operator OpId and appends them to that
	 * operator's list. A new list is added only when OpId is one past the last index, so ids must
	 * be given in order 0, 1, 2 and so on. A repeated OpId appends to its existing list, and a
	 * non-numeric token throws.
	 */
	public void setOpStringIds(int OpId, String val) {
		if (OperatorSTREAMIds == null) {
			OperatorSTREAMIds = new ArrayList<ArrayList<Integer>>();
		}
		if ((OperatorSTREAMIds.size() - 1 < OpId)) {
			OperatorSTREAMIds.add(new ArrayList<Integer>());
		}

		StringTokenizer st = new StringTokenizer(val);

		while (st.hasMoreElements()) {
			this.OperatorSTREAMIds
					.get(OpId)
					.add(
							Integer.parseInt(st.nextElement().toString()
									.toString()));
		}

	}
	
	
	public void setSTEMDataSTREAMIds(String val) {
	}
	
	
	
	/**
	 * Run compares the name against Simple and Ticket; Ticket must be chosen before
	 * InitializeVariables so that the ticket list exists.
	 */
	public void setRouter(String val) 
	{
		strRouter = val;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes reach the bitmaps cloned into later
	 * batch tuples.
	 */
	public ArrayList<BitSet> getPreFilledPerStream() {
		return PreFilledPerStream;
	}

	public void setNumTupToProcessPerOp(int val) {
		NumTupToProcessPerOp = val;
	}

	public int getNumTupToProcessPerOp() {
		return NumTupToProcessPerOp;
	}

	public void setNumTupToProcess(int val) {
		NumTupToProcess = val;
	}

	public void setNumLevelsToProcess(int val) {
		NumLevelsToProcess = val;
	}

	public void setFlipFlopTupleProcStrategy(boolean val) {
		bFlip = val;
	}

	public void setUseTupleProcTopStrategy(boolean val) {

		bTop = val;
	}

	/**
	 * Replaces any earlier count stored for the same stream.
	 */
	public void AddSTREAMWindowCount(int streamId, int val) {
		STREAMWindowCount.put(streamId, val);
	}

	public HashMap<Integer, Integer> getSTREAMWindowCount() {
		return STREAMWindowCount;
	}
	
	public void setAdaptingIndice(boolean val) {

		bSwitchIndex = val;
	}
	public boolean getAdaptingIndice() {
		return bSwitchIndex;
	}
	/**
	 * Sets both the partition rollover point and the per-stream chunk size, so it belongs before
	 * run starts stamping tuples.
	 */
	public void setMaxPartitionSize(int val) {

		MAX_PARTITION_SIZE = val;
	}

	public int getMaxPartitionSize() {
		return MAX_PARTITION_SIZE;
	}
	
	public void setMaxPartitionWindowSize(int val) {

		MAX_PARTITION_WINDOW_SIZE = val;
	}

	public int getMaxPartitionWindowSize() {
		return MAX_PARTITION_WINDOW_SIZE;
	}
	
	public void setIsPartitioned(boolean val) {
		bIsPartitioned = val;
	}

	public boolean getIsPartitioned() {
		return bIsPartitioned;
	}
	
	public void setUseIMPIndex(boolean val) {
		bIMPIndex = val;
	}

	public boolean getUseIMPIndex() {
		return bIMPIndex;
	}
	
	public void setNumLimitedIndices(int val) {
		nNumLimitedIndices = val;
	}

	public int getNumLimitedIndices() {
		return nNumLimitedIndices;
	}
	
	public void setIndexAssessment(boolean val) {

		bIndexAssessment = val;
	}

	public boolean getIndexAssessment() {
		return bIndexAssessment;
	}
	

	
	public void setExhaustiveAssessment(boolean val) {

		bExhaustiveAssessment = val;
	}
	
	public boolean getExhaustiveAssessment() {
		return bExhaustiveAssessment;
	}
	
	public void setPeriodicAssessment(boolean val) {

		bPeriodicAssessment = val;
	}
	public boolean getPeriodicAssessment() {
		return bPeriodicAssessment;
	}
	
	/**
	 * This window is shared by the periodic, continuous and triggered modes as the number of query
	 * requests a STeM must serve before its assessment ends.
	 */
	public void setPeriodicAssessmentWindow(int val) {

		nPeriodicAssessmentWindow = val;
	}
	
	public int getPeriodicAssessmentWindow() {
		return nPeriodicAssessmentWindow;
	}
	
	public void setContinuousAssessment(boolean val) {

		bContinuousAssessment = val;
	}
	
	public boolean getContinuousAssessment() {
		return bContinuousAssessment;
	}
	
	public void setTriggeredAssessment(boolean val) {

		bTriggeredAssessment = val;
	}
	
	public boolean getTriggeredAssessment() {
		return bTriggeredAssessment;
	}
	
	/**
	 * Number of tuples routed to operators between two triggered comparisons.
	 */
	public void setTriggeredAssessmentWindow(int val) {

		nTriggeredAssessmentWindow = val;
	}
	
	public int getTriggeredAssessmentWindow() {
		return nTriggeredAssessmentWindow;
	}
	
	public void setNoSampling(boolean val) {

		bNoSampling = val;
	}
	
	public boolean getNoSampling() {
		return bNoSampling;
	}
	
	public void setSimpleRandomSampling(boolean val) {

		bSimpleRandomSampling = val;
	}
	
	public boolean getSimpleRandomSampling() {
		return bSimpleRandomSampling;
	}
	
	public void setSimpleRandomPercent(int val) {

		nSimpleRandomPercent = val;
	}
	
	public int getSimpleRandomPercent() {
		return nSimpleRandomPercent;
	}
	
	public void setStratifiedRandomSampling(boolean val) {

		bStratifiedRandomSampling = val;
	}
	
	public boolean getStratifiedRandomSampling() {
		return bStratifiedRandomSampling;
	}
	
	public void setStratifiedRandomPercent(int val) {

		nStratifiedRandomPercent = val;
	}
	
	public int getStratifiedRandomPercent() {
		return nStratifiedRandomPercent;
	}
	public void setStratifiedRandomWindow(int val) {

		nStratifiedRandomWindow = val;
	}
	
	public int getStratifiedRandomWindow() {
		return nStratifiedRandomWindow;
	}
	
	
	public void setSystematicSampling(boolean val) {
		bSystematicSampling = val;
	}
	
	public boolean getSystematicSampling() {
		return bSystematicSampling;
	}	
	
	public void setSystematicInterval(int val) {
		nSystematicInterval = val;
	}
	
	public int getSystematicInterval() {
		return nSystematicInterval;
	}
	
	public void setNoMigration(boolean val) {

		bNoMigration = val;
	}
		
	public boolean getNoMigration() {
		return bNoMigration;
	}
	
	public void setSymmetricMigration(boolean val) {

		bSymmetricMigration = val;
	}
		
	public boolean getSymmetricMigration() {
		return bSymmetricMigration;
	}
	
	public void setPartitionMigration(boolean val) {

		bPartitionMigration = val;
	}
		
	public boolean getPartitionMigration() {
		return bPartitionMigration;
	}
	
	public void setCompleteMigration(boolean val) {

		bCompleteMigration = val;
	}
		
	public boolean getCompleteMigration() {
		return bCompleteMigration;
	}
	
	public void setSRIA(boolean val)
	{
		bSRIA = val;
	}
	
	public boolean getSRIA()
	{
		return bSRIA;
	}
	
	public void setHH(boolean val)
	{
		bHH = val;
	}
	
	public boolean getHH()
	{
		return bHH;
	}
	
	public void setHHH(boolean val)
	{
		bHHH = val;
	}
	
	public boolean getHHH()
	{
		return bHHH;
	}
	
	public void setCombineNodesByPickingOne(boolean val)
	{
		bCombineNodesByPickingOne = val;
	}
	
	public boolean getCombineNodesByPickingOne()
	{
		return bCombineNodesByPickingOne;
	}
	
	public void setPickParentWithHighestFreq(boolean val)
	{
		bPickParentWithHighestFreq = val;
	}
	
	public boolean getPickParentWithHighestFreq()
	{
		return bPickParentWithHighestFreq;
	}
	
	public void setHHErrorRate(double val)
	{
		dHHErrorRate = val;
	}
	
	public double getHHErrorRate()
	{
		return dHHErrorRate;
	}
	
	public void setCostFactorSignificance(double val)
	{
		dCostFactorSignificance = val;
	}
	
	public double getCostFactorSignificance()
	{
		return dCostFactorSignificance;
	}
	
	public void setCombinedStats(boolean val)
	{
		bCombinedStats = val;
	}
	
	public boolean getCombinedStats()
	{
		return bCombinedStats;
	}
	
	public void setNumCombinedStats(int val)
	{
		nNumCombinedStats = val;
	}
	
	public int getNumCombinedStats()
	{
		return nNumCombinedStats;
	}
	
	public void setCombinedStatsFactor(double[] val)
	{
		CombinedStatsFactor = val;
	}
	
	public double[] getCombinedStatsFactor()
	{
		return CombinedStatsFactor;
	}
	
	public void setDegreeCostIncr(double val)
	{
		dDegreeCostIncr = val;
	}
	
	public double getDegreeCostIncr()
	{
		return dDegreeCostIncr;
	}
	
	public void setDegreeFreqIncr(double val)
	{
		dDegreeFreqIncr = val;
	}
	
	public double getDegreeFreqIncr()
	{
		return dDegreeFreqIncr;
	}
	
	public void setTrackTimeToSearch(boolean val)
	{
		bTrackTimeToSearch = val;
	}
	
	public boolean getTrackTimeToSearch()
	{
		return bTrackTimeToSearch;
	}
	
	public void setTrackTimeToSearchOutputFile(String val)
	{
		strTrackTimeToSearchOutputfile = val;
	}
	
	public String getTrackTimeToSearchOutputfile()
	{
		return strTrackTimeToSearchOutputfile;
	}
	
	public void setTrackOptimalIndices(boolean val)
	{
		bTrackOptimalIndices = val;
	}
	
	public boolean getTrackOptimalIndices()
	{
		return bTrackOptimalIndices;
	}
	
	public void setTrackOptimalIndicesOutputFile(String val)
	{
		strTrackOptimalIndicesOutputfile = val;
	}
	
	public String getTrackOptimalIndicesOutputfile()
	{
		return strTrackOptimalIndicesOutputfile;
	}
	
	public void setCountMigrations(boolean CM)
	{
		bCountMigrations = CM;
	}
	
	public boolean getCountMigrations()
	{
		return bCountMigrations;
	}
	
	public void setCountMigrationsFile(String strFile)
	{
		strCountMigration = strFile;
	}
	
	public String getCountMigrationsFile()
	{
		return strCountMigration;
	}
	
	public void setStoreComparisonTime(boolean CM)
	{
		bStoreComparisonTime = CM;
	}
	
	public boolean getStoreComparisonTime()
	{
		return bStoreComparisonTime;
	}
	
	public void setStoreComparisonTimeFile(String strFile)
	{
		strStoreComparisonTimeFile = strFile;
	}
	
	public String getStoreComparisonTimeFile()
	{
		return strStoreComparisonTimeFile;
	}
	
	
	
	/* Appends a string to the file, followed by a new line or a "|" separator. */
	public static void WriteToFile(String fileLocation, String stringToWrite,
			boolean doNewLine) {
		try {
			// The writer opens in append mode, and any failure, including one while opening, is
			// reported on standard error instead of being thrown.
			FileWriter fstream = new FileWriter(fileLocation, true);
			BufferedWriter out = new BufferedWriter(fstream);
			
			try {
				out.write(stringToWrite);
				
				if(doNewLine)
				{
					out.newLine();
				}
				else
				{
					out.append("|");
				}
				
				// Close the output streams
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e)
		{
			System.err.println("Error: " + e.getMessage());
		}
	}
	
	public void SetoutFile(String val)
	{
		outFile = val;
	}
	
	public void setTrackCompletedPartitions(boolean CM)
	{
		bTrackCompletedPartitions = CM;
	}
		
	public boolean getTrackCompletedPartitions()
	{
		return bTrackCompletedPartitions;
	}
	
	
	

}
