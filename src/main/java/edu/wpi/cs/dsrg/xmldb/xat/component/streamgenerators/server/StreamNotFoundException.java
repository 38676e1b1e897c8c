package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

/**
 * Thrown when a client asks for a stream the server does not have.
 */
public class StreamNotFoundException extends Exception {

    public StreamNotFoundException() {
        super();
    }

    public StreamNotFoundException(String message) {
        super(message);
    }
}
