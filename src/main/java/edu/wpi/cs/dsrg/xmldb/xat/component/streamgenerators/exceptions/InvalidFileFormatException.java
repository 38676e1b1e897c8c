package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.exceptions;

/**
 * The InvalidFileFormatException is thrown in the case where the config file
 * passed to the StreamGenerator is not in the correct format.  Or is not able
 * to be parsed.
 *
 */
public class InvalidFileFormatException extends Exception {

    /**
     * Default Constructor.
     */
    public InvalidFileFormatException() {
    }

    /**
     * Text Message Constructor.
     *
     * @param message explanation of exception
     */
    public InvalidFileFormatException(String message) {
        super(message);
    }
}
