/*
 * Each handler thread reads serialized objects from one worker connection until the stream ends,
 * an error occurs or its flag is cleared. Class names are screened by isAcceptedClass before any
 * class is resolved. LightWeightStatistic objects go into the shared StatisticsTable under the
 * Machine matched by name from the first statistic. Protocol messages are passed to the
 * DistributionManager or SpreadfireManager. Several handlers run at once and update the same
 * manager, which is why the counter increments lock on it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.manager;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.Deactivated;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.LocalMigrationFinishes;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.LocalMigrationStarts;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.OldPartitionsExpired;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.PartitionsToMove;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.Protocol;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.Received;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.StatisticsTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.DistributedMigrationController;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.AllStatesMoved;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.AllStatesRecomputed;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.ExecutionSynced;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.MigrationProtocol;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.PlanChanged;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.StatesFilled;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SyncTimestampObtained;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.manager.SpreadfireManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.DeactivateEmptyStateOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.ReplicatedOperatorAssistance;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.ReplicationStyleProtocol;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.SpreadfireEmergencyShutdown;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.net.SocketException;

/**
 * The StatisticReceiverHandler is used to accept the gather the information sent from the machines of the system. Each StatisticReceiverHandler is attached to a single machine.
 * After the StatisticReceiverHandler receives the LightWeightStatistic from the machine, it puts them into the StatsTable.
 *
 */
class StatisticReceiverHandler extends Thread {

    private  Socket incoming;

    private int handlerNumber;

    /**
     * Checked only before each readObject call, so clearing it does not wake a handler blocked
     * waiting for the next object.
     */
    private boolean enable;
    private StatisticsReceiver parent;
    /**
     * Holds the sentinel "empty" until the first LightWeightStatistic arrives; after that it keeps
     * that statistic's machine name for the rest of the connection.
     */
    private String machineName;
    private Machine[] m;
    /**
     * The entry of m whose name equals machineName; it stays null if no entry matches.
     */
    private Machine thisMachine;
    private StatisticsTable table;
    private DistributionManager ddm;
    private DistributedMigrationController migrationController;


    /**
     * The constructor for the Handler that creates the handler to take care of the connection accepted from the StatisticsReceiver.
     * Each handler will be assigned with a single machine.
     *
     * @param i             - the socket accepted by the Handler
     * @param handlerNumber - the ID of the handler
     */
    public StatisticReceiverHandler(Socket i, int handlerNumber, Machine[] m, StatisticsTable table, DistributionManager d, DistributedMigrationController mc) {
        incoming = i;
        this.handlerNumber = handlerNumber;
        enable = true;
        // Compared with equals at the first statistic check, so a machine really named "empty"
        // would repeat the lookup for every statistic it sends.
        machineName = new String("empty");
        this.table = table;
        this.m = m;

        ddm = d;
        this.migrationController = mc;
    }

    /**
     * Only clears the flag; run sees it after its current readObject returns, and the socket is
     * left open.
     */
    public void requestStop(){
        enable = false;
    }

