package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

/**
 * Thrown by the stream feeder when a packet names a stream that is not in the client config.
 */
public class NoSuchStreamException extends RuntimeException {

    public NoSuchStreamException() {
        super();
    }
}
