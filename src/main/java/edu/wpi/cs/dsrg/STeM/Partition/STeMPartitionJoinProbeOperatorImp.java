/*
 * Implements the probe side of a partitioned join as a stream operator. Each run() call dequeues a
 * block of input tuples and, in eddy mode, walks them batch by batch: a batch header carries done
 * and ready bit sets, and each member carries an answer. A member whose data-stream part matches
 * its probe-stream part on every paired column is re-emitted into an output batch whose header
 * gets updated bit sets; other members are dropped and counted per partition. Outside eddy mode no
 * match is attempted and the run drains tuples up to the next routing token. In eddy mode run()
 * reads the stream ids, column lists and prefilled bit sets, so those setters must be called
 * first.
 */
package edu.wpi.cs.dsrg.STeM.Partition;

import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyActiveProcTuple;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyActiveProcTupleImp;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyBatchTuple;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyBatchTupleImp;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OperatorLookUp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.QMeshTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RoutingToken;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.StringTokenizer;

public class STeMPartitionJoinProbeOperatorImp extends
		XATMultiQueueWindowStreamOperatorImp implements
		STeMPartitionJoinProbeOperator {

	public int windowSize;
	String outFile = "C:\\JQP\\Research\\Eddy\\execution_stats\\RUNTIME_STEMPROBE_COST.txt";
	long startTime, endTime;
	/**
	 * Running total over all run() calls of tuples taken by the first dequeue only; tuples pulled
	 * by later dequeues are not added.
	 */
	long numProcessedTuples;

	private boolean IsEddyOp = false;
	private boolean IsSelfTuning = false;
	long lastUpdateTime = -999;

	private STeMPartitionData STeMStreamData;
	private int ProbeSTREAMId;
	/**
	 * Column positions in the probe-stream tuple, compared pairwise with NumSTeMIndex positions in
	 * the data-stream tuple.
	 */
	private ArrayList<Integer> NumTupleIndex;
	private int DataSTREAMId;
	private ArrayList<Integer> NumSTeMIndex;
	private int STeMDataIndexArrayPos = 0;
	/**
	 * Indexed by DataSTREAMId; the chosen set marks operator bits that become ready for a batch
	 * unless they are already done.
	 */
	ArrayList<BitSet> PreFilledPerStream;
	private OperatorLookUp OpLkUp;

	private int QMeshOperatorID;
	int rusterSendOff;
	private int CompleteJoinAttrib;
	/**
	 * Once an output batch holds this many tuples it is flushed, and the next match opens a new
	 * batch.
	 */
	private int NumTupToProcessPerOp = 500;
	private boolean bCountActiveProcTups = true;
	/**
	 * Created at the start of each run(), lowered by one for each dropped tuple, sent out at the
	 * end and then released.
	 */
	private HashMap<Integer, Integer> PartitionProcTupCount;

	public STeMPartitionJoinProbeOperatorImp(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception {
		int totalNumberTupledEnq = 0;
		startTime = System.currentTimeMillis();

		RoutingToken currentRToken = null;
		
		PartitionProcTupCount = new HashMap<Integer, Integer>();

		boolean bFirstResult = true;
		BitSet dbs = null;
		BitSet rbs = null;

		TupleQueue q = null;

		XATQueue inputQueue = getInputQueue();
		XATQueueSchema inSchema = inputQueue.getSchema();
		if (inSchema == null)
			return false;

		inSchema.getLength();

		if (getOutputQueue().getSchema() == null)
			init();

		// At most this many tuples are taken in the first dequeue of each run.
		int howMany = 5000;
		int len = howMany;

		XATTuple t = null;
		XATTuple[] tuples = inputQueue.dequeue(len, this);

		numProcessedTuples += tuples.length;

		setProperty("NUMBER_OF_TUPLES_TO_DEQUEUE", tuples.length + "");

		boolean bSentRt = false;

		// Without eddy mode no tuple carries a data-stream part, so every tuple is a probe.
		boolean bProbe = !IsEddyOp;
		boolean bWaitForRToken = false;

		int NumExpectedTuplesInRuster = 0;
		int NumReceivedTuplesAfterRToken = 0;
		int extraTupleCounter = 0;
		XATTuple[] tuplesUntilRToken = null;

		int i = -1;
		int tuplesToProcess = tuples.length;
		boolean bAlreadyDequeuedCutoffRusterTuples = false;
		int numInBatch = 0;
		int NumBits = 0;
		int NumOps = 0;
		int NumJoinAttrib = 0;
		int PartitionNum = 0;

		// The post-increment compares i before it is bumped, so the body also runs with i equal to
		// tuplesToProcess and takes the fallback path; the eddy clause keeps looping while the
		// current batch still owes members.
		while (
				i++ < tuplesToProcess
				|| (!IsEddyOp && NumReceivedTuplesAfterRToken < NumExpectedTuplesInRuster)
				|| (IsEddyOp && numInBatch > 0)) {

			XATTuple ReceivedTuple = null;
			if (i < tuplesToProcess)
				ReceivedTuple = tuples[i];
			else {
				// A batch split across the end of the first dequeue: its remaining members are
				// pulled once, and the loop ends when they run out.
				if (IsEddyOp && numInBatch > 0) {
					if (tuplesUntilRToken == null) {
						tuplesUntilRToken = inputQueue.dequeue(numInBatch, this);
						extraTupleCounter = 0;
					}
					if (tuplesUntilRToken == null || extraTupleCounter >= tuplesUntilRToken.length)
						break;
				} else {
					if (IsEddyOp || bAlreadyDequeuedCutoffRusterTuples)
						break;
					else {
						// count the tuples queued ahead of the next routing token
						int h = 0;

						// Scans the queue contents by class name; h ends as the number of tuples
						// ahead of the first routing token, or the whole queue size if none is
						// queued. Contents [t, t, token] give h = 2.
						if (inputQueue.getContents().size() > 0) {
							String currTupleStr = inputQueue.getContents().get(h).getClass().toString();
							while (!currTupleStr.endsWith("RoutingTokenImp")) {
								h++;
								if (h == inputQueue.getContents().size())
									break;
								currTupleStr = inputQueue.getContents().get(h).getClass().toString();
							}
						}

						int actualTupleToDequeueCount = h;
						// Nothing queued ahead of a token means there is nothing more to drain in
						// this run.
						if (actualTupleToDequeueCount <= 0) {
							return true;
						}

						if (inputQueue.getContents().size() > 0) {
							if (inputQueue.getContents().get(0).getClass().toString()
									.endsWith("RoutingTokenImp")) {
								return true;
							}
						}
						tuplesUntilRToken = inputQueue
								.dequeue(actualTupleToDequeueCount, this);
						if (tuplesUntilRToken == null) {
							return true;
						}

						if (tuplesUntilRToken.length == 0) {
							return true;
						}

						// Only one extra dequeue is made per run; this flag makes the next
						// exhausted pass break.
						bAlreadyDequeuedCutoffRusterTuples = true;
					}

				}

				if (!IsEddyOp) {
					if (extraTupleCounter == tuplesUntilRToken.length) {
						return true;
					}
					ReceivedTuple = tuplesUntilRToken[extraTupleCounter++];
				}

			}

			EddyTuple et = null;
			EddyTuple net = null;
			EddyBatchTuple ebt = null;

			QMeshTuple qmt = null;
			QMeshTuple result = null;

			if (IsEddyOp) {
				// numInBatch reaching zero means the current tuple heads a new batch, so matches
				// from the previous batch are flushed first.
				if (numInBatch == 0) {
					bFirstResult = true;
					if (q != null) {
						if (q.length() > 0) {
							EddyBatchTuple ebtOut = (EddyBatchTuple) q
									.dequeue();
							// The header counts itself, so a queue holding the header plus 3
							// tuples gets a count of 4.
							ebtOut.setNumberTuplesinBatch(q.length() + 1);

							getOutputQueue().enqueue(ebtOut, this);
							while (q.length() > 0)
								getOutputQueue().enqueue(
										(XATTuple) q.dequeue(), this);
						}
						q = null;
					}

					q = new TupleQueue();

					ebt = (EddyBatchTuple) tuples[i];
					numInBatch = ebt.getNumberTuplesinBatch();
					et = new EddyTupleImp(ebt.getNumTuplesInAnswer(), ebt.getPartitionNumber());
					et.setAnswer(ebt.getAnswer());

					dbs = (BitSet) ebt.getDoneBitSet().getBits().clone();
					rbs = (BitSet) ebt.getReadyBitSet().getBits().clone();

					NumBits = ebt.getDoneBitSet().getSize();
					NumOps = ebt.getReadyBitSet().getSize();

					// Marks each of this operator's bit positions done and not ready in the copies
					// that output headers will carry.
					for (int h = 0; h < EddyGetOpBitsPos().size(); h++) {
						rbs.clear(EddyGetOpBitsPos().get(h));
						dbs.set(EddyGetOpBitsPos().get(h));
					}

					// Bits from 1 up are inverted while bit 0 keeps its value. ANDing with the
					// prefilled set keeps only operators not yet done, and those are added to
					// ready. Prefilled {2,3} with done {0,3} adds {2}.
					BitSet InvDone = (BitSet) dbs.clone();
					InvDone.flip(1, dbs.size());

					BitSet rbsSolution = (BitSet) PreFilledPerStream.get(
							DataSTREAMId).clone();
					rbsSolution.and(InvDone);

					rbs.or(rbsSolution);
				} else {
					if (i < tuplesToProcess)
						et = (EddyTuple) tuples[i];
					else {
						et = (EddyTuple) tuplesUntilRToken[extraTupleCounter];
						extraTupleCounter++;
					}

				}
				// The header and each later member count once against numInBatch. A tuple with a
				// data-stream part is checked for a match; one without is a bare probe and gets
				// dropped.
				ReceivedTuple = et.getTuple(ProbeSTREAMId);
				PartitionNum = et.getPartitionNumber();
				bProbe = true;
				numInBatch--;
				if (et.getTuple(DataSTREAMId) != null) {
					bProbe = false;

				}
				else
					bProbe = true;
			}

			if (!bProbe) {
				boolean bValidResult = true;
				// Every paired column must compare equal as strings, and the loop stops at the
				// first mismatch. NumSTeMIndex must hold at least as many positions as
				// NumTupleIndex.
				for (int ti = 0; ti < NumTupleIndex.size()
						&& bValidResult; ti++) {
					if (!ReceivedTuple.getCell(NumTupleIndex.get(ti)).convertToString().equals(et.getTuple(DataSTREAMId).getCell(NumSTeMIndex.get(ti)).convertToString())) {
						bValidResult = false;
					}

				}
				if (bValidResult) {
					// The first match in a batch becomes its header and carries the updated done
					// and ready bit sets; later matches carry only the answer.
					if (bFirstResult) {
						EddyBatchTuple netEbt = new EddyBatchTupleImp(
								et.getNumTuplesInAnswer(), NumOps, NumBits, et.getPartitionNumber());
						netEbt.setAnswer(et.getAnswer());
						netEbt.setDoneBitSet(dbs);
						netEbt.setReadyBitSet(rbs);
						totalNumberTupledEnq++;
						q.enqueue(netEbt);
						bFirstResult = false;
					} else {
						net = new EddyTupleImp(et.getNumTuplesInAnswer(), et.getPartitionNumber());
						net.setAnswer(et.getAnswer());
						totalNumberTupledEnq++;
						q.enqueue(net);

						if (q.length() >= NumTupToProcessPerOp) {
							EddyBatchTuple ebtOut = (EddyBatchTuple) q
									.dequeue();
							// The flushed batch is written header first, with a count covering the
							// header and every tuple behind it.
							ebtOut.setNumberTuplesinBatch(q.length() + 1);
							getOutputQueue().enqueue(ebtOut, this);

							while (q.length() > 0) {
								getOutputQueue().enqueue(
										(XATTuple) q.dequeue(), this);
							}

							q = null;
							q = new TupleQueue();
							bFirstResult = true;

						}

					}
					et = null;

				}
				else {
					if (bCountActiveProcTups) {
						// A dropped tuple lowers its partition's count, starting from -1 for an
						// unseen partition; three misses in partition 2 leave 2 -> -3.
						if (PartitionProcTupCount.get(PartitionNum) != null) {
							int newval = PartitionProcTupCount
									.get(PartitionNum) - 1;
							PartitionProcTupCount.put(PartitionNum,
									newval);
						} else {
							int newval = -1;
							PartitionProcTupCount
									.put(PartitionNum, newval);

						}

					}
				}

			} else {

				// Outside eddy mode PartitionNum stays 0, so every drained tuple lowers partition
				// 0's count; continue skips the rest of the body.
				if (bCountActiveProcTups) {
					if (PartitionProcTupCount.get(PartitionNum) != null) {
						int newval = PartitionProcTupCount.get(PartitionNum) - 1;
						PartitionProcTupCount.put(PartitionNum, newval);
					}
					else {
						int newval = -1;
						PartitionProcTupCount.put(PartitionNum, newval);

					}

					continue;
				}
			}

			if (bProbe) {
				ArrayList<XATTuple> results = null;
				ReceivedTuple = null;
			}

		}

		// Flushes matches left from the last batch, using the same header-first layout.
		if (IsEddyOp) {
			if (q != null && q.length() > 0) {
				EddyBatchTuple ebt = (EddyBatchTuple) q.dequeue();
				ebt.setNumberTuplesinBatch(q.length() + 1);
				getOutputQueue().enqueue(ebt, this);
				while (q.length() > 0)
					getOutputQueue().enqueue((XATTuple) q.dequeue(), this);
			}
			q = null;
		}

		if (bCountActiveProcTups) {

			// Enqueued on every run that reaches this point, even when the map is empty.
			EddyActiveProcTuple eapt = new EddyActiveProcTupleImp(PartitionProcTupCount);
			getOutputQueue().enqueue(eapt, this);
		}
		endTime = System.currentTimeMillis();
		long duration = endTime - startTime;
		PartitionProcTupCount = null;
		return true;

	}

	/**
	 * From here through finalizeOperation these hooks do no work: each returns false, except
	 * setStateID, which returns 0.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return false;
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

	@Override
	public int setStateID(int startID) {
		return 0;
	}

	public String toToolTipString() {
		return "STeMJoinProbeOperator";
	}

	public boolean finalizeOperation() {
		return false;
	}
	
	/**
	 * Stored for callers; run() does not read it.
	 */
	public void setSTeMStreamData(STeMPartitionData sd) {
		this.STeMStreamData = sd;
		
	}

	
	public void SetIsEddyOp(boolean b) {
		this.IsEddyOp  = b;
	}
	
	public void SetIsSelfTuning(boolean b) {
		this.IsSelfTuning = b;
	}
	
	public boolean GetIsSelfTuning() {
		
		return this.IsSelfTuning;
	}

	public void SetProbeSTREAMId(int i) {
		this.ProbeSTREAMId = i;		
	}

	public int getProbeSTREAMId() {
		
		return this.ProbeSTREAMId;
	}
	/**
	 * Parses whitespace-separated integers, so "0 2" becomes [0, 2]; a non-integer token throws
	 * NumberFormatException. Each call replaces the previous list.
	 */
	public void SetNumTupleIndex(String val) {
		this.NumTupleIndex = new ArrayList<Integer>();

		StringTokenizer st = new StringTokenizer(val);
		while (st.hasMoreElements()) {
			this.NumTupleIndex.add(Integer.parseInt(st.nextElement().toString()));
		}
		
	}

	public ArrayList<Integer> getNumTupleIndex() {
		return this.NumTupleIndex;
	}
	
	public void SetDataSTREAMId(int i) {
		this.DataSTREAMId = i;
	}

	public int getDataSTREAMId() {
		return this.DataSTREAMId;
	}
	
	public void SetSTeMDataIndexArrayPos(int i) {
		this.STeMDataIndexArrayPos = i;
	}

	public int getSTeMDataIndexArrayPos() {
		return this.STeMDataIndexArrayPos;
	}
	
	/**
	 * Same parsing as SetNumTupleIndex; entry k is the data-stream column matched against entry k
	 * of NumTupleIndex.
	 */
	public void SetNumSTeMIndex(String val) {
		this.NumSTeMIndex = new ArrayList<Integer>();

		StringTokenizer st = new StringTokenizer(val);
		while (st.hasMoreElements()) {
			this.NumSTeMIndex.add(Integer.parseInt(st.nextElement().toString()));
		}
		
	}

	public ArrayList<Integer> getNumSTeMIndex() {
		return this.NumSTeMIndex;
	}
	
	/**
	 * Stores the caller's list itself; run() clones the entry it uses before changing it.
	 */
	public void setPreFilledPerStream(ArrayList<BitSet> p) {
		this.PreFilledPerStream = p;
		
	}

	public void setOperatorLookUp(OperatorLookUp z) {
		this.OpLkUp = z;
	}

	public void setQMeshOperatorID(int id) {
		this.QMeshOperatorID = id;		
	}

	public int getQMeshOperatorID() {
		return QMeshOperatorID;
	}
	
	
	public void setSendOff(int so) {
		this.rusterSendOff = so;
		
	}
	
	/**
	 * Appends to the file and adds a line break when asked. The writer is closed in finally, and
	 * any failure is only printed to standard error, never thrown.
	 */
	public static void WriteToFile(String fileLocation, String stringToWrite, boolean doNewLine) {
		try {
			FileWriter fstream = new FileWriter(fileLocation, true);
			BufferedWriter out = new BufferedWriter(fstream);
			try {
				out.write(stringToWrite);
				if (doNewLine)
					out.newLine();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}

	public long GetLastUpdateTime() {

		return this.lastUpdateTime;
	}

	public void SetLastUpdateTime(long newUpdateTime) {

		lastUpdateTime = newUpdateTime;
	}


	
	public void SetCompleteJoinAttribs(int val){
		this.CompleteJoinAttrib = val;
	}
	
	public int getCompleteJoinAttribs(){
		return this.CompleteJoinAttrib;
	}
	
}
