/*
 * Discrete range query state whose constructor always passes query type 1 to the parent. It
 * declares its own queryBoundary, which hides the inherited field of the same name. Both start
 * equal from the constructor, but the overridden getter and setter use only this copy.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.range;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingQueryState;

public class MovingRangeQueryState extends MovingQueryState
{
  protected int queryBoundary;

  public MovingRangeQueryState( int newID, int newEntityType, long newX,
      long newY, long newT, int newUpdateType, int newQueryClass,
      int newQueryBoundary )
  {
    // Query type 1 denotes a range query
    super( newID, newEntityType, newX, newY, newT, newUpdateType,
        newQueryClass, 1, newQueryBoundary );
    this.queryBoundary = newQueryBoundary;
  }

  @Override
  public int GetQueryBoundary( )
  {
    return this.queryBoundary;
  }

  @Override
  public void SetQueryBoundary( int newQueryBoundary )
  {
    this.queryBoundary = newQueryBoundary;
  }

  @Override
  public String toString( )
  {
    // The parent's text already ends in a newline, so this adds a blank line before the boundary.
    return super.toString( ) + "\n" + "Query Boundary: " + this.queryBoundary
        + "\n";
  }
}
