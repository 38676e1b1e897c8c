package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

/**
 * Continuous cells treat entries as duplicates when id, timeStart and timeEnd all match exactly.
 */
public class GridContinuousEntry{
	
	/*
	 * id of continuous state
	 */
	private int id;
	
	/*
	 * The timeStart and timeEnd of this trajectory
	 */
	private float timeStart;
	private float timeEnd;
	
	/*
	 * Constructor
	 */
	public GridContinuousEntry (int newID, float newTimeStart, float newTimeEnd) {

		// No check is made that timeStart ≤ timeEnd.
		id = newID;
		timeStart = newTimeStart;
		timeEnd = newTimeEnd;
	}
	
	
	/*
	 * This method will return the id of a entry in the grid
	 */	
	public int GetID()
	{
		return id;
	}
	
	/*
	 * This method will return the timeStart of a entry in the grid
	 */
	
	public float GetTimeStart()
	{
		return timeStart;
	}
	
	/*
	 * This method will return the timeEnd of a entry in the grid
	 */
	
	public float GetTimeEnd()
	{		
		return timeEnd;
	}		
}
