/*
 * Extends the discrete position state with an integer update kind, so one object carries an ID, an
 * entity kind, a 2D position with time, and how the update is to be read. The update kind is set
 * at construction or through the setter, and only the text dump decodes it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.EntityType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.UpdateType;

public class MotionDiscretePositionUpdate extends MotionDiscreteState
{
  protected int updateType;

  public MotionDiscretePositionUpdate( )
  {
    super( );
    // In the default state the update kind is 0, and the parent zeroes the rest.
    this.updateType = 0;
  }

  public MotionDiscretePositionUpdate( int newID, int newEntityType,
      long newX, long newY, float newT, int newUpdateType )
  {
    super( newID, newEntityType, newX, newY, newT );
    this.updateType = newUpdateType;
  }

  @Override
  public String toString( )
  {
    String retVal = ( "MotionDiscretePositionUpdate():\n" + "ID: " + this.id
        + "\n" + "Entity Type: "
        + EntityType.FromEnumToString( this.entityType ) + "\n"
        + "Update Type: " + UpdateType.FromEnumToString( this.updateType )
        + "\n" + "Position: " + this.position.toString( ) + "\n" );
    return retVal;
  }

  public int GetUpdateType( )
  {
    return this.updateType;
  }

  public void SetUpdateType( int newUpdateType )
  {
    this.updateType = newUpdateType;
  }

}
