/*
 * Unchecked XATException subtype; its single constructor sets no message, so getMessage returns
 * null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class XATTreeNodeHasNoParentException extends XATException
{
    /**
     * XATTreeNodeHasNoParentException default constructor
     */
    public XATTreeNodeHasNoParentException()
    {
    }
}
