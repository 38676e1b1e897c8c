/*
 * Abstract base for operator states that holds a state ID, a schema name, the owning stream
 * operator, a tuple count and two flags, plus a list of joining sub-state IDs. Subclasses and
 * callers keep the count up to date through the increment, decrement and set methods; nothing here
 * ties it to stored tuples.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.state;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class OperatorStateImp implements OperatorState, Serializable {

	/**
	 * state id
	 */
	protected int stateID;

	protected String stateSchemaName;

	/**
	 * The associated operator
	 */
	protected XATStreamOperator operator;

	protected int totalNumTuples;

	protected ArrayList joiningsubstates;

	protected boolean debugFlag = false;

	protected boolean isMatched = false;

	/**
	 * Only the ID carries over from the old state; the count restarts at zero, and the schema
	 * name, flags and sub-state list keep their defaults.
	 */
	public OperatorStateImp(OperatorStateImp oldstate, XATStreamOperator newop) {
		this.stateID = oldstate.stateID; // reuse the state ID
		totalNumTuples = 0;
		this.operator = newop; // a new operator is given

	}

	public OperatorStateImp(OperatorState oldstate, XATStreamOperator newop) {
		// The cast throws ClassCastException when the given state is not an OperatorStateImp.
		this((OperatorStateImp) oldstate, newop);
	}

	public OperatorStateImp(XATStreamOperator op) {
		this.operator = op;
		totalNumTuples = 0;
	}

	public OperatorStateImp() {
		totalNumTuples = 0;
	}

	@Override
	public void decreStateSize() {
		totalNumTuples--;
	}

	@Override
	public void decreStateSize(int decrement) {
		// The count is not clamped, so taking 3 from a count of 2 leaves -1.
		totalNumTuples = totalNumTuples - decrement;
	}

	@Override
	public boolean getDebugFlag() {
		return this.debugFlag;

	}

	@Override
	public XATStreamOperator getOperator() {
		return operator;
	}

	@Override
	public int getStateID() {
		return stateID;
	}

	@Override
	public String getStateSchemaName() {
		return this.stateSchemaName;
	}

	@Override
	public void setStateSchemaName(String name) {
		this.stateSchemaName = name;
	}

	@Override
	public void setStateSize(int size) {
		this.totalNumTuples = size;
	}

	@Override
	public int getStateSize() {
		return totalNumTuples;
	}

	@Override
	public void increStateSize() {
		totalNumTuples++;
	}

	/**
	 * increamental for state size
	 */
	@Override
	public void increStateSize(int increment) {
		totalNumTuples = totalNumTuples + increment;
	}

	@Override
	public boolean isMatched() {
		return isMatched;
	}

	@Override
	public void setDebugFlag(boolean flag) {
		this.debugFlag = flag;
	}

	@Override
	public void setMatched(boolean matched) {
		this.isMatched = matched;
	}

	@Override
	public void setOperator(XATStreamOperator curr_operator) {
		this.operator = curr_operator;
	}

	@Override
	public void setStateID(int id) {
		this.stateID = id;

	}

	@Override
	public void addJoiningSubStates(int substateID) {
		// The list is created on the first add, so getJoiningSubStates returns null until then.
		if (joiningsubstates == null) {
			joiningsubstates = new ArrayList();
		}
		// IDs are kept as decimal strings and duplicates are skipped, so adding 5 twice leaves a
		// single "5".
		if (!joiningsubstates.contains(Integer.toString(substateID))) {
			joiningsubstates.add(Integer.toString(substateID));
		}

	}

	@Override
	public ArrayList getJoiningSubStates() {

		// Returns the field itself, so changes a caller makes to the list change this state.
		return joiningsubstates;
	}
}
