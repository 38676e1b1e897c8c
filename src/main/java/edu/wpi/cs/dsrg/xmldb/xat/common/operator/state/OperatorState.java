package edu.wpi.cs.dsrg.xmldb.xat.common.operator.state;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.ArrayList;

/**
 * This class is the interface for all classes which can be implemented to describe the state of an operator
 */
public interface OperatorState {
	/**
	 * Lowers the size counter by one. Nothing here checks the counter against the state's real
	 * contents.
	 */
	public void decreStateSize();

	/**
	 * decrement for state size
	 */
	public void decreStateSize(int decrement);

	/**
	 * Getter
	 *
	 * @return associate operator to this state
	 */
	public XATStreamOperator getOperator();

	/**
	 * Getter
	 *
	 * @return state's ID
	 */
	public int getStateID();

	/**
	 * Getter
	 *
	 * @return current state size
	 */
	public int getStateSize();

	/**
	 * Raises the size counter by one, the counterpart of decreStateSize().
	 */
	public void increStateSize();

	/**
	 * increamental for state size
	 */
	public void increStateSize(int increment);

	/**
	 * Setter
	 *
	 * @param curr_operator
	 *            Current operator
	 */
	public void setOperator(XATStreamOperator curr_operator);

	public void setStateSchemaName(String value);

	/**
	 * Setter
	 *
	 * @param id
	 *            Current state id
	 */
	public void setStateID(int id);

	public void setDebugFlag(boolean flag);

	/**
	 * Overwrites the counter that the incre and decre methods adjust.
	 */
	public void setStateSize(int size);

	public String getStateSchemaName();

	public boolean getDebugFlag();

	public boolean isMatched();

	public void setMatched(boolean matched);

	public void clearState();

	public void copyStateContent(OperatorState docState);

	/**
	 * Links another state to this one by its ID; the links are read back through
	 * getJoiningSubStates.
	 */
	public void addJoiningSubStates(int mpStateID);

	/**
	 * @return a list of joining sub states linked to this one
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList getJoiningSubStates();
}
