package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;

/**
 * Interface for all AttributeNode classes
 */
public interface AttributeNode extends DOMPatternNode {
	
	/*
	 * This is a hack to make the DOM Pattern tree building routine
	 * work.  The method used by DOMPatternUtil is specified here to 
	 * work properly for the AttributeNode class.
	 */ 

	/**
	 * Sets the tagValue on the Node
	 */
    void setTagValue(NavigationStep[] tagValue);
}
