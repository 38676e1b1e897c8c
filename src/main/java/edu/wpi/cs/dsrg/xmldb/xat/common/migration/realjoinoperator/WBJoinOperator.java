/*
 * Joins tuples from a left and a right input queue, keeping one windowed state per side. Each
 * dequeued batch first probes the opposite side's state with the join expression and is then
 * inserted into its own side's state; the joined tuples go to the output queue. run drives normal
 * processing by splitting a per-call dequeue budget between the two queues in proportion to their
 * sizes, and records those counts in queue properties used to estimate output volume. The other
 * entry points serve migration: they drain whole queues or timestamp-bounded prefixes, skip
 * old-box inputs, flag tuples as new or old, rebuild unmatched states from a child join, and copy
 * state content into a new-box operator whose state IDs match. initState must run first, because
 * execOperator and most state helpers index the states array without a null check.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server.XATStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Join operator over two windowed input queues.
 */

public class WBJoinOperator extends XATMultiQueueWindowStreamOperatorImp {

	private XATStreamOperator[] allOldOperators = null;

	private ExpressionStr expression;

	/**
	 * Tuples held back for a later bulk push; enqueueKeptTuples sends them all at once and empties
	 * the list.
	 */
	ArrayList keptTuples = new ArrayList();

	public WBJoinOperator(WBJoinOperator oldop, XATNode newnode) {
		// Carries the join expression and window size over from oldop; all other inherited fields
		// are left to the superclass constructor.
		super(oldop,newnode);
		this.expression=oldop.expression;
		this.windowSize=oldop.windowSize;
	}

