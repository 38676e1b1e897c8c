package edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory;

/*
 XAT Component of xmldb
 Source file: StreamOperatorFactory.java
 Description: Stream OperatorFactory for constructing the nodes
              the factory property must be defined as below, before using it
              system property "edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory"
              must = "edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory.StreamOperatorFactory"
 */
public class StreamOperatorFactory extends OperatorFactory {

    /**
     * This is protected; it can be reached reflectively from OperatorFactory because both are in
     * the same package.
     */
    protected StreamOperatorFactory() {
        // default constructor
    }

    /**
     * An one-step instance getting static method
     *
     * @return return an instance of OperatorFactory
     */
    public static OperatorFactory newInstance() {
        // This returns a new factory on every call and serves as the reflective fallback in
        // OperatorFactory.newInstance.
        return new StreamOperatorFactory();
    }

    /**
     * return a operator Builder instance
     * @return the instance of the OperatorBuilder
     */
    @Override
    public OperatorBuilder newOperatorBuilder() {
        // This may return the persistent builder if that builder filled the shared field first.
        return StreamOperatorBuilder.getOperatorBuilder();
    }

}
