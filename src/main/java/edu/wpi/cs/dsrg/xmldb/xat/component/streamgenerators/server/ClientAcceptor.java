package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The ClientAcceptor class listens on a port for distribution managers and
 * starts a ClientAcceptorHandler for each connection, which adds the new
 * Clients to their streams.
 *
 */

public class ClientAcceptor implements Runnable {

    private boolean enable;
    private int port;
    private ServerSocket socket;
    private Thread t; // Thread, This class is run as a thread
    /**
     * This a Thread that handles requests to be added as a distributionManager
     */
    private Thread handler;
    /**
     * This object will do the adding of the clients into the datastructure
     */
    private PacketAdder adder;
    
    private AccessStream main;

    /**
     * The initial Constructor for this Class.
     *
     * @param portNumber - port number to listen on
     * @param addr - PacketAdder to handle the adding of Clients
     * @param main - AccessStream used to look up the streams
     * @throws IOException - When there is an IO error
     */
    public ClientAcceptor(int portNumber, PacketAdder addr, AccessStream main) throws IOException {
        this.port = portNumber;
        this.adder = addr;
        this.enable = true;
        this.socket = null;
        this.main = main;
        t = new Thread(this, "Acceptor");
        t.start();
    }

    public void run() {
        try {
            socket = new ServerSocket(port);
            System.out.println("Starting ClientAdder on port: " + port);
            int i = 1;
            while (true) {
                Socket inc = socket.accept();
                System.out.println("Connecting to a new distribution manager at"
                        + inc.getInetAddress());
                handler = new ClientAcceptorHandler(inc, adder, main, i);
                handler.setName("PacketReceiverHandler" + i);
                handler.setDaemon(true);
                handler.start();
                i++;
            }
        } catch (IOException ioe) {
            System.out.println("Could not start the Tuple Receiver: "
                    + ioe.getMessage());
            return;
        }
    }

    private String readLine(InputStream is) throws IOException {
        String streamNames;
        String temp = "";
        for (char c = '\0'; c != '\n'; temp = temp + c) {
            c = (char) is.read();
        }

        streamNames = temp;
        return streamNames;
    }

    /**
     * This Method will disable this Class.
     *
     * @throws IOException - thrown when the port clean up cannot be executed
     */
    public void disableAcceptor() throws IOException {
        this.enable = false;
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    /**
     * This method blocks waiting for the thread to die.
     *
     * @throws InterruptedException - thrown when the method is interrupted
     */
    public void join() throws InterruptedException {
        t.join();
    }
}
