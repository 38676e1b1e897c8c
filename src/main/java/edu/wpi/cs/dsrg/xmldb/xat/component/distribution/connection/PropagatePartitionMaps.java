/*
 * Carries a table of partition maps through the Connection interface. Unlike most rules in this
 * package, the routing getters do not throw: String getters return null and int getters return 0.
 * Callers must therefore test for null or 0 rather than catch ConnectionException. The table is
 * the only payload and is read through getPartitionMaps.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * This ConnectionRule carries a table of partition maps
 */
public class PropagatePartitionMaps implements Serializable, Connection {
	
   /**
    * Package-private and kept by reference, so the builder of the table and every reader share the
    * same object.
    */
   Hashtable partitionMaps;

   public PropagatePartitionMaps(Hashtable partitionMaps) {
      this.partitionMaps = partitionMaps;
   }//endConstructor
   
   public Hashtable getPartitionMaps() {
	      return this.partitionMaps;
	   }

   /**
    * Abstract routines - must be implemented for each rule
    */
   public String getClassName() {
      return null;
   }

   public String getFromIPAddress() throws ConnectionException {
      return null;
   }

   public String getFromOperator() throws ConnectionException {
      return null;
   }

   public int getFromPort() throws ConnectionException {
      return 0;
   }

   public int getFromQueueNumber() throws ConnectionException {
      return 0;
   }

   public int getStreamLength() throws ConnectionException {
      return 0;
   }

   public String getStreamName() throws ConnectionException {
      return null;
   }

   public String getToIPAddress() throws ConnectionException {
      return null;
   }

   public String getToOperator() throws ConnectionException {
      return null;
   }

   public int getToPort() throws ConnectionException {
      return 0;
   }

   public int getToQueueNumber() throws ConnectionException {
      return 0;
   }

   

}
