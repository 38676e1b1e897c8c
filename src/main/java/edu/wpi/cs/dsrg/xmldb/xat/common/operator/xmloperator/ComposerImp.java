package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * XML Composer Implementation
 */
public class ComposerImp extends XATOperatorImp implements Composer
{
	/** the number of levels up the composer is ascending */
	int levels;
	
	/** 
	 * Creates a new Composer operator with a parent
	 * @param xnode parent operator
	 * @param levels number of levels the composer is ascending
	 */
	public ComposerImp(XATNode xnode, int levels)
	{
		super(xnode);
		// Stored as given; no check is made for zero or negative levels.
		this.levels = levels;
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Composer#getLevel()
	 */
	public int getLevel()
	{
		// Returns the value passed at construction or by the last setLevel call.
		return levels;
	}
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Composer#setLevel(int)
	 */
	public void setLevel(int levels)
	{
		this.levels = levels;
	}
}
