/*
 * Tells an operator to send tuples from one of its queues to a machine's IP address and tuple
 * receiver port. The source is read through getFromOperator and getFromQueueNumber, and the
 * destination through getToIPAddress and getToPort. Every other routing getter throws
 * ConnectionException with the class name. The Machine-array constructor also marks the rule as
 * partitioned and keeps the whole array for a reader to spread tuples over; the other two
 * constructors leave partitioned false and machines null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;

/**
 * This ConnectionRule specifies a new destination for tuples on an operator
 */
public class SendData implements Serializable, Connection {

   private String operatorID;
   private String ipAddress;
   private int port,queueNum;
   /**
    * Set to true only by the Machine-array constructor; check it before relying on getAllMachines.
    */
   private boolean partitioned=false;
   /**
    * Stays null unless the partitioned constructor ran.
    */
   private Machine[] machines=null;

   /**
    * Address and port come from curm, not from the array, so getToIPAddress names curm even when
    * partitioned; the array m is kept by reference, not copied.
    */
   public SendData(String operatorID, int queueNum, Machine[] m, Machine curm) {
      this.operatorID   = operatorID;
      this.queueNum     = queueNum;
      // Port and address are read from the Machine once, at construction; a null Machine throws
      // NullPointerException here.
      this.port         = curm.getTupleReceiverPort();
      this.ipAddress    = curm.getIPAddress();
      partitioned=true;
      machines=m;
   }

   public boolean getPartitionedFlag() {
      return partitioned;
   }

   public Machine[] getAllMachines() {
      return machines;
   }


   public SendData(String operatorID, int queueNum, Machine m) {
      this.operatorID   = operatorID;
      this.queueNum     = queueNum;
      this.port         = m.getTupleReceiverPort();
      this.ipAddress    = m.getIPAddress();
   }//endConstructor


   /**
    * Takes the destination directly, for callers with no Machine object; neither value is
    * validated.
    */
   public SendData(String operatorID, int queueNum, String ipAddress, int port) {
      this.operatorID   = operatorID;
      this.queueNum     = queueNum;
      this.port         = port;
      this.ipAddress    = ipAddress;
   }//endConstructor

   /**
    * Abstract routines - must be implemented for each rule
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
      return this.ipAddress;
   }//endGetToIPAddress

   public String getToOperator() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToOperator

   public int getToPort() throws ConnectionException {
      return this.port;
   }//endGetToPort

   public int getToQueueNumber() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToQueueNumber

   public String toString() {
      // Example: ipAddress "hostA" and port 7000 print "Sending data to: hostA:7000"; the operator
      // and queue are not shown.
      return "Sending data to: "+this.ipAddress+":"+this.port;
   }//endToString
}
