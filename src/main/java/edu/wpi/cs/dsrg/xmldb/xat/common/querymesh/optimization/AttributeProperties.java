package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

/**
 * Holds the properties of an attribute. 
 */
public class AttributeProperties {
	
	/**
	 * All four values are stored exactly as passed, null included. The constructor always replaces
	 * these empty-string initialisers.
	 */
	private String attrName="";
	private String attrType="";
	private String attrBUse="";
	private String attrBIsTarget="";

	
	/**
	 * C'tor 
	 */
	public AttributeProperties(String attrNameVal, String attrTypeVal, String attrBUseVal, String attrBIsTargetVal)
	{
		this.attrName=attrNameVal;
		this.attrType=attrTypeVal;
		this.attrBUse=attrBUseVal;
		this.attrBIsTarget=attrBIsTargetVal;
		
	}
	
	
	/**
	 * Get the attribute name
	 */
	public String GetAttrName()
	{
		return this.attrName;
	}
	
	/**
	 * Get the type
	 */	
	public String GetAttrType()
	{
		return this.attrType;
	}
	
	/**
	 * Get the use 
	 */	
	public String GetBUseAttr()
	{
		return this.attrBUse;
	}
	
	/**
	 * Get the isTarget attribute
	 */	
	public String GetBIsTarget()
	{
		return this.attrBIsTarget;
	}
	
	
	
}
