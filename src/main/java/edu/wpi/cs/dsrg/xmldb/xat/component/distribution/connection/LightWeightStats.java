/*
 * Wraps a list of statistics values as a Connection so it can travel with the other rules. Every
 * routing getter throws ConnectionException naming the runtime class; the only data access is
 * getStats, and toString prints the list. The three constructors build the list in different ways:
 * empty, taken over from a caller's list, or copied from a string array.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import java.io.Serializable;
import java.util.ArrayList;

public class LightWeightStats implements Connection, Serializable {

   /**
    * Raw list whose element types are not checked here; readers must know what the sender put in.
    */
   private ArrayList stats;

   public LightWeightStats() {
      stats = new ArrayList();
   }


   /**
    * Keeps the caller's list object itself, so later changes by either side are seen by both; a
    * null list makes getStats return null.
    */
   public LightWeightStats(ArrayList stats) {
      this.stats = stats;
   }//endConstructor
   
   /**
    * Copies each element in order into a fresh list, e.g. {"a","b"} gives [a, b]; a null array
    * throws NullPointerException on stats.length.
    */
   public LightWeightStats(String[] stats) {
	   this.stats = new ArrayList();
	   for (int i=0;i<stats.length;i++)
		   this.stats.add(stats[i]);
   }

   /**
    * Returns the live list, not a copy, so additions by the caller change what this rule carries.
    */
   public ArrayList getStats() {
	return stats;
}

/**
    * Returns the name of the class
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
      // ArrayList's own toString formats the elements, e.g. "Lightweight Stat: [a, b]".
      return "Lightweight Stat: " + stats;
   }//endToString
}
