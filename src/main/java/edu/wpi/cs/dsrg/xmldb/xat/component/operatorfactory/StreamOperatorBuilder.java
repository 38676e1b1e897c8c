package edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory;

/*
 XAT Component of xmldb
 Source file: StreamOperatorBuilder.java
 Description: an implementation for the OperatorBuilder

 */
public class StreamOperatorBuilder extends OperatorBuilder {
    /**
     * This builder overrides no factory method, so it builds exactly the base Imp types.
     */
    protected StreamOperatorBuilder() {
        // default constructor
    }

    /**
     * The StreamOperatorBuilder's getInstance method to allow
     * the developer to get the builder instance.
     * @return return the statically instanced OperatorBuilder
     */
    static OperatorBuilder getOperatorBuilder() {
        // This is the same lazy, shared field as in PersistentOperatorBuilder, so whichever
        // builder is requested first is the one kept.
        if (builder == null) {
            builder = new StreamOperatorBuilder();
        }

        return builder;
    }
}
