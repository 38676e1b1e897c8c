/*
 * Checked exception with the four standard constructors, each passing its message and cause
 * unchanged to Exception.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions;

public class InvalidStorageManagerInstanceException extends Exception {

    public InvalidStorageManagerInstanceException() {
        super();
    }

    public InvalidStorageManagerInstanceException(String message) {
        super(message);
    }

    public InvalidStorageManagerInstanceException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidStorageManagerInstanceException(Throwable cause) {
        super(cause);
    }
}
