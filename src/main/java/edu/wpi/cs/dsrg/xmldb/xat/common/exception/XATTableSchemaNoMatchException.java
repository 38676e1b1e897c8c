/*
 * Unchecked XATTableException subtype; its only constructor leaves the message null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class XATTableSchemaNoMatchException extends XATTableException
{
    public XATTableSchemaNoMatchException()
    {
        super();
    }
}
