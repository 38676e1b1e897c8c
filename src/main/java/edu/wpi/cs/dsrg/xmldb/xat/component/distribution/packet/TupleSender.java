/*
 * Opens one connection to a local port and announces a new query. It then streams every packet
 * taken from the send pool over that connection, writing each one as a text line to a log file.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ConnectionTable;

import java.io.File;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class TupleSender implements Runnable {
	private PacketPool pool;
	private ConnectionTable table;
	
	private volatile boolean enable;
	
	public TupleSender(PacketPool sendPool, ConnectionTable ct) {
		pool = sendPool;
		table = ct;
		
		enable = true;
	}
	
	public void run() {
		ObjectOutputStream outputStream = null;
		FileWriter outWriter=null;
		Socket sendTo=null;
		try{
			sendTo=new Socket("127.0.0.1", 16001);
			outputStream=new ObjectOutputStream(sendTo.getOutputStream());
			Packet p=new Packet("newquery", "My First Query", "newquery");
			outputStream.writeObject(p);
			File f = new File("sending_to_application.txt");			
			outWriter= new FileWriter(f);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Checking the pool size as well as the flag lets packets queued before requestStop still
		// be sent.
		while (enable || pool.size() > 0) {
			try {
				Packet p = pool.removePacket();
				
				// If setup failed, the stream is null and removed packets are discarded.
				if (outputStream!=null){
				outputStream.writeObject(p);
				if (outWriter!=null)
					outWriter.write(p.toString()+"\n");
				
				}
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Each close has its own try, so a failure in one still lets the others run.
		try { if (outWriter!=null) outWriter.close(); } catch (Exception e) { e.printStackTrace(); }
		try { if (outputStream!=null) outputStream.close(); } catch (Exception e) { e.printStackTrace(); }
		try { if (sendTo!=null) sendTo.close(); } catch (Exception e) { e.printStackTrace(); }
	}
	
	public void requestStop() {
		enable = false;
	}
}
