/*
 * Unchecked XATTableException subtype, created only without a message, so getMessage is null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class XATTableOutOfRangeException extends XATTableException
{
    public XATTableOutOfRangeException()
    {
        super();
    }
}
