package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import java.io.Serializable;

/*
 * Header entry of a decision tree table: the attribute name, whether the
 * attribute is used and whether it is the target.
 */
public class DecisionTreeHeader implements Serializable {
	
	public String attrName; 
	public boolean useAttr;
	
	public boolean isTarget; 
	
	/**
	 * The third argument sets isTarget; all fields stay public and writable.
	 */
	public DecisionTreeHeader(String attrNameVal, boolean useAttrVal, boolean useTargetVal) { 
		this.attrName = attrNameVal;
		this.useAttr = useAttrVal; 
		this.isTarget = useTargetVal;
	}
}
