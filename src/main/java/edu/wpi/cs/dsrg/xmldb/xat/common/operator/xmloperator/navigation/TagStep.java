package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Steps to tag node (#tag).
 * 
 *
 */
public interface TagStep extends NavigationStep {

	//TODO provide equals and hashcode methods
	
}
