/*
 * Runs a windowed binary join with one window state per input, states[0] for the left stream and
 * states[1] for the right. run peeks each input queue and splits the batch at command messages
 * (tuples of object type 208). execOperator probes the opposite state with each data run and
 * inserts into the own side's state only while that side holds its token. parseCommandMessage
 * grants or revokes a side's token, ends a side's stream, or sets an input schema.
 * setActive(false) blocks on this object's monitor until both sides have been ended by such
 * messages. Separate entry points serve box migration and the draining of accumulated tuples.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATCommandMsg;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WBinaryJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WBinaryJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server.XATStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * @see ReplicationAwareBinaryWindowEquiJoin
 */

public class ReplicationAwareBinaryWindowEquiJoinImp extends
		WBinaryJoinOperatorImp implements ReplicationAwareBinaryWindowEquiJoin,
		ReplicatedStreamOperator {

	/**
	 * array of references to operators in the old box used in box migration
	 * steps
	 */
	private XATStreamOperator[] allOldOperators = null;
	/** join condition */
	private ExpressionStr expression;

	/**
	 * Tuples held back by the new-box root operator; enqueueKeptTuples casts every element to
	 * XATTuple, so nothing else may be stored here.
	 */
	ArrayList keptTuples = new ArrayList();

	/**
	 * Per-side tokens set by parseCommandMessage; while a side's token is false, its tuples still
	 * probe the other state but are not added to its own window state.
	 */
	boolean leftStateToken = false;
	boolean rightStateToken = false;

	/**
	 * Set by termination command messages and read by setActive; both are written and read while
	 * holding this object's monitor.
	 */
	boolean leftStreamTerminated = false;
	boolean rightStreamTerminated = false;

	boolean firstrun = true;

	/**
	 * Cached only by getMachineName; no other method in this class reads it.
	 */
	String MachineName;

	/**
	 * Besides returning the machine's name, overwrites the cached MachineName field as a side
	 * effect.
	 */
	public String getMachineName(Machine curMachine) {
		String MachineName = curMachine.getMachineName();
		this.MachineName = MachineName;
		return MachineName;
	}

	/**
	 * constructor for regular operator object
	 * 
	 * @param node
	 *            operator's corresponding node
	 */
	public ReplicationAwareBinaryWindowEquiJoinImp(XATNode node) {
		super(node);
	}

	/**
	 * copy constructor
	 * 
	 * @param oldop
	 *            the operator to be copied
	 * @param newnode
	 *            newnode corresponding node
	 */
	public ReplicationAwareBinaryWindowEquiJoinImp(
			ReplicationAwareBinaryWindowEquiJoinImp oldop, XATNode newnode) {
		// The expression reference is shared with the old operator, not deep-copied; states are
		// not carried over and are only built by a later initState call.
		super(oldop, newnode);
		expression = oldop.expression;
		windowSize = oldop.windowSize;
	}

	public ReplicationAwareBinaryWindowEquiJoinImp(XATNode node,Machine curMachine) {
		super(node);
	}
	
	/**
	 * create the window state for this operator
	 */
	@Override
	public void initState(String statetype) {
		// Both states are built by reflection from the same class name, so left and right always
		// use the same state implementation.
		try {
			states = new WOperatorState[2];
			states[0] = (WOperatorState) Class.forName(statetype)
					.newInstance();
			states[1] = (WOperatorState) Class.forName(statetype)
					.newInstance();
			states[0].setOperator(this);
			states[1].setOperator(this);

			// A window size of zero or less leaves the state's own default time window in place;
			// setWindowSize can apply a window later.
			if (windowSize > 0L) {
				((WOperatorState) states[0]).setTimeWindow(windowSize);
				((WOperatorState) states[1]).setTimeWindow(windowSize);
			}
		} catch (Exception e) {
			// On failure the error is only printed, so states may be an array whose entries are
			// still null.
			e.printStackTrace();
		}
	}

	@Override
	public void enqueueKeptTuples() {
		// The whole kept list goes out in one enqueue call, and the list is cleared afterwards so
		// the tuples are not pushed twice.
		XATTuple[] tuples = (XATTuple[]) keptTuples.toArray(new XATTuple[0]);
		this.getOutputQueue().enqueue(tuples, this);
		System.out.println("push out " + tuples.length
				+ " tuples from newbox root operator");
		keptTuples.clear();

		/*
		 * may need to remove the newbox root label and related data
		 * structure
		 */
		isNewBoxRoot = false;
	}

	/**
	 * Dequeues up to lHowmany left and rHowmany right tuples, drops command messages, probes the
	 * opposite state and emits any matches, then stores the batch in its own state when that side
	 * holds the token. A zero count skips that side entirely.
	 */
	private void execOperator(int lHowmany, int rHowmany) {
		XATQueue oQueue = this.getOutputQueue();
		XATQueue linputQueue = this.getLeftInputQueue();
		XATQueue rinputQueue = this.getRightInputQueue();
		if (lHowmany != 0) {
			XATTuple[] tuples = linputQueue.dequeue(lHowmany, this);
			// The probe is skipped when the opposite state is empty or when the batch held only
			// command messages.
			XATTuple[] tuplesNoCmdMsgLeft = DelCmdMsg(tuples);

			// join with the right stream's window state
			if (states[1].getStateSize() != 0
					&& tuplesNoCmdMsgLeft.length > 0) {
				long starttime = System.currentTimeMillis();
				XATTuple[] joinedtuples = ((WOperatorState) states[1])
						.probe(tuplesNoCmdMsgLeft, expression, 1);
				long endtime = System.currentTimeMillis();
				System.out.println("Op " + this.getOperatorID()
						+ ": left side probe took " + (endtime - starttime)
						+ "ms for " + lHowmany + " new tuples");
				// Empty probe results are not enqueued, so the output queue sees no zero-length
				// batches.
				if (joinedtuples.length > 0)
					oQueue.enqueue(joinedtuples, this);
			}

			// insert new tuples into left window state
			if (leftStateToken)
				((WOperatorState) states[0]).insertTuple(tuplesNoCmdMsgLeft);
		}

		// The right side runs after the left side has been inserted, so a left and a right tuple
		// dequeued in the same call still meet through the right-side probe when the left token is
		// held.
		if (rHowmany != 0) {
			XATTuple[] tuples = rinputQueue.dequeue(rHowmany, this);
			XATTuple[] tuplesNoCmdMsgRight = DelCmdMsg(tuples);
			// join with the left stream's window state
			if (states[0].getStateSize() != 0
					&& tuplesNoCmdMsgRight.length > 0) {
				long starttime = System.currentTimeMillis();
				XATTuple[] joinedtuples = ((WOperatorState) states[0])
						.probe(tuplesNoCmdMsgRight, expression, 0);

				long endtime = System.currentTimeMillis();
				System.out.println("Op " + this.getOperatorID()
						+ ": right side probe took " + (endtime - starttime)
						+ "ms for " + rHowmany + " new tuples");
				if (joinedtuples.length > 0)
					oQueue.enqueue(joinedtuples, this);
			}

			// insert new tuples into right window state
			if (rightStateToken)
				((WOperatorState) states[1]).insertTuple(tuplesNoCmdMsgRight);
		}
	}

	// processes single tuples that may be token messages
	private void execOperatorToken(int lHowmany, int rHowmany) {
		XATQueue oQueue = this.getOutputQueue();
		XATQueue linputQueue = this.getLeftInputQueue();
		XATQueue rinputQueue = this.getRightInputQueue();
		// Handles at most one tuple per side: a data tuple is probed against the opposite state,
		// while a command message is forwarded unchanged to the output queue.
		if (lHowmany == 1) {
			XATTuple[] tuples = linputQueue.dequeue(lHowmany, this);
			// The length check guards against an empty dequeue before the first element is
			// inspected.
			if (tuples.length>=1&&!JudgeTupleToken(tuples[0]))
			{
				// join with the right stream's window state
				if (states[1].getStateSize() != 0) {
					XATTuple[] joinedtuples = ((WOperatorState) states[1])
							.probe(tuples, expression, 1);
					oQueue.enqueue(joinedtuples, this);
				}
			}
			else
				oQueue.enqueue(tuples, this);


			// insert new tuples into left window state
			if (leftStateToken) 
				((WOperatorState) states[0]).insertTuple(tuples);

		}
		if (rHowmany == 1) {
			XATTuple[] tuples = rinputQueue.dequeue(rHowmany, this);
			if (tuples.length>=1&&!JudgeTupleToken(tuples[0]))
			{
				// join with the left stream's window state
				if (states[0].getStateSize() != 0) {
					XATTuple[] joinedtuples = ((WOperatorState) states[0])
							.probe(tuples, expression, 0);
					oQueue.enqueue(joinedtuples, this);
				}

				// insert new tuples into right window state
				if (rightStateToken)
					((WOperatorState) states[1]).insertTuple(tuples);
			}
			else
				oQueue.enqueue(tuples, this);


			// insert new tuples into left window state
			if (leftStateToken)
				((WOperatorState) states[0]).insertTuple(tuples);
		}
	}
	/**
	 * Object type 208 is the same marker run and DelCmdMsg use to recognise command messages.
	 */
	public boolean JudgeTupleToken(XATTuple tuple) {
		if (tuple.getObjTypeID() == 208) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public boolean getAllOldPurgedFlag() {
		// Reports true only when both window states report that their old tuples are purged.
		if (((WOperatorState) states[0]).checkAllOldTuplePurged()
				&& ((WOperatorState) states[1]).checkAllOldTuplePurged()) {
			return true;
		}

		return false;
	}

	@Override
	public ExpressionStr getExpression() {
		return expression;
	}

	@Override
	public OperatorState getLeftState() {
		return states[0];
	}

	@Override
	public int getLeftStateSize() {
		return states[0].getStateSize();
	}

	@Override
	public OperatorState getRightState() {
		return states[1];
	}

	@Override
	public int getRightStateSize() {
		return states[1].getStateSize();
	}

	@Override
	public int getStateSize() {
		// Total tuples held in both windows; used as the operator's state size.
		return (states[0].getStateSize() + states[1].getStateSize());
	}

	@Override
	public boolean run() {
		if (firstrun)
			firstrun = false;
		// Nothing runs until both input schemas are known; a false return tells the caller no work
		// was done.
		if (getLeftInputQueue().getSchema() == null
				|| getRightInputQueue().getSchema() == null)
			return false;

		// The output queue and both state schemas are set up lazily on the first run that finds
		// the output schema still missing.
		if (getOutputQueue().getSchema() == null) {
			// init the output queue
			this.init();
			// init the state
			((WOperatorState) getLeftState()).setSchema(getLeftInputQueue()
					.getSchema());
			((WOperatorState) getRightState()).setSchema(getRightInputQueue()
					.getSchema());
		}

		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();
		int size1 = 1;
		int size2 = 1;

		// The batch size shrinks as the opposite state grows, but never below 200 and never above
		// NUMBER_OF_TUPLES_TO_DEQUEUE. With a right state of 99 tuples: 40000/100 = 400, max(400,
		// 200) = 400, and with a property of 1000 the left batch is 400. With 999 tuples:
		// 40000/1000 = 40, which is raised to 200.
		int numberoftuplesleft = Math.min(Integer
				.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE")), Math
				.max(40000
						/ (getRightStateSize() + 1), 200));
		int numberoftuplesright = Math.min(Integer
				.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE")), Math
				.max(40000
						/ (getLeftStateSize() + 1), 200));

		// process the tuples before each command message, then the message itself
		XATTuple[] tuplesLeft = lQueue.peek(numberoftuplesleft, this);
		// lasti is the index just past the last handled command message. For peeked [d, d, C, d]:
		// at i = 2 the two data tuples are processed, C is dequeued and parsed, lasti becomes 3,
		// and the final call processes 4 - 3 = 1 left tuple.
		int lasti = 0;
		for (int i = 0; i < tuplesLeft.length; i++) {
			if (tuplesLeft[i].getObjTypeID() == 208) {
				// The data before the message must be dequeued first so that the message is at the
				// queue head when it is dequeued next.
				this.execOperator(i - lasti, 0);
				this.parseCommandMessage((XATCommandMsg) lQueue.dequeue(this), 0);
				lasti=i+1;
			}
		}
		// All left-side messages are handled before any right-side data, so a token change on the
		// left takes effect before the right batch probes.
		XATTuple[] tuplesRight = rQueue.peek(numberoftuplesright, this);
		int lastiRight = 0;
		for (int i = 0; i < tuplesRight.length; i++) {
			if (tuplesRight[i].getObjTypeID() == 208) {
				this.execOperator(0, i - lastiRight);
				this.parseCommandMessage((XATCommandMsg) rQueue.dequeue(this), 1);
				lastiRight=i+1;
			}
		}
		
		// The data after the last command message on each side is processed in one combined call.
		this.execOperator(tuplesLeft.length - lasti, tuplesRight.length - lastiRight);

		return true;
	}

	// returns the tuples without the command messages
	public XATTuple[] DelCmdMsg(XATTuple[] tuples) {
		// Keeps the order of the data tuples. For [a, C, b], where C has type 208, the result is
		// [a, b].
		int length = tuples.length;
		XATTuple[] tuplesNoToken = new XATTuple[length];
		int j = 0;
		for (int i = 0; i < tuples.length; i++) {
			if (tuples[i].getObjTypeID() != 208) {
				tuplesNoToken[j] = tuples[i];
				j++;
			}
		}
		// Trims the scratch array to the j data tuples actually copied; with no data tuples this
		// is an empty array.
		return Arrays.copyOf(tuplesNoToken, j);
	}

	@Override
	public int runForMigration1() {
		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();
		// Queues fed by the old box are left untouched during this migration step, and every other
		// queue is drained completely.
		int lHowmany = lQueue.isOldBoxInput() ? 0 : lQueue.getQueueSize(this);
		int rHowmany = rQueue.isOldBoxInput() ? 0 : rQueue.getQueueSize(this);

		if (debugFlag) {
			System.out.println("dequeue " + lHowmany + "tuples from left queue");
			System.out.println("dequeue " + rHowmany + "tuples from right queue");
		}

		try {
			// The counts are stored on the queues so that setNumberOfPossibleOutputs can read them
			// as DEQUEUED_TUPLE_COUNT.
			lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + lHowmany);
			rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + rHowmany);
		} catch (Exception e) {
			System.out.println(e);
		}

		// -1 tells the caller there was nothing to process; 1 means a batch was joined.
		if (lHowmany + rHowmany == 0)
			return -1;

		execOperator(lHowmany, rHowmany);
		return 1;
	}

	@Override
	public int runForMigration2(long latestTimeStamp) {
		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();
		int lsize = 0;
		int rsize = 0;
		int lHowmany = 0;
		int rHowmany = 0;

		// Takes the whole queue, except that when the first queue owner is an XATStream it stops
		// before the first tuple whose minimum timestamp reaches latestTimeStamp.
		if ((lsize = lQueue.getQueueSize(this)) != 0) {
			lHowmany = lsize;
			List ownerList = lQueue.getQueueOwner();
			int ownersize = ownerList.size();
			int ownerindex = 0;
			if (ownerindex < ownersize && ownerList.get(ownerindex) instanceof XATStream) {
				XATTuple[] tuples = lQueue.peek(lsize, this);
				for (int i = 0; i < lsize; i++) {
					// With minimum timestamps 5, 8, 12 and latestTimeStamp 10, the loop stops at i
					// = 2, so two tuples are processed.
					if (tuples[i].getMinTimeStamp() >= latestTimeStamp) {
						lHowmany = i;
						break;
					}
				}
			}
			ownersize++;
		}

		if ((rsize = rQueue.getQueueSize(this)) != 0) {
			rHowmany = rsize;
			// Same cut as on the left side; the size check keeps get(0) from failing on an empty
			// owner list.
			if (rQueue.getQueueOwner().size() > 0 && rQueue.getQueueOwner().get(0) instanceof XATStream) {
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
			lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + lHowmany);
			rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + rHowmany);
		} catch (Exception e) {
			System.out.println(e);
		}

		// The counts are recorded even when both are zero, so the output estimate reflects the
		// empty step.
		if (lHowmany + rHowmany == 0) {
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
		addProperty("TIME_WINDOW", "0"); // default is no window
		addProperty("STATE_TYPE", "WFIFOSTATE");
	}

	/**
	 * method that sets the join condition of this operator
	 * 
	 * @param expr
	 *            join condition
	 */
	@Override
	public void setExpression(ExpressionStr expr) {
		expression = expr;
	}

	/**
	 * get an estimation of how many possible output this operator can have
	 */
	@Override
	public void setNumberOfPossibleOutputs() {
		// Reads the counts stored by the migration run methods; parseInt throws if the property is
		// absent or not a number.
		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();
		int lHowmany = Integer.parseInt(lQueue
				.getProperty("DEQUEUED_TUPLE_COUNT"));
		int rHowmany = Integer.parseInt(rQueue
				.getProperty("DEQUEUED_TUPLE_COUNT"));
		// Example: 10 new left tuples, 5 new right tuples, left state 100, right state 50 gives
		// 10*50 + 5*100 + 10*5 = 1050.
		int lStateSize = states[0].getStateSize();
		int rStateSize = states[1].getStateSize();

		// three possible cases of resulting tuples
		// left state x right new +
		// right state x left new +
		// left new x right new
		int possibleOutputs = lHowmany * rStateSize + rHowmany * lStateSize
				+ lHowmany * rHowmany;
		try {
			setProperty("NUMBER_OF_POSSIBLE_OUTPUTS", "" + possibleOutputs);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * the method sets references to operators in the old box (used in box
	 * migration steps)
	 */
	@Override
	public void setOldBoxOperators(XATStreamOperator[] operators) {
		allOldOperators = operators;
	}

	@Override
	public void setWindowSize(long newWindow) {
		windowSize = newWindow;

		// Before initState the states are null, so only windowSize is stored, and initState
		// applies it later when it is positive.
		if (states != null) {
			((WOperatorState) states[0]).setTimeWindow(newWindow);
			((WOperatorState) states[1]).setTimeWindow(newWindow);
		}
	}

	@Override
	public String toString() {
		String rs = new String();

		// short name of the class
		String sName = this.getClass().getName();
		int index = 0;
		// Walks back to the last '.' to keep the simple class name; with no '.' the index ends at
		// -1 and the full name is kept.
		for (index = sName.length() - 1; (index >= 0)
				&& (sName.charAt(index) != '.'); index--)
			;
		rs += sName.substring(index + 1) + " ";

		String id = this.getProperty("OBJECT_ID");
		// An id of "-1" is left out, so only the hash code is shown.
		if ("-1".equals(id))
			rs += " " + hashCode();
		else
			rs += id + " " + hashCode();

		if (isActive())
			rs += " ACTIVE ";
		else
			rs += " INACTIVE ";

		return rs;
	}

	@Override
	public String toToolTipString() {
		String rs = new String();

		// short name of the class
		String sName = this.getClass().getName();
		int index = 0;
		for (index = sName.length() - 1; (index >= 0)
				&& (sName.charAt(index) != '.'); index--)
			;
		rs += sName.substring(index + 1) + " ";

		String id = this.getProperty("OBJECT_ID");
		// Unlike toString, the tooltip shows either the id or the hash code, never both.
		if ("-1".equals(id))
			rs += hashCode();
		else
			rs += id;

		if (isActive())
			rs += " ACTIVE ";
		else
			rs += " INACTIVE ";

		// join condition
		rs += "\n";
		rs += "predicate: " + expression + "\n";
		rs += "window size = " + windowSize + "\n";

		return rs;
	}

	@Override
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		// Works only when both input schemas are known; the output queue is initialised on demand,
		// but the state schemas are not set here as they are in run.
		if (getLeftInputQueue().getSchema() == null
				|| getRightInputQueue().getSchema() == null)
			return false;
		if (getOutputQueue().getSchema() == null) {
			// init the output queue
			this.init();

		}

		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();
		int size1 = lQueue.getQueueSize(this);
		int size2 = rQueue.getQueueSize(this);

		int lHowmany = size1;
		int rHowmany = size2;

		// Only old-box input queues are cut, stopping before the first tuple whose maximum
		// timestamp reaches maxtimestamp; other queues are drained completely.
		if(lQueue.isOldBoxInput()){
			XATTuple[] tuples = lQueue.peek(size1, this);
			for (int i = 0; i < size1; i++) {
				if (tuples[i].getMaxTimeStamp() >= maxtimestamp) {
					lHowmany = i;
					break;
				}
			}	
		}
		
		if(rQueue.isOldBoxInput()){
			XATTuple[] tuples = rQueue.peek(size2, this);
			for (int i = 0; i < size2; i++) {
				if (tuples[i].getMaxTimeStamp() >= maxtimestamp) {
					rHowmany = i;
					break;
				}
			}
		}

		if (lHowmany + rHowmany == 0)
			return false;

		if (debugFlag) {
			System.out.println("dequeue " + lHowmany
					+ "tuples from left queue");
			System.out.println("dequeue " + rHowmany
					+ "tuples from right queue");
		}

		execOperator(lHowmany, rHowmany);
		return true;
	}

	@Override
	public boolean cleanAllAccumulatedTuples() {
		if (getLeftInputQueue().getSchema() == null
				|| getRightInputQueue().getSchema() == null)
			return false;
		if (getOutputQueue().getSchema() == null) {
			// init the output queue
			this.init();

		}

		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();
		int lHowmany = lQueue.getQueueSize(this);
		int rHowmany = rQueue.getQueueSize(this);

		// Unlike cleanAccumulatedTuples, every queued tuple on both sides is processed with no
		// timestamp cut.
		if (lHowmany == 0 && rHowmany == 0)
			return false;

		if (debugFlag) {
			System.out.println("dequeue " + lHowmany
					+ "tuples from left queue");
			System.out.println("dequeue " + rHowmany
					+ "tuples from right queue");
		}
		execOperator(lHowmany, rHowmany);
		return true;
	}

	@Override
	public boolean recomputeUnmatchedState() {
		// an unmatched state is recomputed from the states of its child
		// join operator

		boolean returnvalue = true;
		try {
			// An unmatched left state is rebuilt by joining the full state contents of child 0,
			// which must feed input queue 0 and be a binary window join.
			if (!states[0].isMatched()) {

				if (getNode().getOpChildrenSize() < 1)
					throw new Exception(
							"operator with unmatched state must have at least one child!");

				XATStreamOperator childop = getNode().getOpChild(0)
						.getStreamOperator();

				// Here queue identity is checked with equals, while the right-side branch below
				// compares with ==.
				if (childop.getOutputQueue().equals(getNthInputQueue(0))
						&& (childop instanceof WBinaryJoinOperator)) {
					WOperatorState lstate = (WOperatorState) childop.getState()[0];

					WOperatorState rstate = (WOperatorState) childop.getState()[1];
					if (lstate.isMatched() && rstate.isMatched()) {
						// Every tuple of the child's right state probes the child's left state
						// with the child's own predicate, recreating the child's full join output
						// as this operator's left window.
						XATTuple[] rstatetuples = rstate.getAllStateTuples();
						XATTuple[] joinedtuples = lstate.probe(rstatetuples,
								((WBinaryJoinOperator) childop).getExpression(), 0);
						((WOperatorState) states[0])
								.insertTuple(joinedtuples);
						states[0].setMatched(true);
					} else
						returnvalue = false;

				} else {
					throw new Exception("Error recomputing unmatched state!");
				}
			}

			// For the right state, child 0 is tried first and child 1 is used only when child 0
			// does not feed this input.
			if (!states[1].isMatched()) {

				if (getNode().getOpChildrenSize() < 1)
					throw new Exception(
							"operator with unmatched state must have at least one child!");

				XATStreamOperator childop = getNode().getOpChild(0)
						.getStreamOperator();

				// The empty statement means child 0 is kept as the source.
				if (childop.getOutputQueue() == getNthInputQueue(1))
					;
				else {

					childop = getNode().getOpChild(1)
							.getStreamOperator();

					if (childop.getOutputQueue() == getRightInputQueue())
						;
					else
						throw new Exception(
								"Error recomputing unmatched state!");
				}
				// A false return, rather than an exception, means the child's own states are not
				// matched yet, so a later call can retry.
				if (!(childop instanceof WBinaryJoinOperator))
					throw new Exception("Error recomputing unmatched state!");

				WOperatorState lstate = (WOperatorState) childop.getState()[0];

				WOperatorState rstate = (WOperatorState) childop.getState()[1];

				if (lstate.isMatched() && rstate.isMatched()) {

					XATTuple[] rstatetuples = rstate.getAllStateTuples();
					XATTuple[] joinedtuples = lstate.probe(rstatetuples,
							((WBinaryJoinOperator) childop).getExpression(), 0);

					((WOperatorState) states[1])
							.insertTuple(joinedtuples);
					states[1].setMatched(true);
				} else
					returnvalue = false;
			}

			return returnvalue;

		} catch (Exception e) {
			System.out
					.println("Something wrong when recomputing unmatched states. ");
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean hasUnmatchedState() {
		if (states == null)
			return false;

		// Only states that were built are checked; with no states array the answer is false.
		for (int i = 0; i < states.length; i++) {
			if (!states[i].isMatched())
				return true;
		}

		return false;
	}

	@Override
	public int setStateID(int startID) {
		if (states == null)
			return startID;

		// Hands out consecutive ids and returns the next free one; with startID 7 the states get 7
		// and 8 and the method returns 9.
		for (int i = 0; i < states.length; i++) {
			states[i].setStateID(startID);
			startID++;
		}

		return startID;
	}

	@Override
	public boolean matchStates(XATStreamOperator newboxoperator) {
		int thisSize = states.length;
		int thatSize = newboxoperator.getState().length;
		OperatorState[] thatstates = newboxoperator.getState();
		boolean hasmatchedstate = false;

		// Every pair with equal state ids is compared, so one old state may fill several new
		// states, each of which is marked as matched.
		for (int i = 0; i < thisSize; i++) {
			for (int j = 0; j < thatSize; j++) {
				if (states[i].getStateID() == (thatstates[j].getStateID())) {
					thatstates[j].setMatched(true);
					thatstates[j].copyStateContent(states[i]);
					hasmatchedstate = true;
				}
			}
		}

		return hasmatchedstate;
	}

	@Override
	public boolean finalizeOperation() {
		return true;
	}

	public boolean hasTokenForState(int statenum)
			throws ArrayIndexOutOfBoundsException {
		// Indices other than 0 and 1 are rejected with the index in the exception.
		if (statenum == 0) {
			return leftStateToken;
		} else if (statenum == 1) {
			return rightStateToken;
		} else {
			throw new ArrayIndexOutOfBoundsException(statenum);
		}
	}

	public void parseCommandMessage(XATCommandMsg mesg, int statenum) {
		System.out.println("Operator " + getOperatorID()
				+ " parsing the command message "
				+ mesg.getCommandType(0) + ":" + mesg.getCommandArgs(0));

		// Command type 1 grants the side's token when its argument equals the NAME system property
		// or "YOU", and revokes it otherwise.
		if (mesg.getCommandType(0) == 1) {
			XATDataValue argsValue = mesg.getCommandArgsArray()[0];
			String tokenMachineName = argsValue.convertToString();

			// A missing NAME property yields null, and the comparison is then false unless the
			// argument is "YOU".
			String curMachineName = System.getProperty("NAME");
			if (statenum == 0) {
				if (tokenMachineName.equals(curMachineName)
						|| tokenMachineName.equals("YOU"))
					leftStateToken = true;
				else
					leftStateToken = false;
			} else if (statenum == 1) {
				if (tokenMachineName.equals(curMachineName)
						|| tokenMachineName.equals("YOU"))
					rightStateToken = true;
				else
					rightStateToken = false;
			}
		} else if (mesg.getCommandType(0) == 2) {

			// Only a termination message addressed to this host and port counts: the side's state
			// size is reduced to zero and waiters in setActive are woken.
			if (mesg.getCommandArgsArray()[0].convertToString().equals(System.getProperty("HOST_ADDRESS")+":"+System.getProperty("PORT"))){
				// Each side only sets its own flag; setActive keeps waiting until both flags are
				// set.
				if (statenum == 0) {
					states[0].decreStateSize(states[0].getStateSize());
					synchronized (this) {
						leftStreamTerminated = true;
						notifyAll();
					}
				}
				if (statenum == 1) {
					states[1].decreStateSize(states[1].getStateSize());
					synchronized (this) {
						rightStreamTerminated = true;
						notifyAll();
					}
				}
			}

		} else if (mesg.getCommandType(0) == 3) {
			// Command type 3 carries a list whose element 1 is the schema name and element 0 is
			// the column-name vector for the side's input queue.
			ArrayList args = (ArrayList) mesg.getCommandArgs(0).getValue();
			if (statenum == 0) {
				XATQueueSchema in_schema = new XATQueueSchema();
				in_schema.setName((String) args.get(1));
				in_schema.setColNames((Vector<String>) args.get(0));
				this.getInputQueue(0).setSchema(in_schema);
			}
			if (statenum == 1) {
				XATQueueSchema in_schema = new XATQueueSchema();
				in_schema.setName((String) args.get(1));
				in_schema.setColNames((Vector<String>) args.get(0));
				this.getInputQueue(1).setSchema(in_schema);
			}
		}
	}

	@Override
	public synchronized void setActive(boolean active) {
		// Deactivation blocks the caller until both streams have ended; the notifyAll calls in
		// parseCommandMessage wake it, and the loop checks the flags again after each wakeup.
		if (!active) {
			// An interrupt is swallowed and the wait resumes, so only the two termination messages
			// end it.
			while (!(leftStreamTerminated && rightStreamTerminated))
				try {
					wait();
				} catch (InterruptedException e) {
				}
			this.active = false;
		} else {
			// Reactivating clears both flags, so a later deactivation again needs new termination
			// messages from both sides.
			leftStreamTerminated = false;
			rightStreamTerminated = false;
			this.active = true;
		}
	}
}
