/*
 * Unchecked XATTableException subtype, message always null; handlers of XATTableException also
 * catch it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class XATTableTupleNoMatchException extends XATTableException
{
    public XATTableTupleNoMatchException()
    {
        super();
    }
}
