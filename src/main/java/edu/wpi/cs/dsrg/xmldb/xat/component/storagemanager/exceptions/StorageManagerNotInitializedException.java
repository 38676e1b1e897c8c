/*
 * Checked exception with the four usual constructors, each passing the given message and cause
 * straight to Exception without adding anything.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions;

public class StorageManagerNotInitializedException extends Exception {

    public StorageManagerNotInitializedException() {
        super();
    }

    public StorageManagerNotInitializedException(String message) {
        super(message);
    }

    public StorageManagerNotInitializedException(Throwable cause) {
        super(cause);
    }

    public StorageManagerNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
