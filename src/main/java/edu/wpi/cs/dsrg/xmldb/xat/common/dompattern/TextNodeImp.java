package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

/**
 * TextNodeImp
 */
public class TextNodeImp extends DOMPatternNodeImp implements TextNode
{	
	/**
	 * Construct an TextNode
	 */
	public TextNodeImp() 
	{
		super();
	}
	
	/**
	 * Construct an TextNode with text tagValue
	 */
	public TextNodeImp(String text) 
	{
		// Tag name is null. The text is stored as the String tag value.
		super(null, text);
	}

	/**
	 * Construct an TextNode with name and tagValue,
	 * only the tagValue is used.
	 */
	public TextNodeImp(String name, String value)
	{
		// name is ignored, so the tag name is always null.
		super(null, value);
	}
}
