/*
 * Attaches a client by id, or throws StreamNotFoundException; also tests stream ids.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

public interface PacketAdder {
	public abstract void addClient(Client client, String qid) 
		throws StreamNotFoundException;
	
	public abstract boolean isStream(String sid);
}
