package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.Connection;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ReceiveStream;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.SendStream;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * The handler class for the ClientAcceptor class.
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
        try {
            ObjectInputStream in = new ObjectInputStream(incoming.getInputStream());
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
                    client.send(p);
                    
                    adder.addClient(client, streamName);
                    //Connecting Back
                    Socket s = new Socket(tempSend.getToIPAddress(), tempSend.getToMachine().getConnectionListenerPort());
                    ObjectOutputStream os = new ObjectOutputStream(s.getOutputStream());
                    Connection c2 = new ReceiveStream(streamName+handlerNumber, c.getToOperator(), c.getToQueueNumber());
                    Packet p2 = new Packet("connect", c2);
                    os.writeObject(p2);

                } else {
                    throw new Exception("The connection object sent to the stream generator is not of the type: Stream to Machine");
                }
            }
        } catch (EOFException e) {
        } // Ignore
        catch (SocketException se) {
            System.out.println(se.getMessage());
        } catch (Exception e) {

            e.printStackTrace();

        }
    }
}
