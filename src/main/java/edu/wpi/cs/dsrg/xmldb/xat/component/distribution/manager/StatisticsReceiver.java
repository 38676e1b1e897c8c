package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.manager;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.StatisticsTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.DistributedMigrationController;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The version of the StatisticsReceiver that implements a Runnable so that the DDM can have a StatisticsReceiver spawn a StatisticReceiverHandler
 * each time the StatisticsReceiver accepts a Socket.
 *
 */
@SuppressWarnings("serial")
public class StatisticsReceiver extends Thread implements Runnable {
    private int port = -1;
    private ArrayList handlers;
    private volatile boolean keepGoing;
    private volatile ServerSocket serverSocket;

    private boolean done = false;
    private StatisticsTable table;
    private Machine[] m;
    private DistributionManager dm;
    private DistributedMigrationController dmc;

    /**
     * The constructor for the StatisticsReceiver object that handles generating the number of StatisticReceiverHandlers required to take care of the tasks in the system.
     * @param port          - the port number that the receiver is listening at
     * @param sTable        - the StatisticsTable in order to store the LightWeightStatistic received from different machines
     * @param m             - the array of Machine which stores all the information of worker machines in the system
     * @param d             - the instance of the Distribution Manager, used for enforcing the adaptation if policy has decided.
     * @throws IOException  - Thrown if something is wrong with the socket
     */
    public StatisticsReceiver(int port, StatisticsTable sTable, Machine[] m, DistributionManager d, DistributedMigrationController dmc) throws IOException {
        this.port = port;
        handlers = new ArrayList();
        keepGoing = true;
        this.m = m;
        table = sTable;
        done = false;
        dm = d;
        this.dmc = dmc;
    }

    /**
     * Prncipal method that waits for connections and creates a StatisticReceiverHandler thread for each accepted connection until
     * the requested the StatisticsReceiver is requested to stop.
     *
     */
    public void run() {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(port);
            serverSocket = socket;
            System.out.println("Starting StatisticsReceiver on port: " + port);
            int i = 0;
            while (keepGoing) {
                Socket inc = socket.accept();
                StatisticReceiverHandler tmp = new StatisticReceiverHandler(inc, i, m, table, dm,dmc);
                tmp.setName("StatisticsReceiverHandler" + i);
                tmp.setDaemon(true);
                tmp.start();
                synchronized (handlers) {
                    handlers.add(tmp);
                    if (!keepGoing)
                        tmp.requestStop();
                }
                i++;
            }
        } catch (IOException ioe) {
            System.out.println("Could not start the Statistics Receiver: " + ioe.getMessage());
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
     * Used to set an internal variable to make the StatisticsReceiver obj stop receiving connections.
     * Also handles stopping the StatisticReceiverHandler threads.
     */
    public void requestStop(){
        synchronized (handlers) {
            keepGoing = false;
            Iterator i = handlers.iterator();
            while(i.hasNext()){
                StatisticReceiverHandler stop = (StatisticReceiverHandler)i.next();
                stop.requestStop();
            }
        }
        interrupt();
        ServerSocket s = serverSocket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }


}
