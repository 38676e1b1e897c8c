package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;

/**
 * AttributeNodeImp
 */
public class AttributeNodeImp extends DOMPatternNodeImp implements AttributeNode {
	
	// The tagValue of this node, hiding the inherited field
	protected NavigationStep[] tagValue;
		
	/**
	 * Construct an AttributeNode
	 */
	public AttributeNodeImp() {
		super();
	}

	/**
	 * Construct an AttributeNode with name
	 */
	public AttributeNodeImp(String name) {
		super(name);
	}

	/**
	 * Construct an AttributeNode with name and tagValue
	 */
	public AttributeNodeImp(String name, NavigationStep[] value) {
		// This stores value in the inherited tagValue field, not in the field declared here.
		super(name, value);
	}

	/**
	 * Sets the tagValue of this node
	 */
	public void setTagValue(NavigationStep[] newTagValue) {
		// Writes the inherited field, which getTagValue and toString read.
		super.tagValue = newTagValue;
	}

}
