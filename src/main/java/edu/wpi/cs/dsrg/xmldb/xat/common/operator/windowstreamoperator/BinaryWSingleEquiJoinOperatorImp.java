/*
 * Performs a windowed equi-join of two input queues, emitting a left-then-right concatenated tuple
 * for each pair whose join-attribute values match. run merges the two queues by the join-attribute
 * timestamp of each head tuple. It probes the opposite side's WEquiJoinState with the tuple's join
 * value, enqueues the results, then stores the tuple in its own side's state. Negative tuples
 * (object type ID 1) are skipped. After every invalidateThreshold accepted tuples, both states are
 * purged by window against the other side's latest timestamp. setState must run before run so that
 * leftState and rightState exist.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WEquiJoinState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;

public class BinaryWSingleEquiJoinOperatorImp extends
		XATMultiQueueWindowStreamOperatorImp implements
		BinaryWSingleEquiJoinOperator {
	// just declare constants, nothing else
	int LEFT = 0;
	int RIGHT = 1;

	/**
	 * leftState holds accepted left tuples keyed by their join value and is probed by right
	 * tuples; rightState is the reverse. Both are assigned only in setState, from state[0] and
	 * state[1].
	 */
	WEquiJoinState leftState;
	WEquiJoinState rightState;

	/**
	 * Column indexes of the join attribute on each side, used both to read the join value and to
	 * pick which per-column timestamp drives merging and purging.
	 */
	int leftJoinAttrPos;
	int rightJoinAttrPos;
	// number of new tuples after which both states are purged by window
	int invalidateThreshold;

	/**
	 * Join-attribute timestamp of the most recently accepted tuple on each side, starting at 0.
	 * Each side's purge uses the opposite side's value as its reference time.
	 */
	long leftLatestProcessTupleTime;
	long rightLatestProcessTupleTime;
	/**
	 * Shared by both sides: a left and a right tuple each add one, and it resets to 0 after each
	 * purge.
	 */
	int numNewTuplesSinceLastInvalidate = 0;

	int numOutputColumn;

	int numLeftColumn;
	int numRightColumn;

	// copy constructor
	public BinaryWSingleEquiJoinOperatorImp(BinaryWSingleEquiJoinOperatorImp oldop,
			XATNode newnode) {
		super(oldop, newnode);

		// set time window size constraint
		windowSize = oldop.windowSize;
		// set join attribute info
		leftJoinAttrPos = oldop.getLeftJoinAttrPos();
		rightJoinAttrPos = oldop.getRightJoinAttrPos();
		invalidateThreshold = oldop.getInvalidateThreshold();
	}

	public BinaryWSingleEquiJoinOperatorImp(XATNode node) {
		super(node);
	}

	@Override
	public boolean run() throws Exception {
		// find out the schema of the input queues and the output queue
		if (this.getOutputQueue().getSchema() == null) {
			this.init();
			if (this.getLeftInputQueue().getSchema() == null
					|| this.getRightInputQueue().getSchema() == null) {
				return false;
			}
		}

		numOutputColumn = this.getOutputQueue().getSchema().getLength();
		numLeftColumn = this.getLeftInputQueue().getSchema().getLength();
		numRightColumn = this.getRightInputQueue().getSchema().getLength();

		XATTuple newObj = null;
		int indication; // Left is 0; Right is 1

		int tupleCount = 0;
		// Each call stops after 500 accepted tuples; skipped negative tuples do not count toward
		// this.
		int howMany = 500;

		System.out.println("Will process... [" + howMany + "] tuples");

		int currIteration = 0;
		// Besides reaching howMany, the loop ends only when peek or dequeue throws
		// XATQueueException, which run treats as a normal return with true.
		while (tupleCount != howMany) {

			try {
				// If the left queue is empty, the right queue is dequeued even if it is also
				// empty, and the resulting exception ends the call.
				if (this.getLeftInputQueue().getQueueSize(this) == 0) {
					newObj = this.getRightInputQueue().dequeue(this);
					indication = RIGHT;
				} else {
					if (this.getRightInputQueue().getQueueSize(this) == 0) {
						newObj = this.getLeftInputQueue().dequeue(this);
						indication = LEFT;
					} else {
						long leftTimeStamp = 0;
						long rightTimeStamp = 0;

						leftTimeStamp = this.getLeftInputQueue().peek(this)
								.getNthTimeStamp(leftJoinAttrPos);
						rightTimeStamp = this.getRightInputQueue().peek(this)
								.getNthTimeStamp(rightJoinAttrPos);

						// Ties go to the left, e.g. left head 5 and right head 5 dequeues left;
						// left 7 and right 5 dequeues right.
						if (leftTimeStamp <= rightTimeStamp) {
							newObj = this.getLeftInputQueue().dequeue(this);
							indication = LEFT;
						} else {
							newObj = this.getRightInputQueue().dequeue(this);
							indication = RIGHT;
						}
					}
				}
			} catch (XATQueueException e1) {
				return true;
			}

			// its a new tuple, add it to the state and evaluate
			if (indication == 0) {

				// if there is a negative tuple, currently blocking join
				// operator doesn't perform negative tuple process
				if (newObj.getObjTypeID() == 1) {
					// continue skips counting, the threshold check and state insertion for the
					// negative tuple.
					continue;
				}

				tupleCount++;

				this.leftLatestProcessTupleTime = newObj
						.getNthTimeStamp(leftJoinAttrPos);
				this.numNewTuplesSinceLastInvalidate++;

				// Example with threshold 3: the third accepted tuple from either side triggers
				// both purges and resets the counter to 0.
				if (this.numNewTuplesSinceLastInvalidate == this.invalidateThreshold) {
					this.leftState.purgeByWindow(getWindowSize(LEFT),
							this.rightLatestProcessTupleTime);
					this.rightState.purgeByWindow(getWindowSize(RIGHT),
							this.leftLatestProcessTupleTime);

					this.numNewTuplesSinceLastInvalidate = 0;
				}

				Object value = newObj.getCell(leftJoinAttrPos).getValue();
				// Tuples with a null join value are neither probed nor stored, so they never join.
				if (value != null) {
					// Probe the other input to find matchings

					XATTuple[] matchedTuples = rightState.probe(value);

					// found matchings, compose the answer as defined by
					// the schemas
					if (matchedTuples != null) {
						// Only a non-null probe result is combined; each matched right tuple
						// yields one output tuple.
						ArrayList<XATTuple> resultTupleArray = new ArrayList<XATTuple>();

						XATDataValue[] thisTupleContent = newObj
								.getArrayData();
						long[] thisTupleTime = newObj.getTimeStamp();
						long thisTupleJoinAttrTime = thisTupleTime[leftJoinAttrPos];
						long thisTupleMaxTime = newObj.getMaxTimeStamp();
						long thisTupleMinTime = newObj.getMinTimeStamp();

						for (int i = 0; i < matchedTuples.length; i++) {

							XATTuple joinedTuple = matchedTuples[i];

							// get the joined tuple join attribute timestamp
							long[] joinedTupleTime = joinedTuple.getTimeStamp();
							long joinedTupleJoinAttrTime = joinedTupleTime[rightJoinAttrPos];

							// generate the output tuple
							XATDataValue[] joinedTupleContent = joinedTuple
									.getArrayData();

							// Output width is the sum of both widths; with 2 left and 3 right
							// columns, left cells go to 0–1 and right cells to 2–4. The per-column
							// timestamps are copied in the same layout.
							int numOutputAttr = thisTupleContent.length
									+ joinedTupleContent.length;
							XATDataValue[] resultTupleContent = new XATDataValueImp[numOutputAttr];
							long[] resultTupleTime = new long[numOutputAttr];

							int j = 0;
							int k = 0;

							for (; j < thisTupleContent.length; j++) {

								resultTupleContent[j] = thisTupleContent[j];
								resultTupleTime[j] = thisTupleTime[j];

							}

							for (; k < joinedTupleContent.length; k++) {

								resultTupleContent[k + j] = joinedTupleContent[k];
								resultTupleTime[k + j] = joinedTupleTime[k];

							}

							XATTuple resultTuple = new XATTupleImp(
									resultTupleContent);
							resultTuple.setTimeStamp(resultTupleTime);

							// set the min tmax and min ts translate input tmax
							// and tmin to the joined tuple
							// calculate join result timestamp
							long joinedTupleMaxTime = joinedTuple
									.getMaxTimeStamp();
							long joinedTupleMinTime = joinedTuple
									.getMinTimeStamp();
							// The result spans both inputs: max timestamp is the larger max, min
							// is the smaller min; e.g. left (max 10, min 4) with right (max 8, min
							// 6) gives max 10, min 4.
							resultTuple
									.setMaxTimeStamp(thisTupleMaxTime > joinedTupleMaxTime ? thisTupleMaxTime
											: joinedTupleMaxTime);
							resultTuple
									.setMinTimeStamp(thisTupleMinTime < joinedTupleMinTime ? thisTupleMinTime
											: joinedTupleMinTime);

							resultTupleArray.add(resultTuple);
						}

						// All results from one probe are enqueued together as a single array.
						if (resultTupleArray.size() > 0) {
							this.getOutputQueue()
									.enqueue(
											resultTupleArray
													.toArray(new XATTuple[0]),
											this);
						}
					}
					// Inserting after probing means this tuple joins only with right tuples
					// already stored; later right tuples find it when they probe leftState.
					this.leftState.insertTuple(value, newObj);

				}
			} else {

				if (newObj.getObjTypeID() == 1) {
					continue;
				}

				tupleCount++;

				this.rightLatestProcessTupleTime = newObj
						.getNthTimeStamp(rightJoinAttrPos);
				this.numNewTuplesSinceLastInvalidate++;

				if (this.numNewTuplesSinceLastInvalidate == this.invalidateThreshold) {
					this.leftState.purgeByWindow(getWindowSize(LEFT),
							this.rightLatestProcessTupleTime);
					this.rightState.purgeByWindow(getWindowSize(RIGHT),
							this.leftLatestProcessTupleTime);

					this.numNewTuplesSinceLastInvalidate = 0;
				}

				// Mirror of the left branch, reading the join value at rightJoinAttrPos and
				// probing leftState.
				Object value = newObj.getCell(rightJoinAttrPos).getValue();

				if (value != null) {

					XATTuple[] matchedTuples = leftState.probe(value);

					// found matchings, compose the answer as defined by
					// the schemas
					if (matchedTuples != null) {

						ArrayList<XATTuple> resultTupleArray = new ArrayList<XATTuple>();

						XATDataValue[] thisTupleContent = newObj
								.getArrayData();

						long[] thisTupleTime = newObj.getTimeStamp();
						long thisTupleJoinAttrTime = thisTupleTime[rightJoinAttrPos];

						long thisTupleMaxTime = newObj.getMaxTimeStamp();
						long thisTupleMinTime = newObj.getMinTimeStamp();

						for (int i = 0; i < matchedTuples.length; i++) {

							XATTuple joinedTuple = matchedTuples[i];

							// get the joined tuple join attribute timestamp
							long[] joinedTupleTime = joinedTuple.getTimeStamp();
							long joinedTupleJoinAttrTime = joinedTupleTime[leftJoinAttrPos];

							// generate the output tuple
							XATDataValue[] joinedTupleContent = joinedTuple
									.getArrayData();

							int numOutputAttr = thisTupleContent.length
									+ joinedTupleContent.length;
							XATDataValue[] resultTupleContent = new XATDataValueImp[numOutputAttr];
							long[] resultTupleTime = new long[numOutputAttr];

							int j = 0;
							int k = 0;

							// The matched left tuple's cells are placed first here, so output
							// columns are left-then-right whichever side arrived last.
							for (; j < joinedTupleContent.length; j++) {

								resultTupleContent[j] = joinedTupleContent[j];
								resultTupleTime[j] = joinedTupleTime[j];

							}

							for (; k < thisTupleContent.length; k++) {

								resultTupleContent[k + j] = thisTupleContent[k];
								resultTupleTime[k + j] = thisTupleTime[k];

							}

							XATTuple resultTuple = new XATTupleImp(
									resultTupleContent);

							resultTuple.setTimeStamp(resultTupleTime);

							// set the min tmax and min ts translate input tmax
							// and tmin to the joined tuple
							// calculate join result timestamp
							long joinedTupleMaxTime = joinedTuple
									.getMaxTimeStamp();
							long joinedTupleMinTime = joinedTuple
									.getMinTimeStamp();
							resultTuple
									.setMaxTimeStamp(thisTupleMaxTime > joinedTupleMaxTime ? thisTupleMaxTime
											: joinedTupleMaxTime);
							resultTuple
									.setMinTimeStamp(thisTupleMinTime < joinedTupleMinTime ? thisTupleMinTime
											: joinedTupleMinTime);

							resultTupleArray.add(resultTuple);
						}

						if (resultTupleArray.size() > 0) {
							this.getOutputQueue()
									.enqueue(
											resultTupleArray
													.toArray(new XATTuple[0]),
											this);
						}

					}

					this.rightState.insertTuple(value, newObj);

				}
			}

		}

		return true;

	}

	@Override
	public void setState(OperatorState[] state) {
		// The copy is then replaced by the given array itself. The array needs at least two
		// elements, and both must be WEquiJoinState or the casts throw.
		this.states = new OperatorState[state.length];

		for (int i = 0; i < this.states.length; i++) {
			this.states[i] = state[i];
		}

		this.states = state;

		leftState = (WEquiJoinState) state[0];
		rightState = (WEquiJoinState) state[1];
	}

	public int getLeftJoinAttrPos() {
		return leftJoinAttrPos;
	}

	public int getRightJoinAttrPos() {
		return rightJoinAttrPos;
	}

	public void setLeftJoinAttrPos(int lJoinAttrPos) {
		leftJoinAttrPos = lJoinAttrPos;
	}

	public void setRightJoinAttrPos(int rJoinAttrPos) {
		rightJoinAttrPos = rJoinAttrPos;
	}

	@Override
	public int getInvalidateThreshold() {
		return this.invalidateThreshold;
	}

	@Override
	public void setInvalidateThreshold(int iThreshold) {
		this.invalidateThreshold = iThreshold;
	}

	/**
	 * Returns false without touching any state; the following state hooks likewise return fixed
	 * values.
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
		return null;
	}

	/**
	 * Nothing is flushed or released; the call always reports success.
	 */
	public boolean finalizeOperation() {
		return true;
	}

}
