package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class TupleReceiver extends Thread implements Runnable {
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
			ServerSocket socket = serverSocket = new ServerSocket(port);
			System.out.println("Starting TupleReceiver on port: " + port);
			int i = 0;
			while(keepGoing){
				Socket inc= socket.accept();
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
			System.out.println("Could not start the Tuple Receiver: " + ioe.getMessage());
		}
		finally{
			closeServerSocket();
		}
	}
	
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
