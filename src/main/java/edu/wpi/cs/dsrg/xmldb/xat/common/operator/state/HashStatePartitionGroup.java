package edu.wpi.cs.dsrg.xmldb.xat.common.operator.state;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one hash state per input queue for a single partition and joins them as a chain: the state
 * of queue i is probed with the join value of its neighbouring part. Combined tuples keep queue
 * order, with part 0 leftmost.
 */
public class HashStatePartitionGroup implements Serializable {
	// The ID of the Partition Group is -1 until it is set.
	private int partitionID = -1;

	// One state per input queue.
	private WEquiJoinStateImp hashStatePartitions[];

	// number of input queues, i.e., the number of states
	private int inputQueueSize = -1;

	private int[] joinAttrPositions;
	/**
	 * Indexed by queue. A tuple from queue j is taken to have numOfCells[j] cells, which fixes
	 * where each part starts inside a combined tuple.
	 */
	private int                    numOfCells[]; // The number of cells in each path tuple group of the corresponding partition group.

	// number of total tuples, i.e., the sum of tuples in all states
	private long totalTuples = 0;
	// number of tuples per state
	private int                    totalTuplesArray[];
	// the sum of the number of cells of all tuples inserted into this partition group
	private double partitionGroupSize = 0.0f;

	// the number of output tuples of this states
	private long totalTuplesOutputed = 0;

	public void setStatePartition(int position, WEquiJoinStateImp state) {
		hashStatePartitions[position] = state;
	}

	private long totalProjectedTupleNumber = 0;

	public double getPartitionGroupSize() {
		return partitionGroupSize;
	}

	public void addTotalProjectedTupleNumber(int pt) {
		totalProjectedTupleNumber += pt;
	}

	public void addTotalProjectedTupleNumber(int pt, double inter_rate) {
		// The rate is cast to int before multiplying, so pt 10 at rate 1.9 adds 10, and any rate
		// below 1 adds nothing.
		totalProjectedTupleNumber += (pt * (int) inter_rate);
	}

	public int getTotalProjectedTupleNumber() {
		// Narrowed from long, so totals above Integer.MAX_VALUE wrap.
		return (int) totalProjectedTupleNumber;
	}

	public void addTotalTuplesOutputed(int tt) {
		totalTuplesOutputed += tt;
	}

	public int getTotalTuplesOutputed() {
		return (int) totalTuplesOutputed;
	}

	public void setPartitionID(int id) {
		this.partitionID = id;
	}

	public int getPartitionID() {
		return partitionID;
	}

	public int getTotalNumOfTuples() {
		return (int) totalTuples;
	}

	public void setTotalNumOfTuples(int total) {
		totalTuples = total;
	}

	public int[] getTotalNumofTuplesArray() {
		return totalTuplesArray;
	}

	public WEquiJoinStateImp[] getHashStates() {
		return this.hashStatePartitions;
	}

	/**
	 * ncl must be at least as long as jap. The queue count is jap.length, and every queue starts
	 * with an empty state.
	 */
	public HashStatePartitionGroup(int[] jap, int[] ncl) {
		this.numOfCells = new int[jap.length];

		this.joinAttrPositions = new int[jap.length];

		for (int i = 0; i < jap.length; i++) {
			this.joinAttrPositions[i] = jap[i];
			this.numOfCells[i] = ncl[i];
		}

		this.inputQueueSize = jap.length;
		this.hashStatePartitions = new WEquiJoinStateImp[inputQueueSize];

		for (int i = 0; i < inputQueueSize; i++) {
			this.hashStatePartitions[i] = new WEquiJoinStateImp();
		}
		this.totalTuplesArray = new int[inputQueueSize];
	}

	/**
	 * The given states array is kept as it is, not copied. A length mismatch is only printed, so
	 * later indexing by queue can still go out of bounds.
	 */
	public HashStatePartitionGroup(int[] jap, int[] ncl, WEquiJoinStateImp[] sts) {
		this.numOfCells = new int[jap.length];
		this.joinAttrPositions = new int[jap.length];
		for (int i = 0; i < jap.length; i++) {
			this.joinAttrPositions[i] = jap[i];
			this.numOfCells[i] = ncl[i];
		}
		this.inputQueueSize = jap.length;
		if (sts.length != this.inputQueueSize) {
			System.out.println("ERROR. The number of QEuilJoinState is not the same with the number of queues");
		}
		this.hashStatePartitions = sts;
		this.totalTuplesArray = new int[inputQueueSize];
	}

