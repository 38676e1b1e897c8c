package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Steps used in the xtable translation operator.
 * 
 *
 */
public interface UnnestStep extends NavigationStep {

    //TODO provide equals and hashCode
    
}
