package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * This ConnectionRule puts a split operator of a partitioned plan online: it
 * carries the partition maps (partition ID to machine IP address), all the
 * machines of the plan and the machine the rule is sent to.
 */
public class ActivatePartition implements Serializable, Connection {

   private String operatorID;
   private int queueNum;
   private Hashtable partitionMaps;
   private Machine[] machines;
   private Machine currentMachine;

   public ActivatePartition(String operatorID, int queueNum, Hashtable pMaps, Machine[] machines, Machine currentMachine) {
      this.operatorID = operatorID;
      this.queueNum = queueNum;
      this.partitionMaps = pMaps;
      this.machines = machines;
      this.currentMachine = currentMachine;
   }//endConstructor

   public Hashtable getPartitionMaps() {
      return partitionMaps;
   }

   public Machine[] getMachines() {
      return machines;
   }

   public Machine getCurrentMachine() {
      return currentMachine;
   }

   /**
    *  Abstract routines - must be implemented for each rule
    */
   public String getClassName() {
      return this.getClass().getName();
   }//endGetClassName

   public String getFromIPAddress() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromIPAddress

   public String getFromOperator() throws ConnectionException {
      return this.operatorID;
   }//endGetFromOperator

   public int getFromPort() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromPort

   public int getFromQueueNumber() throws ConnectionException {
      return this.queueNum;
   }//endGetFromQueueNumber

   public int getStreamLength() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetStreamLength

   public String getStreamName() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetStreamName

   public String getToIPAddress() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToIPAddress

   public String getToOperator() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToOperator

   public int getToPort() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToPort

   public int getToQueueNumber() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToQueueNumber

   public String toString() {
      return "Activating partitioned operator "+operatorID+" on "+currentMachine.toShortString();
   }//endToString
}
