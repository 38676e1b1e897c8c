/*
 * A windowed binary join: each run takes a batch from the left and right input queues, probes the
 * opposite side's window state with the join expression, and then adds the batch to its own side's
 * state. states[0] holds left tuples and states[1] holds right tuples; initState creates both, and
 * the run, migration, cleanup and statistics paths all read or fill them through execOperator.
 * Joined tuples go to the output queue, unless the operator is a new box root, in which case they
 * are held in keptTuples until enqueueKeptTuples flushes them. State IDs let matchStates copy
 * contents into operators of a new box, and recomputeUnmatchedState rebuilds states that found no
 * match.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server.XATStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WBinaryJoinOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements WBinaryJoinOperator {
	private XATStreamOperator[] allOldOperators = null; // all old box's operators
	/**
	 * Join predicate handed to every probe; the copy constructor reuses the same reference.
	 */
	private ExpressionStr expression;
	/**
	 * Joined tuples held back while isNewBoxRoot is true; they are emptied only by
	 * enqueueKeptTuples.
	 */
	ArrayList keptTuples = new ArrayList();

	/**
	 * Takes the old operator's expression and window size; the states are not set here, so
	 * initState or matchStates must fill them before execution.
	 */
	public WBinaryJoinOperatorImp(WBinaryJoinOperatorImp oldop, XATNode newnode) {
		super(oldop, newnode);
		expression = oldop.expression;
		windowSize = oldop.windowSize;
	}

	public WBinaryJoinOperatorImp(XATNode node) {
		super(node);
	}

	/**
	 * Creates the left and right window states of the given class.
	 * 
	 * @param statetype
	 *            fully qualified class name of the state
	 */
	public void initState(String statetype) {
		try {
			// Each side gets its own instance of the same class, so the left and right windows
			// never share tuples. A reflection or cast failure is printed and swallowed, which can
			// leave null entries in states.
			states = new WOperatorState[2];
			states[0] = (WOperatorState) Class.forName(statetype).newInstance();
			states[1] = (WOperatorState) Class.forName(statetype).newInstance();

			states[0].setOperator(this);
			states[1].setOperator(this);

			// A window size of zero or less leaves each state with whatever window it starts with;
			// setWindowSize can apply one later.
			if (windowSize > 0) {
				((WOperatorState) states[0]).setTimeWindow(windowSize);
				((WOperatorState) states[1]).setTimeWindow(windowSize);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setDefaultStatistics() {
		super.setDefaultStatistics();
		addStatistic("NUMBER_OF_TUPLES_IN_LEFT_STATE");
		addStatistic("NUMBER_OF_TUPLES_IN_RIGHT_STATE");
	}

	public void enqueueKeptTuples() {
		// The zero-length array argument makes toArray return an XATTuple[] rather than Object[],
		// so the cast holds.
		XATTuple tup[] = (XATTuple[]) keptTuples.toArray(new XATTuple[0]);
		getOutputQueue().enqueue(tup, this);
		System.out.println("push out " + tup.length + " tuples from newbox root operator");
		keptTuples.clear();
		// Once the flag is cleared, execOperator sends later join results straight to the output
		// queue instead of keptTuples.
		isNewBoxRoot = false;
	}

	/**
	 * Left is handled before right: the left batch probes the right state and is then inserted, so
	 * the right batch then also meets those new left tuples. Example: both states empty, 2 left
	 * and 3 right tuples; the left probe is skipped, the 2 tuples are stored, and the 3 right
	 * tuples probe them, so each new pair is produced exactly once.
	 */
	private void execOperator(int lHowmany, int rHowmany) {
		XATQueue oQueue = getOutputQueue();
		XATQueue linputQueue = getLeftInputQueue();
		XATQueue rinputQueue = getRightInputQueue();

		// process the left input
		if (lHowmany != 0) {
			XATTuple tuples[] = linputQueue.dequeue(lHowmany, this);
			// Tuples that enter the leaf of an old box from an old-box input are flagged new; the
			// old box root clears the flag on its results below.
			if (this.isOldBoxLeaf && linputQueue.isOldBoxInput()) {
				// mark all tuples
				for (int i = 0; i < tuples.length; i++)
					tuples[i].setToNew(true);
			}
			// With an empty opposite state there is nothing to match, so the probe is skipped, but
			// the batch is still stored.
			if (states[1].getStateSize() != 0) {
				XATTuple[] joinedtuples = ((WOperatorState) states[1]).probe(tuples, expression, 1);
				if (this.isOldBoxRoot) {
					// set new bit to false
					for (int i = 0; i < joinedtuples.length; i++)
						joinedtuples[i].setToNew(false);
				}

				// send out these intermediate result
				if (!isNewBoxRoot) {
					oQueue.enqueue(joinedtuples, this);
				} else {
					keptTuples.addAll(Arrays.asList(joinedtuples));
				}
			}
			((WOperatorState) states[0]).insertTuple(tuples);
		}

		// process the right input
		if (rHowmany != 0) {
			XATTuple tuples[] = rinputQueue.dequeue(rHowmany, this);
			if (this.isOldBoxLeaf && rinputQueue.isOldBoxInput()) {
				// mark all tuples
				for (int i = 0; i < tuples.length; i++)
					tuples[i].setToNew(true);
			}
			if (states[0].getStateSize() != 0) {
				XATTuple[] joinedtuples = ((WOperatorState) states[0]).probe(tuples, expression, 0);
				if (this.isOldBoxRoot) {
					// set new bit to false
					for (int i = 0; i < joinedtuples.length; i++)
						joinedtuples[i].setToNew(false);
				}
				// send out these intermediate result
				if (!isNewBoxRoot) {
					oQueue.enqueue(joinedtuples, this);
				} else {
					keptTuples.addAll(Arrays.asList(joinedtuples));
				}
			}
			((WOperatorState) states[1]).insertTuple(tuples);
		}
	}

	public boolean getAllOldPurgedFlag() {
		// Both states must report all old tuples purged; because && short-circuits, the right
		// state is not checked when the left one fails.
		if (((WOperatorState) states[0]).checkAllOldTuplePurged() && ((WOperatorState) states[1]).checkAllOldTuplePurged()) {
			return true;
		} else {
			return false;
		}
	}

	public ExpressionStr getExpression() {
		return expression;
	}

	public OperatorState getLeftState() {
		return states[0];
	}

	public int getLeftStateSize() {
		return states[0].getStateSize();
	}

	public OperatorState getRightState() {
		return states[1];
	}

	public int getRightStateSize() {
		return states[1].getStateSize();
	}

	@Override
	public int getStateSize() {
		return states[0].getStateSize() + states[1].getStateSize();
	}

	@Override
	public boolean run() {
		boolean runflag = false;

		// Nothing runs until both inputs have schemas; the output schema is initialised lazily on
		// the first run that gets this far.
		if (getLeftInputQueue().getSchema() != null && getRightInputQueue().getSchema() != null) {
			if (getOutputQueue().getSchema() == null)
				init();

			XATQueue lQueue = getLeftInputQueue();
			XATQueue rQueue = getRightInputQueue();
			int size1 = lQueue.getQueueSize(this);
			int size2 = rQueue.getQueueSize(this);

			int dequeueHowmany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

			// An empty pair of queues still records zero dequeue counts, so the possible-output
			// estimate drops to zero before returning false.
			if ((size1 + size2) == 0) {
				try {
					lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "0");
					rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "0");
					setNumberOfPossibleOutputs();
				} catch (Exception e) {
					System.out.println(e);
				}
				return false;
			}
			// The batch size is split in proportion to queue lengths and truncated, with the
			// remainder going to the right side. Example: sizes 30 and 10, batch 8, gives 30/40*8
			// = 6 left and min(10, 2) = 2 right.
			int lHowmany = (int) ((double) size1 / (size1 + size2) * dequeueHowmany);
			lHowmany = size1 < lHowmany ? size1 : lHowmany;
			int rHowmany = size2 < (dequeueHowmany - lHowmany) ? size2 : (dequeueHowmany - lHowmany);
			try {
				// The counts are recorded before the old-operator override below, so the estimate
				// reflects the proportional split even when the queues are fully drained.
				lQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(lHowmany));
				rQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(rHowmany));
				setNumberOfPossibleOutputs();
			} catch (Exception e) {
				System.out.println(e);
			}

			// An operator of the old box drains both queues completely instead of taking a
			// proportional batch.
			if (isOldOperator) {
				lHowmany = size1;
				rHowmany = size2;
			}
			if (debugFlag) {
				System.out.println("dequeue " + lHowmany + "tuples from left queue");
				System.out.println("dequeue " + rHowmany + "tuples from right queue");
			}

			execOperator(lHowmany, rHowmany);

			// The purge check runs after the tuples are processed. For an old-box input it is
			// repeated only until the state's flag is set; for any other input it runs on every
			// call.
			if (isOldOperator) {
				// always check whether all old tuples are purged
				// must check outside lazy evaluation!
				if (lQueue.isOldBoxInput()) {
					if (((WOperatorState) states[0]).getAllOldPurgedFlag() == false)
						((WOperatorState) states[0]).checkAllOldTuplePurged();
				} else
					((WOperatorState) states[0]).checkAllOldTuplePurged();

				// must check outside lazy evaluation!
				if (rQueue.isOldBoxInput()) {
					if (((WOperatorState) states[1]).getAllOldPurgedFlag() == false)
						((WOperatorState) states[1]).checkAllOldTuplePurged();
				} else
					((WOperatorState) states[1]).checkAllOldTuplePurged();
			}
			runflag = true; // mark as has executed
		}
		return runflag;
	}

	/**
	 * Drains every queue that is not fed from the old box and leaves old-box queues untouched.
	 * Returns -1 when there is nothing to process and 1 after a join step; the possible-output
	 * estimate is not updated.
	 */
	public int runForMigration1() {
		XATQueue lQueue = getLeftInputQueue();
		XATQueue rQueue = getRightInputQueue();
		int lHowmany = lQueue.isOldBoxInput() ? 0 : lQueue.getQueueSize(this);
		int rHowmany = rQueue.isOldBoxInput() ? 0 : rQueue.getQueueSize(this);
		if (debugFlag) {
			System.out.println("dequeue " + lHowmany + "tuples from left queue");
			System.out.println("dequeue " + rHowmany + "tuples from right queue");
		}

		try {
			lQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(lHowmany));
			rQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(rHowmany));
		} catch (Exception e) {
			System.out.println(e);
		}

		if ((lHowmany + rHowmany) == 0) {
			return -1;
		}

		execOperator(lHowmany, rHowmany);
		return 1;
	}

	/**
	 * Each queue is drained in full, except that a queue whose first owner is an XATStream stops
	 * before the first tuple with min timestamp >= latestTimeStamp. Example: timestamps 5, 7, 9
	 * with latestTimeStamp 8 gives a count of 2. Returns -1 if both counts are zero and 1
	 * otherwise.
	 */
	public int runForMigration2(long latestTimeStamp) {
		XATQueue lQueue = getLeftInputQueue();
		XATQueue rQueue = getRightInputQueue();
		int lsize = 0;
		int rsize = 0;
		int lHowmany = 0;
		int rHowmany = 0;
		// deal with left queue
		if ((lsize = lQueue.getQueueSize(this)) != 0) {
			lHowmany = lsize;
			List ownerList = lQueue.getQueueOwner();
			int size = ownerList.size();
			// only the first owner decides whether the queue is fed by a stream
			if (size > 0 && ownerList.get(0) instanceof XATStream) {
				XATTuple[] tuples = lQueue.peek(lsize, this);
				for (int i = 0; i < lsize; i++) {
					if (tuples[i].getMinTimeStamp() >= latestTimeStamp) {
						lHowmany = i;
						break;
					}
				}
			}
		}
		// deal with right queue
		if ((rsize = rQueue.getQueueSize(this)) != 0) {
			rHowmany = rsize;
			List rOwnerList = rQueue.getQueueOwner();
			// Same cutoff as for the left queue: only stream-fed queues are limited by the
			// timestamp.
			if (rOwnerList != null && rOwnerList.size() > 0 && rOwnerList.get(0) instanceof XATStream) {
				XATTuple[] tuples = rQueue.peek(rsize, this);
				for (int i = 0; i < rsize; i++) {
					if (tuples[i].getMinTimeStamp() >= latestTimeStamp) {
						rHowmany = i;
						break;
					}
				}
			}
		}

		try {
			lQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(lHowmany));
			rQueue.setProperty("DEQUEUED_TUPLE_COUNT", String.valueOf(rHowmany));
		} catch (Exception e) {
			System.out.println(e);
		}

		if ((lHowmany + rHowmany) == 0) {
			return -1;
		}

		if (debugFlag) {
			System.out.println("dequeue " + lHowmany + "tuples from left queue");
			System.out.println("dequeue " + rHowmany + "tuples from right queue");
		}

		execOperator(lHowmany, rHowmany);
		return 1;
	}

	@Override
	public void setDefaultProperties() {
		super.setDefaultProperties();
		// A window of "0" means initState sets no time window on the states.
		addProperty("TIME_WINDOW", "0");
		addProperty("STATE_TYPE", "WFIFOSTATE");
	}

	/**
	 * setExpression
	 * 
	 * @param expr
	 *            ExpressionStr
	 */
	public void setExpression(ExpressionStr expr) {
		expression = expr;
	}

	@Override
	public void setNumberOfPossibleOutputs() {
		XATQueue lQueue = getLeftInputQueue();
		XATQueue rQueue = getRightInputQueue();
		// Relies on DEQUEUED_TUPLE_COUNT having already been written on both queues by run.
		int lHowmany = Integer.parseInt(lQueue.getProperty("DEQUEUED_TUPLE_COUNT"));
		int rHowmany = Integer.parseInt(rQueue.getProperty("DEQUEUED_TUPLE_COUNT"));
		int lStateSize = states[0].getStateSize();
		int rStateSize = states[1].getStateSize();

		// Upper bound on joined tuples: each left tuple against the right state, each right tuple
		// against the left state, plus every left-right pair within the batch. Example: batches 2
		// and 3, states 10 and 4, gives 2*4 + 3*10 + 2*3 = 44.
		int possibleOutputs = (lHowmany * rStateSize) + (rHowmany * lStateSize) + (lHowmany * rHowmany);

		try {
			setProperty("NUMBER_OF_POSSIBLE_OUTPUTS", String.valueOf(possibleOutputs));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOldBoxOperators(XATStreamOperator[] operators) {
		allOldOperators = operators;
	}

	@Override
	public void setWindowSize(long newWindow) {
		windowSize = newWindow;
		if (states != null) {
			((WOperatorState) states[0]).setTimeWindow(newWindow);
			((WOperatorState) states[1]).setTimeWindow(newWindow);
		}
	}

	@Override
	public String toString() {

		String rs = new String();
		String sName = getClass().getName();
		int index = 0;
		// Scans back to the last '.' to drop the package; with no dot the index ends at -1 and the
		// full name is kept.
		for (index = sName.length() - 1; index >= 0; index--) {
			if (sName.charAt(index) == '.')
				break;
		}
		rs = sName.substring(index + 1) + " ";
		String id = getProperty("OBJECT_ID");
		// An OBJECT_ID of "-1" is treated as no id, so only the hash code is shown.
		if ("-1".equals(id)) {
			rs += " " + hashCode();
		} else {
			rs += id + " " + hashCode();
		}
		if (isActive()) {
			rs += " ACTIVE ";
		} else {
			rs += " INACTIVE ";
		}

		return rs;
	}

	// provide tool tip information that contains the predicate for printing in the GUI
	public String toToolTipString() {
		String rs = new String();
		String sName = getClass().getName();
		int index = 0;
		for (index = sName.length() - 1; index >= 0; index--) {
			if (sName.charAt(index) == '.')
				break;
		}
		// Same short-name logic as toString, but the hash code appears only when there is no id.
		rs = sName.substring(index + 1) + " ";
		String id = getProperty("OBJECT_ID");
		if ("-1".equals(id)) {
			rs += hashCode();
		} else {
			rs += id;
		}
		if (isActive()) {
			rs += " ACTIVE ";
		} else {
			rs += " INACTIVE ";
		}
		rs += "\n";
		rs += "predicate: " + expression + "\n";
		rs += "window size = " + windowSize + "\n";

		return rs;
	}

	/**
	 * Like run, but each old-box queue is taken only up to the first tuple whose max timestamp >=
	 * maxtimestamp, while other queues are drained in full. Dequeue counts are not recorded, and
	 * it returns false when nothing is taken.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		boolean runflag = false;

		if (getLeftInputQueue().getSchema() != null && getRightInputQueue().getSchema() != null) {
			if (getOutputQueue().getSchema() == null)
				init();

			XATQueue lQueue = getLeftInputQueue();
			XATQueue rQueue = getRightInputQueue();
			int size1 = lQueue.getQueueSize(this);
			int size2 = rQueue.getQueueSize(this);

			int lHowmany = size1;
			int rHowmany = size2;
			if (lQueue.isOldBoxInput()) {
				XATTuple[] tuples = lQueue.peek(size1, this);
				for (int i = 0; i < size1; i++) {
					if (tuples[i].getMaxTimeStamp() >= maxtimestamp) {
						lHowmany = i;
						break;
					}
				}
			}
			if (rQueue.isOldBoxInput()) {
				XATTuple[] tuples = rQueue.peek(size2, this);
				for (int i = 0; i < size2; i++) {
					if (tuples[i].getMaxTimeStamp() >= maxtimestamp) {
						rHowmany = i;
						break;
					}
				}
			}

			if ((lHowmany + rHowmany) == 0) {
				return false;
			}

			if (debugFlag) {
				System.out.println("dequeue " + lHowmany + "tuples from left queue");
				System.out.println("dequeue " + rHowmany + "tuples from right queue");
			}
			execOperator(lHowmany, rHowmany);
			runflag = true; // mark as has executed
		}
		return runflag;
	}

	/**
	 * Drains both queues completely in a single join step and returns false when both are empty or
	 * a schema is missing.
	 */
	public boolean cleanAllAccumulatedTuples() {
		boolean runflag = false;

		if (getLeftInputQueue().getSchema() != null && getRightInputQueue().getSchema() != null) {
			if (getOutputQueue().getSchema() == null)
				init();

			XATQueue lQueue = getLeftInputQueue();
			XATQueue rQueue = getRightInputQueue();
			int lHowmany = lQueue.getQueueSize(this);
			int rHowmany = rQueue.getQueueSize(this);

			if ((lHowmany == 0) && (rHowmany == 0))
				return false;

			if (debugFlag) {
				System.out.println("dequeue " + lHowmany + "tuples from left queue");
				System.out.println("dequeue " + rHowmany + "tuples from right queue");
			}

			execOperator(lHowmany, rHowmany);
			runflag = true; // mark as has executed
		}
		return runflag;
	}

	/**
	 * Rebuilds each state that found no match from a child join whose two states are matched: the
	 * child's left state is probed with all of its right-state tuples, and the results go into
	 * this side's state. Returns false when a child state is unmatched or any lookup fails.
	 */
	public boolean recomputeUnmatchedState() {
		boolean returnvalue = true;
		try {
			if (states[0].isMatched() == false) {
				if (getNode().getOpChildrenSize() < 1) {
					throw new Exception("operator with unmatched state must have at least one child!");
				}
				XATStreamOperator childop = getNode().getOpChild(0).getStreamOperator();
				// The left state can only be rebuilt from child 0, which must feed input 0 and be
				// a binary join.
				if (childop.getOutputQueue().equals(getNthInputQueue(0)) && childop instanceof WBinaryJoinOperator) {
					WOperatorState lstate = (WOperatorState) childop.getState()[0];
					WOperatorState rstate = (WOperatorState) childop.getState()[1];
					if (lstate.isMatched() == true && rstate.isMatched() == true) {
						// recompute my left state
						XATTuple[] rstatetuples = rstate.getAllStateTuples(); // all
						// tuples in right state
						XATTuple[] joinedtuples = lstate.probe(rstatetuples, ((WBinaryJoinOperator) childop).getExpression(), 0);
						((WOperatorState) states[0]).insertTuple(joinedtuples);

						states[0].setMatched(true);
					} else {
						returnvalue = false;
					}
				} else {
					throw new Exception("Error recomputing unmatched state!");
				}
			}

			if (states[1].isMatched() == false) {
				if (getNode().getOpChildrenSize() < 1) {
					throw new Exception("operator with unmatched state must have at least one child!");
				}
				XATStreamOperator childop = getNode().getOpChild(0).getStreamOperator();
				// The child for the right state is child 0 if it feeds input 1, otherwise child 1,
				// which must feed the right input.
				if (childop.getOutputQueue() != getNthInputQueue(1)) {
					childop = getNode().getOpChild(1).getStreamOperator();
					if (childop.getOutputQueue() != getRightInputQueue())
						throw new Exception("Error recomputing unmatched state!");
				}

				if (childop instanceof WBinaryJoinOperator) {
					WOperatorState lstate = (WOperatorState) childop.getState()[0];
					WOperatorState rstate = (WOperatorState) childop.getState()[1];
					if (lstate.isMatched() == true && rstate.isMatched() == true) {
						// recompute my right state
						XATTuple[] rstatetuples = rstate.getAllStateTuples(); // all
						// tuples in right state
						XATTuple[] joinedtuples = lstate.probe(rstatetuples, ((WBinaryJoinOperator) childop).getExpression(), 0);
						((WOperatorState) states[1]).insertTuple(joinedtuples);

						states[1].setMatched(true);
					} else {
						returnvalue = false;
					}
				} else
					throw new Exception("Error recomputing unmatched state!");
			}

			return returnvalue;

		} catch (Exception e) {
			System.out.println("Something wrong when recomputing unmatched states. ");
			e.printStackTrace();
			return false;
		}
	}

	public boolean hasUnmatchedState() {
		// Returns false when no states exist yet, and true as soon as one state is unmatched.
		if (states == null)
			return false;
		for (int i = 0; i < states.length; i++) {
			if (states[i].isMatched() == false)
				return true;
		}
		return false;
	}

	@Override
	public int setStateID(int startID) {
		// Gives consecutive IDs and returns the next free one for the following operator. Example:
		// startID 5 sets 5 and 6 and returns 7.
		if (states == null)
			return startID;
		for (int i = 0; i < states.length; i++) {
			states[i].setStateID(startID);
			startID++;
		}
		return startID;
	}

	/**
	 * Every state of the other operator whose ID equals one of these states' IDs is marked matched
	 * and receives a copy of this state's content; returns whether any pair matched.
	 */
	public boolean matchStates(XATStreamOperator newboxoperator) {
		int thisSize = states.length;
		int thatSize = newboxoperator.getState().length;
		OperatorState[] thatstates = newboxoperator.getState();
		boolean hasmatchedstate = false;

		for (int i = 0; i < thisSize; i++) {
			for (int j = 0; j < thatSize; j++) {
				// if any of that's states has id as i's id
				if (states[i].getStateID() == thatstates[j].getStateID()) {
					thatstates[j].setMatched(true);
					thatstates[j].copyStateContent(states[i]);
					hasmatchedstate = true;
				}
			}
		}
		return hasmatchedstate;
	}

	public boolean finalizeOperation() {
		return true;
	}
}
