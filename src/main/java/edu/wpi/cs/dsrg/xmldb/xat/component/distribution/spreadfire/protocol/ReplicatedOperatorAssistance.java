/*
 * Serializable message holding an operator number, a machine name and a state number, readable
 * through getters and changeable through setters after construction.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire.ReplicatedStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.io.Serializable;

public class ReplicatedOperatorAssistance 
	implements Serializable, ReplicationStyleProtocol {

	/**
	 * Package-private fields, so classes in this package may read or write them directly without
	 * the setters.
	 */
	int _operator;
	String _machine;
	int _statenumber;
	
	public ReplicatedOperatorAssistance(ReplicatedStreamOperator op, String machineName) {
		this._operator = op.getOperatorID();
		this._machine = machineName;
		// The two-argument form starts at state 0.
		this._statenumber = 0;
	}

	public ReplicatedOperatorAssistance(ReplicatedStreamOperator op, String machineName, int statenum) {
		this._operator = op.getObjectID();
		this._machine = machineName;
		this._statenumber = statenum;
	}

	//Access methods
	public int getOperatorID() {
		return _operator;
	}
	
	public String getMachineName() {
		return _machine;
	}
	
	public int getStateNumber() {
		return _statenumber;
	}
	
	public void setOperatorID(XATStreamOperator op) {
		this._operator = op.getObjectID();
	}
	
	public void setMachineName(String machineName) {
		this._machine = machineName;
	}
	
	/**
	 * Any int is accepted; no range is checked.
	 */
	public void setStateNumber(int statenum) {
		this._statenumber = statenum;
	}
	
}
