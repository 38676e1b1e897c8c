/*
 * Continuous range query state that fixes the query type to 1 when it calls the parent. It keeps
 * its own copy of the boundary, which its getter and setter read and write.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.range;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MovingQueryContinuousState;

public class MovingRangeQueryContinuousState extends
    MovingQueryContinuousState
{
  protected int queryBoundary;

  public MovingRangeQueryContinuousState( int newID, int newEntityType,
      long newXStart, long newYStart, long newTStart, long newXEnd,
      long newYEnd, long newTEnd, int newContinuityType, int newQueryClass,
      int newQueryBoundary )
  {
    // Query type 1 denotes a range query
    super( newID, newEntityType, newXStart, newYStart, newTStart, newXEnd,
        newYEnd, newTEnd, newContinuityType, newQueryClass,
        1, newQueryBoundary );
    this.queryBoundary = newQueryBoundary;
  }

  @Override
  public int GetQueryBoundary( )
  {
    return this.queryBoundary;
  }

  /**
   * Changes only this class's copy, so any boundary the parent stored from the constructor stays
   * as it was.
   */
  public void SetQueryBoundary( int newQueryBoundary )
  {
    this.queryBoundary = newQueryBoundary;
  }
}
