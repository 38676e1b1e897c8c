/*
 * Wraps one cluster's id as an entry inside a grid cell.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

public class SCUBAGridEntry {
	private int id;
	
	public SCUBAGridEntry(int newID)
	{
		id = newID;
	}

	public int GetID() {
		return id;
	}

}
