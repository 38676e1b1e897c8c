package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

/**
 * TagNodeImp
 */
public class TagNodeImp extends DOMPatternNodeImp implements TagNode
{
	/**
	 * Construct an TagNode
	 */
	public TagNodeImp()
	{
		super();
	}

	/**
	 * Construct an TagNode with name
	 */
	public TagNodeImp(String name)
	{
		// Only the name is set, and the tag value stays null.
		super(name);
	}
}
