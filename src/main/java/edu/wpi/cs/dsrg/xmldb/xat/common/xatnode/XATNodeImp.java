package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableTupleNoMatchException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.DeepCopyMaker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * XATNodeImp: Implements the interface for XAT nodes
 */
public class XATNodeImp implements XATNode, Cloneable {

  protected XATOperator operator;
  protected ArrayList parent;
  /**
   * Holds both operator children (XATNode) and stream children (String names) in one list. Every
   * "op child" position counts only the XATNode entries, and every stream position counts only the
   * String entries, so the two kinds can be interleaved freely.
   */
  protected Vector children;
  protected Set schema = null;
  protected String treeID;
  protected int nodeID;

  public XATNodeImp() {
    this.operator = null;
    parent = null;
    this.children = new Vector();
    parent = new ArrayList();
    treeID = "";
  }

  /**
   * Append an operator child at the end of the children list.
   * @param new_child The child to append.
   * @return Current number of operator children of this parent.
   */
  public int addOpChild(XATNode new_child) {

	// Null and already-present children are ignored. The returned count still counts only XATNode
	// entries, not stream names.
	if (new_child != null && !this.children.contains(new_child))
      this.children.addElement(new_child);

    int count = 0;
    for (int i = 0; i < this.children.size(); i++) {
      if (this.children.elementAt(i) instanceof XATNode)
        count++;
    }

    return count;
  }

  /**
   * Append a new operator child at a specified postion of the children list.
   * @param new_child The child to insert.
   * @param position The position where the child is inserted.
   * @return current number of child of this parent
   */
  public int addOpChild(XATNode new_child, int position){
	int count = -1;
	int i = 0;
    // Finds the list index of the position-th operator child, so the insert lands just before it.
    // For [A, "s", B] and position 1, the loop stops at i = 2. If there are fewer operator
    // children, i ends at size() and the child is appended.
    while (i < this.children.size() && count < position) {
      if (this.children.elementAt(i) instanceof XATNode) {
        count++;
      }
      if(count == position)
    	  break;
      i++;
    }
	
	// Null and duplicate children are ignored, but the operator-child count is still recomputed
	// and returned.
	if (new_child != null && !this.children.contains(new_child))
      this.children.insertElementAt(new_child, i);
    
	count = 0;
    for (i = 0; i < this.children.size(); i++) {
      if (this.children.elementAt(i) instanceof XATNode)
        count++;
    }
    
    return count;
  }

  public int addChild(XATNode new_child) {
    return addOpChild(new_child);
  }

  public int addChild(XATNode new_child, int position) {
    return addOpChild(new_child, position);
  }

  public XATNode setChild(int position, XATNode new_child) throws XATNodeDoesNotExistException {
    return setOpChild(position, new_child);
  }

  public XATNode[] setChildren(XATNode[] new_children) {
    return setOpChildren(new_children);
  }

  public int getIndexOf(XATNode node) {
    return getIndexOfOpChild(node);
  }

  /**
   * Remove the schema of the current node.
   * @return Returns the old schema.
   */
  public Set clearSchema() {
    Set old_schema = this.schema;
    this.schema = null;
    return old_schema;
  }

  /**
   * Create a clone of the current node.
   * @return The cloned node.
   */
  public Object clone() {
	XATNode result = new XATNodeImp();
	try {
      // The operator must be set before the schema, because setSchema only pushes the new output
      // table to an operator that is already present. Parents and children are not copied, so the
      // clone starts detached.
      result.setOperator((XATOperator)DeepCopyMaker.makeDeepCopy(this.operator));
      result.setSchema((Set)DeepCopyMaker.makeDeepCopy(this.schema));
	}
    catch(Exception e) {
      System.out.println("Deep clone failed!");
      e.printStackTrace(System.err);
      throw new RuntimeException("Deep clone failed!", e);
    }
    // Points the copied operator back at the copy, not at this node.
    if (result.getOperator() != null)
      result.getOperator().setNode(result);
    return result;
  }

  /**
   * Remove an operator child from the children list.
   * @param child The operator child to be removed.
   * @return Current number of operator children of this parent.
   */
  public int deleteOpChild(XATNode child) {
    
	// Removes only the first occurrence. The returned count excludes stream names.
	this.children.removeElement(child);
    
	int count = 0;
    for (int i = 0; i < this.children.size(); i++) {
      if (this.children.elementAt(i) instanceof XATNode)
        count++;
    }
    
    return count;
  }

