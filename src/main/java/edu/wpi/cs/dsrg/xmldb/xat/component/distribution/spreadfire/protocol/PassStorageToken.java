/*
 * Serializable token naming an operator, a state number and the machine meant to receive it; the
 * operator ID arrives as an int but is kept and returned as text.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol;

import java.io.Serializable;

public class PassStorageToken implements ReplicationStyleProtocol, Serializable {
	private String _operatorID;
	private int _stateNumber;
	private String _machineID;
	
	public PassStorageToken(int operatorID, String machineID) {
		_operatorID = ""+operatorID;
		// The two-argument form always uses state 0.
		_stateNumber = 0;
		_machineID = machineID;
	}

	public PassStorageToken(int operatorID, int stateNumber, String machineID) {
		_operatorID = ""+operatorID;
		_stateNumber = stateNumber;
		_machineID = machineID;
	}
	
	public String getOperatorID() {
		return _operatorID;
	}
	
	public int getStateNumber() {
		return _stateNumber;
	}

	public String getTargetMachineID() {
		return _machineID;
	}
	
}
