package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Steps to text nodes ("#text").
 * 
 *
 */
public interface TextStep extends NavigationStep {

	//TODO provide equals and hashcode method
	
}
