package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Step referencing a variable. Not really a step :).
 * 
 *
 */
public interface VarStep extends NavigationStep {
    
  //TODO provide equals and hashcode methods
  
}
