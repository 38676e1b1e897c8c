package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

/**
 * An entry at one time instant. Discrete cells store these without any duplicate check.
 */
public class GridEntry {

	/*
	 * id of period state
	 */
	private int id;

	/*
	 * The time of this trajectory
	 */
	private float time;

	/*
	 * Constructor
	 */
	public GridEntry(int newID, float newTime) {
		id = newID;
		time = newTime;
	}

	/*
	 * This method will return the id of a entry in the grid
	 */
	public int GetID() {
		return id;
	}

	/*
	 * This method will return the time of a entry in the grid
	 */

	public float GetTime() {
		return time;
	}
}
