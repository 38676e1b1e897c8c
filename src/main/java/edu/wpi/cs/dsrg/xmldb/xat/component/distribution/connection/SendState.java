/*
 * Directs that an operator's state be sent to a machine given by IP address and port.
 * getFromOperator returns the operator identifier, and getToIPAddress and getToPort return the
 * destination. Every other routing getter throws ConnectionException carrying the class name. The
 * destination comes either from a Machine, using its tuple receiver port, or from an explicit
 * address and port.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;

/**
 * This ConnectionRule sends current machine's current state to certain machine
 */
public class SendState implements Serializable, Connection {
	

   private String operatorID;
   private String ipAddress;
   private int port,queueNum;


   /**
    * Reads the address and the tuple receiver port once from m; a null m throws
    * NullPointerException on the port lookup, after operatorID has already been assigned.
    */
   public SendState(String operatorID, Machine m) {
      this.operatorID   = operatorID;
      this.port         = m.getTupleReceiverPort();
      this.ipAddress    = m.getIPAddress();
   }//endConstructor


   /**
    * Stores the address and port as given, with no check on either.
    */
   public SendState(String operatorID,String ipAddress, int port) {
      this.operatorID   = operatorID;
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
      // Returns the operator whose state is to be sent, the only source-side value this rule
      // holds.
      return this.operatorID;
   }//endGetFromOperator

   public int getFromPort() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromPort

   public int getFromQueueNumber() throws ConnectionException {
      throw new ConnectionException(getClassName());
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
      // Only the destination appears, e.g. "Sending state to: hostA:7000"; the operator identifier
      // is left out, so rules for different operators bound for one machine print alike.
      return "Sending state to: "+this.ipAddress+":"+this.port;
   }//endToString
}
