package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * This class is responsible in receiving the packets and
 * sending them into the packet pool.
 *
 */
class PacketReceiverHandler extends Thread {
    private Socket incoming = null;
    private PacketPool pool = null;
    private int handlerNumber;
    private boolean keepGoing = false;

    /**
     * A PacketReceiverHandler Constructor.
     * Takes an already opened socket as its parameter.
     * This constructor associates the given socket for
     * this class.
     *
     * @param socket The socket to be monitored for any packets.
     * @param p The pool of packets which will be used to store
     * the packets received.
     * @param handlerNumber The assigned number for this thread.
     */
    public PacketReceiverHandler(Socket socket, PacketPool p, int handlerNumber) {
        this.incoming = socket;
        this.pool = p;
        this.handlerNumber = handlerNumber;
        this.setPriority(Thread.MAX_PRIORITY);
        keepGoing = true;
    }

    // The main running function for the PacketHandler.
    public synchronized void run() {
        Packet p = null;
        Object o = null;
        NetworkPacket np = null;

        try {
            ObjectInputStream in = new ObjectInputStream(incoming.getInputStream());
            in.setObjectInputFilter(TupleReceiver.SOCKET_FILTER);
            int counter = 0;
            while (keepGoing) {

                // Retrieve the object from InputStream.
                o = in.readObject();

                // Cast the object into a network packet.
                np = (NetworkPacket) o;

                // Retrieve each packet from the network packet and place it into
                // the packet pool.
                for (int j = 0; j < np.size(); j++) {
                    p = np.getPacket(j);

                    pool.addPacket(p);
                    counter++;
                }

                // Cleanup.
                o = null;
                np = null;
                p = null;

                if (counter >= 1000) {
                    counter = 0;
                    System.out.println("MORE THAN 1000 TUPLES HAVE BEEN RECEIVED. CALL RUNTIME GC");
                    Runtime.getRuntime().gc(); // send runtime GC every time received 1000 tuples
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }
                }
            }
            incoming.close();
        } catch (EOFException eofe) {
            try {
                incoming.close();
                requestStop();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        } catch (SocketException se) {
            System.out.println("Connection Failed: Cannot get stream data from " + incoming.getInetAddress() + ":" + incoming.getPort());
        } catch (Exception e) {
            System.out.println("BAD!");
            e.printStackTrace();
        } finally {
            try {
                incoming.close();
            } catch (Exception e) {
            }
        }
    }


    // Request to terminate the thread.
    public void requestStop() {
        keepGoing = false;
    }
}
