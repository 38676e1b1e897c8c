package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Steps to string nodes ("#string").
 * 
 * 
 */
public interface StringStep extends NavigationStep {

    //TODO implement equals and hashcode
}
