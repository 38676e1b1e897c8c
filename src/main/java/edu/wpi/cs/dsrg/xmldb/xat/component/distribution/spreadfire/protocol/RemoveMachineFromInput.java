/*
 * Serializable notice naming an operator and a machine to unlink from its input side, built from a
 * Machine or from a raw address and port.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;

public class RemoveMachineFromInput implements ReplicationStyleProtocol, Serializable {

	private String _opID;
	private String _IP_address;
	private int _port;
	
	/**
	 * Uses the connection listener port, as AddMachineToInput does, so both notices yield the
	 * same hash code.
	 */
	public RemoveMachineFromInput(String opID, Machine m) {
		this._opID = opID;
		this._IP_address = m.getIPAddress();
		this._port = m.getConnectionListenerPort(); 
		
	}
	/**
	 * Public here, unlike the matching AddMachineToInput constructor, so callers outside the
	 * package can build it from a raw address.
	 */
	public RemoveMachineFromInput(String opID, String IP, int port) {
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
	
	public String getHashCode() {
		return _IP_address + _port;
	}
	
}
