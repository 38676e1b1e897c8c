package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * A step ".".
 * 
 *  
 */
public interface NodeStep extends NavigationStep {

	//TODO provide equals and hashCode methods
	
}