	// Insert a tuple to the queueIndex-th inputqueue
	public boolean insertTuple(Object key, XATTuple tp, int queueIndex) {
		// Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException.
		if (queueIndex >= inputQueueSize) {
			System.out.println("Tuple can not be inserted. queueIndex > inputQueueSize?");
			return false;
		} else {
			this.hashStatePartitions[queueIndex].insertTuple(key, tp);
			this.totalTuples++;
			this.totalTuplesArray[queueIndex]++;

			this.partitionGroupSize += numOfCells[queueIndex]; // each tuple contains numofcells data cells
			return true;
		}
	}

	// Accounts for one tuple removed from the queueIndex-th state
	public void decreaseTotalTuplesByOne(int queueIndex) {
		// Only the counters change here; the caller must remove the tuple from the state itself.
		this.totalTuples--;
		this.totalTuplesArray[queueIndex]--;
		this.partitionGroupSize -= numOfCells[queueIndex];
	}

	/**
	 * Joins tp, arriving on queueIndex, with every other state: first leftwards down to queue 0,
	 * then rightwards to the last queue. Returns null as soon as one state yields no match, so
	 * partial joins are never returned. With a single queue the result is tp alone.
	 */
	public XATTuple[] probe(XATTuple tp, int queueIndex) {
		int currentJoinPos = -1;
		Object joinValue = null;
		ArrayList sourceTuples = new ArrayList();
		ArrayList matchedTuples = new ArrayList();
		currentJoinPos = this.joinAttrPositions[queueIndex];

		sourceTuples.add(tp);

		// probe start from leftSibling stateLeft, which is on the left of stateRight
		int i = queueIndex - 1;
		for (; i >= 0; i--) {
			for (int j = 0; j < sourceTuples.size(); j++) {
				XATTuple currTuple = (XATTuple) sourceTuples.get(j);
				joinValue = currTuple.getCell(currentJoinPos).getValue();
				XATTuple[] currMatchedTuples = this.hashStatePartitions[i].probe(joinValue);
				if (currMatchedTuples != null) {
					for (int k = 0; k < currMatchedTuples.length; k++) {
						// The matched tuple goes on the left, so the composite always starts with
						// the part from the state just probed.
						XATTuple cmbTuple = XATTupleImp.combineTuples(currMatchedTuples[k], currTuple);
						matchedTuples.add(cmbTuple);
					}
				}
			} // end of sourceTuples.size()

			if (matchedTuples.isEmpty()) { // if any state does not have tuple that can join the composite, terminate
				return null; // terminate immediately when there is no tuple
			} else {
				// turn over the tuples
				sourceTuples.clear();
				for (int k = 0; k < matchedTuples.size(); k++) {
					sourceTuples.add(matchedTuples.get(k));
				}
				matchedTuples.clear();

			}

			// The state-i part now sits at offset 0 of the composite, so its own join position
			// applies directly when probing state i-1.
			currentJoinPos = this.joinAttrPositions[i];
		}

		// after probing from leftSiblingStates, probe from rightSiblingStates
		int currBasePosition = 0; // the base relative position of tuple cell
		// claculate position base
		for (int j = 0; j < queueIndex; j++) {
			// Gives the offset of the queueIndex part in the composite. With numOfCells {3, 2, 4}
			// and queueIndex 1 this is 3, so state 2 is probed with cell 3 + joinAttrPositions[1].
			currBasePosition += numOfCells[j];
		}

		i = queueIndex + 1;
		for (; i < inputQueueSize; i++) {
			for (int j = 0; j < sourceTuples.size(); j++) {
				XATTuple currTuple = (XATTuple) sourceTuples.get(j);
				currentJoinPos = currBasePosition + joinAttrPositions[i - 1];
				joinValue = currTuple.getCell(currentJoinPos).getValue();

				XATTuple[] currMatchedTuples = this.hashStatePartitions[i].probe(joinValue);
				if (currMatchedTuples != null) {
					for (int k = 0; k < currMatchedTuples.length; k++) {
						// Appending on the right leaves the offsets of earlier parts unchanged.
						XATTuple cmbTuple = XATTupleImp.combineTuples(currTuple, currMatchedTuples[k]);
						matchedTuples.add(cmbTuple);
					}
				}
			} // end of sourceTuples.size()

			if (matchedTuples.isEmpty()) { // if any state does not have tuple that can join the composite, terminate
				return null; // terminate immediately when there is no tuple
			} else {
				// turn over the tuples
				sourceTuples.clear();
				for (int k = 0; k < matchedTuples.size(); k++) {
					sourceTuples.add(matchedTuples.get(k));
				}
				matchedTuples.clear();

			}

			currBasePosition += numOfCells[i - 1];
		}

		if (sourceTuples.isEmpty()) {
			return null;
		} else {
			return (XATTuple[]) sourceTuples.toArray(new XATTuple[0]);
		}
	}

