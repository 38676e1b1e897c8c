package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

/**
 * Thrown when a stream server named in the client config cannot be connected to.
 */
public class ServerNotFoundException extends Exception {

    public ServerNotFoundException(String serverName) {
        super(serverName);
    }
}
