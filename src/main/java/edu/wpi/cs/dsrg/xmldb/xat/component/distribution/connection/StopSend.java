/*
 * Tells a machine to stop sending on the output of one operator, named by its identifier.
 * getFromOperator returns that identifier. Every other routing getter throws ConnectionException
 * whose message is the runtime class name, so a handler can read only the source operator from
 * this rule. toString reports the identifier.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import java.io.Serializable;

/**
 * Tell a machine to stop sending information on this particular
 * connection.
 */
public class StopSend implements Serializable, Connection {

   /**
    * Stored as given; null is accepted and then printed as "null" by toString.
    */
   private String operatorID;

   public StopSend(String operatorID) {
      this.operatorID  = operatorID;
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
      // The only getter that returns normally, despite the declared ConnectionException.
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
      // Example: identifier "op4" prints "No longer sending: op4".
      return "No longer sending: "+operatorID;
   }//endToString
}
