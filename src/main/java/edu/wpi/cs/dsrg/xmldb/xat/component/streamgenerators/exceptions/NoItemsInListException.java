package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.exceptions;

/**
 * The NoItemsInListException is thrown in the constraint class when an empty
 * list of Strings is passed into the constructor of the constraint.
 *
 */
public class NoItemsInListException extends RuntimeException {

    /**
     * Default Constructor.
     */
    public NoItemsInListException() {
    }

    /**
     * Text Message Constructor.
     *
     * @param message explanation of exception
     */
    public NoItemsInListException(String message) {
        super(message);
    }
}
