/*
 * Base for motion states: an integer ID and an entity type, both set at construction and
 * changeable later through setters. It is abstract, so only subclasses are created, and
 * Serializable, so these two fields are written out with any serialized state.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states;

import java.io.Serializable;

public abstract class MotionGenericState
implements Serializable {

	////////////////////////////////////////////////////////////////////////////
	// Constructor Methods
	////////////////////////////////////////////////////////////////////////////
	public MotionGenericState(int newID,int newEntityType)
	{
		this.id=newID;
		this.entityType=newEntityType;
	}	

	////////////////////////////////////////////////////////////////////////////
	// Accessor Methods
	////////////////////////////////////////////////////////////////////////////		
	public int GetID() 
	{ 
		return this.id; 
	}

	public void SetID(int newID) 
	{
		this.id = newID;
	}

	public int GetEntityType() 
	{
		return this.entityType;
	}

	public void SetEntityType(int newEntityType) 
	{
		this.entityType = newEntityType;
	}			
	
	protected int id;
	protected int entityType;
	
}
