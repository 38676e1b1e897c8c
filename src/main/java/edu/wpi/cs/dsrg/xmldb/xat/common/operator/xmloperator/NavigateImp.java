package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * XML Navigate Operator Abstract Implementation
 */
public abstract class NavigateImp extends XATOperatorImp implements Navigate
{
    /** entry point for navigation (previous operator's output column) <br>
     * <b>Example:</b> for "doc(group.xml)/Group/Project/@id" <br>
     * entry point = /group.xml/Group/Project */
    protected NavigationStep[] entry;
    
    /** destination of navigation relative to previous operator's output column
     * <b>Example:</b> for /group.xml/Group/Project/@id  <br>
     * destination = /@id*/
    protected NavigationStep[] dest;
    
    /**
     * Creates a new Navigate XAT Operator with a parent node
     * @param xnodInit parent node
     */
    public NavigateImp(XATNode xnodInit)
    {
        // entry and dest stay null here. toString still works because toXPath accepts null, but
        // printNode throws NullPointerException until both are set.
        super(xnodInit); 
    }
    
    /**
     * Creates a new Navigate XAT Operator with a parent, entry point and destination
     * @param xnodInit parent node
     * @param ept entry point navigation path
     * @param d destination relative navigation path
     */
    public NavigateImp(XATNode xnodInit, 
    				NavigationStep[] ept, NavigationStep[] d)
    {
        super(xnodInit);
        
        // Both arrays are kept by reference, so later changes to their elements by the caller
        // alter this operator's paths.
        entry = ept;
        dest = d;
    }
    
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate#getBinding()
	 */
	public String getBinding()
	{
		// The binding and the output column are one value, so setBinding and setOutputColumnName
		// overwrite each other.
		return this.getOutputColumnName();
	}
    
    /* (non-Javadoc)
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate#getDestination()
     */
    public NavigationStep[] getDestination()
    {
        return this.dest;
    }
    
    /* (non-Javadoc)
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate#getEntryPoint()
     */
    public NavigationStep[] getEntryPoint()
    {
        return this.entry;
    }
    
    /* (non-Javadoc)
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate#printNode()
     */
    public String printNode()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Navigate Node: \n  entry: ");
        // Each step value is followed by a space. Steps with values Group and Project print as
        // "Group Project ".
        for(int i = 0; i < entry.length; i++)
        {
            sb.append(entry[i].getStepValue() + " ");
        }

        sb.append("\n destination: ");
        for(int i = 0; i < dest.length; i++)
        {
            sb.append(dest[i].getStepValue() + " ");
        }
        sb.append("\n binding: " + this.getOutputColumnName());
        return sb.toString();
    }
	
	/* (non-Javadoc)
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate#setBinding(java.lang.String)
	 */
	public void setBinding(String bind)
	{
		this.setOutputColumnName(bind);
	}
    
    /* (non-Javadoc)
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate#setDestination(edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep[])
     */
    public void setDestination(NavigationStep[] destination)
    {
        dest = destination;
    }
    
    /* (non-Javadoc)
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate#setEntryPoint(edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep[])
     */
    public void setEntryPoint(NavigationStep[] ept)
    {
        entry = ept;
    }
    
    /* (non-Javadoc)
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp#toString()
     */
    public abstract String toString();

	/**
	 * Standard toXPath conversion
	 * @param steps
	 * @return the steps joined with "/", or an empty string if steps is null
	 */
	String toXPath(NavigationStep[] steps)
	{
		// Uses each step's toString, not getStepValue as printNode does. Two steps printing as
		// Group and Project give "/Group/Project"; an empty array gives "", the same as null.
		String result = "";
		if (steps == null)
			return result;
		
		for (int i = 0; i < steps.length; i++)
			result += "/" + steps[i];
		
		return result;
	}
}
