/*
 * Unchecked XATTableException subtype, built only without a message, caught as XATTableException.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class XATTableColumnNoExistException extends XATTableException
{
    public XATTableColumnNoExistException()
    {
        super();
    }
}
