/*
 * Serializable notice naming an operator and a machine to unlink from its output side; the
 * Machine-based constructor takes the tuple receiver port, as AddMachineToOutput does, so
 * getHashCode gives the same key for the same machine.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;

public class RemoveMachineFromOutput implements ReplicationStyleProtocol, Serializable {

	private String _opID;
	private String _IP_address;
	private int _port;
	
	public RemoveMachineFromOutput(String opID, Machine m) {
		this._opID = opID;
		this._IP_address = m.getIPAddress();
		this._port = m.getTupleReceiverPort(); 	
	}
	
	public RemoveMachineFromOutput(String opID, String IP, int port) {
		this._opID = opID;
		this._IP_address = IP;
		this._port = port;
	}
	
	public String getOperatorID() {
		return this._opID;
	}
	
	public String getTargetIP() {
		return this._IP_address;
	}
	
	public int getTargetPort() {
		return this._port;
	}
	
	/**
	 * IP text followed by port digits.
	 */
	public String getHashCode() {
		return _IP_address + _port;
	}
	
}
