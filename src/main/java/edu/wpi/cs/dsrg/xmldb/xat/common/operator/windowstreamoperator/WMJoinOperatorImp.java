/*
 * Holds the setup of a multi-way windowed join: the input count, a predicate matrix and two window
 * states. Its run, cleanup and state-matching methods return fixed values and never touch queues
 * or states. The copy constructor shares the old operator's matrix reference and window size.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class WMJoinOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements WMJoinOperator {
	private ExpressionStr predicateMatrix[][];
	int[][] ProbeSequence;

	int numOfInputs = 0;

	public WMJoinOperatorImp(XATNode init) {
		super(init);
	}

	public WMJoinOperatorImp(XATNode init, int n) {
		super(init);
		this.numOfInputs = n;
	}

	public int getNumOfInputs() {
		return this.numOfInputs;
	}

	public void setNumOfInputs(int n) {
		this.numOfInputs = n;
	}

	public WMJoinOperatorImp(WMJoinOperatorImp oldop, XATNode newnode) {
		super(oldop, newnode);
		this.predicateMatrix = oldop.predicateMatrix;
		windowSize = oldop.windowSize;
	}

	/**
	 * Creates exactly two states of the given class whatever numOfInputs is. Reflection failures
	 * are printed and swallowed, and the window is applied only when it is positive.
	 */
	public void initState(String statetype) {
		try {
			states = new WOperatorState[2];
			states[0] = (WOperatorState) Class.forName(statetype).newInstance();
			states[1] = (WOperatorState) Class.forName(statetype).newInstance();

			states[0].setOperator(this);
			states[1].setOperator(this);

			if (windowSize > 0) {
				((WOperatorState) states[0]).setTimeWindow(windowSize);
				((WOperatorState) states[1]).setTimeWindow(windowSize);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int setStateID(int startID) {
		if (this.states == null)
			return startID;
		for (int i = 0; i < states.length; i++) {
			states[i].setStateID(startID);
			startID++;
		}
		return startID;
	}

	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
		return false;
	}

	@Override
	public boolean run() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	/**
	 * Reports success without rebuilding anything; hasUnmatchedState always returns false, so it
	 * has nothing to rebuild.
	 */
	public boolean recomputeUnmatchedState() {
		return true;
	}

	public String toToolTipString() {
		String s = new String();

		return s;
	}

	public boolean finalizeOperation() {
		return true;
	}

}
