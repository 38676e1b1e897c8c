/*
 * Records that a named stream should be fed into a given operator's input queue on this machine.
 * Three getters answer: getStreamName, getToOperator and getToQueueNumber, each returning a
 * constructor value unchanged. Every other routing getter throws ConnectionException with the
 * class name as its message. No source side is stored, so all the getFrom getters throw.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import java.io.Serializable;

/**
 * This ConnectionRule describes which stream this machine should be receiving
 */
public class ReceiveStream implements Serializable, Connection {

   /**
    * Both strings are stored unchecked; null values pass through the getters and print as "null"
    * in toString.
    */
   private String streamName, operatorID;
   /**
    * Input queue index on the target operator; no range check is made, so a negative value is kept
    * as given.
    */
   private int queueNum;

   public ReceiveStream(String streamName, String operatorID, int queueNum) {
      this.streamName  = streamName;
      this.operatorID  = operatorID;
      this.queueNum    = queueNum;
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
      throw new ConnectionException(getClassName());
   }//endGetStreamLength

   public String getStreamName() throws ConnectionException {
      // Never throws, despite the declared ConnectionException, unlike the source-side getters.
      return this.streamName;
   }//endGetStreamName

   public String getToIPAddress() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToIPAddress

   public String getToOperator() throws ConnectionException {
      return this.operatorID;
   }//endGetToOperator

   public int getToPort() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToPort

   public int getToQueueNumber() throws ConnectionException {
      return this.queueNum;
   }//endGetToQueueNumber

   public String toString() {
      // Example: ("s1", "op7", 2) prints "Connecting stream s1 to Operator op7 queue 2".
      return "Connecting stream "+streamName+" to Operator "+operatorID+" queue "+queueNum;
   }//endToString
}
