package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitable;

/**
 * DOMPatternNode interface
 */
public interface DOMPatternNode extends Visitable{

	/**
	 * Gets any tagValue associated with this node.<br>
	 * Returns an Object that you may need to do special processing to get the information back in
	 * a usable form.
	 * 
	 * @return     Any tagValue associated with this node.
	 */
	public Object getTagValue();
	
	/**
	 * Gets any text value associated with this node.  In DOMPAttern, this value
	 * is used to match the name/value of Element nodes and Text nodes.
	 * 
	 * @return     the tag name
	 */
	public String getTagName();
	
	/**
	 * Sets the tag name for this node.
	 * 
	 * @param newName string representing the new tag name
	 */
	public void setTagName(String newName);
	
	/**
	 * Sets the tagValue for this node
	 * @param newName
	 */
	public void setTagValue(NavigationStep[] newName);
	
	/**
	 * Sets the tagValue for this node
	 * @param newName
	 */
	public void setTagValue(String newName);
	
	/**
	 * Adds a child node to this node.
	 * Places this node in the relatively last position
	 * in the list of child nodes relative to the parent.
	 * 
	 * @param    node 	The new DOMPatternNode being added.
	 */
	public void addChild(DOMPatternNode node);
		
	
	/**
	 * Adds a child node to this node.
	 * 
	 * @param    node 		The new DOMPatternNode being added.
	 * @param	 position	The relative position that the node is added at,
	 *                      a value between 0 and n-1, where n is the total 
	 *                      number of child nodes.
	 */
	public void addChild(DOMPatternNode node, int position);
	
	/**
	 * Gets a single child node from the total set of
	 * child nodes relative to this node.
	 * @param  position  Relative position of the child node, between 0 and n-1.
	 * @return           The DOMPatternNode found at this position.
	 */
	public DOMPatternNode getChild(int position);
	
	/**
	 * Returns an array of all child nodes relative to this
	 * node.
	 * @return    Array of child nodes.
	 */
	public DOMPatternNode[] getChildren();
	
	
	/**
	 * Removes a child node and returns its former position.
	 * @param    node             The node we are looking for.
	 * @return                    The position that the node was at, or -1 if not found.
	 */
	public int deleteChild(DOMPatternNode node);
	
	/**
	 * Sets a specific child's value - replaces the existing children
	 * @param    position             The position of the child to be set
	 * @param    new_node             The new node being set
	 */
	public void setChild(int position, DOMPatternNode new_node);
	
		
	/**
	 * Returns parent node to this node.
	 * @return    Parent node
	 */
	public DOMPatternNode getParent();

	/**
	 * Sets the parent node to this node.
	 * @param    parentNode		The new parent node for this tree.
	 */
	public void setParent(DOMPatternNode parentNode);
	
	/**
	 * Returns the value of canceledOut.
	 * @return    boolean
	 */
	public boolean isCanceledOut();
	
	/**
	 * Sets the value of canceledOut.
	 * @param    newCanceledOut
	 */
	public void setCanceledOut(boolean newCanceledOut);
}
