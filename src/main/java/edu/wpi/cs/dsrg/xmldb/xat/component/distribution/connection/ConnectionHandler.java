/*
 * Runs one thread per accepted socket: it reads serialized Packets in a loop and dispatches each
 * payload by its runtime type. Partition-adaptation Protocol messages, MigrationProtocol messages
 * and replication-style messages are mostly handed to the DistributedExecutionController. Any
 * other payload is treated as a Connection that wires operator inputs and outputs, switches
 * operators on or off, or moves operator state. Operator IDs are resolved against the
 * StatisticsGatherer's known-operator registry. Connections are recorded in the input and output
 * ConnectionTables shared with the listener, and cross-message progress is kept in controller
 * fields such as inGlobalAdaptation, migrationkeeper, treeLocked and the manager socket. Any
 * exception thrown while handling a message ends the loop and closes the socket.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPersistentQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.StreamSplitOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire.ReplicatedStreamSplitOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire.ReplicatedStreamSplitOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.HashStatePartitionGroup;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.ComputePartitionsToMove;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.DeactivatePartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.ForcePartitionsToPush;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.Protocol;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.ReactivatePartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.ReceivePartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.ReceivePartitionsInTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.SendDuplicatePartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.SendPartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.StopDuplicatePartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.SubPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.ExecutionSynced;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.GetSyncTimeStamp;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.MigrationProtocol;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.PlanChanged;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.RequestedState;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SendOperatorsToFillStates;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SendStateToMachine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SendSubPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SendSyncFlag;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.StatesFilled;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SyncTimestampObtained;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.PacketPool;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleReceiver;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.AddMachineToInput;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.AddMachineToOutput;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.PassStorageToken;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.RemoveMachineFromInput;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.RemoveMachineFromOutput;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.ReplicationStyleProtocol;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.SpreadfireEmergencyShutdown;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This connection handler is a generic connection handler that handles all
 * connection requests not taken by the parent thread.
 */
class ConnectionHandler extends Thread {
   private Socket incoming; // Socket just accepted by the ConnectionListener

   private PacketPool pool; // Pool of Packets... may not have a use yet.

   private int handlerNumber; // Number of this handler..name of handler

   /**
    * Volatile so that a requestStop() call from another thread is seen by the run loop. It is only
    * tested between packets, so a handler blocked in readObject stops after the next packet
    * arrives or the stream ends.
    */
   private volatile boolean keepGoing; // cleared by requestStop()

   /**
    * Shared with the listener and the other handlers. Entries are keyed by stream name
    * (ReceiveStream), by sender operator ID (ReceiveData) or by operator (replication messages),
    * and a value may be a single OperatorQueue or a Hashtable of per-machine input streams.
    */
   private ConnectionTable inConnections; // Table of all the input Connections

   /**
    * Keyed by operator. A value is either one ObjectOutputStream for a single downstream machine
    * or a Hashtable of streams for fan-out, keyed by machine IP (partitioned SendData) or by the
    * machine hash code carried in replication messages.
    */
   private ConnectionTable outConnections; // Table of all the output
   // Connections
   private StatisticsGatherer stats;

   /**
    * The controller that carries out most protocol requests. It also holds the shared migration
    * and adaptation state this handler reads and writes, such as migrationkeeper, treeLocked,
    * inGlobalAdaptation, sStat and outStat.
    */
   private DistributedExecutionController dExec;


   /**
    * Creates a new ConnectionHandler.
    * 
    * @param socket Socket just accepted by the ConnectionListener
    * @param in ConnectionTable of all the input Connections
    * @param out ConnectionTable of all the output Connections
    * @param handlerNumber Name of this handler
    * @param exec execution controller that carries out the received requests
    */
   public ConnectionHandler(Socket socket, ConnectionTable in,
         ConnectionTable out, int handlerNumber,
         DistributedExecutionController exec) {
      // Only stored here; the stream is opened in run(), so constructing a handler does no I/O and
      // blocks on nothing.
      this.incoming = socket;
      this.handlerNumber = handlerNumber;
      keepGoing = true;
      inConnections = in;
      outConnections = out;
      // Every operator lookup in run() iterates this gatherer's known operators. An operator
      // removed from it (as in the SendSubPlan step) can no longer be addressed by later messages
      // on any handler.
      stats = StatisticsGatherer.getStatisticsGather();
      // The controller instance is passed in rather than looked up, so all handlers of one
      // listener act on the same execution state.
      dExec = exec;
   }


   /**
    * Reads packets from the incoming socket and dispatches each one until the stream ends.
    */
   @Override
   synchronized public void run() {
      boolean enable = true;
      ObjectInputStream in;
      try {
         // Construct Input Stream
         in = new ObjectInputStream(incoming.getInputStream());
         // Applies the tuple receiver's deserialization filter to this stream, so every readObject
         // call below is checked against that filter before an object is built.
         in.setObjectInputFilter(TupleReceiver.SOCKET_FILTER);
         

         // Each iteration blocks for one Packet and handles it completely before reading the next.
         // Messages from one socket are therefore processed strictly in arrival order, and a slow
         // handler branch (a sleep or a socket connect) delays everything behind it on this
         // connection.
         while (enable && keepGoing) {
            // Reset for each packet so that an ID that matches nothing leaves operator null
            // instead of reusing the operator found for the previous packet.
            XATStreamOperator operator=null;
            Object o = in.readObject();
            // Every object on the stream must be a Packet; anything else throws
            // ClassCastException, which is caught at the end of run() and ends this handler.
            Packet cp = (Packet) o;

            Connection c = null;
            Object curO = cp.getObject();
            // Partition-adaptation messages form a sequence: ComputePartitionsToMove, then
            // DeactivatePartitions, SendPartitions, ReceivePartitions or ReceivePartitionsInTree,
            // and finally ReactivatePartitions. The controller's inGlobalAdaptation flag is set at
            // the start of the sequence and cleared at the end.
            if (curO instanceof Protocol) { //the partition adaptation protocol messages
               System.out.println("\nReceiving Partition Adaptation Protocol.");
               //1. ComputePartitionsToMove
               if (curO instanceof ComputePartitionsToMove) {
                  // IDs in these messages are compared as strings with each operator's OBJECT_ID
                  // property, so the sender must format them exactly as that property does. The
                  // first match wins.
                  String operatorNumber=((ComputePartitionsToMove)curO).getOperatorID();
                  //retrieve the operator from the stats
                  Iterator j = stats.getAllKnownOperators();
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                        operator=temp;
                        break;
                     }
                  }
                  System.out.println("Compute partitions to move from the tree.");
                  // Set before computing, so the controller is already marked as in a global
                  // adaptation while the partitions to move are chosen. Only ReactivatePartitions
                  // or StopDuplicatePartitions clear it again.
                  dExec.inGlobalAdaptation = true;
                  dExec.computePartitionsToMoveInTree(operator, ((ComputePartitionsToMove)curO).getRate());
               }
               
               //2. deactivate partitions that will move out
               else if(curO instanceof DeactivatePartitions) { 
                  String parentNumber=((DeactivatePartitions)curO).getOperatorID();
                  XATStreamOperator parentOper=null;
                  Iterator j = stats.getAllKnownOperators();
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     if(temp.getProperty("OBJECT_ID").equals(parentNumber)) {
                        parentOper=temp;
                        break;
                     }
                  }         
                  parentOper.getNode().getChildren();
                  // The sender machine's IP tells the controller where the partitions being
                  // deactivated came from.
                  String senderIPAddr = ((DeactivatePartitions)curO).getSenderMachine().getIPAddress();
                  dExec.inGlobalAdaptation = true;
                  // Also marks the adaptation as running, since this machine may receive
                  // DeactivatePartitions without having received ComputePartitionsToMove.
                  dExec.deactivatePartitionsInTree(((DeactivatePartitions)curO).getPartitionsToMove(), senderIPAddr);
               }
               
               //3. in the sender machine, send partitions that's moving out to receiver machine
               else if(curO instanceof SendPartitions) { 
                  String operatorNumber=((SendPartitions)curO).getOperatorID();
                  //retrieve the operator from the stats
                  Iterator j = stats.getAllKnownOperators();
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                        operator=temp;
                        break;
                     }
                  }  
                  
