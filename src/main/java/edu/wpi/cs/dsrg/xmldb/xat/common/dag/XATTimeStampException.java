package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

/**
 * Thrown when a time stamp is read or set outside the columns it covers.
 */
public class XATTimeStampException extends RuntimeException {
    public XATTimeStampException() {
        super();
    }

    public XATTimeStampException(String s) {
        super(s);
    }
}
