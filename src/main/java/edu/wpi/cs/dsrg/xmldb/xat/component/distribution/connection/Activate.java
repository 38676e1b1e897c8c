package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import java.io.Serializable;

/**
 * This ConnectionRule indicates that an operator should be put online.
 */
public class Activate implements Serializable, Connection {

   /**
    * The operator to put online. It is the only field this rule carries, so getFromOperator is
    * the only accessor that answers. Every other accessor throws ConnectionException with the
    * class name as message.
    */
   private String operator;

   public Activate(String operator) {
      this.operator = operator;
   }//endConstructor


   /**
    *  Abstract routines - must be implemented for each rule
    */
   public String getClassName() {
      // Uses the runtime class, so a subclass reports its own name in the exceptions below.
      return this.getClass().getName();
   }//endGetClassName

   public String getFromIPAddress() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromIPAddress

   public String getFromOperator() throws ConnectionException {
      return this.operator;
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
      // A null operator prints as "Activating operator null".
      return "Activating operator "+operator;
   }//endToString
}
