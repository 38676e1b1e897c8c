/*
 * Checked exception that RecvThread throws when a server's handshake reply is not "accepted"; the
 * reply line becomes the message.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

public class CannotServeStreamException extends Exception {

    public CannotServeStreamException() {
        super();
    }

    public CannotServeStreamException(String message) {
        super(message);
    }

    public CannotServeStreamException(String message, Throwable cause) {
        super(message, cause);
    }

    public CannotServeStreamException(Throwable cause) {
        super(cause);
    }
}
