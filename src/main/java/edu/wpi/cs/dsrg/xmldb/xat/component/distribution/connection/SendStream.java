/*
 * Routes a named stream of a given length to an operator queue on a target machine. The stream
 * name, its length, the destination address and port, and the target operator and queue can all be
 * read, while every getFrom getter throws ConnectionException with the class name. The
 * Machine-based constructor takes the address and tuple receiver port from the machine and keeps
 * the machine for getToMachine. The address-based constructor takes them directly and leaves
 * toMachine null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;

/**
 * This ConnectionRule directs a particular stream to a machine:queue
 */
public class SendStream implements Serializable, Connection {

   private String streamName;
   private String ipAddress;
   /**
    * The length is returned unchanged by getStreamLength and has no range check.
    */
   private int port,length;
   private String toOperator;
   /**
    * Set only by the Machine-based constructor.
    */
   private Machine toMachine;
      private int toQueue;

   /**
    * opNumber becomes the target operator identifier and queueNumber its input queue; a null m
    * throws NullPointerException on the first lookup.
    */
   public SendStream(String streamName, int length, Machine m, String opNumber, int queueNumber) {
      this.streamName   = streamName;
      this.ipAddress    = m.getIPAddress();
      this.port         = m.getTupleReceiverPort();
      this.length       = length;
      this.toOperator   = opNumber;
      this.toQueue      = queueNumber;
      this.toMachine    = m;
   }//endConstructor


   /**
    * getToMachine returns null for rules built here, so readers must route by getToIPAddress and
    * getToPort.
    */
   public SendStream(String streamName, int length, String ipAddress,int port, String opNumber, int queueNumber) {
      this.streamName   = streamName;
      this.ipAddress    = ipAddress;
      this.port         = port;
      this.length       = length;
      this.toOperator   = opNumber;
      this.toQueue      = queueNumber;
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
      throw new ConnectionException(getClassName());
   }//endGetFromOperator

   public int getFromPort() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromPort

   public int getFromQueueNumber() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromQueueNumber

   public int getStreamLength() throws ConnectionException {
      return this.length;
   }//endGetStreamLength

   public String getStreamName() throws ConnectionException {
      return this.streamName;
   }//endGetStreamName

   public String getToIPAddress() throws ConnectionException {
      return this.ipAddress;
   }//endGetToIPAddress

   /**
    * Returns the Machine given to the first constructor, or null for rules built from an address
    * and port.
    */
   public Machine getToMachine() throws ConnectionException {
       return this.toMachine;
   }
   public String getToOperator() throws ConnectionException {
      return this.toOperator;
   }//endGetToOperator

   public int getToPort() throws ConnectionException {
      return this.port;
   }//endGetToPort

   public int getToQueueNumber() throws ConnectionException {
      return this.toQueue;
   }//endGetToQueueNumber

}
