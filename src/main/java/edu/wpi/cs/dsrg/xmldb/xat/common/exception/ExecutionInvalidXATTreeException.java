package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class ExecutionInvalidXATTreeException extends XATException
{
    /**
     * ExecutionInvalidXATTreeException default constructor
     */
    public ExecutionInvalidXATTreeException()
    {
    }

    /**
     * ExecutionInvalidXATTreeException constructor with message parameter
     * @param sMessage - detailed message string
     */
    public ExecutionInvalidXATTreeException(String sMessage )
    {
        // Unchecked through XATException. The message is passed to RuntimeException.
        super( sMessage );
    }

}
