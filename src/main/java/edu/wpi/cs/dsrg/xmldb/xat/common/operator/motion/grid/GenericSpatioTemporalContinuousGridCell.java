/*
 * Holds one spatiotemporal grid cell's moving objects and moving queries as entries keyed by an ID
 * and a time span, on top of the base cell's index and bounds. The add methods skip an entry whose
 * ID, start time and end time all match one already in the same list. The ID lookups scan a list
 * and return the matches as a fresh list.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MovingObjectContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MovingQueryContinuousState;

import java.util.ArrayList;

public class GenericSpatioTemporalContinuousGridCell extends
		GenericSpatioTemporalGridCell {

	/**
	 * Both lists are raw, and the ID lookups cast every element to a continuous state type, so a
	 * lookup throws ClassCastException if any stored element is of another type.
	 */
	private ArrayList movingObjects = new ArrayList();
	private ArrayList movingQueries = new ArrayList();
	

	public GenericSpatioTemporalContinuousGridCell(int newXIndex, int newYIndex, 
			int newTIndex, long newXMin, long newYMin, long newTMin, long newXMax, 
			long newYMax, long newTMax) {

		super(newXIndex, newYIndex, newTIndex, newXMin, newYMin, newTMin,
				newXMax, newYMax, newTMax);
	}
	

	/**
	 * Scans the whole query list and returns each entry with the given ID, in insertion order, as
	 * a new list; an unknown ID gives an empty list.
	 */
	public ArrayList GetQueryUpdatesInTheCellByQueryIDAndGridIndex(int queryID){		

		MovingQueryContinuousState mQueryEntry;
		ArrayList tmpQueryEntries = new ArrayList();
		tmpQueryEntries.clear();									
		
		for(int i = 0; i < movingQueries.size(); i++){
			mQueryEntry = (MovingQueryContinuousState)movingQueries.get(i);
		
			if(mQueryEntry.GetID() == queryID){	
				
				tmpQueryEntries.add(mQueryEntry);
			}
		}
		
		return tmpQueryEntries;
	}
	
	
	/*
	 * This method checks whether a movingEntry with same id, timeStart
	 * and timeEnd is already in the grid cell
	 */
	boolean isContinuousStateAlreadyInTheCell(GridContinuousEntry movingEntry, int entityType){
		
		if (entityType == 1) //check the object grid
		{
			GridContinuousEntry mObjectEntry;
		
			for(int i = 0; i < movingObjects.size(); i++){
				mObjectEntry = (GridContinuousEntry)movingObjects.get(i);
		
				// A match needs all three fields equal, with the times compared as exact floats:
				// ID 7 over 1.0 to 2.0 matches only another ID 7 over exactly 1.0 to 2.0, not 1.0
				// to 2.5.
				if(mObjectEntry.GetID() == movingEntry.GetID() &&
						mObjectEntry.GetTimeStart() == movingEntry.GetTimeStart() &&
						mObjectEntry.GetTimeEnd() == movingEntry.GetTimeEnd()){
						
					return true;						
				}
			}
			
			return false;
		}
		else if (entityType == 2) //check the query grid
		{
			GridContinuousEntry mQueryEntry;
		
			for(int i = 0; i < movingQueries.size(); i++){
				mQueryEntry = (GridContinuousEntry)movingQueries.get(i);
		
				if(mQueryEntry.GetID() == movingEntry.GetID() &&
						mQueryEntry.GetTimeStart() == movingEntry.GetTimeStart() &&
						mQueryEntry.GetTimeEnd() == movingEntry.GetTimeEnd()){
						
					return true;						
				}
			}
			
			return false;
		}
		else
		{
			//unknown entity type
			return false;
		}
	}

	public ArrayList GetObjectUpdatesInTheCellByObjectIDAndGridIndex(int objectID){	
		
		MovingObjectContinuousState mObjectEntry;
		ArrayList tmpObjectEntries = new ArrayList();
		tmpObjectEntries.clear();									
		
		for(int i = 0; i < movingObjects.size(); i++){
			mObjectEntry = (MovingObjectContinuousState)movingObjects.get(i);
		
			if(mObjectEntry.GetID() == objectID){	
						
				tmpObjectEntries.add(mObjectEntry);
			}
		}
		
		return tmpObjectEntries;
		
	}

	/**
	 * Type 1 selects the object list for the duplicate test, so an entry already stored with the
	 * same ID and times is dropped without notice.
	 */
	public void AddMovingObjectEntry(GridContinuousEntry movingObjectGridEntry) {

		if (isContinuousStateAlreadyInTheCell(movingObjectGridEntry,1) == false) //the entry is not in the grid cell
		{
			movingObjects.add(movingObjectGridEntry);
		};			
	}

	public void AddMovingQueryEntry(GridContinuousEntry movingQueryGridEntry) {	
		
		if (isContinuousStateAlreadyInTheCell(movingQueryGridEntry,2) == false) //the entry is not in the grid cell
		{
			movingQueries.add(movingQueryGridEntry);
		};			
	}	

	/**
	 * Returns the cell's own list, so a caller's changes alter the cell and bypass the duplicate
	 * test.
	 */
	public ArrayList GetMovingObjects() {
		return movingObjects;
	}

	public ArrayList GetMovingQueries() {
		return movingQueries;
	}
}
