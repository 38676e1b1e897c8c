/*
 * Listens on one port and hands each accepted connection to its own daemon PacketReceiverHandler
 * thread, with every handler feeding the same receive pool. Handlers are kept in a list so that
 * requestStop can stop each one and then close the server socket, which breaks the blocking
 * accept.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class TupleReceiver extends Thread implements Runnable {
	/**
	 * The classes an object stream read from a socket may hold: the project's own and the JDK
	 * values and collections its messages carry. Every other class is refused before it is
	 * created. Each ObjectInputStream on a socket sets it.
	 */
	public static final ObjectInputFilter SOCKET_FILTER = ObjectInputFilter.Config.createFilter(
			"edu.wpi.cs.dsrg.**;java.lang.Object;java.lang.String;java.lang.Number;java.lang.Integer;"
			+ "java.lang.Long;java.lang.Float;java.lang.Double;java.lang.Boolean;java.lang.Enum;"
			+ "java.lang.StringBuffer;java.util.ArrayList;java.util.LinkedList;java.util.Vector;"
			+ "java.util.Hashtable;java.util.Properties;java.util.HashMap;java.util.HashSet;"
			+ "java.util.TreeMap;java.util.BitSet;java.util.Random;java.util.Date;java.util.Map$Entry;!*");

	private int port = -1;
	private PacketPool receivePool = null;
	private ArrayList tree;
	private ArrayList p;
	private boolean keepGoing;
	private volatile ServerSocket serverSocket = null;
	
	public TupleReceiver(int port,PacketPool receivePool,ArrayList tree)
		throws IOException {
		this.port = port;
		this.receivePool = receivePool;
		this.tree = tree;
		p = new ArrayList();
		keepGoing = true;
		
	}
	
	public synchronized void run() {
		try{
			// The socket is also stored in the volatile field so that requestStop, running on
			// another thread, can close it.
			ServerSocket socket = serverSocket = new ServerSocket(port);
			System.out.println("Starting TupleReceiver on port: " + port);
			int i = 0;
			while(keepGoing){
				Socket inc= socket.accept();
				// The counter i gives each handler a distinct index and thread name.
				PacketReceiverHandler tmp = new PacketReceiverHandler(inc,receivePool,i);
				tmp.setName("PacketReceiverHandler"+i);
				tmp.setDaemon(true);
				tmp.start();
				p.add(tmp);
				System.out.println("P-ArrayList Size: "+p.size() + "Buffer Size:" + inc.getReceiveBufferSize());
				i++;
			}
			
			
		}
		catch(IOException ioe){
			// Closing the socket from requestStop makes accept throw, so this message also appears
			// on a normal shutdown.
			System.out.println("Could not start the Tuple Receiver: " + ioe.getMessage());
		}
		finally{
			closeServerSocket();
		}
	}
	
	/**
	 * Reads the field once into a local so the null check and close act on the same socket; close
	 * errors are ignored because the socket is being discarded anyway.
	 */
	private void closeServerSocket() {
		ServerSocket s = serverSocket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
	
	public void requestStop() {
		System.out.println("Trying to interrupt the threads");
		for (int i=0; i<p.size();i++){
		PacketReceiverHandler stopHand = (PacketReceiverHandler)p.get(i);
		stopHand.requestStop();
		}
		keepGoing = false;
		closeServerSocket();
		this.interrupt();
		
		
	}
}