  /**
   * Return an operator child at position "position".
   * @param position
   * @return The operator child at the specified position.
   * @throws XATNodeDoesNotExistException
   */
  public XATNode getOpChild(int position) throws XATNodeDoesNotExistException{
	try {
	  int count = -1;
      int i = 0;
      // A position at or beyond the total child count skips the loop, and the node is reported as
      // not existing.
      for (; position < this.children.size() && count < position 
              && (i < this.children.size()); i++) {
        if (this.children.elementAt(i) instanceof XATNode) {
          count++;
        }
        if(count == position) {
        	break;
        }
      }
	  if (count != position){
	    throw new XATNodeDoesNotExistException();
	  } 
      else{
	    return (XATNode)this.children.elementAt(i);
	  }
	}
	catch(ArrayIndexOutOfBoundsException e){
	  throw new XATNodeDoesNotExistException();
	}
  }

  /**
   * Return an array of only the operator children of the current parent.
   * @return The constructed array of the operator children.
   */
  public XATNode[] getOpChildren(){
	Vector xatnode = new Vector();
      for (int i = 0; i < this.children.size(); i++){
	    if (this.children.elementAt(i) instanceof XATNode){ // only XATNode
        xatnode.add(this.children.elementAt(i));
	    }
	  }
      // Returns a snapshot array, so changing it does not change the children list.
      return (XATNode[])xatnode.toArray(new XATNode[0]);
   }

  /**
   * Return the number of operator children of the current parent.
   * @return The number of operator children.
   */
  public int getOpChildrenSize(){
	int count = 0;
	for (int i = 0; i < this.children.size(); i++){
	  if (this.children.elementAt(i) instanceof XATNode){ // only XATNode
		count++;
	  }
	}
    return count;
  }

  /**
   * Return the index of <i>node</i> in operator child list.
   * @param node
   * @return index of <i>node</i> in child list ; -1 means node cannot be found
   */
  public int getIndexOfOpChild(XATNode node){
    int count = 0;
	for (int i = 0; i < this.children.size(); i++){
      // Counts only operator children before the match, so stream names ahead of the node do not
      // shift its index.
      if (this.children.elementAt(i).equals(node)) {
    	return count;
      }else{
    	if (this.children.elementAt(i) instanceof XATNode) {
          count++;
    	}
      }
    }
    return -1;
  }

  /**
   * Return the operator associated with the current node.
   * @return The current operator.
   */
  public XATOperator getOperator(){
	return this.operator;
  }

  /**
   * Return the parent of the current node.
   * @return The parent node.
   */
  public XATNode getParent(){
	// With several parents, this returns the first one. With none, it returns null.
	return parent.size() > 0 ? (XATNode)parent.get(0) : null;
  }

  /**
   * Return an iterator containing all parents of the current node.
   * @return The iterator which contains all the parents
   */
  public Iterator getParents() {
	return parent.iterator();
  }

  /**
   * Return an arraylist containing all parents of the current node.
   * @return The arraylist which contains all the parents
   */
  public ArrayList getParentArray(){
	// Returns the live list, so changes to it change this node's parents.
	return parent;
  }

  /**
   * Delete a parent from the current node.
   * @param node The parent to delete
   */
  public void deleteParent(XATNode node) {
    parent.remove(node);
  }

  /**
   * Return the schema associated with the current node.
   * @return The schema.
   */
  public Set getSchema(){
	return this.schema;
  }

  /**
   * Return the index of the child.
   * @param  child The child node.
   * @return The index of the given child node.
   */
  public int locateOpChild(XATNode child) {
    // The result is 1-based, unlike getIndexOfOpChild. For [A, "s", B], locating B gives 2, while
    // getIndexOfOpChild(B) gives 1. A child that is absent gives -1.
    if (this.children.contains(child)) {
      int index = this.children.indexOf(child);
      int count = 0;
      for (int i = 0; i <= index; i++) {
        if (this.children.elementAt(i) instanceof XATNode) {
          count++;
        }
      }
      return count;
    }
    else
      return -1;
  }


