package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;

import java.util.Vector;

/**
 * Implementation of DOMPatternNode
 * 
 */
abstract public class DOMPatternNodeImp implements DOMPatternNode {
	// The parent field
	protected DOMPatternNode parent;
	
	//The elements that belong to this node
	protected Vector children = new Vector();
		
	// The value field
	// Holds either a String or a NavigationStep array, so an Object is used here.
	protected Object tagValue;
	
	// The name of the tag
	protected String tagName;
	
	/**
	 * Every constructor starts this as false. Only setCanceledOut changes it.
	 */
	protected boolean canceledOut;

	/**
	 * construct the DOMPatternNodeImp object
	 */
	public DOMPatternNodeImp() {
		canceledOut=false;
		tagName = null;
		tagValue=null;
	}
	
	/**
	 * construct an DOMPatternNodeImp object with 
	 * tagValue=value
	 */
	public DOMPatternNodeImp(NavigationStep[] value){
		tagName=null;
		tagValue=value;
		canceledOut=false;
	}
	
	/**
	 * construct a DOMPatternNodeImp object with
	 * tagName=name
	 * tagValue=null
	 */
	public DOMPatternNodeImp(String name) {
		tagName = name;
		tagValue = null;
		canceledOut=false;
	}
	
	/**
	 * construct a DOMPatternNodeImp object with
	 * tagName=name
	 * tagValue=value
	 */
	public DOMPatternNodeImp(String name, String value) {
		tagName = name;
		tagValue = value;
		canceledOut=false;
	}
	
	/**
	 * construct a DOMPatternNodeImp object with
	 * tagName=name
	 * tagValue=value
	 */
	public DOMPatternNodeImp(String name, NavigationStep[] value) {
		tagName = name;
		tagValue = value;
		canceledOut=false;
	}
	
	
	/**
	 * Adds a child node to this node.
	 * Places this node in the relatively last position
	 * in the list of child nodes relative to the parent.
	 * 
	 * @param    new_node 	The new DOMPatternNode being added.
	 */
	public void addChild(DOMPatternNode new_node) {
		// Does not set new_node's parent. Callers must call setParent themselves.
		children.addElement(new_node);
	}
	
	/**
	 * Adds a child node to this node.
	 * 
	 * @param    new_node 	The new DOMPatternNode being added.
	 * @param	 position	The relative position that the node is added at,
	 *                      a value between 0 and n-1, where n is the total 
	 *                      number of child nodes.
	 */
	public void addChild(DOMPatternNode new_node, int position) {
		// Vector accepts a position from 0 up to the current size, and the size itself appends at
		// the end. Any other position throws ArrayIndexOutOfBoundsException.
		children.insertElementAt(new_node, position);
	}

	/**
	 * Removes a child node and returns its former position.
	 * 
	 * @param    	node       The node we are looking for.
	 * @return      int 		The position that the node was at, or -1 if not found.
	 */
	public int deleteChild(DOMPatternNode node) {
		// The position is taken before removal. A node that is not found gives -1 and leaves the
		// list unchanged. With duplicates, only the first match is removed. The removed node's
		// parent is left as it was.
		int position = children.indexOf(node);
		children.removeElement(node);
		return position;
	}
	
	/**
	 * Returns a single child node from the total set of
	 * child nodes relative to this node.
	 * 
	 * @param    	position 	Relative position of the child node, between 0 and n-1.
	 * @return      node  		The DOMPatternNode found at this position.
	 */
	public DOMPatternNode getChild(int position) {
		// A position outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
		return (DOMPatternNode) children.elementAt(position);
	}

	/**
	 * Returns an array of all child nodes relative to this
	 * node.
	 * 
	 * @return      Array of child nodes.
	 */
	public DOMPatternNode[] getChildren() {	
		// Returns a new array, so changing it does not change children. With no children it is
		// empty.
		return (DOMPatternNode[])children.toArray(new DOMPatternNode[0]);
	}

	/**
	 * Returns parent node to this node.
	 * @return    Parent node
	 */
	public DOMPatternNode getParent(){
		return parent;
	}
	
	/**
	 * Gets any tagValue associated with this node.
	 * 
	 * @return     Object
	 */
	public Object getTagValue() {
	    return tagValue;
	}
	
	/**
	 * Gets any node type information associated with this node in string form
	 * @return     String
	 */
	public String getTagName() {
	    return tagName;
	}
	
	/**
	 * Returns the value of canceledOut.
	 * @return    boolean
	 */
	public boolean isCanceledOut(){
		return canceledOut;
	}
	

	/**
	 * Sets a specific child's value - replaces the existing children
	 * @param    position             The position of the child to be set
	 * @param    new_node             The new node being set
	 */
	public void setChild(int position, DOMPatternNode new_node) {
		// The position must already exist. Neither the old node's nor new_node's parent is
		// changed.
		children.setElementAt(new_node, position);
	}


	/**
	 * Sets the parent node to this node.
	 * @param    parentNode		The new parent node for this tree.
	 */
	public void setParent(DOMPatternNode parentNode){
		parent=parentNode;
	}

	/**
	 * Sets the tag name for this node.
	 * 
	 * @param newName string representing the new tag name
	 */
	public void setTagName(String newName){
		tagName=newName;
	}
	

	/**
	 * Sets the tagValue for this node
	 * @param newTagValue
	 */
	public void setTagValue(NavigationStep[] newTagValue){
		tagValue=newTagValue;
	}
	
	/**
	 * Sets the tagValue for this node
	 * @param newTagValue
	 */
	public void setTagValue(String newTagValue){
		tagValue=newTagValue;
	}
	
	/**
	 * Sets the value of canceledOut.
	 * @param    newCanceledOut
	 */
	public void setCanceledOut(boolean newCanceledOut){
		canceledOut=newCanceledOut;
	}
	
	/**
	 * Translate tree into String
	 */
	public String toString(){
		// tagValue holds either a NavigationStep array or a String. A failed array cast falls back
		// to the String. Steps "a" and "b" print as "a b ".
		String printValue = new String();
		// Printable array that holds pieces of the tagValue array
		if(tagValue!=null){
			try {
				NavigationStep printArray[] = (NavigationStep [])tagValue;
				for (int i=0; i<printArray.length; i++){
					printValue += printArray[i].getStepValue()+" ";
				}
			} catch (java.lang.ClassCastException e){
				printValue = (String) tagValue;
			}
		}
		String returnString = new String("");
		String className = new String(this.getClass().toString());
		// Drops the "class " prefix and the package. For a TagNodeImp named "book" with no value,
		// the result is "TagNodeImp[book:]".
		int lastIndex = className.lastIndexOf(".")+1;
		className = className.substring(lastIndex);
		returnString = className + "[" + tagName + ":" + printValue + "]";
		return returnString;
	}	
}
