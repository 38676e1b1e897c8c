/*
 * Runs a streaming group-by whose state is a hybrid index that can be replaced by a new state
 * while the stream flows. Data tuples are probed into the current state, or only into the new
 * state during migration. Each punctuation makes the state, or both states during migration,
 * release the groups it closes; run regroups those tuples by key in resultGenTable and emits one
 * aggregate tuple per key. Migration is set up through setNewState, setMigrationStartTime and
 * setMigrationFlag. The old state is retired either by run, once tuple timestamps pass the window,
 * or at once by a stateMove method that copies its contents into the new state.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.GroupbyHashEntry;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHybridIndexGroupbyStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamGroupbyOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class PunctuationStreamGroupbyHybridIndexOperatorImp extends
		StreamGroupbyOperatorImp implements PunctuationStreamOperator {

	/**
	 * Count of result tuples enqueued since the last resetNumOutput; read through getNumOutput.
	 */
	int numOutput = 0;
	protected static int HASH_FACTOR = 128;
	protected long window;
	protected PunctHybridIndexGroupbyStateImp state;
	/**
	 * Replacement state being filled during migration; each stateMove method and the end of
	 * migration in run dereference it, and all of them set it back to null.
	 */
	protected PunctHybridIndexGroupbyStateImp newstate;
	protected boolean inMigration = false;
	protected long migrationStartTime;
	/**
	 * Scratch table used only while one punctuation is handled: maps the Integer from hash to a
	 * Vector of GroupbyHashEntry objects whose keys share that hash value. It is cleared after the
	 * results are emitted.
	 */
	protected HashMap resultGenTable;

	public PunctuationStreamGroupbyHybridIndexOperatorImp(XATNode init) {
		super(init);
		resultGenTable = new HashMap(200, (float) 0.85);
	}

	public void setWindow(long win) {
		window = win;
	}

	/**
	 * Each key must be a Number, otherwise the cast throws ClassCastException. Its int value is
	 * scaled by a factor that depends on its position and by HASH_FACTOR, and the products are
	 * summed, so different key lists can share a value; run resolves this by comparing keys inside
	 * the bucket.
	 */
	private int hash(Object[] keys) {
		int hashValue = 0;
		int numKeys = keys.length;
		for (int i = 0; i < numKeys; i++) {
			int hashKey = ((Number) keys[i]).intValue();
			hashValue += hashKey * (2 ^ i) * HASH_FACTOR;
		}
		return hashValue;
	}

	int tupleCount = 0;

	@Override
	public boolean run() throws Exception {
		if (!hasInit()) {
			init();
			if (!hasInit())
				return false;
		}
		XATQueue inputQueue = getInputQueue();
		// Only data tuples count toward the 400 per call; punctuations are handled without
		// advancing the count, so one call can take more than 400 items off the queue.
		int howMany = 400;
		while (tupleCount != howMany) {
			try {
				XATTuple tuple = inputQueue.dequeue(this);
				if (tuple.isPunct()) {
					Vector result = new Vector();
					// During migration a group may have tuples in both the old and the new state,
					// so both are asked for the groups this punctuation closes and their results
					// are concatenated.
					if (inMigration) {
						result = state.generateGroups((XATPunct) tuple);
						result.addAll(newstate.generateGroups((XATPunct) tuple));
					} else
						result = state.generateGroups((XATPunct) tuple);

					Iterator it = result.iterator();
					while (it.hasNext()) {
						XATTuple nextTuple = (XATTuple) it.next();
						// The key is rebuilt from the tuple's group-by columns so that tuples with
						// equal keys from the two states land in one GroupbyHashEntry and yield a
						// single result.
						Object[] keys = new Object[numGroupAttrs];
						for (int i = 0; i < numGroupAttrs; i++) {
							keys[i] = nextTuple.getCell(groupAttrPosArray[i])
									.getValue();
						}
						Integer hashKey = new Integer(hash(keys));
						Object obj = resultGenTable.get(hashKey);
						if (obj == null) {
							GroupbyHashEntry hashEntry = new GroupbyHashEntry(
									keys);
							hashEntry.insertTuple(nextTuple);
							Vector bucket = new Vector();
							bucket.add(hashEntry);
							resultGenTable.put(hashKey, bucket);
						} else {
							Vector v_entry = (Vector) obj;
							int numEntries = v_entry.size();
							boolean foundMatchEntry = false;
							// Linear search of the bucket for an entry with equal keys; different
							// keys that collide on the hash end up as separate entries in the same
							// bucket.
							for (int i = 0; i < numEntries; i++) {
								GroupbyHashEntry hashEntry = (GroupbyHashEntry) v_entry
										.get(i);
								if (nextTuple.equalKeys(hashEntry
										.getSearchKeys(), groupAttrPosArray)) {
									hashEntry.insertTuple(nextTuple);
									foundMatchEntry = true;
									break;
								}
							}
							if (!foundMatchEntry) {
								GroupbyHashEntry hashEntry = new GroupbyHashEntry(
										keys);
								hashEntry.insertTuple(nextTuple);
								v_entry.add(hashEntry);
							}
						}
					} // while(it.hasNext())

					// Emit one aggregated tuple for each distinct key gathered above, then clear
					// the table so the next punctuation starts empty.
					it = resultGenTable.values().iterator();
					while (it.hasNext()) {
						Vector nextBucket = (Vector) it.next();
						Iterator itBucket = nextBucket.iterator();
						while (itBucket.hasNext()) {
							GroupbyHashEntry nextEntry = (GroupbyHashEntry) itBucket
									.next();
							getOutputQueue().enqueue(generateResultForSingleGroup(nextEntry), this);
							numOutput++;
						}
					}

					resultGenTable.clear();

				} else {
					tupleCount++;

					// While migrating, new tuples go only into the new state; the old state is
					// only queried at punctuations.
					if (inMigration) {
						newstate.probe(tuple);
						long minTS = tuple.getMinTimeStamp();
						// With window 100 and start 1000, a minTS of 1101 gives 1001 and ends
						// migration, while 1100 gives 1000 and keeps migrating. On ending, the new
						// state replaces the old one both here and in states[0].
						if ((minTS - window) > migrationStartTime) {
							inMigration = false;
							states[0] = newstate;
							state = newstate;
							newstate = null;
						}
					} else {
						state.probe(tuple);
					}
				}
			} catch (XATQueueException e) {
				return false;
			} catch (Exception e2) {
				return false;
			}
		}
		tupleCount = 0;
		return true;
	}

	/**
	 * Moves the whole old index, collected at its deepest level, into the new state tuple by
	 * tuple, then swaps the new state in. It requires setNewState first, leaves newstate null and
	 * does not change inMigration.
	 */
	public void stateMoveByTuple() {
		// need to move a index first,then move its tuples
		Vector oldStateBuckets = state.collectIndexObjects(state.getNumLevels());
		newstate.insertTuples(oldStateBuckets);
		states[0] = newstate;
		state = newstate;
		newstate = null;
	}

	/**
	 * Same swap as stateMoveByTuple, but the collected objects are inserted as whole buckets.
	 */
	public void stateMoveByBucket() {
		Vector oldStateBuckets = state.collectIndexObjects(state.getNumLevels());
		newstate.insertBuckets(oldStateBuckets);
		states[0] = newstate;
		state = newstate;
		newstate = null;
	}

	/**
	 * Same swap, moving the index objects collected at indexLevel rather than at the deepest
	 * level.
	 */
	public void stateMoveByIndex(int indexLevel) {
		Vector oldStateIndexes = state.collectIndexObjects(indexLevel);
		newstate.insertIndexes(oldStateIndexes);
		states[0] = newstate;
		state = newstate;
		newstate = null;
	}

	/**
	 * This operator never forwards punctuations: the flag is fixed at false and the setter ignores
	 * its argument. The memory limit is likewise fixed at 0.
	 */
	public boolean getPropagateFlag() {
		return false;
	}

	public void setPropagateFlag(boolean pFlag) {
	}

	public int getMemoryLimit() {
		return 0;
	}

	public void setMemoryLimit(int memLimit) {
	}

	/**
	 * Copies the given states and initializes the first one, cast to
	 * PunctHybridIndexGroupbyStateImp, as the current state.
	 */
	@Override
	public void setState(OperatorState[] opstate) {
		states = new OperatorState[opstate.length];
		for (int i = 0; i < states.length; i++)
			states[i] = opstate[i];
		state = (PunctHybridIndexGroupbyStateImp) opstate[0];
		state.init();
	}

	/**
	 * Must be called before migration starts or any stateMove method runs; the new state is
	 * initialized here.
	 */
	public void setNewState(OperatorState nstate) {
		newstate = (PunctHybridIndexGroupbyStateImp) nstate;
		newstate.init();
	}

	public void setMigrationStartTime(long mStartTime) {
		migrationStartTime = mStartTime;
	}

	public void setMigrationFlag(boolean mFlag) {
		inMigration = mFlag;
	}

	@Override
	public String toToolTipString() {
		return "Punct-Groupby-Hybrid-Index";
	}

	/**
	 * The group keys fill the first numGroupAttrs columns and the aggregates follow; for example,
	 * 2 keys and 1 aggregate give columns 0, 1 and 2. Both timestamps are copied from the first
	 * tuple of the group, so an empty entry would fail at group[0].
	 */
	protected XATTuple generateResultForSingleGroup(GroupbyHashEntry gbEntry) {
		XATTuple[] group = (XATTuple[]) gbEntry.getTupleList().toArray(
				new XATTuple[0]);
		XATTuple firstTupleInGroup = group[0];
		long minTime = firstTupleInGroup.getMinTimeStamp();
		long maxTime = firstTupleInGroup.getMaxTimeStamp();
		XATDataValue resultValue[] = new XATDataValue[numOutputColumns];
		int i = 0;
		Object[] gbAttrValue = gbEntry.getSearchKeys();
		for (; i < numGroupAttrs; i++)
			resultValue[i] = new XATDataValueImp(gbAttrValue[i]);
		for (int j = 0; j < numAggFunctions; j++) {
			resultValue[j + i] = aggFunctions[j].evaluate(group); // generate result
		}
		XATTuple resultTuple = new XATTupleImp(resultValue);
		resultTuple.setMinTimeStamp(minTime);
		resultTuple.setMaxTimeStamp(maxTime);
		return resultTuple;
	}

	public int getNumOutput() {
		return numOutput;
	}

	public void resetNumOutput() {
		numOutput = 0;
	}
}