  /**
   * Replace the operator child at position "position" with the new child,
   * or append the new child when there is no such operator child.
   * @param position The position of the child.
   * @param new_child The new child node.
   * @throws XATNodeDoesNotExistException
   * @return Returns the old child.
   */
  public XATNode setOpChild(int position,XATNode new_child)
      throws XATNodeDoesNotExistException {
	try{
      XATNode tmp = null;

      int count = -1;
      int index = 0;
      // Locates the list index of the position-th operator child, skipping stream names.
      while (count < position
              && (index < this.children.size())) {
        if (this.children.elementAt(index) instanceof XATNode) {
          count++;
        }
        if(count == position)
        	break;
        index++;
      }

      // When that operator child exists, it is replaced in place and returned. Otherwise the new
      // child is appended and null is returned.
      if ((count == position) && index < this.children.size()) {
        tmp = (XATNode)this.children.elementAt(index);
        this.children.setElementAt(new_child, index);
      }
      else{
	    this.children.addElement(new_child);
 	  }
      return tmp;
    }
    catch(NullPointerException e){
      throw new XATNodeDoesNotExistException();
    }
  }

  /**
   * Set the list of children to the new_children list, and return the old
   * children list.
   * @param new_children The new list of children.
   * @return The old list of children.
   */
  public XATNode[] setOpChildren(XATNode[] new_children){

	Vector tmp = this.children;
	Vector xatNode =new Vector();
	Vector streamsNames = new Vector();
	Vector xatPositions = new Vector();
    for (int i =0; i < this.children.size(); i++){
	  if (this.children.elementAt(i) instanceof XATNode){ // only XATNode
 		xatNode.add(this.children.elementAt(i));
		Integer k = new Integer(i);
	    xatPositions.addElement(k);
	  }
	  if (this.children.elementAt(i) instanceof String){
	    streamsNames.addElement(this.children.elementAt(i));
	  }
	}
	   
    // Null removes every operator child but keeps the stream names in their order, and returns
    // null rather than the old children.
    if (new_children == null){
	  this.children.clear();
	  for (int i = 0; i < streamsNames.size(); i++){
	    this.children.add(streamsNames.elementAt(i));
	  }
	  return null;
	}
	
	int length = new_children.length;
	for (int i = 0; i < length; i++) {
		// Each new child takes the slot of the i-th existing operator child, so stream names keep
		// their places. There must be no more new children than current operator children, or
		// get(i) throws. With fewer, the remaining old operator children stay in place.
		Integer k = (Integer)xatPositions.get(i);
	    int index = k.intValue();
        this.children.setElementAt(new_children[i],index);      
    }
    return (XATNode[])xatNode.toArray(new XATNode[0]);
  }

  /**
   * Set the operator of the current node, and provide a reference to the
   * old operator.
   * @param new_operator The new operator of this node.
   * @return The old operator.
   */
  public XATOperator setOperator(XATOperator new_operator){
	XATOperator tmp = this.operator;
    this.operator = new_operator;
	return tmp;
  }

  /**
   * Set the parent of the current node, and provide a reference to
   * the old parent.
   * @param new_parent The new parent of this node.
   * @return The old parent.
   */
  public XATNode setParent(XATNode new_parent){
	// Null clears all parents, not just the first.
	if(new_parent == null) {
	  this.parent.clear();
	  return null;
	}
	XATNode tmp = this.getParent();
	// Only the first parent is replaced. Any further parents are kept.
	if (this.parent.size() > 0)
      this.parent.set(0, new_parent);
	else  this.parent.add(new_parent);
    return tmp;
  }

  /**
   * Set the schema of the current node, and provide a reference to
   * the old schema. If the node has an operator, set the operator's output
   * table schema as well.
   * @param new_schema The new schema of this node.
   * @return The old schema.
   */
  public Set setSchema(Set new_schema){
	// A null schema is ignored: the current schema stays and is returned, and the operator's
	// output is untouched.
	if (new_schema == null)
      return this.schema;
    Set tmp = this.schema;
    this.schema = new_schema;
    // The output table gets one column per schema entry, in the Set's iteration order. Every entry
    // must be a String, or the cast throws.
    XATTable output = new XATTableImp();
    Object[] names = this.schema.toArray();
    try {
      for (int i = 0; i < names.length; i++) {
        output.appendColumn((String)names[i]);
      }
    }
    catch (XATTableTupleNoMatchException nme) {
      nme.printStackTrace(System.err);
    }
    // The operator's output table is replaced only when an operator is attached. Otherwise only
    // the node's schema changes.
    if(this.getOperator()!=null)
      this.getOperator().setOutput(output);
    return tmp;
  }