	public WBJoinOperator(XATNode node) {
		super(node);
	}
	/**
	 * One state for each input side: states[0] holds left tuples, states[1] right tuples.
	 */
	public void initState(String statetype) {
		try{
			// The array is assigned before either state is created, so if reflection fails, the
			// exception is only printed and states can keep null entries.
			this.states = new WOperatorState[2];
			states[0] = (WOperatorState) Class.forName(statetype).newInstance();
			states[1] = (WOperatorState) Class.forName(statetype).newInstance();
			states[0].setOperator(this);
			states[1].setOperator(this);
			// A window of zero or less leaves both states with whatever window their class starts
			// with.
			if (windowSize > 0)
			{
				((WOperatorState)states[0]).setTimeWindow(windowSize);
				((WOperatorState)states[1]).setTimeWindow(windowSize);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Push kept tuples to the output queue.
	 */
	public void enqueueKeptTuples() {
		// The array of length zero only supplies the element type; toArray returns a correctly
		// sized array holding every kept tuple.
		XATTuple[] tuples =(XATTuple[])keptTuples.toArray(new XATTuple[0]);
		this.getOutputQueue().enqueue(tuples, this);
		System.out.println("push out "+tuples.length+" tuples from newbox root operator");
		keptTuples.clear();
		// Clearing the flag lets execOperator enqueue joined tuples from now on instead of holding
		// them back.
		this.isNewBoxRoot = false; //done with being root in new box
	}
	
	/**
	 * Joins lHowmany left and rHowmany right tuples in that order. The left batch is inserted
	 * before the right batch probes, so each pair of one left and one right tuple from the same
	 * call is joined exactly once, through the right probe. Probing before inserting keeps a batch
	 * from joining with its own tuples. A count of zero skips that side entirely.
	 */
	private void execOperator(int lHowmany, int rHowmany) {
		XATQueue oQueue = getOutputQueue();
		XATQueue linputQueue = getLeftInputQueue();
		XATQueue rinputQueue = getRightInputQueue();
		XATTuple[] tuples;
		XATTuple[] joinedtuples;

		// left tuples ======================
		if (lHowmany != 0) {
			tuples = linputQueue.dequeue(lHowmany, this);
			/**
			 * when the old box's tuples arrives at the root operator of new box, we set its newtuple flag to be true
			 *
			 */
			if (this.isOldBoxLeaf && linputQueue.isOldBoxInput()) {
				for (int i = 0; i < tuples.length; i++) {
					tuples[i].setToNew(true);
				}
			}
			// probe then insert, do the join operation if state 2 != NULL
			if (states[1].getStateSize() != 0) {
				joinedtuples = ((WOperatorState)states[1]).probe(tuples,
						 expression, 1);
				// Tuples flagged as new on entry into the old box are turned back to old once they
				// are joined at its root.
				if (this.isOldBoxRoot) {
					for (int i = 0; i < joinedtuples.length; i++) {
						joinedtuples[i].setToNew(false); //joinedtuples[i] reset to be old
					}
				}
				// At the new box's root the joined tuples are not sent on from here.
				if(!this.isNewBoxRoot)
					oQueue.enqueue(joinedtuples, this);
			}

			((WOperatorState)states[0]).insertTuple(tuples);
		}

		// right tuples ======================
		if (rHowmany != 0) {
			tuples = rinputQueue.dequeue(rHowmany, this);
			// Same marking as on the left side, for tuples arriving from an old-box right input.
			if (this.isOldBoxLeaf && rinputQueue.isOldBoxInput()) {
				for (int i = 0; i < tuples.length; i++) {
					tuples[i].setToNew(true);
				}
			}
			// probe then insert, do the join operation if state 1 != NULL
			if (states[0].getStateSize() != 0) {
				joinedtuples = ((WOperatorState)states[0]).probe(tuples,
						 expression, 0);
				if (this.isOldBoxRoot) {
					for (int i = 0; i < joinedtuples.length; i++) {
						joinedtuples[i].setToNew(false);
					}
				}
				if(!this.isNewBoxRoot) //if this is the root of new box, then the tuples are not enqueued
					oQueue.enqueue(joinedtuples, this);
			}
			((WOperatorState)states[1]).insertTuple(tuples);
		}

	}

	/**
	 * Function for checking the moving states purged state, only used for old tuple migration request
	 * */
	public boolean getAllOldPurgedFlag() {
		// Because && short-circuits, the right state's check runs only when the left state's check
		// returns true.
		if (((WOperatorState)states[0]).checkAllOldTuplePurged()&&((WOperatorState)states[1]).checkAllOldTuplePurged()) {
			return true;
		}else{
			return false;
		}
	}

	public ExpressionStr getExpression() {
		return expression;
	}

	public OperatorState getLeftState() {
		return states[0];
	}

	/**
	 * Counts only tuples held in the left state, not tuples still waiting in the left queue.
	 */
	public int getLeftStateSize() {
		return states[0].getStateSize();
	}

	public OperatorState getRightState() {
		return states[1];
	}

	public int getRightStateSize() {
		return states[1].getStateSize();
	}

	public int getStateSize() {
		// Combined size of both sides' states, used as this operator's total state size.
		return states[0].getStateSize() + states[1].getStateSize();
	}

	public boolean run() {
		// Nothing can be joined until both input schemas are known, so the call reports no work.
		if (this.getLeftInputQueue().getSchema() == null
				|| this.getRightInputQueue().getSchema() == null) {
			return false;
		}

		if (this.getOutputQueue().getSchema() == null) {
			// The output side is initialized lazily, on the first call that finds its schema
			// missing.
			this.init();
		}

		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();

		int size1 = lQueue.getQueueSize(this);
		int size2 = rQueue.getQueueSize(this);

		// The budget is parsed before the empty check, so a missing or non-numeric property throws
		// even when both queues are empty.
		int dequeueHowmany = Integer.parseInt(this
				.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		// With both queues empty, the counts are reset to "0" so the possible-output estimate also
		// drops to 0.
		if (size1 + size2 == 0) {
			try {
				lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "0");
				rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "0");
				this.setNumberOfPossibleOutputs();
			} catch (Exception e) {
				System.out.println(e);
			}
			return false;
		}

		// The budget is shared in proportion to queue sizes. Example: size1=30, size2=10, budget
		// 20 gives left (30/40)*20=15, capped by 30, and right min(10, 20-15)=5. With size1=3 and
		// size2=0, left is capped at 3 and right gets 0, so fewer than the budget are taken.
		int lHowmany = (int) (((double) size1 / (size1 + size2)) * dequeueHowmany);
		lHowmany = (size1 < lHowmany ? size1 : lHowmany);
		int rHowmany = (size2 < dequeueHowmany - lHowmany ? size2
				: dequeueHowmany - lHowmany);

		try {
			lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + lHowmany);
			rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + rHowmany);
			// setNumberOfPossibleOutputs reads the DEQUEUED_TUPLE_COUNT values just written, so
			// they must be set before it is called.
			this.setNumberOfPossibleOutputs();
		} catch (Exception e) {
			System.out.println(e);
		}
		
		// An old operator drains both queues completely, while the properties above still hold the
		// proportional counts.
		if (isOldOperator){
			lHowmany = size1;
			rHowmany = size2;
		}
		
		if (debugFlag) {
			System.out
					.println("dequeue " + lHowmany + "tuples from left queue");
			System.out.println("dequeue " + rHowmany
					+ "tuples from right queue");
		}

		this.execOperator(lHowmany, rHowmany);

		// After joining, each side's old-tuple purge status is checked again; for an old-box input
		// this happens only while its purged flag is still false.
		if (isOldOperator){			
			if (lQueue.isOldBoxInput()){
				if (!((WOperatorState)states[0]).getAllOldPurgedFlag()){
					((WOperatorState)states[0]).checkAllOldTuplePurged();
				}
			}
			else{
				((WOperatorState)states[0]).checkAllOldTuplePurged();				
			}
			
			if (rQueue.isOldBoxInput()){
				if (!((WOperatorState)states[1]).getAllOldPurgedFlag()){
					((WOperatorState)states[1]).checkAllOldTuplePurged();
				}
			}
			else{
				((WOperatorState)states[1]).checkAllOldTuplePurged();				
			}			
		}
		
		return true;
	}

