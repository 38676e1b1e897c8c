/*
 * Unchecked XATException subtype with only a no-message constructor, so its message is null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class ExecutionInvalidExpressionException extends XATException
{
    /**
     * ExecutionInvalidExpressionException default constructor
     */
    public ExecutionInvalidExpressionException()
    {
    }

}
