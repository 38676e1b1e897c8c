package edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory;

/*
 XAT Component of xmldb
 Source file: FactoryException.java
 Description: Extend Exception

 */
public class FactoryException extends Exception {

    /**
     * Default constructor method for FactoryException.
     */
    public FactoryException() {
        // Default constructor
    }

    /**
     * Constructor method for FactoryException.
     * @param  msg detail message
     */
    public FactoryException(String msg) {
        // The message given here is what getMessage() returns, which OperatorFactory passes on
        // when it rewraps errors.
        super(msg);
    }
}
