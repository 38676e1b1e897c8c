/*
 * Extends the discrete moving object state with a speed and the coordinates of the next node. When
 * no existing cluster accepts the object, the clustering helper copies these three values into the
 * cluster it creates for it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingObjectState;

public class MotionSCUBAMovingObjectState extends MovingObjectState 
{

	public int speed;
	public long nextNodeX;
	public long nextNodeY;

	public MotionSCUBAMovingObjectState(int newID, int newEntityType, long newX, long newY, long newT, int newUpdateType, int newObjectClass, long newNextNodeX, long newNextNodeY, int newSpeed)
	{
		// Position, time, update type and object class go to the parent state; only the three
		// added fields are kept here.
		super(newID, newEntityType, newX, newY, newT, newUpdateType, newObjectClass);

		nextNodeX = newNextNodeX;
		nextNodeY = newNextNodeY;
		speed = newSpeed;

	}
	
	public long GetNextNodeX()
	{
		return nextNodeX;
	}
	
	public long GetNextNodeY()
	{
		return nextNodeY;
	}
	
	@Override
        public String toString()
	{
		// Appends the added fields to the parent's text, one "name: value" line each.
		String rc = super.toString();
		
		rc += "speed: " + speed + "\n";
		
		rc += "nextNodeX: " + nextNodeX + "\n";
		
		rc += "nextNodeY: " + nextNodeY + "\n";
		
		return rc;
	}
	
}
