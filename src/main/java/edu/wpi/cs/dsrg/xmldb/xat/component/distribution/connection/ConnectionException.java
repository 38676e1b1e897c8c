package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

/**
 * Thrown by a connection rule when it is asked for a value it does not carry.
 * The message is the class name of the rule.
 */
public class ConnectionException extends Exception {

   public ConnectionException(String className) {
      super(className);
   }
}