                  // The parts to send and the receiving Machine both come from the message; the
                  // controller performs the transfer.
                  dExec.sendPartitionsInTree(((SendPartitions)curO).getPartsToSend(),((SendPartitions)curO).getReceiverMachine());
               }  
               
               //4. in the receiver machine, receive partitions that's moving out to receiver machine
               else if(curO instanceof ReceivePartitions) { 
                  String operatorNumber=((ReceivePartitions)curO).getOperatorID();
                  //retrieve the operator from the stats
                  Iterator j = stats.getAllKnownOperators();
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                        operator=temp;
                        break;
                     }
                  }   
                  System.out.println("Receive protocol to receive moved partitions");
                  
                 // Hands over the operator found by OBJECT_ID together with the partition IDs and
                 // partition contents carried in the message. The two lists are passed as they
                 // came.
                 dExec.receivePartitions(operator, ((ReceivePartitions)curO).getPartitionsIDs(), ((ReceivePartitions)curO).getPartitions());
               }  
               
               //5. receive partitions protocol in Tree              
               else if(curO instanceof ReceivePartitionsInTree) { 
                  System.out.println("Receive protocol to receive moved partitions in Tree");
                  // The tree-wide variant needs no operator lookup; the controller places the
                  // partitions using only their IDs.
                  dExec.receivePartitionsInTree(((ReceivePartitionsInTree)curO).getPartitionsIDs(), 
                     ((ReceivePartitionsInTree)curO).getPartitions()); 
               }          
               
               //6. reactivate partitions that are moved in
               else if(curO instanceof ReactivatePartitions) { 
                  String parentNumber=((ReactivatePartitions)curO).getOperatorID();
                  XATStreamOperator parentOper=null;
                  Iterator j = stats.getAllKnownOperators();
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     if(temp.getProperty("OBJECT_ID").equals(parentNumber)) {
                        parentOper=temp;
                        break;
                     }
                  }         
                  parentOper.getNode().getChildren();
                  System.out.println("Receive protocol to reactivate partitions");
                  // Reactivation is the last step of the adaptation sequence, so the flag is
                  // cleared only after the controller has reactivated the moved-in partitions for
                  // the target machine.
                  dExec.reactivatePartitionsInTree(((ReactivatePartitions)curO).getPartitionsToActivate(), ((ReactivatePartitions)curO).getToMachine());
                  dExec.inGlobalAdaptation = false;
               }
               
               else if(curO instanceof ForcePartitionsToPush) {
                  String operatorNumber=((ForcePartitionsToPush)curO).getOperatorID();
                  //retrieve the operator from the stats
                  Iterator j = stats.getAllKnownOperators();
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                        operator=temp;
                        break;
                     }
                  }   
                  
                  System.out.println("Yes, receive the forcePartitionsToPush message.");
                  // The rate from the message is passed with the operator found by OBJECT_ID.
                  dExec.forcePartitionsToPush(operator, ((ForcePartitionsToPush)curO).getRate());
               }
               
               //Partial replication protocol message
               else if(curO instanceof SendDuplicatePartitions) {
                  // Partial replication is bracketed like adaptation: SendDuplicatePartitions sets
                  // the flag and StopDuplicatePartitions clears it, each acting on the from/to
                  // machine pair in the message.
                  dExec.inGlobalAdaptation = true;
                  ArrayList partitions = ((SendDuplicatePartitions)curO).getPartitionsToDuplicate();
                  Machine fromM = ((SendDuplicatePartitions)curO).getFromMachine();
                  Machine toM = ((SendDuplicatePartitions)curO).getToMachine();
                  dExec.sendDuplicatePartitions(partitions, fromM, toM);
               }
               else if(curO instanceof StopDuplicatePartitions) {
                  ArrayList partitions = ((StopDuplicatePartitions)curO).getPartitionsToStopDuplicate();
                  Machine fromM = ((StopDuplicatePartitions)curO).getFromMachine();
                  Machine toM = ((StopDuplicatePartitions)curO).getToMachine();
                  dExec.stopDuplicatePartitions(partitions, fromM, toM);
                  // Cleared after stopDuplicatePartitions returns, so the adaptation flag stays
                  // set for the whole stop.
                  dExec.inGlobalAdaptation = false;
               }
            }
            
            
            else if(curO instanceof MigrationProtocol) {
            
               //migration cost subprotocol
               if(curO instanceof GetSyncTimeStamp) {
                  ArrayList oldSubplanOperators = new ArrayList();
                  XATStreamOperator oldSubplanRootOperator = null;
                  ArrayList leafOperators=new ArrayList();
                  ArrayList activeLeafOperators=new ArrayList();
                  dExec.getTree()[0].appendMigrationActivity("\n\n\n ******* New Migration Process Activated by DM ********");
                  System.out.println("\n ~~~ MigrationProtocol ~~~ : local sync timestamp requested by DM");
                  ArrayList leafOperatorIDs = ((GetSyncTimeStamp)curO).getLeafOperatorIDs();
                  ArrayList subplanOperatorIDs = ((GetSyncTimeStamp)curO).getOperatorIDs();
                  int oldrootid = ((GetSyncTimeStamp)curO).getOldSubplanRootOpID();
                  // Requires at least two subplan operator IDs; with fewer, get(1) throws and the
                  // handler ends.
                  dExec.getTree()[0].appendMigrationActivity("\n Op "+subplanOperatorIDs.get(0)+
                        " and Op "+subplanOperatorIDs.get(1)+" are to be switched");
                  dExec.getTree()[0].appendMigrationActivity("\n\n ~~~ MigrationProtocol ~~~ : received local sync timestamp request from DM");
                  dExec.getTree()[0].appendMigrationActivity("\n peek input queues of leaf operators: "+leafOperatorIDs);
                  
                  XATTree[] trees = dExec.getTree();
                  // Scans every node of every query tree. IDs are compared as strings built with
                  // Integer.toString, so operator 7 matches the list entry "7". An operator can be
                  // a leaf and a subplan operator at once.
                  for(int i=0; i<trees.length; i++) {
                     XATTree querytree = trees[i];
                     XATNode[] nodes = querytree.convertToArray();
                     for (int j = 0; j < nodes.length; j++) {
                        XATStreamOperator op = nodes[j].getStreamOperator();  //get all operators in the query tree
                        String id = Integer.toString(op.getObjectID());
                        if(leafOperatorIDs.contains(id)) {
                           leafOperators.add(op);  //all leaf ops.
                           if(op.isActive()) 
                              activeLeafOperators.add(op);
                        }
                        if(subplanOperatorIDs.contains(id)) {
                           oldSubplanOperators.add(op);
                           op.setIsSubPlanOperator(true);
                        }
                        // An old root ID of -1 means no root operator is named, and
                        // oldSubplanRootOperator then stays null.
                        if(oldrootid!=-1&&oldrootid==Integer.parseInt(id)) {
                           oldSubplanRootOperator = op;
                           op.setIsSubPlanRootOperator(true);
                        }
                     }
                  }   
                  // Clearing the field makes getMigrationkeeper() the point where this migration's
                  // keeper is obtained. The following lines use the field directly, which relies
                  // on that call having filled it.
                  dExec.migrationkeeper = null;  //reset the migrationkeeper of the last migration
                  dExec.getMigrationkeeper().setLeafOperators(leafOperators);
                  dExec.migrationkeeper.setActiveLeafOperators(activeLeafOperators);
                  dExec.migrationkeeper.setOldSubplanOperators(oldSubplanOperators);
                  dExec.migrationkeeper.setOldSubplanRootOperator(oldSubplanRootOperator);
                  
                  //after getting active leaf ops. turn them all off.
                  dExec.getTree()[0].appendMigrationActivity("\n active leaf operators to peek: ");
                  // Pausing the active leaves before peeking keeps their input queue heads from
                  // being consumed while the timestamps are read. SendSubPlan later reactivates
                  // exactly this list.
                  for(int i=0; i<activeLeafOperators.size(); i++) {
                     dExec.getTree()[0].appendMigrationActivity(" "+((XATStreamOperator)activeLeafOperators.get(i)).getObjectID());
                     ((XATStreamOperator)activeLeafOperators.get(i)).setActive(false);
                  }
                  //now peek the input queue of those leaf operators...
                  long currentmaxtime=0;
                  // Only children that are not XATNodes are peeked, meaning inputs fed from
                  // outside the tree; empty queues are skipped. The result is the largest
                  // getMaxTimeStamp among the queue heads, so heads at 120 and 95 give 120. If
                  // every queue is empty the reply is 0.
                  for(int i=0; i<activeLeafOperators.size(); i++) {
                     XATStreamOperator op = (XATStreamOperator)activeLeafOperators.get(i);
                     Object[] cnodes = op.getNode().getChildren();
                     for(int k=0; k<cnodes.length; k++) {
                        if(cnodes[k] instanceof XATNode)
                           continue;
                        else { //a leaf operator
                           if(op.getInputQueue(k).getQueueSize()==0)
                              continue;
                           else {
                              System.out.println("peek input queue "+k+" of operator "+op);
                              dExec.getTree()[0].appendMigrationActivity("\npeek input queue "+k+
                                 " of operator "+op.getObjectID());
                              long temptime = op.getInputQueue(k).peek(op).getMaxTimeStamp();
                              if(temptime>currentmaxtime) currentmaxtime = temptime;
                           }
                        }
                     }
                  }
                  System.out.println("Now send the sync time back to DM: "+currentmaxtime);
                  dExec.getTree()[0].appendMigrationActivity("\n Now send the sync time back to DM:  "+currentmaxtime);
                  SyncTimestampObtained st = new SyncTimestampObtained(currentmaxtime);
                  // The manager socket and its ObjectOutputStream are created on first use and
                  // then reused by later replies. Opening a second ObjectOutputStream on the same
                  // socket would write a new stream header into the middle of the stream. A
                  // failure is only printed, so the manager may receive no reply.
                  try {
                     if (dExec.sStat == null) {
                        dExec.sStat = new Socket(dExec.getConfig().getManagerIPAddress(),DistributedExecutionController.MANAGER_STATISTICS_PORT);
                     }
                     if (dExec.outStat == null) {
                        dExec.outStat = new ObjectOutputStream(dExec.sStat.getOutputStream());
                     }
                     dExec.outStat.writeObject(st);
                     dExec.outStat.flush();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
               
               else if(curO instanceof SendSyncFlag) {
                  // Relies on GetSyncTimeStamp having filled the migration keeper for this
                  // migration.
                  dExec.migrationkeeper.getActiveLeafOperators();
                  XATStreamOperator oldSubplanRootOperator = dExec.migrationkeeper.getOldSubplanRootOperator();
                  long synctime = ((SendSyncFlag)curO).getSyncTimestamp();
                  
                  System.out.println("\n~~~ MigrationProtocol ~~~ : receive system sync timestamp: "+synctime);
                  dExec.getTree()[0].appendMigrationActivity("\n\n ~~~ MigrationProtocol ~~~ : receive system sync timestamp: "+synctime);
                  ArrayList oldops = dExec.getMigrationkeeper().getOldSubplanOperators();
                  // Stops all old subplan operators once the system-wide sync timestamp is known.
                  for(int i=0; i<oldops.size(); i++)
                     ((XATStreamOperator)oldops.get(i)).setActive(false);
                  
                  // With no subplan root operator the branch ends here and no ExecutionSynced
                  // acknowledgement is sent to the manager.
                  if (oldSubplanRootOperator!=null) {
                     oldSubplanRootOperator.setIsSynced(true);
                     // Polls the root's synced flag every 500 ms and continues once it reads true.
                     // An InterruptedException here escapes to the outer handler and ends this
                     // connection.
                     while(!oldSubplanRootOperator.getIsSynced()) {
                        Thread.sleep(500);
                     }
                     System.out.println("Now send the sync ack back to DM.");
                     dExec.getTree()[0].appendMigrationActivity("\n Now send the sync ack back to DM.");
                     ExecutionSynced es = new ExecutionSynced();
                     try {
                        if (dExec.sStat == null) {
                           dExec.sStat = new Socket(dExec.getConfig().getManagerIPAddress(),DistributedExecutionController.MANAGER_STATISTICS_PORT);
                        }
                        if (dExec.outStat == null) {
                           dExec.outStat = new ObjectOutputStream(dExec.sStat.getOutputStream());
                        }
                        dExec.outStat.writeObject(es);
                        dExec.outStat.flush();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     // Cleared after the acknowledgement so the next migration starts with the
                     // root marked unsynced.
                     oldSubplanRootOperator.setIsSynced(false);
                  } 
               }
               
               else if(curO instanceof SendSubPlan) {
                  ArrayList oldstates = new ArrayList();
                  SubPlan subplan = new SubPlan();
                  ArrayList oldSubplanOperators = dExec.migrationkeeper.getOldSubplanOperators();
                  //lock the scheduler
                  dExec.getCurrentScheduler().isLocked=true;
                  try {
                     // Waits in one-second steps for any other holder of treeLocked, then claims
                     // it. The tree is released before the PlanChanged reply, so rewiring the tree
                     // and the reply are ordered.
                     while(dExec.treeLocked) {
                        System.out.println("Connection Listerner: tree is locked.");
                        Thread.sleep(1000);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  dExec.treeLocked = true;
                  for(int i=0; i<oldSubplanOperators.size(); i++)
                     ((XATStreamOperator)oldSubplanOperators.get(i)).setActive(false);
                  // Resumes the leaf operators that GetSyncTimeStamp paused, now that the old
                  // subplan operators are stopped.
                  ArrayList activeleafops=dExec.getMigrationkeeper().getActiveLeafOperators();
                  for(int i=0; i<activeleafops.size(); i++) {
                     ((XATStreamOperator)activeleafops.get(i)).setActive(true);
                  }
                  subplan = ((SendSubPlan)curO).getSubPlan(); //this is the new subplan received.
                  System.out.println("\n~~~ MigrationProtocol ~~~ : receive subplan from DM: "+subplan);
                  dExec.getTree()[0].appendMigrationActivity("\n\n ~~~ MigrationProtocol ~~~ : received subplan from DM: "+subplan);
                  //collect the states of the old subplan operators
                  for(int i=0; i<oldSubplanOperators.size(); i++) {
                     XATStreamOperator op = (XATStreamOperator)oldSubplanOperators.get(i);
                     OperatorState[] states = op.getState();
                     for(int j=0; j<states.length; j++)
                        oldstates.add(states[j]); //all states collected
                     stats.removeQueryObject(op); //remove the operator from statistics gatherer so it won't be used by Scheduler
                  }
                  dExec.migrationkeeper.setSubPlan(subplan);
                  dExec.getTree()[0].appendMigrationActivity("\n disconnecting old subplan... done.");

                  // Saved old states are what SendStateToMachine serves to other machines and what
                  // RequestedState adds to.
                  dExec.migrationkeeper.setOldStates(oldstates);
   
                  dExec.getTree()[0].appendMigrationActivity("\n connecting new subplan... done.");  
                  // The nodes returned by disconnecting the old subplan are the attachment points
                  // the new subplan is connected to, so the disconnect must run first.
                  ArrayList disconnectedNodes = dExec.disconnectOldSubPlan(oldSubplanOperators);
                  dExec.connectNewSubPlan(subplan,disconnectedNodes);   
                  
                  ArrayList subplanoperators = subplan.getOperators();
                  // Clears the flags on the new subplan's operators so a later GetSyncTimeStamp
                  // starts from unflagged operators.
                  for(int i=0; i<subplanoperators.size(); i++) {
                     ((XATStreamOperator)subplanoperators.get(i)).setIsSubPlanOperator(false); //reset the subplan flags
                     ((XATStreamOperator)subplanoperators.get(i)).setIsSubPlanRootOperator(false);
                  }
                  System.out.println("Now send the planchanged ack back to DM.");
                  dExec.getTree()[0].appendMigrationActivity("\n Now send the planchanged ack back to DM.");
                  // The tree lock is released before PlanChanged is sent, while the scheduler lock
                  // stays held.
                  dExec.treeLocked=false;
                  PlanChanged pc = new PlanChanged();
                  try {
                     if (dExec.sStat == null) {
                        dExec.sStat = new Socket(dExec.getConfig().getManagerIPAddress(),DistributedExecutionController.MANAGER_STATISTICS_PORT);
                     }
                     if (dExec.outStat == null) {
                        dExec.outStat = new ObjectOutputStream(dExec.sStat.getOutputStream());
                     }
                     dExec.outStat.writeObject(pc);
                     dExec.outStat.flush();
                  } catch (Exception e) {
                     e.printStackTrace();
                  } 
               }
               
               else if(curO instanceof SendOperatorsToFillStates) {
                  ArrayList statesToFill = new ArrayList();
                  // Uses the subplan stored by SendSubPlan, so this message must follow it.
                  SubPlan subplan = dExec.migrationkeeper.getSubPlan(); // the new subplan
                  dExec.migrationkeeper.getOldStates();
                  ArrayList operatorIDs = ((SendOperatorsToFillStates)curO).getOperatorIDs();
                  
                  subplan.getStateLocationTable(); 
                  ArrayList subplanoperators = subplan.getOperators();
                  
                  System.out.println("\n\nMigrationProtocol: receive operators to fill states from DM: " + operatorIDs);
                  dExec.getTree()[0].appendMigrationActivity("\n\n ~~~ MigrationProtocol ~~~ : receive operators to fill states from DM: " + operatorIDs);
                  
                  dExec.getTree()[0].appendMigrationActivity("\n filling states ... done.");
                  
                  // Only new subplan operators whose IDs are in the message contribute states.
                  // Those states are the empty targets that RequestedState later fills from remote
                  // copies.
                  for(int i=0; i<subplanoperators.size(); i++) {
                     XATStreamOperator op = (XATStreamOperator)subplanoperators.get(i);
                     if(operatorIDs.contains(Integer.toString(op.getObjectID()))) {
                        //only these operators need to be filled with states.
                        OperatorState[] states = op.getState();
                        for(int k=0; k<states.length; k++) 
                           statesToFill.add(states[k]);                              
                     }
                  }
                  
                  dExec.migrationkeeper.setStatesToFill(statesToFill); //only those need to get filled

                  //tell scheduler the trees are optimized.
                  XATTree[] trees = dExec.getTree();
                  // The scheduler gets the current trees, which now hold the new subplan, and
                  // every tree is marked optimized before statistics are reset and the scheduler
                  // is unlocked.
                  dExec.getCurrentScheduler().setTrees(trees);
                  for(int tsize=0; tsize<trees.length; tsize++) {
                     trees[tsize].setOptimized(true);
                  }
                  dExec.resetLightWeightStats();
                  // Unlocking here ends the pause begun in SendSubPlan; execution resumes before
                  // StatesFilled reaches the manager.
                  dExec.getCurrentScheduler().isLocked = false;
                  StatesFilled sf = new StatesFilled();
                  try {
                     if (dExec.sStat == null) {
                        dExec.sStat = new Socket(dExec.getConfig().getManagerIPAddress(),DistributedExecutionController.MANAGER_STATISTICS_PORT);
                     }
                     if (dExec.outStat == null) {
                        dExec.outStat = new ObjectOutputStream(dExec.sStat.getOutputStream());
                     }
                     dExec.outStat.writeObject(sf);
                     dExec.outStat.flush();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  System.out.println("\nLocal migration is done.");
                  dExec.getTree()[0].appendMigrationActivity("\nLocal migration is done.");
                  dExec.getTree()[0].appendMigrationActivity("\nSend migration-done ack to DM.");
               }
               
               
               //help each other fill the states being migrated to its own 
               else if(curO instanceof SendStateToMachine) {
                  // Serves a saved state to the machine that asked for it. Only the first old
                  // state with a matching ID is sent, and nothing is sent if none matches.
                  Machine tomachine = ((SendStateToMachine)curO).getRequestingMachine();
                  ArrayList oldstates = dExec.migrationkeeper.getOldStates();
                  int stateID = ((SendStateToMachine)curO).getStateID();
                  for(int i=0; i<oldstates.size(); i++) {
                     OperatorState state = (OperatorState)oldstates.get(i);
                     if(state.getStateID()==stateID) {
                        try {
                           // Each reply uses a fresh one-shot socket to the requester's connection
                           // listener port, carrying a single Packet tagged "migrationprotocol".
                           // Another ConnectionHandler there receives it as a RequestedState.
                           Socket ms = new Socket(tomachine.getIPAddress(),tomachine.getConnectionListenerPort());

                           ObjectOutputStream mout = new ObjectOutputStream(ms.getOutputStream());
                           
                              RequestedState rs = new RequestedState(state);
                              
                              Packet pk = new Packet("migrationprotocol", rs);
                              mout.writeObject(pk);
                              
                              mout.close();
                              ms.close();
                              System.out.println("Sending requested state "+stateID+"to machine "+tomachine);
                           break;
                        } catch (Exception e) {
                           e.printStackTrace();
                           // Ends the search after a failed send as well, so a state is tried at
                           // most once per request.
                           break;
                        }
                     }
                  }
               }
               else if(curO instanceof RequestedState) {
                  // Counterpart of SendStateToMachine on the receiving machine.
                  OperatorState receivedstate = ((RequestedState)curO).getRequestedState();
                  System.out.println("\n\nReceiving requested state "+receivedstate.getStateID()+"from remote machine ");
                  ArrayList oldstates = dExec.migrationkeeper.getOldStates();
                  ArrayList statesToFill = dExec.migrationkeeper.getStatesToFill();
                  // Copies the received content into the first state still waiting to be filled
                  // with the same ID. That state is then moved from statesToFill to oldstates, so
                  // this machine can serve it to others in turn. Breaking right after remove keeps
                  // the index loop from running on a shifted list.
                  for(int i=0; i<statesToFill.size(); i++) {
                     OperatorState state = (OperatorState)statesToFill.get(i);
                     if(state.getStateID()==receivedstate.getStateID()) {
                        state.copyStateContent(receivedstate);
                        oldstates.add(state);
                        statesToFill.remove(i);
                        break;
                     }
                  }
                  // Set even when no waiting state matched the received ID.
                  dExec.stateReceived=true;
               } 
            }
            
            else if(curO instanceof ReplicationStyleProtocol) {
               
               // Replication-style messages identify operators by getOperatorID rather than by the
               // OBJECT_ID property used elsewhere in this class.
               if(curO instanceof PassStorageToken) {
                  String opNumber=((PassStorageToken)curO).getOperatorID();
                  Iterator j = stats.getAllKnownOperators();
                  //retrieve the operator from the stats
                  System.out.println("Now passing token for state " + ((PassStorageToken)curO).getStateNumber() + 
                                     "for operator "+ opNumber);
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     // The ID must parse as an int; a NumberFormatException ends this handler. The
                     // matching operator must be a ReplicatedStreamSplitOperator for the cast
                     // below.
                     if(temp.getOperatorID() ==Integer.parseInt(opNumber)) {               
                        String str = ((PassStorageToken)curO).getTargetMachineID();
                        ((ReplicatedStreamSplitOperator)temp).generateTokenPassingMessage(str);
                        System.err.println("Token passing message requested");
                        break;
                     }
                  }      
               }
               
               else if(curO instanceof RemoveMachineFromOutput) {
                  String opNumber=((RemoveMachineFromOutput)curO).getOperatorID();
                  Iterator j = stats.getAllKnownOperators();
                  // Scans every operator without stopping at the first match. Only fan-out outputs
                  // held as a Hashtable are changed; a single-stream output is left alone.
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     if(Integer.toString(temp.getOperatorID()).equals(opNumber)) {  
                        Object connections = outConnections.getConnectionObject(temp);                       
                        if (connections instanceof Hashtable) {
                           if (temp instanceof ReplicatedStreamSplitOperator)
                              ((ReplicatedStreamSplitOperatorImp)temp).terminateStream( ((RemoveMachineFromOutput)curO).getHashCode(),
                                                                (Hashtable) connections);
                           // The same table is stored back under the operator after
                           // terminateStream has acted on it.
                           outConnections.addConnection(temp, 
                              (Hashtable) connections);
                        }
                     }
                  }                   
               }
               
               else if (curO instanceof AddMachineToOutput) {
                  String opNumber=((AddMachineToOutput)curO).getOperatorID();
                  Object connections; 
                  Iterator j = stats.getAllKnownOperators();
                  System.out.println("Adding a machine to output of operator " + opNumber);
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     if(Integer.toString(temp.getOperatorID()).equals(opNumber)) { 
                        // The output queue is renamed to SPREADFIRE for every matching operator,
                        // before the connection type is checked.
                        temp.getOutputQueue().setQueueName("SPREADFIRE");
                        connections = outConnections.getConnectionObject(temp);
                        // A missing output gets a new table. An existing table gains one stream to
                        // the target machine, keyed by the message's hash code. An existing
                        // single-stream output throws, which ends this handler.
                        if(connections == null || connections instanceof Hashtable) {
                           if (connections == null)  connections = new Hashtable();
                           Socket s = new Socket(((AddMachineToOutput)curO).getTargetIP(),
                                                 ((AddMachineToOutput)curO).getTargetPort());
                           ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
                           ((Hashtable)connections).put(((AddMachineToOutput)curO).getHashCode(), oos);
                           outConnections.addConnection(temp, (Hashtable)connections);                         
                        }
                        else throw new Exception();
                     }
                  }
                  System.out.println("Finished adding machine to output");
               }
               
               else if (curO instanceof RemoveMachineFromInput) {
                  String opNumber=((RemoveMachineFromInput)curO).getOperatorID();
                  Object connections;
                  Iterator j = stats.getAllKnownOperators();
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     if(Integer.toString(temp.getOperatorID()).equals(opNumber)) {
                        // Drops the input stream registered under the message's hash code; inputs
                        // that are not a Hashtable are skipped.
                        connections = inConnections.getConnectionObject(temp);
                        if (connections instanceof Hashtable) {
                           ((Hashtable)connections).remove(((RemoveMachineFromInput)curO).getHashCode());
                           inConnections.addConnection(temp, (Hashtable)connections);
                        }                     
                     }
                  }                
               }
               
               else if(curO instanceof AddMachineToInput) {
                  String opNumber=((AddMachineToInput)curO).getOperatorID();
                  Object connections;
                  Iterator j = stats.getAllKnownOperators();
                  while(j.hasNext()) {
                     XATStreamOperator temp = (XATStreamOperator) j.next();
                     if(Integer.toString(temp.getOperatorID()).equals(opNumber)) {
                        connections = inConnections.getConnectionObject(temp);
                        // A single-stream input is left unchanged and the scan moves on to the
                        // next operator.
                        if (connections != null && !(connections instanceof Hashtable)) continue;
                        if (connections == null) connections = new Hashtable();
                        Socket s = new Socket(((AddMachineToInput)curO).getTargetIP(), 
                                              ((AddMachineToInput)curO).getTargetPort());
                        // The ObjectInputStream constructor reads the peer's stream header, so
                        // this line blocks until the target machine has opened its output stream
                        // on this socket.
                        ObjectInputStream ois = new ObjectInputStream(s.getInputStream());

                        ((Hashtable)connections).put(((AddMachineToInput)curO).getHashCode(), ois);
                        inConnections.addConnection(temp, (Hashtable)connections);
                     }
                  }                 
                  
               }               
               
               else if(curO instanceof SpreadfireEmergencyShutdown) { //Memory is in overload state
                  // The loop keeps reading after the shutdown request, until the stream ends or
                  // stop is requested.
                  dExec.terminateExecutionNow();
                  System.out.println("Memory saturation on a node has become too great.  The system is shutting down.");
               }
            }
            
            else { //more XATstream Operator Messages...
               
                  // Any payload outside the three protocol families must be a Connection;
                  // otherwise the cast throws and the handler ends.
                  c = (Connection) cp.getObject();
    
                  if (c instanceof ReceiveStream) {
                     String stream = c.getStreamName();
                     // The operator that will read the stream is named by the destination operator
                     // ID, and getToQueueNumber selects which of its input queues gets the data.
                     String operatorNumber = c.getToOperator();
    
                     //retrieve the operator from the stats
                     Iterator j = stats.getAllKnownOperators();
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                           operator=temp;
    
                           break;
                        }
                     }
                     
                     OperatorQueue oq = new OperatorQueue(operator,
                           c.getToQueueNumber());
    
                     // An ID not known here leaves operator null; the stream is then not
                     // registered and nothing is activated.
                     if (operator != null) { //which is not an operator in the scheduler...i.e.should be filterd out by others
                        // Incoming tuples are routed by stream name, so two ReceiveStream messages
                        // with the same name leave only whatever the table keeps for that key.
                        inConnections.addConnection(stream, oq); //the stream name as the tracker..
    
                        System.out.println(inConnections);
                        operator.setActive(true); // Now the System will take
                        // action...
                     }
                  }
                  
                  else if (c instanceof Activate) {
                     // Activate names its operator in the from-operator field. The ID is expected
                     // to match a known operator, since the calls below use the result directly.
                     String operatorNumber = c.getFromOperator();
                     System.out.println("Activate operator " + operatorNumber);
                     
                     //retrieve the operator from the stats
                     Iterator j = stats.getAllKnownOperators();
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                           operator=temp;
    
                           break;
                        }
                     }
   
                     operator.setActive(true);
                     operator.setNewlyActivated(true);
   
                     // Symmetric m-way hash joins also need the controller's client name once
                     // active.
                     if (operator instanceof SymmMwayHashJoinOperatorImp) {
                        ((SymmMwayHashJoinOperatorImp)operator).setClientName(dExec.getClientName());
                     }
                  }
                  
                  else if (c instanceof ActivatePartition) {
                     // The named operator must be a StreamSplitOperatorImp, because the partition
                     // map and output queues are set through that class.
                     String operatorNumber = c.getFromOperator(); //a stream split operator
                     //retrieve the operator from the stats
                     Iterator j = stats.getAllKnownOperators();
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                           operator=temp;
    
                           break;
                        }
                     }
                     ActivatePartition tmpc = (ActivatePartition)c;
                     System.out.println("Received partition map for operator "+ operator);
                     System.out.println("The partition map is: \n" + tmpc.getPartitionMaps());
                     ((StreamSplitOperatorImp)operator).setPartitionMappingTable(tmpc.getPartitionMaps());
                     //generate new output queues here...and replace the input queue of its parent
                     XATQueue curQue = operator.getOutputQueue();                  
                     Machine[] allMachines = tmpc.getMachines();
                     Machine curM = tmpc.getCurrentMachine();
                     // The old output queue is replaced by one queue per machine, of the same kind
                     // as the old one and with its queue number, named by the machine's IP. The
                     // queue named after the current machine also replaces the old one in the
                     // parent's inputs. With machines A and B on machine A, the split gets queues
                     // "A" and "B" and the local parent reads from "A".
                     if(curQue instanceof XATMemoryQueueImp) {
                        ((StreamSplitOperatorImp)operator).removeQutputQueues(); //remove old queues
                        for(int im=0; im<allMachines.length; im++) {
                           XATMemoryQueueImp nqueue = new XATMemoryQueueImp(operator);
                           nqueue.setQueueNumber(curQue.getQueueNumber()); //same quene number
                           String nname = allMachines[im].getIPAddress();
                           nqueue.setQueueName(nname); //use a unique queue name...
                           ((StreamSplitOperatorImp)operator).addOutputQueue(nqueue);
                           //now also reset (replace) the queue of its parent on current machine
                           if(nname.equals(curM.getIPAddress())) {                                          
                              XATStreamOperator parentOp = (XATStreamOperator)operator.getNode().getParent().getOperator();
                              parentOp.replaceInputQueue(curQue,nqueue);    
                              System.out.println("Debug");
                           }
                        }
                     } else if(curQue instanceof XATPersistentQueueImp) {
                        ((StreamSplitOperatorImp)operator).removeQutputQueues(); //remove old queues
                        for(int im=0; im<allMachines.length; im++) {
                           XATPersistentQueueImp nqueue = new XATPersistentQueueImp(operator);
                           nqueue.setQueueNumber(curQue.getQueueNumber()); //same quene number
                           String nname = allMachines[im].getIPAddress();
                           nqueue.setQueueName(nname); //use a unique queue name...
                           ((StreamSplitOperatorImp)operator).addOutputQueue(nqueue);
                           //now also reset (replace) the queue of its parent on current machine
                           if(nname.equals(curM.getIPAddress())) {                                          
                              XATStreamOperator parentOp = (XATStreamOperator)operator.getNode().getParent().getOperator();
                              parentOp.replaceInputQueue(curQue,nqueue);    
                           }
                        }
                     } else System.out.println("Unknow queue type?");
                  }
                  
                  else if (c instanceof SendData) {
                     String operatorNumber = c.getFromOperator();
                     //retrieve the operator from the stats
                     Iterator j = stats.getAllKnownOperators();
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                           operator=temp;
    
                           break;
                        }
                     }
                     // A partitioned sender gets one stream to every machine except the one the
                     // message is addressed to, matched by IP and port. For machines A, B and C
                     // addressed to B, streams go to A and C. The streams connect to each
                     // machine's tuple receiver port and are keyed by IP.
                     if (((SendData)c).getPartitionedFlag()) {
                        Hashtable streams = new Hashtable();
                        Machine[] machines = ((SendData)c).getAllMachines();
                        for(int i=0; i<machines.length; i++) {
                           Machine curM = machines[i];
                           // skip the machine the data is addressed to
                           if (curM.getIPAddress().equals(c.getToIPAddress()) &&
                              curM.getPort() == c.getToPort()) {
                              continue;
                           }
                           Socket s = new Socket(curM.getIPAddress(), curM.getTupleReceiverPort());
                           ObjectOutputStream outputStream = new ObjectOutputStream(
                              s.getOutputStream()); // and the stream to send
                           streams.put(curM.getIPAddress(),outputStream);
                           System.out.println("SendData from op "+ operatorNumber + " to machine " + curM);
                        }
                        outConnections.addConnection(operator, streams);
                     } else {
                        // A non-partitioned sender gets one stream to the address and port named
                        // in the message, stored in place of any table.
                        Socket s = new Socket(c.getToIPAddress(), c.getToPort());
                        ObjectOutputStream outputStream = new ObjectOutputStream(
                              s.getOutputStream()); // and the stream to send
                        outConnections.addConnection(operator, outputStream); 
                     }
                  }
                  
                  else if (c instanceof ReceiveData) {
                     String operatorFrom = c.getFromOperator(); //the sender
                     String operatorTo = c.getToOperator();
                     
                     System.out.println("ReceiveData from op " + operatorFrom + " to op " + operatorTo);
                     
                     //retrieve the operator receiver from the stats
                     Iterator j = stats.getAllKnownOperators();
                     
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        if(temp.getProperty("OBJECT_ID").equals(operatorTo)) {
                           operator=temp;
                           break;
                        }
                     }
                     // Unlike ReceiveStream, the input is keyed by the sending operator's ID, and
                     // the receiving operator is not activated here.
                     OperatorQueue oq = new OperatorQueue(operator,
                           c.getToQueueNumber());
                     if (operator != null) { //which is not an operator in the scheduler...
                        inConnections.addConnection(operatorFrom, oq); //the sender operator as the tracker..
                     }                         
                  }
                  
                  else if (c instanceof LightWeightStats) {
                     LightWeightStats lws = (LightWeightStats)c;
                     // Replaces the controller's lightweight statistics with those carried in the
                     // message.
                     dExec.setLightweightStats(lws.getStats());
                  }
                  
                  else if (c instanceof DeActivate) {
                     String operatorNumber = c.getFromOperator();
                     //retrieve the operator from the stats
                     Iterator j = stats.getAllKnownOperators();
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                           operator=temp;
    
                           break;
                        }
                     }
                     
                     // The operator stays registered and connected; it is only marked inactive.
                     operator.setActive(false);
                  }
                  
                  else if (c instanceof StopSend) {
                     String operatorNumber = c.getFromOperator();
                     //retrieve the operator from the stats
                     Iterator j = stats.getAllKnownOperators();
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                           operator=temp;
    
                           break;
                        }
                     }                 
                     // Unknown IDs are ignored. Removing the entry detaches the operator's output,
                     // whether it was one stream or a table of streams.
                     if (operator != null) {
                        outConnections.removeConnection(operator);
                        System.out.println(outConnections);
                     }
                  }
                  
                  else if (c instanceof SendState) {
                     String operatorNumber = c.getFromOperator();
                     String ipAddress = c.getToIPAddress();
                     int port = c.getToPort();
                     //retrieve the operator from the stats
                     Iterator j = stats.getAllKnownOperators();
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                           operator=temp;
    
                           break;
                        }
                     }   
                     
                     // Stateless operators send nothing. Otherwise all of the operator's states
                     // travel in one State packet over a one-shot socket to the requested address,
                     // and another handler there applies them in the State branch.
                     if (operator.hasState()) {
                        OperatorState[] opstate = operator.getState();
                        Connection d = new edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.State(operatorNumber,opstate);
                        Packet p = new Packet("state",d);
                        Socket s = new Socket(ipAddress, port);
                        ObjectOutputStream os = new ObjectOutputStream(s.getOutputStream());
                        os.writeObject(p);
                        os.close();
                        s.close();
                     }
                  }
                  
                  else if (c 
                        instanceof edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.State) {               
                     String operatorNumber = c.getToOperator();
                     edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.State tempState = 
                        (edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.State) c;
                     //retrieve the operator from the stats
                     Iterator j = stats.getAllKnownOperators();
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        if(temp.getProperty("OBJECT_ID").equals(operatorNumber)) {
                           operator=temp;
    
                           break;
                        }
                     }
                     // Replaces the local operator's state with the received one; an unknown ID is
                     // ignored.
                     if (operator != null) operator.setState(tempState.getState());
                  }
                  
                  else if (c instanceof UpdatePartitionStatistics) {
                     int operatorID = ((UpdatePartitionStatistics)c).getOperatorID();
                     boolean finalOutput = ((UpdatePartitionStatistics)c).isFinalOutput();
                     double inter_rate = ((UpdatePartitionStatistics)c).getInterRate();
                     //retrieve the operator from the stats
                     Iterator j = stats.getAllKnownOperators();
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        // Matched by numeric operator ID, not by OBJECT_ID.
                        if(temp.getOperatorID() == operatorID) {
                           operator=temp;
                           break;
                        }
                     }   
                     if (operator instanceof SymmMwayHashJoinOperatorImp){
                        ArrayList ids = ((UpdatePartitionStatistics)c).getIDsToBeUpdated();
                        Hashtable values = ((UpdatePartitionStatistics)c).getStatsValues();
                        Hashtable hashStates= ((SymmMwayHashJoinOperatorImp)operator).getHashJoinStates();
                        // Each partition ID indexes both the value table and the join's hash-state
                        // groups. Partitions with no local group are skipped. finalOutput adds the
                        // value to the group's output total; otherwise the value and inter_rate go
                        // to the projected total. For partition 3 with value 40, group 3 gains 40.
                        for (int kk=0; kk<ids.size(); kk++){
                           Integer partID = (Integer)ids.get(kk);
                           Integer outN = (Integer)values.get(partID);
                           if(hashStates.get(partID)!=null){
                              if(finalOutput)
                                 ((HashStatePartitionGroup)hashStates.get(partID)).addTotalTuplesOutputed(outN); 
                              else {
                                 ((HashStatePartitionGroup)hashStates.get(partID)).addTotalProjectedTupleNumber(outN.intValue(), inter_rate);
                              }
                           }
                        }
                     }else{
                        System.out.println("Must be something wrong. No Symm Join Operator is required to propaged statistics?");
                     }
                  }
                  
                  else if (c instanceof PropagatePartitionMaps) {
                     Hashtable pMaps = ((PropagatePartitionMaps)c).getPartitionMaps();
                     //populate the updated pMaps
                     Iterator j = stats.getAllKnownOperators();
                     while(j.hasNext()) {
                        XATStreamOperator temp = (XATStreamOperator) j.next();
                        // Only inactive split operators take a new map. Keys are split operators
                        // from the sender, matched to local ones by operator ID, so local split 5
                        // gets the map stored under the remote split with ID 5.
                        if (temp instanceof StreamSplitOperatorImp && !temp.isActive()){
                           Enumeration pmKeys = pMaps.keys();
                           while(pmKeys.hasMoreElements()) {
                              StreamSplitOperatorImp key = (StreamSplitOperatorImp)pmKeys.nextElement();
                              if (key.getOperatorID() == temp.getOperatorID())
                                 ((StreamSplitOperatorImp)temp).setPartitionMappingTable((Hashtable)pMaps.get(key));
                           }
                        }
                     }
                  }
                  
                  else if(c instanceof ConnectionSeperator) {
                     // separators need no handling
                  }
      
                  else {
                     // Unrecognised Connection types are reported and skipped without ending the
                     // loop.
                     System.out.println("The Connection: "+c+" is not supported by the Connection Listener.");
                  }
               }
         }
         // Reached when requestStop has cleared keepGoing; the finally block still closes the
         // socket.
         return;
      } 
      catch (ConnectException ce) {
         // Raised when a branch fails to open an outgoing socket; the handler then ends like any
         // other failure.
         System.out.println("==========ConnectException=========");
         ce.printStackTrace();
         System.out.println("===================================");
      }
      catch (EOFException e) {
         //Do nothing...just mask the error
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      finally {
         try {
            // Closing the accepted socket on every exit path, including a normal end of stream,
            // releases the peer's connection.
            incoming.close();
         } catch (Exception closeEx) {
            closeEx.printStackTrace();
         }
      }
   }


   /**
    * Clears the keepGoing flag.
    */
   public void requestStop() {
      // Only sets the flag; a thread blocked in readObject sees it after its next packet. The
      // method is not synchronized, so it can run while run() holds this object's monitor.
      keepGoing = false;
   }
}
