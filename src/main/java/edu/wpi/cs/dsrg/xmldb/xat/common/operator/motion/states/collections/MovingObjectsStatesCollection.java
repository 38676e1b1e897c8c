/*
 * Operator state holding one MovingObjectsIntervalStatesCollection per moving object, found by a
 * linear search on ID. Objects are appended with Add. At interval ends, Cleanup asks each object
 * to reset and removes those whose stored updates include a type 3 update, while DiscreteCleanup
 * only empties each object's update list. GetTrajectoriesStatistics and IsDisappearObject read the
 * per-object data without changing it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.collections;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingObjectState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;

import java.util.ArrayList;

public class MovingObjectsStatesCollection
extends OperatorStateImp {

	////////////////////////////////////////////////////////////////////////////
	// Get Methods
	////////////////////////////////////////////////////////////////////////////
	public String GetTrajectoriesStatistics() {
		// Each existing latest trajectory adds a newline and then its text, so the result begins
		// with a newline; with no trajectories it is an empty string.
		String strOutput="";
		for(int i=0;i<intervalAllObjectsStates.size();i++)
		{		
			MovingObjectsIntervalStatesCollection mTemp = (MovingObjectsIntervalStatesCollection)intervalAllObjectsStates.get(i);			
			// Entries that have no latest trajectory yet are skipped.
			Object latestTrajectory = mTemp.GetLatestTrajectory();
			if(latestTrajectory != null) {
				strOutput+="\n" + latestTrajectory.toString();
			}
		}		
		return(strOutput);		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// ClearData					
	//////////////////////////////////////////////////////////////////////////////////////////	
	public void ClearData() {
		 // Drops all per-object entries without resetting the entries themselves.
		 intervalAllObjectsStates.clear();
	} 	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Cleanup					
	//////////////////////////////////////////////////////////////////////////////////////////	
	public void Cleanup(Time nextIntervalBeginTime,int delta) {
		for(int i=0;i<intervalAllObjectsStates.size();i++)
		{
		MovingObjectsIntervalStatesCollection coll = (MovingObjectsIntervalStatesCollection)intervalAllObjectsStates.get(i);	
		// NewCleanup both tests for a type 3 update and, when none is found, shifts the object's
		// window, so objects that stay are reset by this same call.
		if(coll.NewCleanup(nextIntervalBeginTime, delta)) {
			Helper.DebugWriteLine("DISSAPEARING object w/ ID = " + coll.GetID() + "\n");
			coll=null;
			// Removal shifts the next entry into index i, so i is decremented to examine that
			// entry on the next pass instead of skipping it.
			intervalAllObjectsStates.remove(i);
			i--;
		}		
	  }		
	}
	
	public void DiscreteCleanup(Time nextIntervalBeginTime,int delta) {
		for(int i=0;i<intervalAllObjectsStates.size();i++)
		{
		MovingObjectsIntervalStatesCollection coll = (MovingObjectsIntervalStatesCollection)intervalAllObjectsStates.get(i);	
		// Only the update lists are emptied: no object is removed, no type 3 test is made, and
		// report counts and times stay as they were.
		coll.objectIntervalUpdates.clear();
	  }		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// IsDisappearObject					
	//////////////////////////////////////////////////////////////////////////////////////////	
	public boolean IsDisappearObject(int objectID) {
		// The ID must already be present, because GetObjectByID returns null for an unknown one.
		MovingObjectsIntervalStatesCollection mic = this.GetObjectByID(objectID);
		for(int i=0;i<mic.GetAllObjectIntervalUpdates().size();i++) {
			MovingObjectState mos = (MovingObjectState)mic.GetAllObjectIntervalUpdates().get(i);
			// update type 3 marks a disappearing object
			if(mos.GetUpdateType() == 3) {
				return true;
			}
		}
		return false;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Add Methods			
	//////////////////////////////////////////////////////////////////////////////////////////
	public void Add (MovingObjectsIntervalStatesCollection newIntervalStatesCollection)
	{
		// No check is made for an existing entry with the same ID; with duplicates, GetObjectByID
		// returns the one added first.
		intervalAllObjectsStates.add(newIntervalStatesCollection);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// GetAllObjects Methods			
	//////////////////////////////////////////////////////////////////////////////////////////	
	public ArrayList GetAllObjects()
	{
		// Returns the live list, so callers can add or remove objects directly.
		return(intervalAllObjectsStates);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Empty implementations of OperatorStateImp methods			
	//////////////////////////////////////////////////////////////////////////////////////////
	public void copyStateContent(OperatorState newstate) {
	}

	public void clearState() {
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// GetObjectByID Methods			
	//////////////////////////////////////////////////////////////////////////////////////////	
	public MovingObjectsIntervalStatesCollection GetObjectByID(int newID)
	{
		// Scans in insertion order and returns the first match; returns null when no entry has the
		// ID.
		for(int i=0;i<intervalAllObjectsStates.size();i++)
		{		
			MovingObjectsIntervalStatesCollection mTemp = (MovingObjectsIntervalStatesCollection)intervalAllObjectsStates.get(i);				
			if(mTemp.GetID() == newID) {
				return(mTemp);
			}
		}		
		return(null);
	}
		
	// Helper Data Members:
	protected ArrayList intervalAllObjectsStates = new ArrayList();
	
	
}
