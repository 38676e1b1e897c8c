/*
 * Models an entity's motion as a straight segment between two timed 2D points and computes
 * positions along it or beyond it. Calculate(long) interpolates between the endpoints with integer
 * arithmetic. Subclasses add class codes and print more fields in toString.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.EntityType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.interfaces.IFunctionInterface;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.MotionGenericState;

public class MotionContinuousState extends MotionGenericState implements IFunctionInterface
{
	protected PositionSpt2D startPosition;//start point: x, y, t
	protected PositionSpt2D endPosition;//end point: x, y, t
	
	/**
	 * Subclasses turn this code into a name with FunctionType in their toString; this class only
	 * stores it and returns it.
	 */
	protected int continuityType;//FunctionType
	
	/**
	 * ID, entity type and continuity type start at 0, and both endpoints start as default
	 * positions.
	 */
	public MotionContinuousState()
	{
		super(0, 0);
		
		startPosition = new PositionSpt2D();
		endPosition = new PositionSpt2D();
		continuityType = 0;
	}
	
	/**
	 * Prints the ID, the entity type and both endpoints, but not the continuity type.
	 */
	@Override
	public String toString()
	{
		return "MotionContinuousState():\n" +
			   "ID: " + id + "\n" +
	    	   "Entity Type: " + EntityType.FromEnumToString(entityType) + "\n" +
	    	   "Start Position: " + startPosition.toString() + "\n" +
	    	   "End Position: " + endPosition.toString() + "\n";
	}
	
	/**
	 * Endpoints take x and y as long and t as float, and each becomes a new PositionSpt2D.
	 */
	public MotionContinuousState(int newID, int newEntityType, long newXStart, long newYStart, float newTStart, long newXEnd, long newYEnd, float newTEnd, int newContinuityType)
	{
		super(newID, newEntityType);

		startPosition = new PositionSpt2D(newXStart, newYStart, newTStart);
		endPosition = new PositionSpt2D(newXEnd, newYEnd, newTEnd);
		continuityType = newContinuityType;
	}
	
	/**
	 * Returns the stored object itself, so changing a returned position changes this segment.
	 */
	public PositionSpt2D GetStartPosition()
	{
		return startPosition;
	}
	
	public PositionSpt2D GetEndPosition()
	{
		return endPosition;
	}
	
	public void SetStartPosition(PositionSpt2D newStartPosition)
	{
		startPosition = newStartPosition;
	}
	
	public void SetEndPosition(PositionSpt2D newEndPosition)
	{
		endPosition = newEndPosition;
	}
	
	public PositionSpt2D Calculate(Time t)
	{
		return new PositionSpt2D();
	}
	
	public int GetContinuityType()
	{
		return continuityType;
	}

	/**
	 * Interpolates or extrapolates linearly to time t: (0,0,t=0) to (10,5,t=4) gives (15,7) at
	 * t=6. The float time span is cast to long, so a span of 0.5 divides by zero. In that case
	 * the result is the end position at t; if anything else throws, it is (0,0) at t.
	 */
	public PositionSpt2D Calculate(long t)
	{
		PositionSpt2D tmpPosS = startPosition;
		PositionSpt2D tmpPosE = endPosition;
		PositionSpt2D calculatedPosition = new PositionSpt2D();
		
		long mx,my;
		try
		{
			// Multiplying before dividing keeps truncation to one step. From (0,0,t=0) to
			// (10,5,t=4) at t=6, x is 10*6/4 = 15 rather than (10/4)*6 = 12.
			mx = (tmpPosE.GetX() - tmpPosS.GetX()) * (long)(t - tmpPosS.GetT());
			calculatedPosition.SetX(mx / (long)(tmpPosE.GetT() - tmpPosS.GetT()) + tmpPosS.GetX());
			
			my = (tmpPosE.GetY() - tmpPosS.GetY()) * (long)(t - tmpPosS.GetT());
			calculatedPosition.SetY(my / (long)(tmpPosE.GetT() - tmpPosS.GetT()) + tmpPosS.GetY());
			
			calculatedPosition.SetT(t);
		}
		catch(ArithmeticException ex)
		{
			calculatedPosition.SetX(tmpPosE.GetX());
			calculatedPosition.SetY(tmpPosE.GetY());
			calculatedPosition.SetT(t);
		}
		catch(Exception ex)
		{
			calculatedPosition.SetX(0L);
			calculatedPosition.SetY(0L);
			calculatedPosition.SetT(t);
		}
		
		return calculatedPosition;
	}
	
	public Time Calculate(PositionSpt2D p)
	{
		return null;
	}
}
