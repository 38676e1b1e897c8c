/*
 * Checked exception, with or without a message, that callers must catch or declare.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class TypeMismatchException extends Exception
{
    public TypeMismatchException()
    {
        super();
    }    
    public TypeMismatchException(String s)
    {
        super(s);
    }
}
