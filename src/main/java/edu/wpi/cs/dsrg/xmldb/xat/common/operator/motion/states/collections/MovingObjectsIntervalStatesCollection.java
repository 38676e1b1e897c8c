/*
 * Collects the position updates of one moving object within a time interval. It tracks the
 * interval's start and end positions and times, plus the object's most recent straight-line
 * trajectory. Add or AddDiscrete is called for each incoming MovingObjectState; Add drops repeated
 * points and rebuilds latestTrajectory from the last two stored points.
 * CalculateUsingLastTrajectory then uses that trajectory to interpolate a position at a given
 * time. At interval boundaries a cleanup or reset method empties the update list but keeps
 * latestTrajectory, so the first Add of the next interval can link it to the new point.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.collections;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MotionContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingObjectState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.interval.MotionGenericIntervalState;

import java.util.ArrayList;

public class MovingObjectsIntervalStatesCollection
extends MotionGenericIntervalState {

	//////////////////////////////////////////////////////////////////////////////////////////
	// Constructor Methods					
	//////////////////////////////////////////////////////////////////////////////////////////		
	public MovingObjectsIntervalStatesCollection()
	{
		// Starts with ID 0, report count 0 and both times at 0; Add later sets the real ID and
		// times from the first update.
		super(0,0,new Time(0),new Time(0));
	}
	
	public MovingObjectsIntervalStatesCollection(int newID,int newIntervalReportNumber,Time newStartTime,Time newEndTime)
	{
		super(newID,newIntervalReportNumber,newStartTime,newEndTime);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Cleanup Methods					
	//////////////////////////////////////////////////////////////////////////////////////////		
	public void Cleanup(Time nextIntervalBeginTime,int delta) {
		// just reinitializes members
		this.ResetInterval(nextIntervalBeginTime,delta);
	}

	public void CleanupForBorderlinePositionPoints(Time nextIntervalBeginTime,int delta)
	{
		// Same as Cleanup: both only delegate to ResetInterval.
		this.ResetInterval(nextIntervalBeginTime,delta);
	}
	
	public void ResetInterval(Time nextIntervalBeginTime,int delta) {
		// The superclass resets its interval fields from the next begin time and delta. Then the
		// updates and both interval positions are dropped, while latestTrajectory is kept.
		this.ResetMotionGenericIntervalState(nextIntervalBeginTime, delta);
		objectIntervalUpdates.clear();
		this.intervalStartPosition = new PositionSpt2D();
		this.intervalEndPosition = new PositionSpt2D();
	}
	
	public boolean NewCleanup(Time nextIntervalBeginTime,int delta) {
		int id=-1;		
		int entityType=-1;
		int objectClass=-1; 
		// Returns true at the first update of type 3 without clearing anything, so the object's
		// updates are still in place when the caller removes it.
		for(int i=0;i<objectIntervalUpdates.size();i++)
		{		
			MovingObjectState mos = (MovingObjectState)objectIntervalUpdates.get(i);
			id=mos.GetID();
			entityType=mos.GetEntityType();
			objectClass=mos.GetObjectClass();
			// update type 3 marks a disappearing object
			if( mos.GetUpdateType() == 3) {
				return true;
			}			
		}
		// With no updates the window stays as it is. Otherwise the list is emptied and the window
		// moved: begin 100 and delta 10 give startTime 100 and endTime 110, with the report count
		// back at 0.
		if(objectIntervalUpdates.size() > 0) {
			objectIntervalUpdates.clear();
			startTime=nextIntervalBeginTime;
			endTime=new Time(nextIntervalBeginTime.GetTime() + delta);
			intervalReportNumber=0;
		}
		return false;
	}
	
	public boolean DiscreteNewCleanup(Time nextIntervalBeginTime,int delta) {
		// Every stored update is checked for type 3 before the list is cleared.
		for(int i=0;i<objectIntervalUpdates.size();i++)
		{		
			MovingObjectState mos = (MovingObjectState)objectIntervalUpdates.get(i);			
			// The first type 3 update empties the list, zeroes the report count and returns true
			// at once, so later entries are not examined. Unlike NewCleanup, this method never
			// moves the times.
			if( mos.GetUpdateType() == 3 ) {
				objectIntervalUpdates.clear();
				intervalReportNumber=0;
				return true;
			} else if(i == objectIntervalUpdates.size() - 1) {
				objectIntervalUpdates.clear();
				intervalReportNumber=0;
			}
		}
		return false;
	}
	
	
	public void ResetInterval() {
		// Uses the no-argument superclass reset; both interval positions become fresh
		// PositionSpt2D objects and latestTrajectory is kept.
		this.ResetMotionGenericIntervalState();
		objectIntervalUpdates.clear();
		this.intervalStartPosition = new PositionSpt2D();
		this.intervalEndPosition = new PositionSpt2D();
	}	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Get Methods					
	//////////////////////////////////////////////////////////////////////////////////////////
	public PositionSpt2D GetIntervalStartPosition() {
		return this.intervalStartPosition;
	}
	
	public PositionSpt2D GetIntervalEndPosition() {
		return this.intervalEndPosition;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Add Methods					
    // This method add position-related and trajectory-related information into it for a
    // <b>single</b> moving object
	//////////////////////////////////////////////////////////////////////////////////////////	
	public void Add(MovingObjectState newMovingObjectState, boolean updateTrajectory) {
		// The first update of an interval sets the object ID and makes both interval ends and both
		// times equal to its position and T.
		if (this.objectIntervalUpdates.size()==0)
		{
			this.intervalStartPosition = newMovingObjectState.GetPosition();
			this.id = newMovingObjectState.GetID();
			this.startTime = new Time(newMovingObjectState.GetPosition().GetT());
			this.intervalEndPosition = newMovingObjectState.GetPosition();
			this.endTime = new Time(newMovingObjectState.GetPosition().GetT());
			// Links the previous trajectory's end to the first point of the new interval, so
			// interpolation still works before a second point arrives. The next stored point
			// replaces it.
			if (this.latestTrajectory != null && updateTrajectory)
			{
				PositionSpt2D tmpStart = this.latestTrajectory.GetEndPosition(), 
				tmpEnd = newMovingObjectState.GetPosition(); 				
				latestTrajectory = new MotionContinuousState(
				newMovingObjectState.GetID(),1,
				tmpStart.GetX(), tmpStart.GetY(), tmpStart.GetT(),
				tmpEnd.GetX(), tmpEnd.GetY(), tmpEnd.GetT(),
				1);
				
			}						
		} else {
			// Set before the duplicate check, so a repeated point also sets the end; that point
			// has the same X, Y and T as the stored one.
			this.intervalEndPosition = newMovingObjectState.GetPosition();
			this.endTime = new Time(newMovingObjectState.GetPosition().GetT());
		}
		boolean isExist = false;
		// A point is a duplicate when its X, Y and T all equal those of a stored point. Duplicates
		// are not stored and do not raise intervalReportNumber.
		for(int n=0;n<this.objectIntervalUpdates.size();n++) {
			MovingObjectState mos = (MovingObjectState)this.objectIntervalUpdates.get(n);
			if( mos.GetPosition().GetX() == newMovingObjectState.GetPosition().GetX() &&
			    mos.GetPosition().GetY() == newMovingObjectState.GetPosition().GetY() &&
			    mos.GetPosition().GetT() == newMovingObjectState.GetPosition().GetT()) {
				isExist = true;
				break;
			}
		}
		if(isExist == false) {
			this.objectIntervalUpdates.add(newMovingObjectState);
			intervalReportNumber++;				
		}
		
		// new trajectory 
		if( this.objectIntervalUpdates.size() > 1 ) {
			if (updateTrajectory){
				// intervalReportNumber serves as the list size here, so the last two stored points
				// are read; this needs the count to be zeroed whenever the list is cleared. The
				// trajectory is rebuilt even when the new point was a duplicate.
				MovingObjectState latestStart = (MovingObjectState)
				this.objectIntervalUpdates.get(intervalReportNumber - 2), latestEnd = (MovingObjectState)
				this.objectIntervalUpdates.get(intervalReportNumber - 1);
				latestTrajectory = new MotionContinuousState(
				newMovingObjectState.GetID(),1,
				latestStart.GetPosition().GetX(), latestStart.GetPosition().GetY(), 
				latestStart.GetPosition().GetT(),latestEnd.GetPosition().GetX(),
				latestEnd.GetPosition().GetY(), latestEnd.GetPosition().GetT(),
				1);
			}
		}
	}

	public void AddDiscrete(MovingObjectState newMovingObjectState) {
		// Unlike Add, this makes no duplicate check and builds no trajectory. The first update
		// sets only the start position and time, so the end position and time keep their earlier
		// values until a second update.
		if (this.objectIntervalUpdates.size()==0)
		{
			this.intervalStartPosition = newMovingObjectState.GetPosition();
			this.startTime = new Time(newMovingObjectState.GetPosition().GetT());
		} else {
			this.intervalEndPosition = newMovingObjectState.GetPosition();
			this.endTime = new Time(newMovingObjectState.GetPosition().GetT());
		}
		this.objectIntervalUpdates.add(newMovingObjectState);		
		// The ID is overwritten on every call, not only the first.
		this.id = newMovingObjectState.GetID();
		intervalReportNumber++;		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// GetAllObjectIntervalUpdates
	//////////////////////////////////////////////////////////////////////////////////////////	
	public ArrayList GetAllObjectIntervalUpdates()
	{
		// Returns the live list, so callers that change it change this interval's updates.
		return(this.objectIntervalUpdates);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// CalculateUsingLastTrajectory
	//////////////////////////////////////////////////////////////////////////////////////////		
	public PositionSpt2D CalculateUsingLastTrajectory(Time cTime) 
	{ 		
		// Interpolates in a straight line: each coordinate is start + (end − start)·(t −
		// startT)/(endT − startT), in integer arithmetic that truncates. For start (0,0) at T 10,
		// end (10,20) at T 20 and t 15: X = 10·5/10 + 0 = 5 and Y = 20·5/10 + 0 = 10. A t past
		// endT extrapolates along the same line. latestTrajectory must already be set by an
		// earlier Add.
		PositionSpt2D 
		tmpPosS = latestTrajectory.GetStartPosition(),
		tmpPosE = latestTrajectory.GetEndPosition(), 
		calculatedPosition = new PositionSpt2D(); 
		
      try{
            // NOTE: since result is long, overflow/underflow issues may occur
    		long mx = (tmpPosE.GetX() - tmpPosS.GetX()) * (long)(cTime.GetTime() - tmpPosS.GetT()); 
    	    calculatedPosition.SetX( 
    	    mx / (long)(tmpPosE.GetT() - tmpPosS.GetT()) + tmpPosS.GetX());
    	    long my = (tmpPosE.GetY() - tmpPosS.GetY()) * (long)(cTime.GetTime() - tmpPosS.GetT());
    	    calculatedPosition.SetY(
    	    my / (long)(tmpPosE.GetT() - tmpPosS.GetT()) + tmpPosS.GetY()); 
    	    calculatedPosition.SetT(cTime.GetTime()); } 
          catch(ArithmeticException ex) { 
                calculatedPosition.SetX(tmpPosE.GetX());
                calculatedPosition.SetY(tmpPosE.GetY());
                calculatedPosition.SetT(cTime.GetTime()); 
      } 
		return calculatedPosition; 
	} 	

	//////////////////////////////////////////////////////////////////////////////////////////
	// SetIntervalStartPosition
	//////////////////////////////////////////////////////////////////////////////////////////		
	public void SetIntervalStartPosition(PositionSpt2D position)
	{
		this.intervalStartPosition = position;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// SetIntervalEndPosition
	//////////////////////////////////////////////////////////////////////////////////////////		
	public void SetIntervalEndPosition(PositionSpt2D position)
	{
		this.intervalEndPosition = position;
	}
	
	/**
	 * Null until Add with updateTrajectory true has stored two points in one interval.
	 */
	public MotionContinuousState GetLatestTrajectory() {
		return latestTrajectory;
	}
		
	//////////////////////////////////////////////////////////////////////////////////////////
	// Data Members					
	//////////////////////////////////////////////////////////////////////////////////////////
	protected ArrayList objectIntervalUpdates = new ArrayList();	
	/**
	 * Both interval positions are replaced, not mutated, by Add and the setters; ResetInterval
	 * gives both fresh objects.
	 */
	private PositionSpt2D intervalStartPosition = new PositionSpt2D(); 
	private PositionSpt2D intervalEndPosition = new PositionSpt2D();		
	private MotionContinuousState latestTrajectory = null;
	
	
}
