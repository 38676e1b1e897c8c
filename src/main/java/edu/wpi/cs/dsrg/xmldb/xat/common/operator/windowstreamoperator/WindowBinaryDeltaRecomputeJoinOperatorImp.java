/*
 * Joins two timestamped tuple streams over a sliding time window, keeping left tuples in states[0]
 * and right tuples in states[1] and probing the opposite state with each arrival. run pulls a
 * batch from the left and right input queues, interleaving them by max timestamp when both have
 * tuples, and hands each tuple to processLeftTuple or processRightTuple. Those methods drop
 * expired or negated results from a full result cache and add new join results to both the full
 * cache and a delta cache. Once a tuple's min timestamp passes start + windowSize, they emit a
 * marker tuple holding KeyInt(-1), then one of the caches, and clear both. initState must run
 * before run, since it builds the two states and the stats buffer that run appends to.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegative;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOStateDeltaRecompute;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.operator.Juggler.ComparableTupleValues.KeyInt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class WindowBinaryDeltaRecomputeJoinOperatorImp extends XATMultiQueueWindowStreamOperatorImp
		implements WindowBinaryDeltaRecomputeJoinOperator {
	/**
	 * Per-run timing log, created by initState and written out by printStatsToFile; each run
	 * normally adds one tab-separated line of start millis, end millis and output count.
	 */
	protected StringBuffer stats_string;
	/**
	 * Fully qualified class name given to initState, from which both window states are
	 * instantiated by reflection.
	 */
	String stateType = null;
	/**
	 * Join predicate passed to every probe of either state, for new results as well as for finding
	 * results to invalidate.
	 */
	private ExpressionStr expression;
	/**
	 * Every join result of the current interval; results whose inputs expire or are negated are
	 * removed from here before the next flush.
	 */
	private TuplesList outputQueueCache = null;
	/**
	 * Join results added since the last flush; unlike outputQueueCache it is only added to and
	 * cleared, never pruned.
	 */
	private TuplesList outputQueueCacheDelta = null;
	/**
	 * When true a flush emits outputQueueCache, otherwise outputQueueCacheDelta.
	 */
	private boolean OutputModeFlag = false;
	/**
	 * When true, negative tuples skip the special purge branch in both process methods and are
	 * joined and inserted like ordinary tuples.
	 */
	private boolean InputModeFlag = false;
	/**
	 * Start of the current interval. It advances by increment in run and on each flush.
	 */
	private long start = 0;

	public WindowBinaryDeltaRecomputeJoinOperatorImp(XATNode newnode) {
		super(newnode);

	}

	public String getStateType() {
		return stateType;
	}

	/**
	 * Handles one left tuple in steps whose order matters: negation, expiry of right tuples, probe
	 * and caching, a possible flush, and finally insertion into the left state. Returns the number
	 * of join results it cached, 0 for a negative tuple; this counts cached results, not tuples
	 * enqueued on the output queue.
	 */
	private int processLeftTuple(XATTuple tuple) {

		XATTuple[] joinedtuples = (XATTuple[]) null;
		XATTuple[] prevJoinedtuples = (XATTuple[]) null;
		XATTuple[] prevJoinedNegtuples = (XATTuple[]) null;

		int ret = 0; // number of new tuples in output queue

		// Both caches are created lazily with the output queue's schema, so the output schema must
		// already be set before the first tuple arrives.
		if (outputQueueCache == null) {
			outputQueueCache = new TuplesList(getOutputQueue().getSchema(), "timestamp");
		}
		if (outputQueueCacheDelta == null) {
			outputQueueCacheDelta = new TuplesList(getOutputQueue().getSchema(), "timestamp");
		}

		// A negative tuple removes its matching entries from the left state instead of being
		// joined; the right state is then probed with each removed tuple to find the results that
		// no longer hold.
		if (!isInputModeFlag() && (tuple instanceof XATTupleNegative) && ((XATTupleNegative) tuple).isNegativeFlag()) {
			tuple.setToNew(true);
			// Process by negative tuple purge using TimeStamp ID from negative tuple
			List purgedByNegativeTuple = ((WFIFOStateDeltaRecompute) states[0])
					.purgeByNegativeTupleSelf((XATTupleNegative) tuple);
			// remove the invalidated results from the cache
			ListIterator purgedByNegTuplesList = purgedByNegativeTuple.listIterator();
			while (purgedByNegTuplesList.hasNext()) {
				XATTuple t = (XATTuple) purgedByNegTuplesList.next();
				// For each outputtuple joined with this one -> they should be invalidated
				prevJoinedNegtuples = ((WFIFOStateDeltaRecompute) states[1]).probe(t, getExpression(), 0);
				for (int i = 0; i < prevJoinedNegtuples.length; i++) {
					// Results emitted in an earlier interval were cleared at the last flush and
					// cannot be found here; the delta cache is not touched.
					if (outputQueueCache.hasTuple(prevJoinedNegtuples[i])) { // if exist in this timestamp
						outputQueueCache.remove(prevJoinedNegtuples[i]);
						System.out.println("\n" + "  invalidating due to negative tuple " + prevJoinedNegtuples[i]);
					}
				}
			}
			// A negative tuple produces no new tuples
			return 0;
		}

		// Find the tuples that expire because of this one arriving
		List purgedTuples = ((WFIFOStateDeltaRecompute) states[1]).purgeByTuplePipeCross(tuple);

		// Remove the results of the expired tuples from the cache
		ListIterator purgedTuplesList = purgedTuples.listIterator();
		// The arriving left tuple purged expired tuples from the right state; each purged right
		// tuple is probed against the left state, whose tuples were its join partners, and those
		// results leave the full cache.
		while (purgedTuplesList.hasNext()) {
			XATTuple t = (XATTuple) purgedTuplesList.next();
			// for each tuple joining with this tuple
			prevJoinedtuples = ((WFIFOStateDeltaRecompute) states[0]).probe(t, getExpression(), 0);
			for (int i = 0; i < prevJoinedtuples.length; i++) {
				if (outputQueueCache.hasTuple(prevJoinedtuples[i])) { // if exist in this timestamp
					outputQueueCache.remove(prevJoinedtuples[i]);
					System.out.println("\n expiring " + prevJoinedtuples[i]);
				}

			}
		}

		// The left path caches joined results for the next flush.
		joinedtuples = ((WFIFOStateDeltaRecompute) states[1]).probe(tuple, getExpression(), 1);

		// Batch output
		for (int i = 0; i < joinedtuples.length; i++) {

			// Expiry ran first, so the probe only matched right tuples still in the window; each
			// result goes into both caches, so whichever one a flush picks contains it.
			outputQueueCache.addToEnd(joinedtuples[i], true);
			outputQueueCacheDelta.addToEnd(joinedtuples[i], true);

		}

		// Check to see if this tuple is outside the current interval
		if (tuple.getMinTimeStamp() > start + windowSize) {
			// Results of this very tuple were cached above, so they are part of the batch emitted
			// now. With start 0 and windowSize 4000, a tuple whose min timestamp is 4001 or more
			// triggers the flush.
			TuplesList toEnqueue;
			if (isOutputModeFlag())
				toEnqueue = outputQueueCache;
			else
				toEnqueue = outputQueueCacheDelta;
			// Enqueue a dummyTuple -1 to indicate window refresh
			XATTuple tDummy = new XATTupleImp();
			// The marker tuple carries a single KeyInt(-1) cell and is enqueued ahead of the
			// cached results, so a reader of the output queue sees where each refreshed batch
			// begins.
			KeyInt data = new KeyInt(-1);
			tDummy.addCell(data);
			getOutputQueue().enqueue(tDummy, this);
			// Enqueue data
			ListIterator cacheIt = toEnqueue.listIterator();
			while (cacheIt.hasNext()) {
				XATTuple t = (XATTuple) cacheIt.next();
				getOutputQueue().enqueue(t, this);

			}
			// Both caches are emptied whichever was emitted, so the full cache and the delta
			// restart together for the new interval.
			outputQueueCache.clear();
			outputQueueCacheDelta.clear();
			// start steps by increment until the tuple lies within start + windowSize; with start
			// 0, windowSize 4000, increment 1000 and min timestamp 6500 it stops at 3000, since
			// 3000 + 4000 = 7000 is not below 6500.
			while (tuple.getMinTimeStamp() > start + windowSize) {
				start += increment;
			}
		}

		// The insert below follows every probe, so the expiry probes of the left state above did
		// not include this tuple, while right tuples arriving later will find it.
		ret += joinedtuples.length;

		// Insert the tuple into the left state
		((WFIFOStateDeltaRecompute) states[0]).insertTuple(tuple);

		return ret;
	}

	// Process the right tuple from the inputqueue
	private int processRightTuple(XATTuple tuple) {
		// Mirror of processLeftTuple with the roles swapped: negation purges states[1], arrival
		// purges states[0], results come from probing states[0] with last argument 0, and the
		// tuple ends in states[1]. The return value counts cached results the same way.
		XATTuple[] joinedtuples = (XATTuple[]) null;
		XATTuple[] prevJoinedtuples = (XATTuple[]) null;
		XATTuple[] prevJoinedNegtuples = (XATTuple[]) null;

		int ret = 0; // number of new tuples in output queue

		if (outputQueueCache == null) {
			outputQueueCache = new TuplesList(getOutputQueue().getSchema(), "timestamp");
		}
		if (outputQueueCacheDelta == null) {
			outputQueueCacheDelta = new TuplesList(getOutputQueue().getSchema(), "timestamp");
		}
		// if negative tuple, just purge state
		if (!isInputModeFlag() && (tuple instanceof XATTupleNegative) && ((XATTupleNegative) tuple).isNegativeFlag()) {
			// A negative right tuple only removes its matches from the right state and the full
			// cache; it is not inserted and adds no results.
			tuple.setToNew(true);

			// Process by negative tuple purge using TimeStamp NT from ongoing Tuple
			List purgedByNegativeTuple = ((WFIFOStateDeltaRecompute) states[1])
					.purgeByNegativeTupleSelf((XATTupleNegative) tuple);
			// remove the invalidated results from the cache
			ListIterator purgedByNegTuplesList = purgedByNegativeTuple.listIterator();
			while (purgedByNegTuplesList.hasNext()) {
				XATTuple t = (XATTuple) purgedByNegTuplesList.next();
				// For each previous join with this on => they should be invalidated
				prevJoinedNegtuples = ((WFIFOStateDeltaRecompute) states[0]).probe(t, getExpression(), 0);
				for (int i = 0; i < prevJoinedNegtuples.length; i++) {
					if (outputQueueCache.hasTuple(prevJoinedNegtuples[i])) { // if exist in this timestamp
						outputQueueCache.remove(prevJoinedNegtuples[i]);
						System.out.println("\n" + " invalidating due to negative tuple" + prevJoinedNegtuples[i]);
					}
				}
			}
			// A negative tuple produces no new tuples
			return 0;
		}

		// Find the tuples that expire because of this one arriving (always leftstate)
		List purgedTuples = ((WFIFOStateDeltaRecompute) states[0]).purgeByTuplePipeCross(tuple);
		// Remove the results of the expired tuples from the cache
		ListIterator purgedTuplesList = purgedTuples.listIterator();
		// Each left tuple expired by this arrival is probed against the right state to locate the
		// results it formed, which then leave the full cache.
		while (purgedTuplesList.hasNext()) {
			XATTuple t = (XATTuple) purgedTuplesList.next();

			prevJoinedtuples = ((WFIFOStateDeltaRecompute) states[1]).probe(t, getExpression(), 0);
			for (int i = 0; i < prevJoinedtuples.length; i++) {
				if (outputQueueCache.hasTuple(prevJoinedtuples[i])) { // if exist in this timestamp
					outputQueueCache.remove(prevJoinedtuples[i]);
					System.out.println("\n expiring " + prevJoinedtuples[i]);
				}
			}
		}

		// Probing happens after expiry, so this tuple is only joined with left tuples still held
		// in the window.
		joinedtuples = ((WFIFOStateDeltaRecompute) states[0]).probe(tuple, getExpression(), 0);

		// cache the tuples
		for (int i = 0; i < joinedtuples.length; i++) {
			outputQueueCache.addToEnd(joinedtuples[i], true);
			outputQueueCacheDelta.addToEnd(joinedtuples[i], true);
		}

		// Check to see if this tuple is outside the current interval
		if (tuple.getMinTimeStamp() > start + windowSize) {
			// Same flush as the left path: marker tuple, chosen cache, both caches cleared, then
			// start advanced until the tuple falls within the window.
			TuplesList toEnqueue;
			if (isOutputModeFlag())
				toEnqueue = outputQueueCache;
			else
				toEnqueue = outputQueueCacheDelta;

			// Enqueue a dummyTuple -1 to indicate window refresh
			XATTuple tDummy = new XATTupleImp();
			KeyInt data = new KeyInt(-1);
			tDummy.addCell(data);
			getOutputQueue().enqueue(tDummy, this);
			// Enqueue Data
			ListIterator cacheIt = toEnqueue.listIterator();
			while (cacheIt.hasNext()) {
				XATTuple t = (XATTuple) cacheIt.next();
				getOutputQueue().enqueue(t, this);

			}
			outputQueueCache.clear();
			outputQueueCacheDelta.clear();
			while (tuple.getMinTimeStamp() > start + windowSize) {
				start += increment;
			}
		}

		// The insert into states[1] follows all probes, so this tuple only becomes visible to
		// later left arrivals.
		ret += joinedtuples.length;

		// Insert the tuple into the right state
		((WFIFOStateDeltaRecompute) states[1]).insertTuple(tuple);

		return ret;
	}

	/**
	 * Processes one batch. Returns false without doing anything when either input schema is
	 * missing, otherwise true, even when an exception was caught and printed. increment and
	 * windowSize are reset to 1000 and 4000 on every call, overriding any value set elsewhere.
	 */
	@Override
	public boolean run() {

		XATTuple leftTuple = null;
		XATTuple[] leftTuples = (XATTuple[]) null;
		XATTuple rightTuple = null;
		XATTuple[] rightTuples = (XATTuple[]) null;

		// ------use for runtime measurement-------------------
		long timestart = System.nanoTime();
		try {
			if (this.getLeftInputQueue().getSchema() == null || this.getRightInputQueue().getSchema() == null) {
				return false;
			}

			// Set Schema for outputQueue

			if (getOutputQueue().getSchema() == null) {

				init();

			}

			increment = 1000;
			windowSize = 4000;
			XATQueue lQueue = getLeftInputQueue();
			XATQueue rQueue = getRightInputQueue();
			int size1 = lQueue.getQueueSize(this);
			int size2 = rQueue.getQueueSize(this);
			int lHowmany = 0, rHowmany = 0;

			int dequeueHowmany = 0;
			int totalOutput = 0;
			// the number of tuples to dequeue is taken from the operator properties
			dequeueHowmany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

			// Only the right queue has tuples: the count is capped by what is queued, e.g. a
			// property of 100 with 30 queued dequeues 30, and DEQUEUED_TUPLE_COUNT is recorded on
			// both queues before dequeuing. This branch returns early, so it neither advances
			// start nor writes the runtime file.
			if (size1 <= 0 && size2 > 0) {
				lHowmany = 0;
				rHowmany = dequeueHowmany > size2 ? size2 : dequeueHowmany;

				try {
					lQueue.setProperty("DEQUEUED_TUPLE_COUNT", lHowmany + "");
					rQueue.setProperty("DEQUEUED_TUPLE_COUNT", rHowmany + "");
					setNumberOfPossibleOutputs();

				} catch (Exception e) {
					System.out.println(e);
				}

				// The start time of the stats line is written here; the end time and output count
				// follow once the batch is processed.
				stats_string.append("" + System.currentTimeMillis() + "\t");

				rightTuples = rQueue.dequeue(rHowmany, this);
				for (int x = 0; x < rightTuples.length; x++) {
					totalOutput += processRightTuple(rightTuples[x]);
				}
				stats_string.append("" + System.currentTimeMillis() + "\t" + totalOutput + "\n");
				return true;

			}
			// Mirror case for a left-only batch, with the same cap, early return and stats line.
			if (size2 <= 0 && size1 > 0) {
				rHowmany = 0;
				lHowmany = dequeueHowmany > size1 ? size1 : dequeueHowmany;

				try {
					lQueue.setProperty("DEQUEUED_TUPLE_COUNT", lHowmany + "");
					rQueue.setProperty("DEQUEUED_TUPLE_COUNT", rHowmany + "");
					setNumberOfPossibleOutputs();

				} catch (Exception e) {
					System.out.println(e);
				}

				stats_string.append("" + System.currentTimeMillis() + "\t");

				leftTuples = lQueue.dequeue(lHowmany, this);
				for (int x = 0; x < leftTuples.length; x++) {
					totalOutput += processLeftTuple(leftTuples[x]);
				}

				stats_string.append("" + System.currentTimeMillis() + "\t" + totalOutput + "\n");
				return true;
			}
			// Both queues have tuples: total is the smaller of the property and size1 + size2,
			// e.g. sizes 2 and 3 with a property of 10 give 5 passes.
			if (size2 > 0 && size1 > 0) {

				lHowmany = 0;
				rHowmany = 0;
				int total = dequeueHowmany > size1 + size2 ? size1 + size2 : dequeueHowmany;

				stats_string.append("" + System.currentTimeMillis() + "\t");
				// Merge the streams from left and right queues
				for (int x = 0; x < total; x++) {

					// Each pass refills an empty left or right slot from its queue while that side
					// has dequeued fewer than its size, so at most one tuple per side is held
					// pending.
					if (lHowmany < size1) {
						if (leftTuple == null) {
							leftTuple = lQueue.dequeue(this);
							lHowmany++;
						}
					}

					if (rHowmany < size2) {
						if (rightTuple == null) {
							rightTuple = rQueue.dequeue(this);
							rHowmany++;
						}
					}

					// The held tuple with the smaller max timestamp is processed first, and on a
					// tie the right one goes first. With left 7 and right 5 the right tuple runs;
					// with left 3 and right 7 the left one does. Each pass processes at most one
					// tuple, so one may still be held after the loop.
					if ((rightTuple != null && leftTuple == null)
							|| (rightTuple != null
									&& ((leftTuple.getMaxTimeStamp() - rightTuple.getMaxTimeStamp()) >= 0))) {
						totalOutput += processRightTuple(rightTuple);
						rightTuple = null;
					} else if ((leftTuple != null && rightTuple == null)
							|| (leftTuple != null
									&& ((rightTuple.getMaxTimeStamp() - leftTuple.getMaxTimeStamp()) > 0))) {
						totalOutput += processLeftTuple(leftTuple);
						leftTuple = null;
					}

				}
				// Process a tuple still pending after the last pass
				if (rightTuple != null) {
					totalOutput += processRightTuple(rightTuple);
					rightTuple = null;
				}
				// The right tuple is handled before the left one here, regardless of their
				// timestamps.
				if (leftTuple != null) {
					totalOutput += processLeftTuple(leftTuple);
					leftTuple = null;
				}

			}
			// In run, start moves forward by increment only on this path, which is reached when both
			// queues held tuples or both were empty; the single-sided branches return before it.
			// After three such runs, start is 3000 and the flush threshold is 7000.
			start += increment;
			// When both queues were empty none of the branches ran, so the stats line gets only
			// this end time and a count of 0.
			stats_string.append("" + System.currentTimeMillis() + "\t" + totalOutput + "\n");

			// record the number of dequeued tuples on the input queues
			try {
				// On the two-sided path the counts are recorded after processing, so they hold how
				// many tuples each side actually dequeued.
				lQueue.setProperty("DEQUEUED_TUPLE_COUNT", lHowmany + "");
				rQueue.setProperty("DEQUEUED_TUPLE_COUNT", rHowmany + "");
				setNumberOfPossibleOutputs();

			} catch (Exception e) {
				System.out.println(e);
			}

		} catch (Exception e1) {
			// Any exception from dequeuing or processing is printed, and the run still reports
			// success below.
			e1.printStackTrace();
		}
		// -------use for runtime measurement-------------------
		File file = new File("runtimeJOperatorWithConvertion0.1k10.txt");

		// Elapsed nanoseconds for this run are appended as one line to a file in the working
		// directory; the one-sided branches return before reaching this.
		FileWriter file_writer;

		try {
			file_writer = new FileWriter(file, true);

			file_writer.append((System.nanoTime() - timestart) + "    \n");

			file_writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;// true means it runs successfully
	}

	/**
	 * Used to dump the collected stats to a file
	 */
	public void printStatsToFile() {
		// The file name carries the current millis and is opened in append mode; an IOException is
		// printed, not thrown. initState must have run, since it creates stats_string.
		try {
			String fileName = new String("RegularJoinDelta_" + System.currentTimeMillis() + ".txt");
			FileWriter out = new FileWriter(fileName, true);
			// Send output
			out.write(stats_string.toString());
			out.close();

		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}

	public boolean isInputModeFlag() {
		return InputModeFlag;
	}

	public void setInputModeFlag(boolean inputModeFlag) {
		InputModeFlag = inputModeFlag;
	}

	public boolean isOutputModeFlag() {
		return OutputModeFlag;
	}

	/**
	 * Takes effect at the next flush, which reads this flag to pick the cache to emit.
	 */
	public void setOutputModeFlag(boolean outputModeFlag) {
		OutputModeFlag = outputModeFlag;
	}

	@Override
	public long getIncrement(int pos) {
		return increment;
	}

	@Override
	public long[] getIncrementArray() {
		return null;
	}

	@Override
	public long getStartPoint(int pos) {
		return 0;
	}

	@Override
	public long[] getStartPointArray() {
		return null;
	}

	@Override
	public long getWindowSize(int pos) {
		return 0;
	}

	/**
	 * states[0] holds left tuples and states[1] right ones, as built in initState and used by the
	 * two process methods.
	 */
	public OperatorState getLeftState() {
		return this.states[0];
	}

	public int getLeftStateSize() {
		return this.states[0].getStateSize();
	}

	public OperatorState getRightState() {
		return this.states[1];
	}

	public int getRightStateSize() {
		return this.states[1].getStateSize();
	}

	/**
	 * Builds both window states by reflection from the class named by statetype; they are later
	 * cast to WFIFOStateDeltaRecompute, so the named class must be of that type. Start point and
	 * window size are applied per side only when positive, and init receives 0 for the left state
	 * and 1 for the right. Any exception is printed, and stats_string is created last, so an
	 * earlier failure leaves it unset.
	 */
	public void initState(String statetype) {
		stateType = statetype;
		try {
			// set up the window state objects
			this.states = new WOperatorState[2];
			this.states[0] = (WOperatorState) Class.forName(statetype).newInstance();
			this.states[1] = (WOperatorState) Class.forName(statetype).newInstance();
			this.states[0].setOperator(this);
			this.states[1].setOperator(this);
			if (startPointArray[0] > 0)
				((WFIFOStateDeltaRecompute) states[0]).setStartWindow(startPointArray[0]);
			if (startPointArray[1] > 0)
				((WFIFOStateDeltaRecompute) states[1]).setStartWindow(startPointArray[1]);
			if (windowSizeArray[0] > 0)
				((WFIFOStateDeltaRecompute) states[0]).setTimeWindow(windowSizeArray[0]);
			if (windowSizeArray[1] > 0)
				((WFIFOStateDeltaRecompute) states[1]).setTimeWindow(windowSizeArray[1]);
			((WFIFOStateDeltaRecompute) states[0]).init(0);
			((WFIFOStateDeltaRecompute) states[1]).init(1);
			stats_string = new StringBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public long[] getWindowSizeArray() {
		return null;
	}

	@Override
	public void setIncrement(long increment, int pos) {

	}

	@Override
	public void setIncrementArray(long[] incrementArray) {

	}

	@Override
	public void setStartPoint(long sPoint, int pos) {

	}

	@Override
	public void setStartPointArray(long[] sPointArray) {

	}

	@Override
	public void setWindowSize(long wSize, int pos) {

	}

	@Override
	public void setWindowSizeArray(long[] wSizeArray) {

	}

	@Override
	public void addInputQueue(XATQueue queue) {

	}

	@Override
	public void addOutputQueue(XATQueue queue) {

	}

	@Override
	public XATQueue getLeftInputQueue() {
		return null;
	}

	@Override
	public XATQueue getLeftOutputQueue() {
		return null;
	}

	@Override
	public XATQueue getNthInputQueue(int N) throws ArrayIndexOutOfBoundsException {
		return null;
	}

	@Override
	public XATQueue getNthOutputQueue(int N) throws ArrayIndexOutOfBoundsException {
		return null;
	}

	@Override
	public XATQueue getRightInputQueue() {
		return null;
	}

	@Override
	public XATQueue getRightOutputQueue() {
		return null;
	}

	@Override
	public void setLeftInputQueue(XATQueue newQueue) {

	}

	@Override
	public void setLeftOutputQueue(XATQueue newQueue) {

	}

	@Override
	public void setNthInputQueue(XATQueue newQueue, int N) {

	}

	@Override
	public void setNthOuputQueue(XATQueue newQueue, int N) {

	}

	@Override
	public void setRightInputQueue(XATQueue newQueue) {

	}

	@Override
	public void setRightOutputQueue(XATQueue newQueue) {

	}

	public ExpressionStr getExpression() {
		return expression;
	}

	@Override
	public XATDataSource getDataSourceAt(int position) {
		return null;
	}

	@Override
	public XATDataSource[] getDataSources() {
		return null;
	}

	@Override
	public XATTable getSourceAt(int position) {
		return null;
	}

	@Override
	public XATTable[] getSources() {
		return null;
	}

	public boolean finalizeOperation() {
		return false;
	}

	@Override
	public XATNode getNode() {
		return null;
	}

	@Override
	public XATTable getOutput() {
		return null;
	}

	@Override
	public String getOutputColumnName() {
		return null;
	}

	@Override
	public XATDataSource getOutputDataSource() {
		return null;
	}

	@Override
	public Iterator getOutputDataSources() {
		return null;
	}

	@Override
	public XATDataSource getPrimaryDataSource() throws XATNodeDoesNotExistException {
		return null;
	}

	@Override
	public XATTable getPrimarySource() throws XATNodeDoesNotExistException {
		return null;
	}

	@Override
	public void setNode(XATNode newNode) {

	}

	@Override
	public void setOutput(XATDataSource newoutput) {

	}

	@Override
	public void setOutputColumnName(String OutputColumnName) {

	}

	@Override
	public LightWeightQueryObject getLightWeightQueryObject() {
		return null;
	}

	@Override
	public Enumeration getStatistics() {
		return null;
	}

	@Override
	public boolean isValidStatistic(String nameToCheck) {
		return false;
	}

	@Override
	public Enumeration getProperties() {
		return null;
	}

	@Override
	public String getProperty(String name) {
		return null;
	}

	@Override
	public boolean isValidPropertyName(String nameToCheck) {
		return false;
	}

	@Override
	public void setProperty(String name, String value) throws Exception {

	}

	@Override
	public void addInputQueue(XATQueue newInputQueue, int position) throws XATQueueException {

	}

	@Override
	public void addOutputQueue(int position) throws XATQueueException {

	}

	@Override
	public void addOutputQueueIdFromChildren(int opid, int id) {

	}

	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return false;
	}

	public boolean cleanAllAccumulatedTuples() {
		return false;
	}

	@Override
	public void clearAllTuples() {

	}

	@Override
	public void clearOutputQueueIdsFromChildren() {

	}

	@Override
	public void clearStatus() {

	}

	@Override
	public boolean equals(XATStreamOperator op) {
		return false;
	}

	@Override
	public String getCurrentStatus() {
		return null;
	}

	@Override
	public boolean getDebug() {
		return false;
	}

	@Override
	public XATQueue getInputQueue() {
		return null;
	}

	@Override
	public XATQueue getInputQueue(int queueNum) {
		return null;
	}

	@Override
	public XATQueue getInputQueue(String queueName) {
		return null;
	}

	@Override
	public int getInputQueueCount() {
		return 0;
	}

	@Override
	public int getInputQueuePosition(XATQueue queue) {
		return 0;
	}

	@Override
	public Iterator getInputQueues() {
		return null;
	}

	@Override
	public boolean getIsSubPlanOperator() {
		return false;
	}

	@Override
	public boolean getIsSynced() {
		return false;
	}

	@Override
	public OperatorState getNthState(int n) {
		return null;
	}

	@Override
	public int getNumberOfOutputQueue() {
		return 0;
	}

	@Override
	public int getObjectID() {
		return 0;
	}

	@Override
	public int getOperatorID() {
		return 0;
	}

	@Override
	public int[][] getOutputPositions() {
		return null;
	}

	@Override
	public int[] getOutputPositions(int i) {
		return null;
	}

	@Override
	public XATQueue getOutputQueue() {
		return null;
	}

	@Override
	public XATQueue getOutputQueue(int position) {
		return null;
	}

	@Override
	public int getOutputQueueCount() {
		return 0;
	}

	@Override
	public ArrayList getOutputQueueIdFromChild(int opid) {
		return null;
	}

	@Override
	public Hashtable getOutputQueueIdFromChildren() {
		return null;
	}

	@Override
	public Iterator getOutputQueues() {
		return null;
	}

	@Override
	public OperatorState[] getState() {
		return null;
	}

	@Override
	public int getStateSize() {
		return 0;
	}

	@Override
	public boolean hasInit() {
		return false;
	}

	@Override
	public boolean hasState() {
		return false;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	@Override
	public void init() {

	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isBoxOperator() {
		return false;
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public boolean isNewlyActivated() {
		return false;
	}

	@Override
	public boolean isNewlyDeactivated() {
		return false;
	}

	@Override
	public boolean isOldBoxLeaf() {
		return false;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	@Override
	public void processSyncTuple() {

	}

	public boolean recomputeUnmatchedState() {
		return false;
	}

	@Override
	public void removeInputQueue(int position) {

	}

	@Override
	public void removeInputQueue(XATQueue queue) {

	}

	@Override
	public void removeOutputQueue(XATQueue queue) {

	}

	@Override
	public void removeOutputQueue(int position) {

	}

	@Override
	public void replaceInputQueue(XATQueue existingQueue, XATQueue newQueue) {

	}

	@Override
	public void setActive(boolean active) {

	}

	@Override
	public void setAsNewBoxRoot() {

	}

	@Override
	public void setAsOldBoxLeaf() {

	}

	@Override
	public void setAsOldBoxRoot() {

	}

	@Override
	public void setAsOldOperator() {

	}

	@Override
	public void setBoxOperator(boolean isboxop) {

	}

	@Override
	public void setChanged(boolean ischanged) {

	}

	@Override
	public void setDebug(boolean debug) {

	}

	@Override
	public void setHasInit(boolean hasInit) {

	}

	@Override
	public void setInputQueue(XATQueue newInputQueue) throws XATQueueException {

	}

	@Override
	public void setIsSubPlanOperator(boolean s) {

	}

	@Override
	public void setIsSubPlanRootOperator(boolean s) {

	}

	@Override
	public void setIsSynced(boolean s) {

	}

	@Override
	public void setNewlyActivated(boolean is) {

	}

	@Override
	public void setNewlyDeactivated(boolean is) {

	}

	@Override
	public void setNthState(OperatorState state, int n) {

	}

	@Override
	public void setNumberOfOutputQueue(int value) {

	}

	@Override
	public void setNumberOfPossibleOutputs() {

	}

	@Override
	public void setOperatorID(int id) {

	}

	@Override
	public void setOutputPositions(int i, int[] ithOutputPositions) {

	}

	@Override
	public void setOutputPositions(int[][] newOutputPositions) {

	}

	@Override
	public void setOutputQueue(XATQueue newOutputQueue) throws XATQueueException {

	}

	@Override
	public void setRunning(boolean running) {

	}

	@Override
	public void setState(OperatorState[] state) {

	}

	@Override
	public int setStateID(int startID) {
		return 0;
	}

	@Override
	public String toShortString() {
		return null;
	}

	public String toToolTipString() {
		return null;
	}

	@Override
	public long getIncrement() {
		return 0;
	}

	@Override
	public int getInvalidateThreshold() {
		return 0;
	}

	@Override
	public long getStartPoint() {
		return 0;
	}

	@Override
	public long getWindowSize() {
		return 0;
	}

	@Override
	public void setIncrement(long increment) {

	}

	@Override
	public void setInvalidateThreshold(int iThreshold) {

	}

	@Override
	public void setStartPoint(long sPoint) {

	}

	@Override
	public void setWindowSize(long wSize) {

	}

	/**
	 * Sets the predicate used by every later probe in processLeftTuple and processRightTuple;
	 * results already cached keep what the old predicate produced.
	 */
	public void setExpression(ExpressionStr expression) {
		this.expression = expression;
	}

	public void enqueueKeptTuples() {

	}

	public boolean getAllOldPurgedFlag() {
		return false;
	}

	public int runForMigration1() {
		return 0;
	}

	public int runForMigration2(long latestTimeStamp) {
		return 0;
	}

	public void setOldBoxOperators(XATStreamOperator[] operators) {

	}

}