  /**
   * Set the streamNames children to the new_children specified in the ArrayList.
   * @param streamNames names of the children streams.
   */
  public void setStreamChildNames(ArrayList streamNames) {

	// To instantiate new_children, the main difficulty is to determine the
	// positions of the streamNames in the children array.
    Vector tmp = this.children;
    Vector xatNode = new Vector();
    Vector streamsNames = new Vector();
    Vector streamPositions = new Vector();
    for (int i = 0; i < this.children.size(); i++) {
      if (this.children.elementAt(i) instanceof XATNode) { // only XATNode
        xatNode.add(this.children.elementAt(i));
      }
      if (this.children.elementAt(i) instanceof String) {
        streamsNames.addElement(this.children.elementAt(i));
        Integer k = new Integer(i);
        streamPositions.addElement(k);
      }
    }

    // Null removes every stream name and keeps only the XATNode children, in their order.
    if (streamNames == null) {
      this.children.clear();
      for (int i = 0; i < xatNode.size(); i++) {
        this.children.add(xatNode.elementAt(i));
      }
      return;
    }

    int length = streamNames.size();
    for (int i = 0; i < length; i++) {
      // Each name overwrites the slot of the i-th existing stream name, so operator children keep
      // their places. The list must not hold more names than there are current stream children.
      // With fewer, the remaining old names stay.
      Integer k = (Integer)streamPositions.get(i);
      int index = k.intValue();
      this.children.setElementAt(streamNames.get(i), index);
    }
  }

  /**
   * A string representation of a node.
   * @return A string representation of the node
   */
  public String toString() {
    try {
      // Prefixes the identity hash so that nodes with equal operators can be told apart. A node
      // without an operator prints "NOP".
      return hashCode() + ":" + this.operator.toString();
    }
    catch (NullPointerException e) {
      return "NOP";
    }
  }

  /**
   * Add a new stream child to the current node.
   * @param streamName name of the new stream child.
   */
  public void addStreamChild(String streamName){
    this.children.add(streamName);
  }

  /**
   * Delete the stream children from the current node.
   * @param streamName name of the stream child to delete.
   */
  public void deleteStreamChild(String streamName) {
    this.children.remove(streamName);
  }

