package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The table of connections of a query processor.
 *
 * The in-table maps a sender (a stream identifier or the OBJECT_ID of the
 * sending operator) to the OperatorQueue the tuples go into. The out-table
 * maps a local operator to the ObjectOutputStream its output goes to, or to a
 * Hashtable of such streams when the output is partitioned.
 *
 * Handler threads add entries while the distributor enumerates the keys, so
 * a Hashtable (whose enumerations do not fail fast) holds the entries.
 */
public class ConnectionTable {
   private Hashtable table;

   public ConnectionTable() {
      table = new Hashtable();
   }

   /**
    * Adds (or replaces) the connection kept under the key.
    */
   public void addConnection(Object key, Object value) {
      table.put(key, value);
   }

   /**
    * Gets whatever is kept under the key, or null.
    */
   public Object getConnectionObject(Object key) {
      return table.get(key);
   }

   /**
    * Gets the operator queue that tuples from the sender go into, or null.
    */
   public OperatorQueue getConnection(String key) {
      return (OperatorQueue) table.get(key);
   }

   /**
    * Gets the stream the operator's output goes to, or null.
    */
   public ObjectOutputStream getConnection(XATStreamOperator key) {
      return (ObjectOutputStream) table.get(key);
   }

   public void removeConnection(Object key) {
      table.remove(key);
   }

   public Enumeration getKeys() {
      return table.keys();
   }

   public String toString() {
      String ret = "Connection Table:\n";
      Enumeration e = table.keys();
      while (e.hasMoreElements()) {
         Object key = e.nextElement();
         ret += "\t" + key + " -> " + table.get(key) + "\n";
      }
      return ret;
   }
}
