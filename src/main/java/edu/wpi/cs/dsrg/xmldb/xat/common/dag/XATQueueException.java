package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

/**
 * This class is thrown by whenever there is an internal error in the XATQueue structures and methods
 * associated with it.
 *
 */

public class XATQueueException extends RuntimeException {
    /**
     * Constructor for XATQueueException.
     */
    public XATQueueException() {
        // As a RuntimeException, it need not be declared or caught by callers.
        super();
    }

    /**
     * Constructor for XATQueueException.
     *
     * @param s the message to output when this exception is thrown.
     */
    public XATQueueException(String s) {
        super(s);
    }

}
