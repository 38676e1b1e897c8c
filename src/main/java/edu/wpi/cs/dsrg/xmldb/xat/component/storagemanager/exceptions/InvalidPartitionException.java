/*
 * A checked exception about a partition. Each constructor passes its message and cause unchanged
 * to Exception, so callers must catch or declare it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions;

public class InvalidPartitionException extends Exception {

    public InvalidPartitionException() {
        super();
    }

    public InvalidPartitionException(String message) {
        super(message);
    }

    public InvalidPartitionException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPartitionException(Throwable cause) {
        super(cause);
    }
}
