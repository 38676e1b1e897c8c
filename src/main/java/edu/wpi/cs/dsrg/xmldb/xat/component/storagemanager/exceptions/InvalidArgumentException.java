package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions;

public class InvalidArgumentException extends Exception {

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
