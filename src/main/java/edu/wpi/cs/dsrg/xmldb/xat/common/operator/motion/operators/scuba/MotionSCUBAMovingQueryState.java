/*
 * Extends the discrete moving query state with a speed and the coordinates of the next node. The
 * query class, query type and boundary go to the parent. When the query founds a new cluster, the
 * helper copies the boundary into that cluster's query member and copies speed and next node into
 * the cluster itself.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingQueryState;

public class MotionSCUBAMovingQueryState extends MovingQueryState 
{
  
	public long nextNodeX;
	public long nextNodeY;
	public int speed;
	
  public MotionSCUBAMovingQueryState(int newID, int newEntityType, long newX, long newY, long newT, 
		  int newUpdateType, int newQueryClass, int newQueryType, int newQueryBoundary,
	        long newNextNodeX, long newNextNodeY, int newSpeed)
  {
    // The query boundary passes through the parent, and GetQueryBoundary later reads it back.
    super(newID, newEntityType, newX, newY, newT, newUpdateType, newQueryClass, newQueryType, newQueryBoundary);
    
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
	  // Appends speed and next node to the parent's text, one "name: value" line each.
	  String rc = super.toString();
	  
	  rc += "speed: " + speed + "\n";
	  
	  rc += "nextNodeX: " + nextNodeX + "\n";
	  
	  rc += "nextNodeY: " + nextNodeY + "\n";
	  
	  return rc;
  }
}
