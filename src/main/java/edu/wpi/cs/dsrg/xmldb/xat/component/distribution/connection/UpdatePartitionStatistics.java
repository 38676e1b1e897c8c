/*
 * Bundles updated statistics for one operator: a numeric operator id, the list of ids to update, a
 * table of their values, a final-output flag and a rate. Each value is set once by the single
 * constructor and read back through its own getter. Every routing getter of the Connection
 * interface throws ConnectionException naming the runtime class. The list and the table are held
 * by reference, not copied.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This connection carries updated statistics values for an operator's ids
 */
public class UpdatePartitionStatistics implements Serializable, Connection {


   /**
    * These initial values (-1, null, false, 1) are always replaced, because the only constructor
    * assigns every field; the fields are package-private, so classes in this package can change
    * them directly.
    */
   int operatorID = -1;
   ArrayList idsToBeUpdated = null;
   Hashtable statsValues = null;
   boolean finalOutput = false;
   double inter_rate = 1;

   /**
    * No argument is checked; a null ids list or values table is kept and handed back by the
    * getters.
    */
   public UpdatePartitionStatistics(
      int opID,
      ArrayList ids,
      Hashtable values,
      boolean finalOut,
      double i_rate) {
      operatorID = opID;
      idsToBeUpdated = ids;
      statsValues = values;
      finalOutput = finalOut;
      this.inter_rate = i_rate;
   }

   /**
    * Returns the rate passed in as i_rate, unchanged; it is 1 only if the sender passed 1.
    */
   public double getInterRate() {
      return inter_rate;
   }

   public boolean isFinalOutput() {
      return finalOutput;
   }

   public int getOperatorID() {
      return operatorID;
   }

   /**
    * Returns the sender's list itself, so changes made to it after construction show up here.
    */
   public ArrayList getIDsToBeUpdated() {
      return idsToBeUpdated;
   }

   /**
    * Returns the table passed in, with keys and values exactly as the sender chose; it is shared
    * the same way as the id list.
    */
   public Hashtable getStatsValues() {
      return statsValues;
   }

   /**
   * Abstract routines - must be implemented for each rule
   */
   public String getClassName() {
      return this.getClass().getName();
   } //endGetClassName

   public String getFromIPAddress() throws ConnectionException {
      throw new ConnectionException(getClassName());
   } //endGetFromIPAddress

   public String getFromOperator() throws ConnectionException {
      throw new ConnectionException(getClassName());
   } //endGetFromOperator

   public int getFromPort() throws ConnectionException {
      throw new ConnectionException(getClassName());
   } //endGetFromPort

   public int getFromQueueNumber() throws ConnectionException {
      throw new ConnectionException(getClassName());
   } //endGetFromQueueNumber

   public int getStreamLength() throws ConnectionException {
      throw new ConnectionException(getClassName());
   } //endGetStreamLength

   public String getStreamName() throws ConnectionException {
      throw new ConnectionException(getClassName());
   } //endGetStreamName

   public String getToIPAddress() throws ConnectionException {
      throw new ConnectionException(getClassName());
   } //endGetToIPAddress

   public String getToOperator() throws ConnectionException {
      throw new ConnectionException(getClassName());
   } //endGetToOperator

   public int getToPort() throws ConnectionException {
      throw new ConnectionException(getClassName());
   } //endGetToPort

   public int getToQueueNumber() throws ConnectionException {
      throw new ConnectionException(getClassName());
   } //endGetToQueueNumber
}