  /**
   * Return the name of the stream child at the specified position.
   * @param id The position of the stream child.
   * @return The name of the stream child.
   * @throws XATNodeDoesNotExistException
   */
  public String getStreamChildName(int id) throws XATNodeDoesNotExistException {
	try {
      int count = -1;
      int i = 0;
      // Only String entries advance count. For [A, "s", B, "t"] and id 1, this stops at i = 3 and
      // returns "t". An id at or beyond the total child count throws.
      for (; id < this.children.size() && (i < this.children.size()); i++) {
        if (this.children.elementAt(i) instanceof String) {
          count++;
          if(count == id) {
          	break;
          }
        }
      }
      if (count != id){
        throw new XATNodeDoesNotExistException();
      }
      else{
    	return (String)this.children.elementAt(i);
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      throw new XATNodeDoesNotExistException();
    }
  }

  /**
   * Return the number of stream children of the current parent.
   * @return The number of stream children.
   */
  public int getStreamChildSize(){

	int count = 0;
	for (int i = 0; i < this.children.size(); i++){
	  if (this.children.elementAt(i) instanceof String){ // only String
		count++;
	  }
	}
    return count;
  }

  /**
   * Get the names of the stream children.
   * @return An iterator containing the names of the children streams
   */
  public Iterator getStreamChildNames() {
    Vector streamsNames = new Vector();
    for (int i = 0; i < this.children.size(); i++) {
      if (this.children.elementAt(i) instanceof String) {
        streamsNames.add(this.children.elementAt(i));
      }
    }
    return streamsNames.iterator();
  }

  /**
   * Return the number of parents of this node.
   * @return An integer representing the number of parents.
   */
  public int getParentSize(){
	return parent.size();
  }
	
  /**
   * Return the tree ID of this node
   * @return A string representing the tree ID of the current node.
   */
  public String getTreeID() {
	return treeID;
  }

  /**
   * Set the tree ID of this node.
   * @param id The new tree ID.
   */
  public void setTreeID(String id){
	treeID = id;
  }

  /**
   * Return the XATStreamOperator associated with this node if the node is
   * an XATStreamNode.
   * @return The XATStreamOperator associated with this node.
   */
  public XATStreamOperator getStreamOperator() {

    // it is better to add an instanceof operator to determine to type of this (XATStreamNode)
    return (XATStreamOperator)this.operator;
  }

  /**
   * Append a new child at the end of the children list.
   * @param new_child The child to append.
   * @return size The number of children the current parent has.
   */
  public int appendChild(Object new_child) {

    // Null and duplicates are ignored. The returned size includes both operator children and
    // stream names.
    if (new_child != null && !this.children.contains(new_child))
      this.children.addElement(new_child);

    return this.children.size();
  }

  /**
   * Append a new child at a specified postion of the children list.
   * @param new_child The child to insert.
   * @param position The position where the child is inserted.
   * @return size The number of children the current parent has.
   */
  public int insertChild(Object new_child, int position){
	// Duplicates are ignored, but null is not. The position must lie between 0 and size(), or the
	// Vector throws.
	if (!this.children.contains(new_child)){
	    this.children.add(position, new_child);
	}
    return this.children.size();
  }

  /**
   * Remove a child from the children list.
   * @param new_child The child to be removed.
   * @return size The number of children the current parent has.
   */
  public int deleteChild(Object new_child) {
	this.children.remove(new_child);
    return this.children.size();
  }

  /**
   * Return a child at a specified position.
   * @param position the position of a child.
   * @return The child at the specified position.
   */
  public Object getChild(int position) {
    // A missing position is reported as in getOpChild, which callers catch.
    try {
      return this.children.elementAt(position);
    }
    catch(ArrayIndexOutOfBoundsException e){
      throw new XATNodeDoesNotExistException();
    }
  }

  /**
   * Return an array of children of the current node.
   * @return The array of children.
   */
  public Object[] getChildren(){
    return this.children.toArray(new Object[0]);
  }

  /**
   * Return the number of children of the current node.
   * @return The number of children.
   */
  public int getChildrenSize() {
    return this.children.size();
  }

  /**
   * Return the index of the child.
   * @param  child The child node.
   * @return The index of the given child node.
   */
  public int getIndexOfChild(Object child) {
    if (this.children.contains(child))
      return this.children.indexOf(child);
    else
      return -1;
  }

  /**
   * Set the child at a given position.
   * @param position The position where the new child is placed.
   * @param new_child The child to place
   * @return The old child at <i>position</i>.
   */
  public Object replaceChild(int position,Object new_child) throws OutOfBoundaryIndexException{

    Object tmp=null;

    // An index outside 0..size()-1 throws OutOfBoundaryIndexException after printing a stack
    // trace.
    if(position < 0 || this.children.size() <= position) {
      try {
        throw new OutOfBoundaryIndexException("Out of boundary Exception");
      }
      catch (OutOfBoundaryIndexException e) {
          e.printStackTrace();
          throw new OutOfBoundaryIndexException();
      }
     }

     if(position < this.children.size()) {
      tmp=this.children.elementAt(position);
      this.children.setElementAt(new_child, position);
     }
     return tmp;
  }

  /**
   * Replace the list of children with the new specified list.
   * @param new_children An array of Object representing the new children.
   * @return The new list of children.
   */
  public Object[] replaceChildren(Object[] new_children) {

	Vector tmp = this.children;
    // Null empties the current list in place.
    if (new_children == null){
      this.children.clear();
      return null;
    }
    int length = new_children.length;
	// Installs a fresh Vector holding exactly the given entries. Duplicates and nulls are kept,
	// unlike appendChild. The returned array reflects the new contents, not the old ones.
	this.children = new Vector(length);
    for (int i = 0; i < length; i++) {
      this.children.addElement(new_children[i]);
    }
	return this.children.toArray(new Object[0]);
 }

}
