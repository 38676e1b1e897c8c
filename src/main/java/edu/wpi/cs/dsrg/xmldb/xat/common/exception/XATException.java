package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

/**
 * Unchecked base for the XAT exceptions, so methods need not declare it.
 */
public class XATException extends RuntimeException
{
    /**
     * XATException default constructor
     */
    public XATException()
    {
    }

    /**
     * XATException constructor with message parameter
     * @param sMessage - detailed message string
     */
    public XATException(String sMessage)
    {
        super( sMessage );
    }
}
