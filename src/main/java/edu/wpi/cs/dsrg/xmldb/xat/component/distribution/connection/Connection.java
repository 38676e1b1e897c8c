package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import java.io.Serializable;

/**
 * A connection rule sent in a Packet to a query processor's connection
 * listener (or to a stream server). Each rule answers only the accessors that
 * make sense for it; the others throw ConnectionException with the class name.
 */
public interface Connection extends Serializable {

   /** Returns the name of the rule's class */
   public String getClassName();

   public String getFromIPAddress() throws ConnectionException;

   public String getFromOperator() throws ConnectionException;

   public int getFromPort() throws ConnectionException;

   public int getFromQueueNumber() throws ConnectionException;

   public int getStreamLength() throws ConnectionException;

   public String getStreamName() throws ConnectionException;

   public String getToIPAddress() throws ConnectionException;

   public String getToOperator() throws ConnectionException;

   public int getToPort() throws ConnectionException;

   public int getToQueueNumber() throws ConnectionException;
}
