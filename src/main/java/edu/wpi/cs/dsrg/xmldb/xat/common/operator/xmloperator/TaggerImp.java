package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.DOMPattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.Pattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Tagger operator wraps rows in a defined (builtin) pattern.
 * It represents a new row in a generated table.
 */
public class TaggerImp extends XATOperatorImp implements Tagger
{
    /** the tagger pattern */
    protected Pattern pTgPattern;
    
    /**
     * Creates a new Tagger Operator
     * @param parent a parent node
     * @param pnodInit the tagger pattern
     */
    public TaggerImp(XATNode parent, Pattern pnodInit)
    {
        super(parent);
        // The pattern is kept by reference, not copied.
        pTgPattern = pnodInit;
    }
    
    /**
     * Accepts a visitor; does nothing
     */
    public void accept(Visitor visitor)
    {
    }
    
    /* (non-Javadoc)
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger#getPattern()
     */
    public Pattern getPattern()
    {
        return pTgPattern;
    }
    
    /* (non-Javadoc)
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger#setPattern(edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.Pattern)
     */
    public void setPattern(Pattern new_pattern)
    {
    	this.pTgPattern = new_pattern;
    }
    
    /* (non-Javadoc)
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp#toString()
     */
    public String toString()
    {
    	String returnString = "Tagger[";
		// The pattern must be a DOMPattern: any other Pattern implementation throws
		// ClassCastException, and a null pattern throws NullPointerException on the next line.
		DOMPattern tagTree = (DOMPattern)getPattern();
    	returnString += tagTree.toString() + "]:";
    	// The result has the shape "Tagger[" + pattern text + "]:" + output column name.
    	returnString += getOutputColumnName();
    	return returnString;
    }
}
