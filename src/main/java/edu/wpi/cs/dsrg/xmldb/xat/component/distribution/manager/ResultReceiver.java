package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.manager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The ResultReceiver that implements a Runnable so that the DDM can have a ResultReceiver spawn a ResultReceiverHandler each time the ResultReceiver accepts a Socket.
 *
 */

@SuppressWarnings("serial")
public class ResultReceiver extends Thread implements Runnable {
    private int port = -1;
    private ArrayList handlers;
    private ArrayList fileNames;
    private volatile boolean keepGoing;
    private volatile ServerSocket serverSocket;

    private boolean done = false;
    private int totalNumMachines;

    /**
     * The constructor for the ResultReceiver object that handles generating the number of ResultReceiverHandlers required to take care of the tasks in the system.
     *
     * @param port                 - the port number that the receiver is listening at
     * @param machine              - the total number of machines that exist in the system
     * @exception IOException   - thrown if something is wrong with the socket
     *
     */
    public ResultReceiver(int port, int machine) throws IOException {
        this.port = port;
        handlers = new ArrayList();
        fileNames = new ArrayList();
        keepGoing = true;
        done = false;
        totalNumMachines = machine;
    }
    public Iterator getFileNames(){
        return fileNames.iterator();
    }
    public synchronized void addFileName(String filename){
        this.fileNames.add(filename);
    }
    public synchronized int getNumFileNames(){
        return fileNames.size();
    }

    /**
     *Prncipal method that waits for connections and creates an array of ResultReceiverHandler thread for each accepted connection until
     *the requested the ResultReceiver is requested to stop.
     *
     */
    public void run() {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(port);
            serverSocket = socket;
            System.out.println("Starting ResultReceiver on port: " + port);
            int i = 0;
            while (keepGoing) {
                Socket inc = socket.accept();
                ResultReceiverHandler tmp = new ResultReceiverHandler(inc, i, this);
                tmp.setName("ResultReceiverHandler" + i);
                tmp.setDaemon(true);
                tmp.start();
                synchronized (handlers) {
                    handlers.add(tmp);
                }
                i++;
            }
        } catch (IOException ioe) {
            if (keepGoing)
                System.out.println("Could not start the Result Receiver: " + ioe.getMessage());
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Used to see whether the ResultReceiverHandler objects are finished. Returns true only if there is one handler per machine
     * and none of them is still running. Return false if any single ResultReceiverHandler is still running.
     * @return - true if all of the ResultReceiverHandler are done delivering query result.
     */
    public boolean isDone() {
        synchronized (handlers) {
            if(handlers.size()!=totalNumMachines)
                return false;
            Iterator it = handlers.iterator();
            ResultReceiverHandler tmp;
            while (it.hasNext()) {
                tmp = (ResultReceiverHandler) it.next();
                if (tmp.isRunning())
                    return false;
            }
            return true;
        }
    }

    public void requestStop(){
        keepGoing = false;
        this.interrupt();
        ServerSocket s = serverSocket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }
}
