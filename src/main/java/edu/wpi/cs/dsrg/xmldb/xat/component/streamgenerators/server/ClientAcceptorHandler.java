/*
 * Serves one accepted socket on its own thread, speaking one of two protocols chosen by peeking at
 * the first byte and pushing it back so the chosen reader sees the whole stream. On the object
 * path each Packet must carry a SendStream: the handler opens a socket to its target, wraps it in
 * a Client, sends the stream's schema, registers the client with the PacketAdder, then tells the
 * target machine's listener to connect. On the line path acceptStreamClient checks the names,
 * replies, and subscribes one LineClient to every named stream.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.Connection;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ReceiveStream;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.SendStream;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleReceiver;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The handler class for the ClientAcceptor class. A distribution manager sends an object stream
 * of SendStream connections; a StreamClient sends one line with the names of its streams.
 *
 */
class ClientAcceptorHandler extends Thread {

    private Socket incoming;
    private PacketAdder adder;
    private AccessStream main;
    private int handlerNumber;

    public ClientAcceptorHandler(Socket i, PacketAdder adder, AccessStream main, int handlerNumber) {
        this.incoming = i;
        this.adder = adder;
        this.main = main;
        this.handlerNumber = handlerNumber;
    }

    public void run() {
        boolean enable = true;
        boolean objectStream = false;
        try {
            // The default one-byte pushback buffer is enough, since only the single peeked byte is
            // unread.
            PushbackInputStream is = new PushbackInputStream(incoming.getInputStream());
            int first = is.read();
            if (first == -1) {
                return;
            }
            is.unread(first);
            // An object stream starts with the byte 0xAC; a line of stream names never does.
            if (first != 0xAC) {
                // The line path returns with objectStream still false, so the finally block leaves
                // the socket open for the LineClient that now writes to it.
                acceptStreamClient(is);
                return;
            }
            objectStream = true;
            ObjectInputStream in = new ObjectInputStream(is);
            // The filter is set before the first readObject, so it governs every object read from
            // this socket.
            in.setObjectInputFilter(TupleReceiver.SOCKET_FILTER);
            // The loop only ends through an exception; an EOFException when the peer closes the
            // stream is swallowed silently.
            while (enable) {
                Object o = in.readObject();
                Packet cp = (Packet) o;
                Connection c = (Connection) cp.getObject();
                String streamName = new String(c.getStreamName());
                if (c instanceof SendStream) {
                    SendStream tempSend = (SendStream) c;
                    Socket toStream = new Socket(c.getToIPAddress(), c.getToPort());
                    Client client = new Client(toStream, c.getStreamLength(), handlerNumber);
                    
                    System.out.println("Creating new client:"+ toStream + handlerNumber);
                    
                    XATQueueSchema schema = main.getStream(streamName).getXATSchema();
                    Packet p = new Packet(streamName,schema, "schema");
                    // Client.send buffers this schema Packet in its NetworkPacket like any tuple,
                    // appending handlerNumber to the identifier; sending it before addClient puts
                    // it ahead of every tuple routed to this client.
                    client.send(p);
                    
                    adder.addClient(client, streamName);
                    //Connecting Back
                    Socket s = new Socket(tempSend.getToIPAddress(), tempSend.getToMachine().getConnectionListenerPort());
                    ObjectOutputStream os = new ObjectOutputStream(s.getOutputStream());
                    // The name is streamName plus handlerNumber, the same suffix Client adds to
                    // packet identifiers; for example stream "bids" on handler 3 becomes "bids3".
                    Connection c2 = new ReceiveStream(streamName+handlerNumber, c.getToOperator(), c.getToQueueNumber());
                    Packet p2 = new Packet("connect", c2);
                    os.writeObject(p2);
                    os.flush();
                    os.close();

                } else {
                    // Thrown into the generic catch below, which prints the trace; the finally
                    // block then closes the socket.
                    throw new Exception("The connection object sent to the stream generator is not of the type: Stream to Machine");
                }
            }
        } catch (EOFException e) {
        } // Ignore
        catch (SocketException se) {
            System.out.println(se.getMessage());
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (objectStream) {
                try {
                    incoming.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Serves a StreamClient: reads the line of stream names, answers "accepted" (or the reason
     * for refusing), sends each stream's schema and subscribes the client to the streams.
     */
    private void acceptStreamClient(InputStream is) throws Exception {
        String line = readLine(is);
        ArrayList names = new ArrayList();
        // The delimiters include '\n', so the line terminator is dropped and empty tokens are
        // skipped: "a,,b\n" gives a and b.
        StringTokenizer st = new StringTokenizer(line, ",\n");
        while (st.hasMoreTokens()) {
            names.add(st.nextToken());
        }
        OutputStream os = incoming.getOutputStream();
        String refusal = null;
        // An empty line, or one of only commas, yields no names and is refused.
        if (names.isEmpty()) {
            refusal = "No stream asked for";
        }
        // Checking stops at the first unknown name, so the reply names only that one.
        for (int i = 0; i < names.size() && refusal == null; i++) {
            if (!adder.isStream((String) names.get(i))) {
                refusal = "No such stream: " + names.get(i);
            }
        }
        if (refusal != null) {
            System.out.println("Refusing " + incoming.getInetAddress() + ": " + refusal);
            os.write((refusal + "\n").getBytes());
            os.flush();
            incoming.close();
            return;
        }
        os.write("accepted\n".getBytes());
        os.flush();

        Client client = new LineClient(incoming, names, handlerNumber);
        System.out.println("Creating new client:" + incoming + " for " + names);
        // Every schema is sent before the client joins any stream, so no tuple can reach it ahead
        // of a schema.
        for (int i = 0; i < names.size(); i++) {
            String streamName = (String) names.get(i);
            client.send(new Packet(streamName, main.getStream(streamName).getXATSchema(), "schema"));
        }
        for (int i = 0; i < names.size(); i++) {
            adder.addClient(client, (String) names.get(i));
        }
    }

    // reads up to and including the '\n'
    private String readLine(InputStream is) throws IOException {
        // Each byte becomes one char; at end of stream the text read so far is returned without a
        // '\n'.
        StringBuffer line = new StringBuffer();
        int c = 0;
        while (c != '\n') {
            c = is.read();
            if (c == -1) {
                break;
            }
            line.append((char) c);
        }
        return line.toString();
    }
}