	public int runForMigration1() {
		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();

		// Old-box inputs are left untouched here; only the other queues are drained in full.
		int lHowmany = (lQueue.isOldBoxInput() ? 0 : lQueue.getQueueSize(this));
		int rHowmany = (rQueue.isOldBoxInput() ? 0 : rQueue.getQueueSize(this));

		if (debugFlag) {
			System.out
					.println("dequeue " + lHowmany + "tuples from left queue");
			System.out.println("dequeue " + rHowmany
					+ "tuples from right queue");
		}
		try {
			lQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + lHowmany);
			rQueue.setProperty("DEQUEUED_TUPLE_COUNT", "" + rHowmany);
		} catch (Exception e) {
			System.out.println(e);
		}

		// -1 signals that there was nothing to process and 1 that a join pass ran; unlike run, no
		// schema check or output estimate is done.
		if ((lHowmany + rHowmany) == 0)
			return -1;

		this.execOperator(lHowmany, rHowmany);
		return 1;
	}

	public int runForMigration2(long latestTimeStamp) {
		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();

		int lsize = 0;
		int rsize = 0;
		int lHowmany = 0;
		int rHowmany = 0;

		if ((lsize = lQueue.getQueueSize(this)) != 0) {
			lHowmany = lsize;
			List ownerList = lQueue.getQueueOwner();
			int ownersize = ownerList.size();
			// only the first owner is checked
			if (ownersize > 0 && ownerList.get(0) instanceof XATStream) {
				XATTuple[] tuples = lQueue.peek(lsize, this);
				for (int i = 0; i < lsize; i++) {
					// Takes the prefix before the first tuple whose min timestamp reaches
					// latestTimeStamp. Example: timestamps 5, 8, 12, 15 with latestTimeStamp 12
					// give lHowmany=2. Later tuples stay queued even if their timestamps are
					// smaller.
					if (tuples[i].getMinTimeStamp() >= latestTimeStamp) {
						lHowmany = i;
						break;
					}
				}
			}
		}

		if ((rsize = rQueue.getQueueSize(this)) != 0) {
			rHowmany = rsize;
			List rOwnerList = rQueue.getQueueOwner();
			// Same cut as on the left, applied to the right queue.
			if (rOwnerList.size() > 0 && rOwnerList.get(0) instanceof XATStream) {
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

		if ((lHowmany + rHowmany) == 0)
			return -1;

		if (debugFlag) {
			System.out
					.println("dequeue " + lHowmany + "tuples from left queue");
			System.out.println("dequeue " + rHowmany
					+ "tuples from right queue");
		}

		this.execOperator(lHowmany, rHowmany);
		return 1;
	}

	public void setDefaultProperties() {
		super.setDefaultProperties();
		// Defaults are a window of zero and the WFIFOSTATE state type.
		this.addProperty("TIME_WINDOW", "0");
		this.addProperty("STATE_TYPE", "WFIFOSTATE");
	}

	public void setExpression(ExpressionStr expr) {
		this.expression = expr;
	}

	public void setNumberOfPossibleOutputs() {
		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();
		int lHowmany = Integer.parseInt(lQueue
				.getProperty("DEQUEUED_TUPLE_COUNT"));
		int rHowmany = Integer.parseInt(rQueue
				.getProperty("DEQUEUED_TUPLE_COUNT"));
		int lStateSize = this.states[0].getStateSize();
		int rStateSize = this.states[1].getStateSize();
		// Estimates join results as each new batch times the opposite state plus the batches
		// paired with each other. Example: l=15, r=5, lStateSize=100, rStateSize=40 gives 15*40 +
		// 5*100 + 15*5 = 1175. State sizes are read before execOperator inserts the batches.
		int possibleOutputs = lHowmany * rStateSize + rHowmany * lStateSize
				+ lHowmany * rHowmany;
		try {
			this.setProperty("NUMBER_OF_POSSIBLE_OUTPUTS", ""
					+ possibleOutputs);
		} catch (Exception e) {
			System.out.println(e);
		}

	}

	public void setOldBoxOperators(XATStreamOperator[] operators) {
		this.allOldOperators = operators;
	}

	public void setWindowSize(long newWindow) {
		windowSize=newWindow;
		// Before initState the value is only stored, and initState applies it later if it is
		// positive. Afterwards it is pushed to both states, including zero.
		if (states!=null)
		{
			((WOperatorState)states[0]).setTimeWindow(newWindow);
			((WOperatorState)states[1]).setTimeWindow(newWindow);
		}
	}
	
	public String toString() {
		String rs = new String();
		String sName = getClass().getName();
		int index = 0;
		// Finds the last '.' so only the simple class name is kept; a name with no dot leaves
		// index at -1, and substring(0) keeps it whole.
		for (index = sName.length() - 1; index >= 0; index--) {
			if (sName.charAt(index) == '.')
				break;
		}
		rs = sName.substring(index + 1) + " ";

		String id = this.getProperty("OBJECT_ID");
		// An OBJECT_ID of "-1" prints only the hash code, leaving two spaces after the class name.
		if ("-1".equals(id)) {
			rs = rs + " " + this.hashCode();

		} else {
			rs = rs + id + " " + this.hashCode();
		}
		if (this.isActive()) {
			rs = rs + " ACTIVE ";
		} else {
			rs = rs + " INACTIVE ";
		}

		return rs;

	}

	public String toToolTipString() {
		String rs = new String();
		String sName = getClass().getName();
		int index = 0;
		for (index = sName.length() - 1; index >= 0; index--) {
			if (sName.charAt(index) == '.')
				break;
		}
		rs = sName.substring(index + 1) + " ";

		String id = this.getProperty("OBJECT_ID");
		// Unlike toString, the hash code replaces the ID when it is "-1" and is omitted otherwise.
		if ("-1".equals(id)) {
			rs = rs + this.hashCode();

		} else {
			rs = rs + id;
		}
		if (this.isActive()) {
			rs = rs + " ACTIVE ";
		} else {
			rs = rs + " INACTIVE ";
		}
		rs = rs + "\n";

		rs = rs + "predicate: " + this.expression + "\n";
		rs = rs + "window size = " + this.windowSize + "\n";
		return rs;
	}	
	/**
	 * Processes buffered input tuples. From old-box inputs only the tuples
	 * before the first one whose max timestamp reaches maxtimestamp are taken;
	 * other inputs are processed completely.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		if (this.getLeftInputQueue().getSchema() == null
				|| this.getRightInputQueue().getSchema() == null) {
			return false;
		}

		if (this.getOutputQueue().getSchema() == null) {
			this.init();
		}
		
		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();

		int size1 = lQueue.getQueueSize(this);
		int size2 = rQueue.getQueueSize(this);

		int lHowmany = size1;
		int rHowmany = size2;

		XATTuple[] tuples;
		
		// Only old-box inputs are cut at maxtimestamp, and the cut compares max rather than min
		// timestamps; other inputs are taken whole.
		if (lQueue.isOldBoxInput()) {
			tuples = lQueue.peek(size1,this);
			for (int i = 0; i < size1; i++) {
				if (tuples[i].getMaxTimeStamp() >= maxtimestamp) {
					lHowmany = i;
					break;
				}
			}
		}

		if (rQueue.isOldBoxInput()) {
			tuples = rQueue.peek(size2, this);
			for (int i = 0; i < size2; i++) {
				if (tuples[i].getMaxTimeStamp() >= maxtimestamp) {
					rHowmany = i;
					break;
				}
			}
		}

		// False means neither queue had tuples to process, or both old-box prefixes were empty.
		if (lHowmany + rHowmany == 0) {
			return false;
		}

		if (debugFlag) {
			System.out
					.println("dequeue " + lHowmany + "tuples from left queue");
			System.out.println("dequeue " + rHowmany
					+ "tuples from right queue");
		}

		this.execOperator(lHowmany, rHowmany);
		return true;
	}

	/**
	 * We clean all input buffers before doing a new window open request
	 * Before migration on this operator, we clean all its buffered input tuples
	 */
	public boolean cleanAllAccumulatedTuples(){
		if (this.getLeftInputQueue().getSchema() == null
				|| this.getRightInputQueue().getSchema() == null) {
			return false;
		}

		if (this.getOutputQueue().getSchema() == null) {
			this.init();
		}
		
		XATQueue lQueue = this.getLeftInputQueue();
		XATQueue rQueue = this.getRightInputQueue();

		int lHowmany = lQueue.getQueueSize(this);
		int rHowmany = rQueue.getQueueSize(this);

		// Both queues are drained in full; false means there was nothing to drain.
		if (lHowmany == 0 && rHowmany == 0) {
			return false;
		}

		if (debugFlag) {
			System.out
					.println("dequeue " + lHowmany + "tuples from left queue");
			System.out.println("dequeue " + rHowmany
					+ "tuples from right queue");
		}

		this.execOperator(lHowmany, rHowmany);
		return true;
		
	}

	
	/**
	 * we need this method to rebuild all lost states after migration
	 * for example, migrate O2 out for a new nodes,
	 * O3->O2->O1, the new input is Streams 5,
	 * 5->O_new->O1,(O1 is shared with old box)
	 * when you migrate in O3, O2, after putting a probe into O2's state, O2 finds O1 is not matched,
	 * but because O3 and O2 are inside of new box, their tuples go to O2 state, but they are lost.
	 *
	 */
	public boolean recomputeUnmatchedState() {
		boolean returnvalue = true;
		try {
			// Rebuilds the left state from child 0, which must be a WBJoinOperator feeding input
			// 0. Its right-state tuples probe its left state with its own expression, and the
			// joined tuples become this state's content.
			if (!states[0].isMatched()) {
				if (this.getNode().getOpChildrenSize() < 1) {
					throw new Exception(
							"operator with unmatched state must have at least one child!");
				}
				XATStreamOperator childop = this.getNode().getOpChild(0)
						.getStreamOperator();
				if (childop.getOutputQueue().equals(this.getNthInputQueue(0))
						&& childop instanceof WBJoinOperator) {
					WOperatorState lstate = (WOperatorState)((WBJoinOperator) childop)
							.getState()[0];
					WOperatorState rstate = (WOperatorState)((WBJoinOperator) childop)
							.getState()[1];
					// If the child's own states are still unmatched, this state stays unmatched
					// and the method returns false, but the right side is still attempted.
					if (lstate.isMatched() && rstate.isMatched()) {
						XATTuple[] rstatetuples = rstate.getAllStateTuples();
						XATTuple[] joinedtuples = lstate.probe(rstatetuples,
								 ((WBJoinOperator) childop).getExpression(), 0);
						((WOperatorState)states[0])
								.insertTuple(joinedtuples);
						states[0].setMatched(true);
					} else {
						returnvalue = false;
					}

				} else {
					throw new Exception("Error recomputing unmatched state!");
				}

			}

			// The right state may come from child 0 or child 1, whichever child's output queue is
			// the right input.
			if (!states[1].isMatched()) {
				if (this.getNode().getOpChildrenSize() < 1) {
					throw new Exception(
							"operator with unmatched state must have at least one child!");
				}
				XATStreamOperator childop = this.getNode().getOpChild(0)
						.getStreamOperator();
				if (childop.getOutputQueue() != this.getNthInputQueue(1)) {
					childop = this.getNode().getOpChild(1)
							.getStreamOperator();
					if (childop.getOutputQueue() != this.getRightInputQueue()) {
						throw new Exception(
								"Error recomputing unmatched state!");
					}
				}
				if (childop instanceof WBJoinOperator) {
					WOperatorState lstate = (WOperatorState)((WBJoinOperator) childop).getState()[0];
					WOperatorState rstate = (WOperatorState)((WBJoinOperator) childop).getState()[1];
					if (lstate.isMatched() && rstate.isMatched()) {
						XATTuple[] rstatetuples = rstate.getAllStateTuples();
						XATTuple[] joinedtuples = lstate.probe(rstatetuples,
								 ((WBJoinOperator) childop).getExpression(), 0);
						((WOperatorState)this.states[1])
								.insertTuple(joinedtuples);
						states[1].setMatched(true);
					} else {
						returnvalue = false;
					}

				} else {
					throw new Exception("Error recomputing unmatched state!");
				}

			}

		} catch (Exception e) {
			System.out.println("Something wrong when recomputing unmatched states. ");
			e.printStackTrace();
			return false;
		}

		return returnvalue;
	}

	public boolean hasUnmatchedState() {
		// An operator whose states were never created reports nothing unmatched.
		if (states == null) {
			return false;
		}
		for (int i = 0; i < states.length; i++) {
			if (states[i].isMatched() == false) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the states consecutive IDs starting at startID and returns the next free ID.
	 * */
	public int setStateID(int startID) {
		// Example: startID 7 gives the two states IDs 7 and 8 and returns 9.
		if (states == null) {
			return startID;
		}
		for (int i = 0; i < states.length; i++) {
			this.states[i].setStateID(startID);
			startID++;
		}
		return startID;
	}

	public boolean matchStates(XATStreamOperator newboxoperator) {
		// Every pair with equal state IDs marks the new-box state as matched and copies this
		// state's content into it. The result is true if at least one pair matched.
		int thisSize = states.length;
		int thatSize = newboxoperator.getState().length;
		OperatorState[] thatstates = newboxoperator.getState();
		boolean hasmatchedstate = false;
		for (int i = 0; i < thisSize; i++) {
			for (int j = 0; j < thatSize; j++) {
				if (states[i].getStateID() == thatstates[j].getStateID()) {
					thatstates[j].setMatched(true);
					thatstates[j].copyStateContent(this.states[i]);
					hasmatchedstate = true;
				}
			}
		}
		return hasmatchedstate;
	}	
	
	public boolean finalizeOperation()
	{
		///this is a binary operator, does not need to complete the window
		return true;
	}
	


}
