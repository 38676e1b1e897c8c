package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions;

/**
 * A bad argument to a store, such as a null batch. Unchecked, like IllegalArgumentException.
 */
public class InvalidArgumentException extends RuntimeException {

    public InvalidArgumentException() {
        super();
    }

    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidArgumentException(Throwable cause) {
        super(cause);
    }
}
