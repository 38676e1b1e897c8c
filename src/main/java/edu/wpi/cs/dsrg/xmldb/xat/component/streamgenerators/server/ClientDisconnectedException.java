package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

/**
 * An exception thrown when the Client has disconnected.
 * */
public class ClientDisconnectedException extends Exception {
}
