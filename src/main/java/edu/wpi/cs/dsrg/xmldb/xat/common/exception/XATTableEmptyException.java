/*
 * Unchecked XATTableException subtype with no message; handlers of XATTableException also catch
 * it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class XATTableEmptyException extends XATTableException
{
    public XATTableEmptyException()
    {
        super();
    }
}