    /**
     * The principal method of the Handler. Keeps read in the LightWeightStatistic from its machine, until it is requested to stop.
     * After the LightWeightStatistic is received, put them into the statsTable according to the Machine Name.
     *
     */
    public synchronized void run() {
        try {
            // The anonymous subclass overrides resolveClass so every class descriptor in the
            // stream, including field and array element types, must pass isAcceptedClass before it
            // is loaded. A rejected name raises InvalidClassException, which reaches the generic
            // catch below and ends the loop.
            ObjectInputStream in = new ObjectInputStream(incoming.getInputStream()) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isAcceptedClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "class not accepted");
                    return super.resolveClass(desc);
                }
            };
            while (enable) {
                Object o = in.readObject();
                if (o instanceof LightWeightStatistic) {
                    LightWeightStatistic lws = (LightWeightStatistic) o;
                    // The first statistic binds this connection to a machine; later statistics
                    // reuse thisMachine without checking their own names.
                    if(machineName.equals("empty")) {
                        machineName = lws.getMachineName();
                        // Scans the whole array without stopping, so if two entries share a name
                        // the later one wins.
                        for (int i = 0; i < m.length; i++) {
                           if (m[i].getMachineName().equals(machineName))
                               thisMachine=m[i];

                        }
                    }
                    // Each statistic is stored under the Machine object, not the name string.
                    table.put(thisMachine, lws);
                    System.out.println("Received lightWeightStats from machine " + machineName);
                } else {
                	// Dispatch order matters: an object that is both a Protocol and a
                	// ReplicationStyleProtocol or MigrationProtocol takes only the first matching
                	// branch. An object of none of these types is read and ignored.
                	if (o instanceof Protocol) {
                        /////////////////////////////////
                        //Beginning of AD PROTOCOL
                		if (o instanceof PartitionsToMove) {
                            ddm.setPartitionsToMove(true,((PartitionsToMove) o).getPartitionsToMove());
                        }
                		else if (o instanceof Deactivated) {
                            ddm.setDeactivatedMachine(((Deactivated) o).getDeactivatedMachine());
                        }
                		else if (o instanceof Received) {
                            ddm.setReceived(true);
                        }
                		else if (o instanceof OldPartitionsExpired) {
                            ddm.setOldPartitionsExpired(true);
                        }
                        else if (o instanceof LocalMigrationStarts) {
                            System.out.println("Received localMigrationStarts message from " + ((LocalMigrationStarts)o).getMachineName());
                            // Paired with the decrease below, so each starts message from a
                            // machine is balanced by its finishes message.
                            ddm.increaseLocalMigrationFlag();
                        }
                        else if (o instanceof LocalMigrationFinishes) {
                            System.out.println("Received localMigrationFinishes message from " + ((LocalMigrationFinishes)o).getMachineName());
                            ddm.decreaseLocalMigrationFlag();
                        }
                		//End of AD PROTOCOL
                        /////////////////////////////////
                	} else if (o instanceof ReplicationStyleProtocol) {
                        /////////////////////////////////
                        //Beginning of Spreadfire Protocol
                		if (o instanceof ReplicatedOperatorAssistance) {
                            System.out.println("Request to assist operator " + ((ReplicatedOperatorAssistance)o).getOperatorID() + ". Now granting.");
                            // Hands the distribution table, the statistics table, all machines and
                            // the requested operator and state number to SpreadfireManager, which
                            // grants the assistance.
                            SpreadfireManager.passToken(ddm.getDistributionTable(),
                                    table,
                                    m,
                                    ((ReplicatedOperatorAssistance)o).getOperatorID(),
                                    ((ReplicatedOperatorAssistance)o).getStateNumber());
                        } else if (o instanceof DeactivateEmptyStateOperator) {
                            SpreadfireManager.deactivateOperator(ddm.getDistributionTable(), m, (DeactivateEmptyStateOperator)o);
                        } else if (o instanceof SpreadfireEmergencyShutdown) {
                            System.out.println("Emergency Shutdown request received.  Now Granting...");
                            // Ends the distributed execution at once, without waiting for other
                            // acknowledgements.
                            ddm.terminateExecutionNow();
                        }
                		//End of Spreadfire Protocol
                        /////////////////////////////////
                	} else if (o instanceof MigrationProtocol) {
                        /////////////////////////////////
                        //Beginning of Migration Protocol
                        if (o instanceof SyncTimestampObtained){
                            // Each machine sends its own maximum timestamp; the manager receives
                            // one call per message and gathers them across handlers.
                            long synctime = ((SyncTimestampObtained)o).getMaxTimestamp();
                            System.out.println("DM stats: received sync timestamp from one machine: "+synctime);
                            ddm.addTimeStampReceived(synctime);
                        } else if(o instanceof ExecutionSynced){
                            // A plain field write with no lock, unlike the counters below.
                            ddm.allExecutionSynced = true;
                            System.out.println("DM stats: received all sync ack from root op.");
                        } else if (o instanceof PlanChanged){
                            // Several handler threads, one per worker, increment this shared
                            // counter. ++ is a read-modify-write, so without the lock on ddm two
                            // acknowledgements arriving together could be counted once.
                            synchronized (ddm) { ddm.planChangedFlagReceived++; }
                            System.out.println("DM stats: received planChanged ack from one machine");
                        } else if (o instanceof StatesFilled){
                            synchronized (ddm) { ddm.statesFilledFlagReceived++; }
                            System.out.println("DM stats: received statesfilled ack from one machine");
                        } else if (o instanceof AllStatesMoved){

                        } else if (o instanceof AllStatesRecomputed){

                        }
                		//End of Migration Protocol
                	}
                }  
            }
        } catch (EOFException eofe) {
            // End of stream means the worker closed its side. This is the only path where the
            // handler closes the socket itself.
            try {
                incoming.close();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        } catch (SocketException se) {
            // Reports which remote host and port failed.
            System.out.println("Connection Failed: Cannot get stream data from " + incoming.getInetAddress() + ":" + incoming.getPort());
        } catch (StreamCorruptedException se) {
            // The header or an object's bytes did not match the serialization format; the cause,
            // if any, is printed as well.
            System.err.println("StreamCorruptedException: " + se.getLocalizedMessage());
            se.printStackTrace();
            if (se.getCause() != null) se.getCause().printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example: "[[Ljava.lang.String;" loses both "[" to give "Ljava.lang.String;", then the L and
     * ; to give "java.lang.String", which passes the java.lang check. "[I" becomes "I" and passes
     * on length. "java.lang.reflect.Proxy" fails because a dot follows the prefix.
     */
    private static boolean isAcceptedClass(String name) {
        while (name.startsWith("["))
            name = name.substring(1);
        if (name.length() == 1)
            return true;
        if (name.startsWith("L") && name.endsWith(";"))
            name = name.substring(1, name.length() - 1);
        if (name.startsWith("edu.wpi.cs.dsrg.") || name.startsWith("java.util.") || name.startsWith("java.math."))
            return true;
        // Accepts only classes directly in java.lang, not its subpackages, because any further dot
        // after the prefix rejects the name.
        return name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0;
    }
}
