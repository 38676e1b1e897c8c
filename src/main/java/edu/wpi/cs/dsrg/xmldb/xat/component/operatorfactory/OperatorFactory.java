package edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory;

import java.lang.reflect.Method;

/*
 XAT Component of xmldb
 Source file: OperatorFactory.java
 Description: OperatorFactory for constructing the nodes, please specify
              the factory property before using it.

 */
public abstract class OperatorFactory {
    // make system property id publicly available, final String
    public static final String factoryID = "edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory";

    /**
     * Default constructor method for OperatorFactory.
     */
    protected OperatorFactory() {
        // default constructor
    }

    /**
     * Method newInstance.
     * @return OperatorFactory
     * return an instance of OperatorFactory
     * @throws  FactoryException factory exception
     */
    public static OperatorFactory newInstance() throws FactoryException {
        // The property is read on every call and nothing is cached, so each call yields a new
        // factory object.
        String factoryName = System.getProperty(factoryID);

        try {
            OperatorFactory factory = null;

            if (factoryName == null) {
                // This is thrown inside the try, so the catch-all below rewraps it into a new
                // FactoryException that keeps the same message.
                throw new FactoryException("ERROR: The " + factoryID + " system property was not set");
            } else {
                Class clazz = Class.forName(factoryName);
                // This needs a no-arg constructor that this class can reach. A class that is not
                // an OperatorFactory fails the cast, and that error is rewrapped by the catch-all.
                factory = (OperatorFactory) clazz.newInstance();
            }

            return factory;

        } catch (ClassNotFoundException e) {
            // The class name is not carried into this message.
            throw new FactoryException("The specified Factory specified cannot be found");
        } catch (IllegalAccessException e) {
            // constructor not accessible: fall back to the factory's static newInstance()
            try {
                Class clazz = Class.forName(factoryName);
                // A null parameter list means the no-arg newInstance, and getMethod only finds it
                // when it is public.
                Method method = clazz.getMethod("newInstance", null);
                if (method.getDeclaringClass() == OperatorFactory.class) {
                    throw new FactoryException("The specified Factory has no accessible constructor or newInstance method");
                }
                // The method is static, so it is invoked with a null target.
                return (OperatorFactory) method.invoke(null, null);
            } catch (Exception e2) {
                throw new FactoryException(e2.getMessage());
            }
        } catch (Exception e) {
            throw new FactoryException(e.getMessage());
        }
    }

    /**
     * Method newOperatorBuilder.
     * @return OperatorBuilder
     */
    public abstract OperatorBuilder newOperatorBuilder();
}
