package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import java.io.Serializable;

/**
 * This ConnectionRule only separates other rules; it asks for nothing.
 */
public class ConnectionSeperator implements Serializable, Connection {

   /**
    * Carries no data, because the rule's type alone is the instruction. Every accessor throws
    * ConnectionException with the class name as message.
    */
   public ConnectionSeperator() {
   }//endConstructor


   /**
    * Abstract routines - must be implemented for each rule
    */

   /** Returns the name of this class */
   public String getClassName() {
      // Taken from the runtime class, so a subclass reports its own name in those exceptions.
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
}
