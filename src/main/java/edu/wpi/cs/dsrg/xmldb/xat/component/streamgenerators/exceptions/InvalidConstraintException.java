package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.exceptions;

/**
 * The InvalidConstraintException is thrown in the case that a stream constraint
 * is malformed and does not conform to the stream constraint grammar.
 *
 */
public class InvalidConstraintException extends RuntimeException {

    /**
     * Default Constructor.
     */
    public InvalidConstraintException() {
    }

    /**
     * Text Message Constructor.
     *
     * @param message explanation of exception
     */
    public InvalidConstraintException(String message) {
        super(message);
    }
}
