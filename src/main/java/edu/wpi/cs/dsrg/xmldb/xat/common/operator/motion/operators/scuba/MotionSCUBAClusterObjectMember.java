/*
 * Pairs a moving object's id with its polar coordinates to form one object member of a cluster.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import java.io.Serializable;

public class MotionSCUBAClusterObjectMember implements Serializable
{
	public int id; //the moving object id
	
	public MotionSCUBAPolarCoordinate coordinates;
	
	public MotionSCUBAClusterObjectMember(int newId, MotionSCUBAPolarCoordinate newCoordinates)
	{
		id = newId;
		coordinates = newCoordinates;
	}
	
	@Override
        public String toString()
	{
		// Calls coordinates.toString(), so coordinates must be non-null when printing.
		return "\n[id = " + id + "\ncoordinates = " + coordinates.toString() + "]";
	}
}
