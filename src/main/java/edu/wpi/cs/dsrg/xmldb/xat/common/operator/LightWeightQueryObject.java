package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import java.io.Serializable;

/**
 * Class to represent XATQueryObjects in a generic manner.
 * 
 * As they are used for displaying in the GUI and for communication between
 * modules primarily, only data objects are stored in them.
 */
public class LightWeightQueryObject implements Serializable
{

	/**
	 * All fields are primitives or Strings, so default serialization covers them. No
	 * serialVersionUID is declared, so adding, removing or retyping a field changes the computed
	 * one, and instances written before the change will no longer read back.
	 */
	private boolean active; // Is this object currently active?

	private String className; // class to which object belongs

	private String name; // name of object

	/**
	 * There is no setter, so the ID is fixed once the object is built.
	 */
	private int objectID; // ID of object

	/**
	 * Constructor. Create new LightWeightQueryObject with an object ID of 1.
	 * 
	 * @param queryName
	 *            Name to be given to the new query object
	 * @param queryClassName
	 *            The class name for this query object
	 * @param isActive
	 *            Whether this query object will be a currently active one
	 */
	public LightWeightQueryObject(String queryName, String queryClassName, boolean isActive)
	{
		active = isActive;
		className = queryClassName;
		name = queryName;
		// Every object built with this constructor shares ID 1, so the ID alone does not tell such
		// objects apart.
		objectID = 1;
	}

	/**
	 * Constructor. Create new LightWeightQueryObject.
	 * 
	 * @param queryName
	 *            Name to be given to the new query object
	 * @param objectID_
	 *            The ID of this query object
	 * @param queryClassName
	 *            The class name for this query object
	 * @param isActive
	 *            Whether this query object will be a currently active one
	 */
	public LightWeightQueryObject(String queryName, int objectID_, String queryClassName, boolean isActive)
	{
		active = isActive;
		className = queryClassName;
		name = queryName;
		objectID = objectID_;
	}

	/**
	 * Gives the active state of this query object.
	 * 
	 * @return Whether this query object is currently active
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * Gives the class name of this query object.
	 * 
	 * @return The class name of this query object
	 */
	public String getClassName()
	{
		return className;
	}

	/**
	 * Gives the name of this query object.
	 * 
	 * @return The name of this query object
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Set the active state of this object. True if it is to be active.
	 * 
	 * @param a
	 *            Whether this query object is currently active
	 */
	public void setActive(boolean a)
	{
		active = a;
	}

	/**
	 * Sets the class name of this query object.
	 * 
	 * @param c
	 *            New class name of this query object
	 */
	public void setClassName(String c)
	{
		className = c;
	}

	/**
	 * Set the name of this query object.
	 * 
	 * @param n
	 *            Name for this query object
	 */
	public void setName(String n)
	{
		name = n;
	}

	/**
	 * Used to display this object in JLists and the like.
	 * 
	 * @return The name of this query object
	 */
	public String toString()
	{
		// Returns the name as stored, which can be null if the object was built or renamed with
		// null.
		return getName();
	}

	/**
	 * Get this object's ID.
	 * 
	 * @return the object Id of this object
	 */
	public int getObjectID()
	{
		return objectID;
	}

}
