/*
 * Describes a moving query's motion as a linear segment with three extra codes: class, type and
 * boundary. It inherits the endpoints and interpolation. There is no no-argument constructor, so
 * every instance is built from all twelve values.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.ClassType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.EntityType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.FunctionType;

public class MovingQueryContinuousState extends MotionContinuousState 
{
	protected int queryClass;//ClassType
	/**
	 * Stored from the constructor; toString turns it into a name through ClassType, the same way
	 * as queryClass.
	 */
	protected int queryType;
	/**
	 * The only one of the three codes with a getter here, and toString does not print it.
	 */
	protected int queryBoundary;

	public MovingQueryContinuousState(int newID, int newEntityType, long newXStart, long newYStart, float newTStart, long newXEnd, long newYEnd, float newTEnd, int newContinuityType, int newQueryClass, int newQueryType, int newQueryBoundary)
	{
		super(newID, newEntityType, newXStart, newYStart, newTStart, newXEnd, newYEnd, newTEnd, newContinuityType);

		queryClass = newQueryClass;
		queryType = newQueryType;
		queryBoundary = newQueryBoundary;
	}

	public int GetQueryBoundary() { return queryBoundary; }

	/**
	 * Lists the ID, entity type, endpoints, class, type and continuity type, one per line.
	 */
	@Override
	public String toString()
	{
		return "MovingQueryContinuousState():\n" +
			   "ID: " + id + "\n" +
	    	   "Entity Type: " + EntityType.FromEnumToString(entityType) + "\n" +
	    	   "Start Position: " + startPosition.toString() + "\n" +
	    	   "End Position: " + endPosition.toString() + "\n" +
			   "Query Class: " + ClassType.FromEnumToString(queryClass) + "\n" +
			   "Query Type: " + ClassType.FromEnumToString(queryType) + "\n" +
			   "Continuity Type: " + FunctionType.FromEnumToString(continuityType) + "\n";
	}
}
