package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class holds the ArrayList of Clients for each stream.
 *
 */
public class ClientPool implements PacketAdder, Accessor {
    
	/** The HashMap to hold the streams. */
	private HashMap streamTable = null;

	/**
	 * The default Constructor for this class.
	 * */
	public ClientPool() {
		streamTable = new HashMap();
	}

	/**
	 * This Method is used to add a new Client to the ClientPool.
	 * 
	 * @param c
	 *            a Client
	 * @param streamName
	 *            the stream name
	 */
	public synchronized void addClient(Client c, String streamName)
			throws StreamNotFoundException {
		if((c == null) ||(streamName == null)){
			throw new IllegalArgumentException();
		}
		ArrayList al = (ArrayList) streamTable.get(streamName);
		if (al == null) {
			throw new StreamNotFoundException("No such Stream: " + streamName);
		}
		al.add(c);
	}

	/**
	 * This Method adds a new stream. If a stream exists with the same name then
	 * an exception is thrown.
	 * 
	 * @param streamName
	 *            the name of the stream to add
	 * @throws DuplicateStreamNameException
	 *             when there is a duplicate name
	 */
	public synchronized void addStream(String streamName)
			throws DuplicateStreamNameException {
		if ((streamName == null)) {
			throw new IllegalArgumentException();
		}
		if (streamTable.get(streamName) != null) {
			throw new DuplicateStreamNameException(
					"2 Streams cannot have the same Name");
		}
		streamTable.put(streamName, new ArrayList());
	}

	/**
	 * This Method is used to get the Clients attached to a particular stream.
	 * 
	 * @param streamName
	 *            the stream to search by
	 * @return a Array of clients
	 */
	public Client[] getClients(String streamName) {
		if (streamName == null) {
			throw new IllegalArgumentException();
		}
		ArrayList al = (ArrayList) streamTable.get(streamName);
		if (al == null) {
			return null;
		}
		synchronized (this) {
			return (Client[]) al.toArray(new Client[0]);
		}
	}

	/**
	 * @return the String[] of the stream names currently registered.
	 */
	public synchronized String[] getStream() {
		Set keySet = this.streamTable.keySet();
		return (String[]) keySet.toArray(new String[0]);
	}

	/**
	 * This Method is used to remove a Client from the ClientPool.
	 * 
	 * @param client
	 *            to be removed
	 * 
	 */
	public synchronized void removeClient(Client client){
		Collection c = this.streamTable.values();
		Iterator iter = c.iterator();
		while (iter.hasNext()) {
			ArrayList list = (ArrayList) iter.next();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == client)
					list.remove(i--);
			}
		}
		client.close();
	}

	/**
	 * This Method is used to remove a stream from the Client Pool.
	 * 
	 * @param streamName
	 *            to be removed
	 * 
	 */
	public synchronized void removeStream(String streamName)
			throws StreamNotFoundException {
		if (this.streamTable.get(streamName) == null) {
			throw new StreamNotFoundException();
		}
		this.streamTable.remove(streamName);
	}

	/**
	 * This Method cleans up all the Clients in the ClientPool.
	 * 
	 * @throws IOException
	 *             when an IO problem occurs
	 * */
	public synchronized void cleanup() throws IOException {
		Collection c = this.streamTable.values();
		Iterator iter = c.iterator();
		while (iter.hasNext()) {
			ArrayList list = (ArrayList) iter.next();
			for (int i = 0; i < list.size(); i++) {
				((Client) list.get(i)).close();
			}
		}
	}

	/**
	 * checks if the there is a stream with a given name
	 * 
	 * @param streamName
	 *            the name for which it is necessary to discover if it exists
	 * @returns true if there is a stream with streamName, false otherwise
	 */
	public boolean isStream(String streamName) {
		if (streamName == null) {
			throw new IllegalArgumentException();
		}
		if (streamTable.containsKey(streamName)) {
			return true;
		}
		return false;
	}
}
