package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * Title: XAT Math module
 * </p>
 *
 * <p>
 * Description: Define interface for node
 * </p>
 */
public interface XATNode extends Visitable {
	/**
	 * OutOfBound Exception
	 */
	public static class OutOfBoundaryIndexException extends Exception {

		/**
		 * The constructors are package-private, so only classes in this package can create this
		 * exception.
		 */
		OutOfBoundaryIndexException() {
			super();
		}

		OutOfBoundaryIndexException(String aMessage) {
			super(aMessage);
		}

	}

	/**
	 * Operator children are XATNode instances, kept apart from the plain Object children handled
	 * by appendChild and the methods after it.
	 */
	public int addOpChild(XATNode child);

	public int addOpChild(XATNode child, int pos);

	/**
	 * Short names of addOpChild, setOpChild, setOpChildren and getIndexOfOpChild.
	 */
	public int addChild(XATNode child);

	public int addChild(XATNode child, int pos);

	public XATNode setChild(int index, XATNode node) throws XATNodeDoesNotExistException;

	public XATNode[] setChildren(XATNode[] children);

	public int getIndexOf(XATNode input);

	/**
	 * Clear all node schema by removing all schema from this.mySchema member
	 * variable.
	 *
	 * @return Set - a set object of type XATNodeSchema from the this.getSchema()
	 *         before it is cleared up.
	 */
	public Set clearSchema();

	/**
	 * Create a deep clone of the current operator node.
	 *
	 * @return Object - a new instance of XATNodeImp object.
	 */
	public Object clone();

	public int deleteOpChild(XATNode child);

	/**
	 * An index with no operator child is reported through XATNodeDoesNotExistException.
	 */
	public XATNode getOpChild(int index) throws
			XATNodeDoesNotExistException;
	/**
	 * return all the child nodes of this XATNodeImp object
	 *
	 * @return XATNode[] returns all the operator child of this XATNodeImp object
	 */
	public XATNode[] getOpChildren();
	/**
	 * return all the child nodes of this XATNodeImp object's number of children
	 *
	 * @return int return this XATNodeImp object's number of children
	 */
	public int getOpChildrenSize();
	/**
	 * return index of input node in children nodes
	 *
	 * @param input XATNode input node
	 * @return int return index of the input node in children nodes, -1 means not
	 * found
	 */
	public int getIndexOfOpChild(XATNode input);

	public XATOperator getOperator();

	/**
	 * Return a reference to the parent node.
	 *
	 * @return XATNode - The parent node of an operator node.
	 */
	public XATNode getParent();

	/**
	 * return number of parent node
	 *
	 * @return int return number of parent node
	 */
	public int getParentSize();

	/**
	 * return all the parent nodes
	 *
	 * @return Iterator
	 */
	public Iterator getParents();

	public java.util.ArrayList getParentArray();

	/**
	 * A node may have several parents, as getParentSize and getParents show, so one given parent
	 * is removed.
	 */
	public void deleteParent(XATNode parent);
	/**
	 * Retrieve the node schema(its attributes and columns).
	 *
	 * @return Set representing node schema.
	 */
	public Set getSchema();

	/**
	 * Return a reference of stream operator for this XAT operator.
	 *
	 * @return XATStreamOperator
	 */
	public XATStreamOperator getStreamOperator();

	public int locateOpChild(XATNode node);

	/**
	 * A missing index is reported through XATNodeDoesNotExistException, as in getOpChild.
	 */
	public XATNode setOpChild(int index, XATNode node) throws
			XATNodeDoesNotExistException;

	public XATNode[] setOpChildren(XATNode[] children);

	public XATOperator setOperator(XATOperator operator);

	public XATNode setParent(XATNode parent);

	/**
	 * Sets the node schema (attributes and their taxonomies).
	 *
	 * @return Set - a parameter object.
	 */
	public Set setSchema(Set bc);

	/***
	 * add streamChild operator by using name of the operator
	 * @param streamChildName String
	 */
	public void addStreamChild(String streamChildName);

	/**
	 * return size of streamChild operators
	 *
	 * @return int return size of streamChild operators
	 */
	public int getStreamChildSize();

	/**
	 * return the streamChild name at the given index
	 *
	 * @return String return the streamChild name
	 */
	public String getStreamChildName(int i) throws
			XATNodeDoesNotExistException;

	/**
	 * set streamChildNames
	 *
	 * @param streamChildName ArrayList contains streamChild operator name
	 */
	public void setStreamChildNames(ArrayList streamChildName);

	/**
	 * return iterator for all streamChild names
	 *
	 * @return Iterator
	 */
	public Iterator getStreamChildNames();

	/***
	 * Delete streamChild operator by using name of the operator
	 * @param streamChildName String
	 */
	public void deleteStreamChild(String streamChildName);

	public void setTreeID(String treeID);

	public String getTreeID();
	
	

	/**
	 * Append an object at the end of the child.
	 *
	 * @param element Object
	 */
	public int appendChild(Object element);

	/**
	 * Insert an object between the child.
	 *
	 * @param element Object
	 */
	public int insertChild(Object element, int index);

	/**
	 * Delete element in child if it exists. Return number of elements removed
	 *
	 * @param element Object
	 * @return int
	 */
	public int deleteChild(Object element);

	/**
	 * return child via index
	 *
	 * @param index int
	 * @return Object
	 */
	public Object getChild(int index);

	/**
	 * return all children
	 *
	 * @return Object[]
	 */
	public Object[] getChildren();

	/**
	 * return all children's number of children
	 *
	 * @return int
	 */
	public int getChildrenSize();

	/**
	 * return index of input object in child
	 *
	 * @param input Object
	 * @return int return index of the input object in child node, -1 means not
	 * found
	 */
	public int getIndexOfChild(Object input);

	/**
	 * replace object
	 */
	public Object replaceChild(int index, Object element) throws
			OutOfBoundaryIndexException;

	/**
	 * replace all the children of this node
	 *
	 * @return Object[]
	 */
	public Object[] replaceChildren(Object[] columnNames);

}
