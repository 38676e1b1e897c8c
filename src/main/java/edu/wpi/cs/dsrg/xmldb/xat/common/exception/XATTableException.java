package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

/**
 * Exception class hierachy for xattable package
 */

public class XATTableException extends RuntimeException
{
    /**
     * Unchecked and separate from XATException, so catching XATException does not catch it.
     */
    public XATTableException()
    {
        super();
    }
    
    public XATTableException( String s )
    {
        super(s);
    }

}