	/**
	 * Purges every state except excludingPosition by window, relative to tp. Only totalTuples is
	 * reduced; the per-queue counts and partitionGroupSize stay as they were.
	 */
	public void fastPurge(XATTuple tp, long windowSize, boolean isSenderJoinDuringPT, int excludingPosition) {
		for (int i = 0; i < hashStatePartitions.length; i++) {
			if (i != excludingPosition) {
				int num_purged = hashStatePartitions[i].purgeByWindow(windowSize, tp, isSenderJoinDuringPT);
				totalTuples -= num_purged;
			}
		}
	}

	// same as probe. It needs to invoke the purge methods at each state states in this hashstatepartitiongroup.
	public XATTuple[] purgeProbe(XATTuple tp, int queueIndex, long windowSize, boolean isSenderJoinDuringPT,
			boolean isTopJoinDuringPT) {
		// Works like probe, with two differences: each state is first purged by window against the
		// composite's minimum timestamp, and each matched pair must also pass isJoinable.
		int currentJoinPos = -1;
		Object joinValue = null;
		ArrayList sourceTuples = new ArrayList();
		ArrayList matchedTuples = new ArrayList();

		currentJoinPos = this.joinAttrPositions[queueIndex]; // position of the join
																														// value in the incoming tuple

		sourceTuples.add(tp);

		// probe start from leftSibling stateLeft, which is on the left of stateRight
		// The composition would composite the probed tuple together with the leftSibling/rightSibling
		// to the stateRight.
		// In addition, for purging the states in the composition, the relative position of all the
		// join attributes are required for the composition. The positions of the leftSibling join attributes
		// are different from those of the composite tuple which is the combination of the leftSilbing tuple
		// and the probed tuple.
		int i = queueIndex - 1;
		for (; i >= 0; i--) {
			for (int j = 0; j < sourceTuples.size(); j++) {
				XATTuple currTuple = (XATTuple) sourceTuples.get(j);
				// dest_joinPos is the join attribute position in the state to be probed.
				int dest_joinPos = joinAttrPositions[i];

				long latesttimestamp = currTuple.getMinTimeStamp();

				// Runs once per source tuple, so one state may be purged several times in a step,
				// each time against that tuple's minimum timestamp.
				int num_purged = hashStatePartitions[i].purgeByWindow(windowSize, latesttimestamp);
				totalTuples -= num_purged;

				joinValue = currTuple.getCell(currentJoinPos).getValue();

				XATTuple[] currMatchedTuples = hashStatePartitions[i].probe(joinValue);

				if (currMatchedTuples != null) {
					for (int k = 0; k < currMatchedTuples.length; k++) {
						// Pairs outside the window, or pairs that are both new during PT at the
						// top join, are dropped here even though their hash key matched.
						if (isJoinable(windowSize, currMatchedTuples[k], currTuple, isTopJoinDuringPT)) {
							XATTuple cmbTuple = XATTupleImp.combineTuples(currMatchedTuples[k], currTuple);
							cmbTuple.setPartitionID(currTuple.getPartitionID()); // the combined tuple keeps the
																																		// partitionID of the probing tuple
							matchedTuples.add(cmbTuple);
						}
					}
				}
			} // end of sourceTuples.size()

			if (matchedTuples.isEmpty()) { // if any state does not have tuple that can join the composite, terminate
				return null; // terminate immediately when there is no tuple
			} else {
				// turn over the tuples
				sourceTuples.clear();
				for (int k = 0; k < matchedTuples.size(); k++) {
					sourceTuples.add(matchedTuples.get(k));
				}
				matchedTuples.clear();

			}

			currentJoinPos = this.joinAttrPositions[i];
		}

		// after probing from leftSiblingStates, probe from rightSiblingStates
		int currBasePosition = 0; // the base relative position of tuple cell
		// calculate currBasePosition for the joined states, which is leftSiblingStates.
		for (int j = 0; j < queueIndex; j++) {
			currBasePosition += numOfCells[j];
		}

		i = queueIndex + 1;
		for (; i < inputQueueSize; i++) {
			for (int j = 0; j < sourceTuples.size(); j++) {
				XATTuple currTuple = (XATTuple) sourceTuples.get(j);
				currentJoinPos = currBasePosition + joinAttrPositions[i - 1];

				currTuple.getNthTimeStamp(currentJoinPos);

				int dest_joinPos = joinAttrPositions[i];
				// purge each state it touches
				long latesttimestamp = currTuple.getMinTimeStamp();
				int num_purged = hashStatePartitions[i].purgeByWindow(windowSize, latesttimestamp);
				totalTuples -= num_purged;

				joinValue = currTuple.getCell(currentJoinPos).getValue();

				XATTuple[] currMatchedTuples = hashStatePartitions[i].probe(joinValue);
				if (currMatchedTuples != null) {
					for (int k = 0; k < currMatchedTuples.length; k++) {
						if (isJoinable(windowSize, currMatchedTuples[k], currTuple, isTopJoinDuringPT)) {
							XATTuple cmbTuple = XATTupleImp.combineTuples(currTuple, currMatchedTuples[k]);
							cmbTuple.setPartitionID(currTuple.getPartitionID()); // the combined tuple keeps the
																																		// partitionID of the probing tuple
							matchedTuples.add(cmbTuple);
						}
					}
				}
			} // end of sourceTuples.size()

			if (matchedTuples.isEmpty()) { // if any state does not have tuple that can join the composite, terminate
				return null; // terminate immediately when there is no tuple
			} else {
				// turn over the tuples
				sourceTuples.clear();
				for (int k = 0; k < matchedTuples.size(); k++) {
					sourceTuples.add(matchedTuples.get(k));
				}
				matchedTuples.clear();

			}

			currBasePosition += numOfCells[i - 1];
		}

		if (sourceTuples.isEmpty()) {
			return null;
		} else {
			return (XATTuple[]) sourceTuples.toArray(new XATTuple[0]);
		}
	}

