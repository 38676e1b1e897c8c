package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

/**
 * The Accessor interface is used to access the clients that need a certain
 * tuple in the format of a packet.
 */

public interface Accessor {
    

	public Client[] getClients(String streamName);
	
	public void removeClient(Client clientName);
}
