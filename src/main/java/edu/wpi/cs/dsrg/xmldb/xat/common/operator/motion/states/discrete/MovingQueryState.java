/*
 * Describes one moving query as a discrete position update plus three integer codes: a query
 * class, a query kind and a boundary. Construction passes the identity, position and update kind
 * up the chain and keeps the three codes here. Setters can change any of them later. Like the
 * object state, it also serves as a factory for blank instances.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.ClassType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.EntityType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.QueryType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.UpdateType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.ObjectFactory;

public class MovingQueryState extends MotionDiscretePositionUpdate implements
    ObjectFactory
{
  protected int queryClass;
  protected int queryType;
  protected int queryBoundary;

  public MovingQueryState( )
  {
    super( 0, 0, 0, 0, 0, 0 );
    this.queryClass = 0;
    this.queryType = 0;
    this.queryBoundary = 0;
  }

  public MovingQueryState( int newID, int newEntityType, long newX,
      long newY, float newT, int newUpdateType, int newQueryClass,
      int newQueryType, int newQueryBoundary )
  {
    super( newID, newEntityType, newX, newY, newT, newUpdateType );
    this.queryClass = newQueryClass;
    this.queryType = newQueryType;
    this.queryBoundary = newQueryBoundary;
  }

  public MovingQueryState( int newID, int newEntityType,
      PositionSpt2D newPosition, int newUpdateType, int newQueryClass,
      int newQueryType, int newQueryBoundary )
  {
    // Copies the coordinates and time out of newPosition into a fresh position that the parent
    // builds, so the caller's object is not shared. A null argument throws a NullPointerException.
    super( newID, newEntityType, newPosition.GetX( ), newPosition.GetY( ),
        newPosition.GetT( ), newUpdateType );
    this.queryClass = newQueryClass;
    this.queryType = newQueryType;
    this.queryBoundary = newQueryBoundary;
  }

  public int GetQueryClass( )
  {
    return this.queryClass;
  }

  public void SetQueryClass( int newQueryClass )
  {
    this.queryClass = newQueryClass;
  }

  public int GetQueryType( )
  {
    return this.queryType;
  }

  public int GetQueryBoundary( )
  {
    return this.queryBoundary;
  }

  public void SetQueryBoundary( int newQueryBoundary )
  {
    this.queryBoundary = newQueryBoundary;
  }

  public void SetQueryType( int newQueryType )
  {
    this.queryType = newQueryType;
  }

  @Override
  public String toString( )
  {
    // The dump decodes the query type, query class and update kind through their enum helpers but
    // leaves out queryBoundary. Subclasses can append it, as the range query state does.
    String retVal = "MovingQueryState():\n";
    retVal += "ID: " + this.id + "\n";
    retVal += "Entity Type: "
        + EntityType.FromEnumToString( this.entityType ) + "\n";
    retVal += "Query Type :"
        + QueryType.FromEnumToString( this.queryType ) + "\n";
    retVal += "Query Class :"
        + ClassType.FromEnumToString( this.queryClass ) + "\n";
    retVal += "Update Type :"
        + UpdateType.FromEnumToString( this.updateType ) + "\n";
    retVal += "Position: " + this.position.toString( ) + "\n";
    return retVal;
  }

  @Override
  public Object makeObject( )
  {
    // Returns a new default instance with every code set to 0, and copies nothing from this
    // object.
    return new MovingQueryState( );
  }

}
