package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.NetworkPacket;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * This Class is another primitive object used to keep track of a Client. This
 * is used by the ClientPool class.
 */
public class Client {
    
	/** The Socket for the client. */
	private Socket socket;

	/** The ObjectOutputStream. */
	protected ObjectOutputStream outputStream = null;

	/** A counter to keep track of the packet. */
	private int counter;
	
	private int clientNumber;

	/** The NetworkPacket. */
	private NetworkPacket np;
        
        /** The length of time the client will stream */
        private long timeToStream;
        
        private long startTime;

	/**
	 * This is the Constructor for this class.
	 * 
	 * @param socket
	 *            the Socket of the Client
	 * @param length
	 *            the time in milliseconds to stream to the client
	 * @param clientNumber
	 *            the number appended to packet identifiers
	 */
	public Client(Socket socket, long length, int clientNumber) throws IOException {
		this.socket = socket;
		this.outputStream = new ObjectOutputStream(socket.getOutputStream());
		this.np = new NetworkPacket(Integer.parseInt(System.getProperty("PACKET_SIZE")));
		this.counter = 0;
                this.timeToStream = length;
                this.startTime = System.currentTimeMillis();
                this.clientNumber = clientNumber;
                System.out.println("Will stream to " + socket + " for " + timeToStream + " milliseconds");
	}

	/**
	 * This Method is used to send a packet to the client.
	 * 
	 * @param packet
	 *            the packet to be sent
	 * @return false when the client should be unsubscribed, true otherwise
	 * 
	 * @throws IOException
	 *             when there is an IO problem
	 */
	public boolean send(Packet packet) throws IOException {
                long currentTime = System.currentTimeMillis();
                
                //If the time elapsed is greater than the specified length of time
                //then send what is left and unsubscribe
                if ((currentTime - startTime) > timeToStream){
                    outputStream.reset();
                    outputStream.writeObject(np);
                    outputStream.flush();
                    System.out.println("Done Streaming to " + socket);
                    return false;
                }
                //If the end flag is set then stop streaming and unsubscribe
		if (packet.getControlMessage().equalsIgnoreCase("end")) {
			System.out
					.println("End of the stream. Send remaining packet and unsubscribe the client");
			this.outputStream.reset();
			this.outputStream.writeObject(this.np);
			this.outputStream.flush();
			return false;
		}
		if (counter < this.np.totalSize()) {
                        String id = packet.getIdentifier();
                        Packet p = new Packet(id + clientNumber, packet.getObject());
			this.np.addPacket(p);
			counter++;
		} else {
			this.outputStream.reset();
			this.outputStream.writeObject(this.np);
			this.outputStream.flush();
                        this.np = null;
			this.np = new NetworkPacket(Integer.parseInt(System.getProperty("PACKET_SIZE")));
			counter = 1;
			String id = packet.getIdentifier();
                        Packet p = new Packet(id + clientNumber, packet.getObject());
			this.np.addPacket(p);
		}
		return true;
	}

	/**
	 * Closes the socket and outputStream.
	 */
	public void close() {
		try {
			this.np = null;
			this.counter = 0;
			this.socket.close();
			this.outputStream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * This returns a string representation of the host.
	 * 
	 * @return the String representation
	 */
	public String toString() {
		String ret = new String();
		ret = ret + this.socket.getInetAddress() + ":" + this.socket.getPort();
		return ret;
	}
}
