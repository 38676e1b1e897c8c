package edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory;

/*
 XAT Component of xmldb
 Source file: PersistentOperatorFactory.java
 Description: Persistent OperatorFactory for constructing the nodes
              the factory property must be defined as below, before using it
              system property "edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory"
              must = "edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory.PersistentOperatorFactory"

 */
public class PersistentOperatorFactory extends OperatorFactory {
    /**
     * This is protected, but OperatorFactory is in the same package, so its reflective
     * construction can still reach it.
     */
    protected PersistentOperatorFactory() {
        // default constructor for building the default persistent
        // operator factory
    }

    /**
     * Get the default operator factory, persistentOperator factory
     * @return return an instance of OperatorFactory
     */
    public static OperatorFactory newInstance() {
        // This returns a new factory on every call. OperatorFactory also calls it reflectively
        // when the constructor is not accessible.
        return new PersistentOperatorFactory();
    }

    /**
     * return a operator Builder instance
     * @return the instance of the OperatorBuilder
     */
    @Override
    public OperatorBuilder newOperatorBuilder() {
        // All factories share one builder instance through OperatorBuilder's static field.
        return PersistentOperatorBuilder.getOperatorBuilder();
    }
}
