/*
 * Serializable notice that names an operator and the address of a machine to link on its input
 * side, taking the port from the machine's connection listener.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;

//Notice to asociate a new machine with destination operators
public class AddMachineToInput implements ReplicationStyleProtocol, Serializable {

	private String _opID;
	private String _IP_address;
	private int _port;
	
	public AddMachineToInput(String opID, Machine m) {
		this._opID = opID;
		this._IP_address = m.getIPAddress();
		this._port = m.getConnectionListenerPort(); 
		
	}
	/**
	 * Package-private, so only this protocol package can build one from a raw address and port.
	 */
	AddMachineToInput(String opID, String IP, int port) {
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
