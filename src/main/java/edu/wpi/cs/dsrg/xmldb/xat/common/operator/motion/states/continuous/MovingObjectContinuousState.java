/*
 * Adds an object class code to the linear motion segment and keeps the parent's endpoints,
 * interpolation and continuity type.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.ClassType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.EntityType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.FunctionType;

public class MovingObjectContinuousState extends MotionContinuousState 
{
	/**
	 * toString turns this code into a name with ClassType.FromEnumToString. The no-argument
	 * constructor sets it to 0.
	 */
	protected int objectClass;//ClassType
	
	public MovingObjectContinuousState()
	{
		super();
		
		objectClass = 0;
	}
	
	public MovingObjectContinuousState(int newID, int newEntityType, long newXStart, long newYStart, float newTStart, long newXEnd, long newYEnd, float newTEnd, int newContinuityType, int newObjectClass)
	{
		super(newID, newEntityType, newXStart, newYStart, newTStart, newXEnd, newYEnd, newTEnd, newContinuityType);
		
		objectClass = newObjectClass;
	}
	
	/**
	 * Extends the parent's fields with the object class and the continuity type, and each is
	 * turned into a name by its own enum helper.
	 */
	@Override
	public String toString()
	{
		return 	"MovingObjectContinuousState():\n" +
				"ID: " + id + "\n" +
				"Entity Type: " + EntityType.FromEnumToString(entityType) + "\n" +
				"Start Position: " + startPosition.toString() + "\n" +
				"End Position: " + endPosition.toString() + "\n" +
				"Object Class: " + ClassType.FromEnumToString(objectClass) + "\n" +
				"Continuity Type: " + FunctionType.FromEnumToString(continuityType) + "\n";
	}
	
	public int GetObjectClass()
	{
		return objectClass;
	}
	
	/**
	 * Overwrites the class code and stores the value without checking it.
	 */
	public void SetObjectClass(int newQueryClass)
	{
		objectClass = newQueryClass;
	}
}
