package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

/**
 * Thrown when the server config file does not describe a stream properly.
 */
public class ParsingException extends Exception {

    public ParsingException(String message) {
        super(message);
    }
}
