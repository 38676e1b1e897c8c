/*
 * Holds one MovingQueriesIntervalStatesCollection per moving query and applies interval cleanup
 * across all of them. Cleanup runs NewCleanup on each and removes those that report a
 * disappearance, while DiscreteCleanup only empties each query's report list. GetQueryByID scans
 * in insertion order and returns the first match.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.collections;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingQueryState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;

import java.util.ArrayList;

public class MovingQueriesStatesCollection extends OperatorStateImp
{
	protected ArrayList intervalAllQueriesStates = new ArrayList();
	
	/**
	 * The ID must belong to a stored query, since GetQueryByID gives null otherwise. True means
	 * one of its current-interval reports has update type 3.
	 */
	public boolean IsDisappearQuery(int queryID)
	{
		MovingQueriesIntervalStatesCollection mic = GetQueryByID(queryID);
		
		for(int i = 0; i < mic.GetAllQueryIntervalUpdates().size(); i++)
		{
			MovingQueryState mqs = (MovingQueryState)mic.GetAllQueryIntervalUpdates().get(i);
			
			// update type 3: the query disappears
			if(mqs.GetUpdateType() == 3)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Writes one trajectory per query, each after a newline. Every query needs a latest
	 * trajectory, which exists only after Add has built one.
	 */
	public String GetTrajectoriesStatistics()
	{
		String strOutput = "";
		MovingQueriesIntervalStatesCollection mTemp;
		for(int i = 0; i < intervalAllQueriesStates.size(); i++)
		{
			mTemp = (MovingQueriesIntervalStatesCollection)intervalAllQueriesStates.get(i);
			
			strOutput += "\n" + mTemp.GetLatestTrajectory().toString();
		}
		
		return strOutput;
	}
	
	public void ClearData()
	{
		intervalAllQueriesStates.clear();
	}
	
	/**
	 * Stepping i back after a removal keeps the next query from being skipped: removing B from [A,
	 * B, C] moves C into index 1, which is checked next. Queries that stay are cleared and moved
	 * to the new window by NewCleanup.
	 */
	public void Cleanup(Time nextIntervalBeginTime, int delta)
	{
		for(int i = 0; i < intervalAllQueriesStates.size(); i++)
		{
			MovingQueriesIntervalStatesCollection coll = (MovingQueriesIntervalStatesCollection)intervalAllQueriesStates.get(i);
			if(coll.NewCleanup(nextIntervalBeginTime, delta))
			{
				Helper.DebugWriteLine("DISSAPEARING query w/ ID = " + coll.GetID() + "n");
				coll = null;
				intervalAllQueriesStates.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Clears each report list through the field directly, and leaves report counts, interval times
	 * and trajectories as they were.
	 */
	public void DiscreteCleanup(Time nextIntervalBeginTime, int delta)
	{
		for(int i = 0; i < intervalAllQueriesStates.size(); i++)
		{
			MovingQueriesIntervalStatesCollection coll = (MovingQueriesIntervalStatesCollection)intervalAllQueriesStates.get(i);
			coll.queryIntervalUpdates.clear();
		}
	}
	
	public void clearState()
	{
	}

	public void copyStateContent(OperatorState newstate)
	{
	}

	/**
	 * Does not check for an existing query with the same ID, in which case GetQueryByID returns
	 * the earlier one.
	 */
	public void Add(MovingQueriesIntervalStatesCollection newIntervalStatesCollection)
	{
		intervalAllQueriesStates.add(newIntervalStatesCollection);
	}
	
	public ArrayList GetAllQueries()
	{
		return intervalAllQueriesStates;
	}
	
	public MovingQueriesIntervalStatesCollection GetQueryByID(int newID)
	{
		MovingQueriesIntervalStatesCollection mTemp;
		for(int i = 0; i < intervalAllQueriesStates.size(); i++)
		{
			mTemp = (MovingQueriesIntervalStatesCollection)intervalAllQueriesStates.get(i);
			
			if(mTemp.GetID() == newID)
				return mTemp;
		}
		
		return null;
	}

}
