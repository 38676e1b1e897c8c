package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * <p>Title: Interface XATDataValue</p>
 *
 *	This interface specifies the common set of property and operations of XATDataValue
 */
public interface XATDataValue extends XATValue{

	/**
	 * gets the id of the object which is set by source operator
	 *
	 * @return String returns the id of the data value
	 */
	public String getId();

	/**
	 * convert this DataValue to a Boolean
	 * 
	 * @return java.lang.Boolean return itself as a boolean
	 */
	public Boolean convertToBoolean();

	/**
	 * convert this dataValue to a Long object
	 *
	 * @return java.lang.Long return itself as a long object
	 */
	public Long convertToLong();

	/**
	 * convert this DataValue to a String if possible
	 *
	 * @return String
	 * @throws UnsupportedOperationException if unsupported.
	 */
	public String convertToString();

	/**
	 * convert this dataValue to a Double object
	 *
	 * @return java.lang.Double return itself as a double object
	 * @throws UnsupportedOperationException if unsupported.
	 */
	public Double convertToDouble();

	/**
	 * convert this dataValue to XML Node object
	 *
	 * @return org.w3c.dom.Node return itself as a Node object
	 * @throws UnsupportedOperationException if unsupported.
	 */
	public Node convertToDOM();

	/**
	 * gets the value of the object becomes after all evaluation
	 *
	 * @return Object
	 */
	public Object getValue();

	/**
	 * judge if this is a node
	 *
	 * @return boolean
	 */
	public boolean isNode();

	
	/**
	 * judge if this is a long
	 *
	 * @return boolean 
	 */
	public boolean isLong();
	
	
	/**
	 * judge if this is a Double
	 *
	 * @return boolean
	 */
	public boolean isDouble();
	
	/**
	 * judge if this is a collection
	 *
	 * @return boolean
	 */
	public boolean isCollection();

	/**
	 * Convert this instance to a vector if possible
	 *
	 * @return Vector
	 */
	public Vector convertToCollection();

	/**
	 * add a value
	 *
	 * @param object the value to be added
	 */
	public void add(Object object);

	/**
	 * remove duplicates
	 */
	public void removeDuplicates();

}
