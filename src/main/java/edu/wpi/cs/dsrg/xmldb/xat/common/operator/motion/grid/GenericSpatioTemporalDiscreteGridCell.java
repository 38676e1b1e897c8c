/*
 * Holds one spatiotemporal grid cell's moving objects and moving range queries, on top of the base
 * cell's index and bounds. Adds append without any duplicate check, and the ID lookups scan the
 * matching list and copy each hit into a new list.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingObjectState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.range.MovingRangeQueryState;

import java.util.ArrayList;

public class GenericSpatioTemporalDiscreteGridCell extends
		GenericSpatioTemporalGridCell {

	ArrayList movingObjects = new ArrayList();
	ArrayList movingQueries = new ArrayList();
			

	public GenericSpatioTemporalDiscreteGridCell(int newXIndex, int newYIndex, 
			int newTIndex, long newXMin, long newYMin, long newTMin, long newXMax, 
			long newYMax, long newTMax) {

		super(newXIndex, newYIndex, newTIndex, newXMin, newYMin, newTMin,
				newXMax, newYMax, newTMax);
	}
	

	/**
	 * Each stored query must be a MovingRangeQueryState, since the cast throws ClassCastException
	 * otherwise; an unmatched ID returns an empty list.
	 */
	public ArrayList GetQueryUpdatesInTheCellByQueryIDAndGridIndex(int queryID){		

		MovingRangeQueryState mQueryEntry;
		ArrayList tmpQueryEntries = new ArrayList();
		tmpQueryEntries.clear();									
		
		for(int i = 0; i < movingQueries.size(); i++)
		{
			mQueryEntry = (MovingRangeQueryState)movingQueries.get(i);
		
			if(mQueryEntry.GetID() == queryID)
			{	
				tmpQueryEntries.add(mQueryEntry);
			}
		}
		
		return tmpQueryEntries;
	}
	

	public ArrayList GetObjectUpdatesInTheCellByObjectIDAndGridIndex(int objectID){	
		
		MovingObjectState mObjectEntry;
		ArrayList tmpObjectEntries = new ArrayList();
		tmpObjectEntries.clear();									
		
		for(int i = 0; i < movingObjects.size(); i++){
			mObjectEntry = (MovingObjectState)movingObjects.get(i);
		
			if(mObjectEntry.GetID() == objectID){	
						
				tmpObjectEntries.add(mObjectEntry);
			}
		}
		
		return tmpObjectEntries;
		
	}

	/**
	 * Unlike the continuous cell, the same entry added twice is stored twice.
	 */
	public void AddMovingObjectEntry(GridEntry movingObjectGridEntry) {

		movingObjects.add(movingObjectGridEntry);
	}

	public void AddMovingQueryEntry(GridEntry movingQueryGridEntry) {	
		
		movingQueries.add(movingQueryGridEntry);
	}	

	/**
	 * Returns the live list, not a copy, so a caller's edits change the cell.
	 */
	public ArrayList GetMovingObjects() {
		return movingObjects;
	}

	public ArrayList GetMovingQueries() {
		return movingQueries;
	}
}
