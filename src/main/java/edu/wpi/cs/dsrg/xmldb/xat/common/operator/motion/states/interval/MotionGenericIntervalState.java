/*
 * Base for states that cover a time interval: an ID, a running report count within the interval,
 * and start and end times. Subclasses call a protected reset when an interval ends. One reset
 * slides the interval to the next window of a given length, and the other clears it to default
 * times. Neither reset changes the ID.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.interval;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.interfaces.IIntervalStateInterface;

public abstract class MotionGenericIntervalState implements
    IIntervalStateInterface
{
  protected int id;
  protected int intervalReportNumber;
  protected Time startTime;
  protected Time endTime;

  public MotionGenericIntervalState( )
  {
    this.id = 0;
    this.intervalReportNumber = 0;
    this.startTime = new Time( );
    this.endTime = new Time( );
  }

  public MotionGenericIntervalState( int newID, int newIntervalReportNumber,
      Time newStartTime, Time newEndTime )
  {
    this.id = newID;
    this.intervalReportNumber = newIntervalReportNumber;
    // The Time objects are stored as given, not copied, and the getters return these same objects.
    this.startTime = newStartTime;
    this.endTime = newEndTime;
  }

  protected void ResetMotionGenericIntervalState( Time nextIntervalBeginTime,
      int delta )
  {
    // Here we set the interval report number to 0 (which is the standard
    // value for an interval that just began to be processed)
    this.intervalReportNumber = 0;
    // We set the new startTime and endTime based on the delta
    this.startTime = nextIntervalBeginTime;
    // The end is the start plus delta, so a start of 100 with a delta of 10 gives an end of 110.
    // The start shares the caller's Time object.
    this.endTime = new Time( nextIntervalBeginTime.GetTime( ) + delta );
  }

  protected void ResetMotionGenericIntervalState( )
  {
    this.intervalReportNumber = 0;
    this.startTime = new Time( );
    this.endTime = new Time( );
  }

  // Getters/Setters
  @Override
  public int GetID( )
  {
    return this.id;
  }

  @Override
  public int GetIntervalReportNumber( )
  {
    return this.intervalReportNumber;
  }

  @Override
  public Time GetIntervalStartTime( )
  {
    return this.startTime;
  }

  @Override
  public Time GetIntervalEndTime( )
  {
    return this.endTime;
  }

  @Override
  public void SetIntervalReportNumber( int newIntervalReportNumber )
  {
    this.intervalReportNumber = newIntervalReportNumber;
  }
}
