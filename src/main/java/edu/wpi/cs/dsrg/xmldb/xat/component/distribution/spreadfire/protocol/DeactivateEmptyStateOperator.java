/*
 * Serializable message identifying an operator by its numeric ID and a machine by name; either
 * constructor or the setters may fill the two fields, and each operator-taking variant reads only
 * getOperatorID.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire.ReplicatedStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.io.Serializable;

public class DeactivateEmptyStateOperator implements ReplicationStyleProtocol, Serializable {

	int _operator;
	String _machine;
	
	public DeactivateEmptyStateOperator(ReplicatedStreamOperator op, String machineName) {
		this._operator = op.getOperatorID();
		this._machine = machineName;
	}
	
	public DeactivateEmptyStateOperator(int opID, String machineName) {
		this._operator = opID;
		this._machine = machineName;
	}
	
	//Access methods
	public int getOperatorID() {
		return _operator;
	}
	
	public String getMachineName() {
		return _machine;
	}

	/**
	 * Stores only the operator's ID, so the message carries no operator object when serialized.
	 */
	public void setOperator(XATStreamOperator op) {
		this._operator = op.getOperatorID();
	}
	
	public void setOperator(int opID) {
		this._operator = opID;
	}
	
	public void setMachineName(String machineName) {
		this._machine = machineName;
	}
}
