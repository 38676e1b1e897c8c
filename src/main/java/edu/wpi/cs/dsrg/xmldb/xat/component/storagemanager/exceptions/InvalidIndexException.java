/*
 * A checked exception for a bad index. Unlike the unchecked InvalidArgumentException, callers must
 * catch or declare it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions;

public class InvalidIndexException extends Exception {

    public InvalidIndexException() {
        super();
    }

    public InvalidIndexException(String message) {
        super(message);
    }

    public InvalidIndexException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidIndexException(Throwable cause) {
        super(cause);
    }
}
