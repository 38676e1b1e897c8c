package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

/**
 * Thrown when a record of a data file cannot be turned into a tuple.
 */
public class RecordParseException extends Exception {

    public RecordParseException() {
        super();
    }

    public RecordParseException(String message) {
        super(message);
    }

    public RecordParseException(Throwable cause) {
        super(cause);
    }
}
