package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

/**
 * RootNodeImp
 */
public class RootNodeImp extends DOMPatternNodeImp implements RootNode
{
	
	/**
	 * Construct an RootNode
	 */
	public RootNodeImp()
	{
		// Tag name and value start null, with no children.
		super();
	}
	
	/**
	 * No need to specify any method in RootNodeImp
	 */
}