	/**
	 * Removes invalidated tuples from every state and subtracts the count from totalTuples only.
	 */
	public void purgeState() {
		int total_purged = 0;
		for (int i = 0; i < hashStatePartitions.length; i++) {
			total_purged += hashStatePartitions[i].purgeInvalidatedStates();
		}
		System.out.println("total purged = " + total_purged);
		totalTuples -= total_purged;
	}

	/**
	 * @return a partition group holding the invalidated states of this partition
	 */
	public HashStatePartitionGroup getInvalidatedStates(int[] joinAP, int[] ncl) {
		// The new group's counters start at zero; they are not derived from the states it
		// receives.
		WEquiJoinStateImp[] sts = new WEquiJoinStateImp[hashStatePartitions.length];
		for (int i = 0; i < hashStatePartitions.length; i++) {
			sts[i] = hashStatePartitions[i].getInvalidatedStates();
		}
		HashStatePartitionGroup ret = new HashStatePartitionGroup(joinAP, ncl, sts);
		return ret;
	}

	/**
	 * @return true if the 2 tuples are within the window size
	 */
	public boolean isJoinable(long windowsize, XATTuple tuple1, XATTuple tuple2, boolean isTopJoinDuringPT) {
		boolean joinable = false;
		// during PT, two tuples that are both new are not joined.
		if (isTopJoinDuringPT && tuple1.isNew() && tuple2.isNew()) {
			return false;
		}

		// Both gaps must be strictly below the window, so the combined span must be too. With
		// window 10, spans [5,8] and [12,14] join (gaps 4 and 9), but [5,8] and [12,15] do not
		// (gap 10).
		if (Math.abs(tuple1.getMaxTimeStamp() - tuple2.getMinTimeStamp()) < windowsize
				&& Math.abs(tuple1.getMinTimeStamp() - tuple2.getMaxTimeStamp()) < windowsize) {
			joinable = true;
			return true;
		} else
			return false;

	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("\nTuples in PartitionGroup: " + this.getTotalNumOfTuples());
		for (int i = 0; i < this.hashStatePartitions.length; i++) {
			s.append("\npartition: " + i);
			s.append(this.hashStatePartitions[i]);
		}

		return s.toString();
	}

}
