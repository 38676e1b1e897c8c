package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Steps to attributes.
 * 
 *
 */
public interface AttStep extends NavigationStep {

    //TODO provide equals and hashCode methods

}
