/*
 * Adds a position to the generic ID and entity-kind state. Both constructors build a fresh
 * position from the given coordinates and time, while the getter and setter hand out and replace
 * the stored object itself rather than a copy.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.EntityType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.MotionGenericState;

public class MotionDiscreteState extends MotionGenericState
{

  // Protected Interface(s)
  protected PositionSpt2D position;

  // Public Interface(s)
  public MotionDiscreteState( )
  {
    super( 0, 0 );
    this.position = new PositionSpt2D( );
  }

  public MotionDiscreteState( int newID, int newEntityType, long newX,
      long newY, float newT )
  {
    super( newID, newEntityType );
    this.position = new PositionSpt2D( newX, newY, newT );
  }

  public String toString( )
  {
    String retVal = "MotionDiscreteState():\n";
    retVal += "ID: " + this.id + "\n";
    retVal += "Entity Type: "
        + EntityType.FromEnumToString( this.entityType ) + "\n";
    retVal += "Position: " + this.position.toString( ) + "\n";
    return retVal;
  }

  // Getters/Setters
  public PositionSpt2D GetPosition( )
  {
    return this.position;
  }

  public void SetPosition( PositionSpt2D newPosition )
  {
    // Stores the given reference as is, so a null here makes toString throw a
    // NullPointerException.
    this.position = newPosition;
  }
}
