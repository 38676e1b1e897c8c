package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Parsing of Functions in Paths.
 * 
 * 
 */
public interface FunctionStep extends NavigationStep {

    //TODO implement equals and hashcode
    
}
