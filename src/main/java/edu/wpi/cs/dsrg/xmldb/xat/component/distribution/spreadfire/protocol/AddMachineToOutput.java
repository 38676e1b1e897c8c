/*
 * Serializable notice that names an operator and a machine to link on its output side, taking the
 * port from the machine's tuple receiver rather than its connection listener.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;

//Notice to asociate a new machine with source operators. 
public class AddMachineToOutput implements ReplicationStyleProtocol, Serializable {

	private String _opID;
	private String _IP_address;
	private int _port;
	
	public AddMachineToOutput(String opID, Machine m) {
		this._opID = opID;
		this._IP_address = m.getIPAddress();
		this._port = m.getTupleReceiverPort(); 
		
	}
	
	AddMachineToOutput(String opID, String IP, int port) {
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
		// Address text followed by port digits, so host hostA on port 9000 gives hostA9000.
		return _IP_address + _port;
	}
	
}
