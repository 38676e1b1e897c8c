/*
 * Describes one moving object as a discrete position update plus an integer object class, with a
 * text dump that decodes each coded field through the enum helpers. It also serves as its own
 * factory, so code holding any instance can ask for a fresh blank one.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.ClassType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.EntityType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.UpdateType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.ObjectFactory;

public class MovingObjectState extends MotionDiscretePositionUpdate implements
    ObjectFactory
{
  protected int objectClass;

  public MovingObjectState( )
  {
    super( 0, 0, 0, 0, 0, 0 );
    this.objectClass = 0;
  }

  public MovingObjectState( int newID, int newEntityType, long newX,
      long newY, long newT, int newUpdateType, int newObjectClass )
  {
    // newT is a long that is widened to the parent's float time, so very large times can lose
    // precision.
    super( newID, newEntityType, newX, newY, newT, newUpdateType );
    this.objectClass = newObjectClass;
  }

  public MovingObjectState( int newID, int newEntityType,
      PositionSpt2D newPosition, int newUpdateType, int newObjectClass )
  {
    // Only the coordinates and time are read from newPosition, and the parent builds a new
    // position from them. Later changes to newPosition do not reach this state, and a null
    // newPosition throws a NullPointerException.
    super( newID, newEntityType, newPosition.GetX( ), newPosition.GetY( ),
        newPosition.GetT( ), newUpdateType );
    this.objectClass = newObjectClass;
  }

  public int GetObjectClass( )
  {
    return this.objectClass;
  }

  public void SetObjectClass( int newObjectClass )
  {
    this.objectClass = newObjectClass;
  }

  @Override
  public String toString( )
  {
    String retVal = "MovingObjectState():\n";
    retVal += "ID: " + this.id + "\n";
    retVal += "Entity Type: "
        + EntityType.FromEnumToString( this.entityType ) + "\n";
    retVal += "Object Class: "
        + ClassType.FromEnumToString( this.objectClass ) + "\n";
    retVal += "Update Type: "
        + UpdateType.FromEnumToString( this.updateType ) + "\n";
    retVal += "Position: " + this.position.toString( ) + "\n";
    return retVal;
  }

  @Override
  public Object makeObject( )
  {
    return new MovingObjectState( );
  }
}
