/*
 * Joins two punctuated input streams on one attribute each. run() pulls items from the left and
 * right queues, taking the item with the earlier join-attribute timestamp first, and sends data
 * tuples against the opposite side's SinglePWSingleEquiJoinState. Matches are written to the
 * output queue with left columns first, and the tuple may be stored in its own side's state.
 * Punctuations go to their own side's state and, every purgeThreshold of them per side, purge the
 * other side. propagateJoinValue turns a released join value into an output punctuation. setState
 * must be called before run, because it is the only place leftState and rightState are set.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.ResultPackage;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.SinglePWSingleEquiJoinState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;

public class BinaryPWSingleEquiJoinOperatorImp extends
		XATMultiQueueWindowStreamOperatorImp implements
		BinaryPWSingleEquiJoinOperator
{
	/**
	 * Side indexes, also used to index numOutputColsPerStream, outputPositions and getWindowSize.
	 */
	int LEFT = 0;
	int RIGHT = 1;

	protected boolean propagateFlag;
	protected int memoryLimit;

	/**
	 * Codes compared with ResultPackage.getDropFlag(): DROPTUPLE emits nothing and stores nothing,
	 * JOINANDINSERTTUPLE emits matches and stores the tuple, JOINANDDROPTUPLE emits matches
	 * without storing it.
	 */
	int JOINANDDROPTUPLE = 1;
	int JOINANDINSERTTUPLE = 0;
	int DROPTUPLE = -1;

	/**
	 * Codes compared with purgeByPunct results: PROPAGATEPUNCT and DROPPUNCT both remove the
	 * punctuation from its side's index and unpurged list, and only PROPAGATEPUNCT also emits it;
	 * any other value keeps it for a later pass.
	 */
	int PROPAGATEPUNCT = 1;
	int DROPPUNCT = -1;
	int DONOTHING = 0;

	SinglePWSingleEquiJoinState leftState;
	SinglePWSingleEquiJoinState rightState;
	int leftJoinAttrPos;
	int rightJoinAttrPos;
	int invalidateThreshold;
	int purgeThreshold;

	/**
	 * Timestamp of the last data tuple seen on each side; each one sets the window purge bound for
	 * the opposite state.
	 */
	long leftLatestProcessTupleTime;
	long rightLatestProcessTupleTime;

	/**
	 * Shared by both sides and counts data tuples only; because it is incremented before the ==
	 * test, an invalidateThreshold of zero or less never triggers a window purge.
	 */
	int numNewTuplesSinceLastInvalidate = 0;
	/**
	 * Punctuation counters kept separately per side and reset after each purge pass on that side.
	 */
	int numLeftPunctsSinceLastPurge = 0;

	int numRightPunctsSinceLastPurge = 0;

	public BinaryPWSingleEquiJoinOperatorImp(XATNode init)
	{
		super(init);
	}

	/**
	 * Returns false only when init() fails; otherwise it returns true after howMany data tuples or
	 * when a dequeue throws.
	 */
	public boolean run() throws Exception
	{
		if (!hasInit())
		{
			init();
			if (!hasInit())
				return false;
		}

		XATTuple newObj = null;
		int indication = LEFT;
		int tupleCount = 0;

		// Only data tuples increase tupleCount, so punctuations do not use up the quota; with
		// howMany 0 the != test never holds and the loop runs until a queue exception. A
		// non-numeric property throws NumberFormatException.
		int howMany = Integer
				.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		while (tupleCount != howMany)
		{
			try
			{
				// If the left queue is empty, read the right one; if the right one is empty, read
				// the left one; otherwise compare head timestamps, with ties going to the left, so
				// left 5 and right 5 dequeues left.
				if (getLeftInputQueue().getQueueSize(this) == 0)
				{
					newObj = getRightInputQueue().dequeue(this);
					indication = RIGHT;
				} else if (getRightInputQueue().getQueueSize(this) == 0)
				{
					newObj = getLeftInputQueue().dequeue(this);
					indication = LEFT;
				} else
				{
					long leftTimeStamp = 0;
					long rightTimeStamp = 0;
					leftTimeStamp = getLeftInputQueue().peek(this).getNthTimeStamp(leftJoinAttrPos);
					rightTimeStamp = getRightInputQueue().peek(this).getNthTimeStamp(rightJoinAttrPos);
					if (leftTimeStamp <= rightTimeStamp)
					{
						newObj = getLeftInputQueue().dequeue(this);
						indication = LEFT;
					} else
					{
						newObj = getRightInputQueue()
								.dequeue(this);
						indication = RIGHT;
					}
				}
			} catch (XATQueueException e1)
			{
				// Counters are not reset here, so partial progress toward either threshold carries
				// over to the next call.
				return true;
			}
			if (indication == LEFT)
			{
				if (newObj.isPunct())
				{
					// A punctuation with no value at the join position is skipped and not counted
					// toward purgeThreshold.
					if (newObj.getCell(leftJoinAttrPos) == null)
						continue;

					// When the state reports true, the punctuation value is emitted (if
					// propagateFlag is set) and the right state records it as already propagated.
					boolean returnFlag1 = leftState.processPunct(newObj);

					if (returnFlag1)
					{
						Object punctVal = newObj.getCell(leftJoinAttrPos).getValue();
						if (propagateFlag == true)
							propagateJoinValue(punctVal);
						rightState.markAsPropagated(punctVal);
					}

					numLeftPunctsSinceLastPurge = numLeftPunctsSinceLastPurge + 1;
					if (numLeftPunctsSinceLastPurge == purgeThreshold)
					{
						ArrayList unpurgedPunctList = leftState.getUnpurgedPunctList();	
						int cursor = 0;	
						// cursor advances only when an entry is kept, because remove shifts later
						// entries down: with [a,b,c], dropping a gives [b,c] and cursor 0 now
						// reads b.
						while (cursor < unpurgedPunctList.size())
						{
							Object value = ((XATTuple) unpurgedPunctList.get(cursor)).getCell(leftJoinAttrPos).getValue();
							int returnFlag2 = rightState.purgeByPunct(value);
							if (returnFlag2 == PROPAGATEPUNCT)
							{
								if (propagateFlag == true)
								{
									this.propagateJoinValue(value);
								}
								leftState.getIndex().removeIndexNode(value);
								unpurgedPunctList.remove(cursor);
							} else if (returnFlag2 == DROPPUNCT)
							{
								leftState.getIndex().removeIndexNode(value);
								unpurgedPunctList.remove(cursor);
							} else
							{
								cursor = cursor + 1;
							}
						}
						// Runs after the pass, once the list holds only the punctuations that were
						// kept.
						leftState.mergePunctListsAsPurged();
						numLeftPunctsSinceLastPurge = 0;
					}

				} else
				{
					tupleCount = tupleCount + 1;

					// Recorded before the invalidation step so that the window bound for the right
					// state already reflects this tuple.
					leftLatestProcessTupleTime = newObj.getNthTimeStamp(leftJoinAttrPos);

					numNewTuplesSinceLastInvalidate = numNewTuplesSinceLastInvalidate + 1;
					if (numNewTuplesSinceLastInvalidate == invalidateThreshold)
					{
						// Both states are purged whatever side the tuple came from; each bound is
						// the opposite side's latest time minus this side's window, e.g.
						// rightLatest 100 and window 30 give 70. Returned values become output
						// punctuations.
						Object[] propPunctVals = leftState
								.purgeByWindow(rightLatestProcessTupleTime
										- getWindowSize(LEFT));
						if (propPunctVals != null && propagateFlag == true)
						{
							for (int i = 0; i < propPunctVals.length; i++)
							{
								this.propagateJoinValue(propPunctVals[i]);
							}
						}
						propPunctVals = rightState
								.purgeByWindow(leftLatestProcessTupleTime
										- getWindowSize(RIGHT));
						if (propPunctVals != null && propagateFlag == true)
						{
							for (int i = 0; i < propPunctVals.length; i++)
							{
								this.propagateJoinValue(propPunctVals[i]);
							}
						}
						numNewTuplesSinceLastInvalidate = 0;

					}// end if
					Object value = newObj.getCell(leftJoinAttrPos).getValue();
					// A null package means no entry for this value on the other side, so the tuple
					// is only stored; otherwise the drop flag decides emission and storage.
					ResultPackage resultPackage = rightState.probe(value);
					if (resultPackage == null)
					{
						leftState.addTupleToIndex(value, newObj);
					} else
					{
						int resultFlag = resultPackage.getDropFlag();
						if (resultFlag != DROPTUPLE)
						{
							XATTuple[] matchedTuples = resultPackage
									.getResultTuples();
							if (matchedTuples != null)
							{
								for (int i = 0; i < matchedTuples.length; i++)
								{
									XATTuple resultTuple = generateResultTuple(
											new XATTuple[]
											{ newObj, matchedTuples[i] });
									getOutputQueue().enqueue(resultTuple, this);
								}// end for
							}// end if
							if (resultFlag == JOINANDINSERTTUPLE)
							{
								leftState.addTupleToIndex(value, newObj);
							}
						}// end if
					}// end if

				}// end if
			}// end if
			else
			// right
			{
				// Mirrors the left branch with the sides swapped; joined output still puts the
				// left tuple first (matchedTuples[i], newObj).
				if (newObj.isPunct())
				{
					if (newObj.getCell(rightJoinAttrPos) == null)
						continue;

					boolean returnFlag1 = rightState.processPunct(newObj);

					if (returnFlag1)
					{
						Object punctVal = newObj.getCell(rightJoinAttrPos).getValue();
						if (propagateFlag == true)
							propagateJoinValue(punctVal);
						leftState.markAsPropagated(punctVal);
					}//end if

					numRightPunctsSinceLastPurge = numRightPunctsSinceLastPurge + 1;
					if (numRightPunctsSinceLastPurge == purgeThreshold)
					{
						ArrayList unpurgedPunctList = rightState.getUnpurgedPunctList();
						int cursor = 0;
						while (cursor < unpurgedPunctList.size())
						{
							Object value = ((XATTuple) unpurgedPunctList.get(cursor)).getCell(rightJoinAttrPos).getValue();
							int returnFlag2 = leftState.purgeByPunct(value);
							if (returnFlag2 == PROPAGATEPUNCT)
							{
								if (propagateFlag == true)
									propagateJoinValue(value);
								rightState.getIndex().removeIndexNode(value);
								unpurgedPunctList.remove(cursor);
							} else if (returnFlag2 == DROPPUNCT)
							{
								rightState.getIndex().removeIndexNode(value);
								unpurgedPunctList.remove(cursor);
							} else
							{
								cursor = cursor + 1;
							}
						}//end while
						rightState.mergePunctListsAsPurged();
						numRightPunctsSinceLastPurge = 0;
					}//end if

				} else
				{
					tupleCount = tupleCount + 1;

					rightLatestProcessTupleTime = newObj.getNthTimeStamp(rightJoinAttrPos);

					numNewTuplesSinceLastInvalidate = numNewTuplesSinceLastInvalidate + 1;
					if (numNewTuplesSinceLastInvalidate == invalidateThreshold)
					{
						Object[] propPunctVals = leftState
								.purgeByWindow(rightLatestProcessTupleTime
										- getWindowSize(LEFT));
						if (propPunctVals != null && propagateFlag == true)
						{
							for (int i = 0; i < propPunctVals.length; i++)
							{
								this.propagateJoinValue(propPunctVals[i]);
							}
						}
						propPunctVals = rightState
								.purgeByWindow(leftLatestProcessTupleTime
										- getWindowSize(RIGHT));
						if (propPunctVals != null  && propagateFlag == true)
						{
							for (int i = 0; i < propPunctVals.length; i++)
							{
								this.propagateJoinValue(propPunctVals[i]);
							}
						}
						numNewTuplesSinceLastInvalidate = 0;

					}// end if
					Object value = newObj.getCell(rightJoinAttrPos).getValue();
					ResultPackage resultPackage = leftState.probe(value);
					if (resultPackage == null)
					{
						rightState.addTupleToIndex(value, newObj);
					} else
					{
						int resultFlag = resultPackage.getDropFlag();
						if (resultFlag != DROPTUPLE)
						{
							XATTuple[] matchedTuples = resultPackage
									.getResultTuples();
							if (matchedTuples != null)
							{
								for (int i = 0; i < matchedTuples.length; i++)
								{
									XATTuple resultTuple = generateResultTuple(
											new XATTuple[]
											{ matchedTuples[i], newObj });
									getOutputQueue().enqueue(resultTuple, this);
								}// end for
							}// end if
							if (resultFlag == JOINANDINSERTTUPLE)
							{
								rightState.addTupleToIndex(value, newObj);
							}
						}// end if
					}// end if

				}// end if
			}// end if

		}// end while
		return true;
	}

	/**
	 * Fills left output columns at indexes 0..j-1 and right ones after them. A column whose source
	 * is the join attribute gets the value with type 1, and any other column gets "*" with type 4.
	 * For example, left outputs [0,2] with join position 2 and right outputs [1] with join
	 * position 1 give ["*",v,v] with types [4,1,1].
	 */
	private void propagateJoinValue(Object value)
	{
		XATDataValue[] newPunctContent = new XATDataValueImp[numOutputColumns];
		int[] punctTypeArray = new int[numOutputColumns];
		int j = 0;
		int k = 0;
		for (j = 0; j < numOutputColsPerStream[LEFT]; j++)
		{
			if (outputPositions[LEFT][j] == leftJoinAttrPos)
			{
				newPunctContent[j] = new XATDataValueImp(value);
				punctTypeArray[j] = 1;
			} else
			{
				newPunctContent[j] = new XATDataValueImp("*");
				punctTypeArray[j] = 4;
			}
		}
		for (k = 0; k < numOutputColsPerStream[RIGHT]; k++)
		{
			if (outputPositions[RIGHT][k] == rightJoinAttrPos)
			{
				newPunctContent[k + j] = new XATDataValueImp(value);
				punctTypeArray[k + j] = 1;
			} else
			{
				newPunctContent[k + j] = new XATDataValueImp("*");
				punctTypeArray[k + j] = 4;
			}
		}
		XATPunct propPunct = new XATPunctImp(newPunctContent);
		propPunct.setPunctTypeArray(punctTypeArray);
		getOutputQueue().enqueue(propPunct, this);
	}

	/**
	 * states ends up as the caller's array itself, so later changes to it are visible here. Index
	 * 0 must be the left state and index 1 the right state, both SinglePWSingleEquiJoinState, or
	 * the cast throws.
	 */
	@Override
	public void setState(OperatorState[] state)
	{
		states = new OperatorState[state.length];
		for (int i = 0; i < states.length; i++)
			states[i] = state[i];
		states = state;
		leftState = (SinglePWSingleEquiJoinState) state[0];
		rightState = (SinglePWSingleEquiJoinState) state[1];
	}

	public int getLeftJoinAttrPos()
	{
		return leftJoinAttrPos;
	}

	public int getRightJoinAttrPos()
	{
		return rightJoinAttrPos;
	}

	public int getInvalidateThreshold()
	{
		return invalidateThreshold;
	}

	public int getPurgeThreshold()
	{
		return purgeThreshold;
	}

	public void setLeftJoinAttrPos(int lJoinAttrPos)
	{
		leftJoinAttrPos = lJoinAttrPos;
	}

	public void setRightJoinAttrPos(int rJoinAttrPos)
	{
		rightJoinAttrPos = rJoinAttrPos;
	}

	public void setInvalidateThreshold(int iThreshold)
	{
		invalidateThreshold = iThreshold;
	}

	public void setPurgeThreshold(int pThreshold)
	{
		purgeThreshold = pThreshold;
	}

	public String toToolTipString()
	{
		return "PWJoin";
	}

	// return true if state accumulated tuples
	public boolean hasUnmatchedState()
	{
		return false;
	}

	public boolean cleanAccumulatedTuples(long maxtimestamp)
	{
		return true;
	}

	public boolean cleanAllAccumulatedTuples()
	{
		return true;
	}

	public int setStateID(int startID)
	{
		return 0;
	}

	// this must be after restoring all states, because it may pass tuples
	// to some other states
	public boolean recomputeUnmatchedState()
	{
		return true;
	}

	// matching states from the correspoding operator during the operator
	// migration
	public boolean matchStates(XATStreamOperator op)
	{
		return true;
	}

	public boolean finalizeOperation()
	{
		return true;
	}

	/**
	 * The flag gates only emission; markAsPropagated and the index removals during purging run
	 * whatever its value.
	 */
	public boolean getPropagateFlag()
	{
		return propagateFlag;
	}

	public void setPropagateFlag(boolean pFlag)
	{
		propagateFlag = pFlag;
	}

	public int getMemoryLimit()
	{
		return memoryLimit;
	}

	public void setMemoryLimit(int memLimit)
	{
		memoryLimit = memLimit;
	}
}
