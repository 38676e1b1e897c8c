package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;

import java.io.IOException;
import java.net.Socket;
import java.util.Collection;
import java.util.HashSet;

/**
 * A Client that asked for its streams by name on one connection (the protocol of
 * streamgenerators.client.StreamClient). Every packet goes out at once as one
 * streamgenerators.Packet with the stream name as identifier, and the client stays subscribed
 * until every one of its streams has ended.
 */
public class LineClient extends Client {

	/** The names of the streams of this client that have not ended yet. */
	private HashSet openStreams;

	/**
	 * @param socket the socket of the client, after the "accepted" line was written on it
	 * @param streamNames the names of the streams the client asked for
	 * @param clientNumber the number of the handler that accepted the client
	 */
	public LineClient(Socket socket, Collection streamNames, int clientNumber) throws IOException {
		super(socket, Long.MAX_VALUE, clientNumber);
		openStreams = new HashSet(streamNames);
	}

	/**
	 * @return false when the packet ends the last open stream of this client
	 */
	public synchronized boolean send(Packet packet) throws IOException {
		String id = packet.getIdentifier();
		if (packet.getControlMessage().equalsIgnoreCase("end")) {
			write(new edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Packet(id, "end"));
			openStreams.remove(id);
			return !openStreams.isEmpty();
		}
		write(new edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Packet(id, packet.getObject(),
				packet.getControlMessage()));
		return true;
	}

	private void write(Object o) throws IOException {
		outputStream.reset();
		outputStream.writeObject(o);
		outputStream.flush();
	}
}
