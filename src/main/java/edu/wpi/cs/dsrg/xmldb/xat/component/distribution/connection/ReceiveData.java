package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import java.io.Serializable;

/**
 * This rule says this machine should be receiving data from operator fromOperator
 * and should be delivering it to toOperator:toInputQueue
 */
public class ReceiveData implements Serializable, Connection {

   private String fromOperator, toOperator;
   private int toInputQueue;

   /**
    * fromOperator names where data comes from. toOperator and toInputQueue name the local operator
    * input that receives it. No values are checked here.
    */
   public ReceiveData(String fromOperator, String toOperator, int toInputQueue) {
      this.fromOperator  = fromOperator;
      this.toOperator    = toOperator;
      this.toInputQueue  = toInputQueue;
   }


   /**
    * Abstract routines - must be implemented for each rule
    */

   /** Returns the name of this class */
   public String getClassName() {
      // Uses the runtime class, so a subclass reports its own name in the exceptions below.
      return this.getClass().getName();
   }//endGetClassName

   /**
    * Only the from operator, to operator and to queue number are answered. The address, port, from
    * queue and stream accessors throw ConnectionException because this rule carries none of them.
    */
   public String getFromIPAddress() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromIPAddress

   public String getFromOperator() throws ConnectionException {
      return this.fromOperator;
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
      return this.toOperator;
   }//endGetToOperator

   public int getToPort() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToPort

   public int getToQueueNumber() throws ConnectionException {
      return this.toInputQueue;
   }//endGetToQueueNumber

   public String toString() {
      // Null operator names print as "null".
      return "Connecting operator "+fromOperator+" to Operator "+toOperator+" queue "+toInputQueue;
   }//endToString
}
