/*
 * Checked exception that only carries an optional message and cause up to Exception, through the
 * four standard constructors.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions;

public class NotEnoughBytesException extends Exception {

    public NotEnoughBytesException() {
        super();
    }

    public NotEnoughBytesException(String message) {
        super(message);
    }

    public NotEnoughBytesException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotEnoughBytesException(Throwable cause) {
        super(cause);
    }
}
