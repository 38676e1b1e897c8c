/*
 * Collects the reports of one moving query within a time interval and keeps a linear trajectory
 * through its newest two distinct positions. Add appends a report unless one with the same x, y
 * and t is already held, moves the interval's end time to it and can rebuild latestTrajectory.
 * AddDiscrete appends every report without either step. The cleanup methods close an interval by
 * emptying the report list and resetting the count. NewCleanup instead reports true and leaves a
 * list that holds a disappearance report untouched. latestTrajectory survives every cleanup, so
 * the next interval's first report can be joined to it, and CalculateUsingLastTrajectory
 * extrapolates positions from it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.collections;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MotionContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingQueryState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.interval.MotionGenericIntervalState;

import java.util.ArrayList;

public class MovingQueriesIntervalStatesCollection extends MotionGenericIntervalState
{
	/**
	 * Raw list of MovingQueryState reports for the current interval, in arrival order, and every
	 * reader casts entries back. It is protected so MovingQueriesStatesCollection in the same
	 * package can clear it directly.
	 */
	protected ArrayList queryIntervalUpdates = new ArrayList();
	private PositionSpt2D intervalStartPosition = new PositionSpt2D();
	private PositionSpt2D intervalEndPosition = new PositionSpt2D();
	
	/**
	 * Segment from the second newest to the newest stored report, or from the old trajectory's end
	 * to the first report after a cleanup. It stays null until Add builds one with
	 * updateTrajectory set.
	 */
	private MotionContinuousState latestTrajectory = null;
	public MotionContinuousState GetLatestTrajectory(){ return latestTrajectory; }
	
	/**
	 * Starts with ID 0, report number 0 and both interval times at 0, and Add fills these from the
	 * first report.
	 */
	public MovingQueriesIntervalStatesCollection()
	{
		super(0, 0, new Time(0), new Time(0));
	}
	
	public MovingQueriesIntervalStatesCollection(int newID, int newIntervalReportNumber, Time newStartTime, Time newEndTime)
	{
		super(newID, newIntervalReportNumber, newStartTime, newEndTime);
	}
	
	/**
	 * Returns true as soon as any held report has update type 3, leaving the list and window as
	 * they are so the caller can drop this whole collection. Otherwise a non-empty list is
	 * cleared, the report count is set to 0 and the window moves to start at nextIntervalBeginTime
	 * and last delta: next 100 and delta 10 give [100, 110]. An empty list keeps its old window,
	 * and latestTrajectory is kept either way.
	 */
	public boolean NewCleanup(Time nextIntervalBeginTime, int delta)
	{
		int id = -1;
		int entityType = -1;
		int queryClass = -1;
		int queryBoundary = -1; 
		MovingQueryState mqs;
		for(int i = 0; i < queryIntervalUpdates.size(); i++)
		{
			mqs = (MovingQueryState)queryIntervalUpdates.get(i);
			id = mqs.GetID();
			entityType = mqs.GetEntityType();
			queryClass = mqs.GetQueryClass();
			queryBoundary = mqs.GetQueryBoundary();
			
			// update type 3: the query disappears
			if(mqs.GetUpdateType() == 3)
				return true;
		}
		
		
		if(queryIntervalUpdates.size() > 0)
		{
			queryIntervalUpdates.clear();
			
			startTime = nextIntervalBeginTime;
			endTime = new Time(nextIntervalBeginTime.GetTime() + delta);
			intervalReportNumber = 0;
		}
		
		return false;
	}
	
	/**
	 * Empties a non-empty list and zeroes the report count in every case. On the first type-3
	 * report it clears and returns true; otherwise it clears when the loop reaches the last entry
	 * and returns false. Interval times and latestTrajectory stay as they were.
	 */
	public boolean DiscreteNewCleanup(Time nextIntervalBeginTime, int delta)
	{
		MovingQueryState mqs;
		for(int i = 0; i < queryIntervalUpdates.size(); i++)
		{
			mqs = (MovingQueryState)queryIntervalUpdates.get(i);
			
			if(mqs.GetUpdateType() == 3)
			{
				queryIntervalUpdates.clear();
				intervalReportNumber = 0;
				return true;
			}
			
			// Clearing at the last index makes size() 0, so the loop ends right after this.
			if(i == queryIntervalUpdates.size() - 1)
			{
				queryIntervalUpdates.clear();
				intervalReportNumber = 0;
			}
		}
		
		return false;
	}
	
	public void Cleanup(Time nextIntervalBeginTime, int delta)
	{
		ResetInterval(nextIntervalBeginTime, delta);
	}
	
	/**
	 * Base interval fields are reset first by ResetMotionGenericIntervalState, then the report
	 * list and both positions, while latestTrajectory is kept.
	 */
	public void ResetInterval(Time nextIntervalBeginTime, int delta)
	{
		ResetMotionGenericIntervalState(nextIntervalBeginTime, delta);
		queryIntervalUpdates.clear();
		intervalStartPosition = new PositionSpt2D();
		intervalEndPosition = new PositionSpt2D();
	}
	
	public PositionSpt2D GetIntervalStartPosition()
	{
		return new PositionSpt2D();
	}
	
	public PositionSpt2D GetIntervalEndPosition()
	{
		return new PositionSpt2D();
	}

	/**
	 * The first report of an interval sets the ID, start and end to its own position and time, and
	 * later reports only move the end. A report that matches a held one in x, y and t is neither
	 * stored nor counted. With updateTrajectory set and two reports stored, latestTrajectory runs
	 * from the second newest to the newest: (0,0,t=1) then (4,2,t=3) give the segment (0,0,1) to
	 * (4,2,3).
	 */
	public void Add(MovingQueryState newMovingQueryState, boolean updateTrajectory)
	{
		if(queryIntervalUpdates.size() == 0)
		{
			intervalStartPosition = newMovingQueryState.GetPosition();
			id = newMovingQueryState.GetID();
			startTime = new Time(newMovingQueryState.GetPosition().GetT());
			intervalEndPosition = newMovingQueryState.GetPosition();
			endTime = new Time(newMovingQueryState.GetPosition().GetT());
			
			// Bridges from the previous trajectory's end to this first report, so extrapolation
			// carries on across a cleanup. With no earlier trajectory, nothing is built until a
			// second report arrives.
			if(latestTrajectory != null && updateTrajectory)
			{
				PositionSpt2D tmpStart = latestTrajectory.GetEndPosition();
				PositionSpt2D tmpEnd = newMovingQueryState.GetPosition();
				
				// Entity type 2 and continuity type 1 are the fixed codes used for every
				// trajectory built here.
				latestTrajectory = new MotionContinuousState(newMovingQueryState.GetID(), 2, tmpStart.GetX(), tmpStart.GetY(), tmpStart.GetT(), tmpEnd.GetX(), tmpEnd.GetY(), tmpEnd.GetT(), 1);
			}
		}
		else
		{
			intervalEndPosition = newMovingQueryState.GetPosition();
			endTime = new Time(newMovingQueryState.GetPosition().GetT());
		}
		
		boolean isExist = false;
		for(int n = 0; n < queryIntervalUpdates.size(); n++)
		{
			MovingQueryState mqs = (MovingQueryState)queryIntervalUpdates.get(n);
			
			// A duplicate must match all three coordinates, so the same place at a different time
			// counts as a new report.
			if(mqs.GetPosition().GetX() == newMovingQueryState.GetPosition().GetX() && mqs.GetPosition().GetY() == newMovingQueryState.GetPosition().GetY() && mqs.GetPosition().GetT() == newMovingQueryState.GetPosition().GetT())
			{
				isExist = true;
				break;
			}
		}
		
		if(!isExist)
		{
			queryIntervalUpdates.add(newMovingQueryState);
			intervalReportNumber++;
		}
			
		if(queryIntervalUpdates.size() > 1  && updateTrajectory)
		{
			// Uses the report count as the index of the newest entry, so the count must stay equal
			// to the list size.
			MovingQueryState latestStart = (MovingQueryState)queryIntervalUpdates.get(intervalReportNumber - 2); 
			MovingQueryState latestEnd = (MovingQueryState)queryIntervalUpdates.get(intervalReportNumber -1);
			
			latestTrajectory = new MotionContinuousState(newMovingQueryState.GetID(), 2, latestStart.GetPosition().GetX(), latestStart.GetPosition().GetY(), latestStart.GetPosition().GetT(), latestEnd.GetPosition().GetX(), latestEnd.GetPosition().GetY(), latestEnd.GetPosition().GetT(), 1);
		}
	}

	/**
	 * Appends every report, duplicates included, and builds no trajectory. The first report sets
	 * only the start position and time; the end position and time change from the second report
	 * on. The ID is taken from each report.
	 */
	public void AddDiscrete(MovingQueryState newMovingQueryState)
	{
		if(queryIntervalUpdates.size() == 0)
		{
			intervalStartPosition = newMovingQueryState.GetPosition();
			startTime = new Time(newMovingQueryState.GetPosition().GetT());
		}
		else
		{
			intervalEndPosition = newMovingQueryState.GetPosition();
			endTime = new Time(newMovingQueryState.GetPosition().GetT());
		}
		
		queryIntervalUpdates.add(newMovingQueryState);
		id = newMovingQueryState.GetID();
		intervalReportNumber++;
	}

	/**
	 * Returns the live list, so callers see and change this collection's own reports.
	 */
	public ArrayList GetAllQueryIntervalUpdates()
	{
		return queryIntervalUpdates;
	}
	
	/**
	 * Extrapolates linearly along latestTrajectory, which must be set: start (0,0,t=0) and end
	 * (10,5,t=4) give (15,7) at time 6. A time span under 1 truncates to 0, and the position then
	 * falls back to the trajectory's end point.
	 */
	public PositionSpt2D CalculateUsingLastTrajectory(Time cTime)
	{
		PositionSpt2D tmpPosS = latestTrajectory.GetStartPosition();
		PositionSpt2D tmpPosE = latestTrajectory.GetEndPosition();
		PositionSpt2D calculatedPosition = new PositionSpt2D();
		long mx,my;
		try
		{
			// Multiplying before dividing keeps truncation to one step. From (2,0,t=0) to
			// (5,0,t=2) at time 3, x is 3*3/2+2 = 6, whereas (3/2)*3+2 would give 5.
			mx = (tmpPosE.GetX() - tmpPosS.GetX()) * (long)(cTime.GetTime() - tmpPosS.GetT());
			calculatedPosition.SetX(mx / (long)(tmpPosE.GetT() - tmpPosS.GetT()) + tmpPosS.GetX());
			
			my = (tmpPosE.GetY() - tmpPosS.GetY()) * (long)(cTime.GetTime() - tmpPosS.GetT());
			calculatedPosition.SetY(my / (long)(tmpPosE.GetT() - tmpPosS.GetT()) + tmpPosS.GetY());
			
			calculatedPosition.SetT(cTime.GetTime());
		}
		catch(ArithmeticException ex)
		{
			calculatedPosition.SetX(tmpPosE.GetX());
			calculatedPosition.SetY(tmpPosE.GetY());
			calculatedPosition.SetT(cTime.GetTime());
		}
		
		return calculatedPosition;
	}
	
	public void SetIntervalStartPosition(PositionSpt2D position)
	{
		intervalStartPosition = position;
	}
	
	public void SetIntervalEndPosition(PositionSpt2D position)
	{
		intervalEndPosition = position;
	}

}
