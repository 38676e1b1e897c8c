/*
 * Records a moving query's id, polar coordinates and query boundary as one query member of a
 * cluster.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;

import java.io.Serializable;

public class MotionSCUBAClusterQueryMember implements Serializable
{
	public int id; //the moving query id
	
	public MotionSCUBAPolarCoordinate coordinates;
	
	/**
	 * Not set by the constructor, so it stays null until something assigns it.
	 */
	public PositionSpt2D clusterCenter;
	
	/**
	 * The clustering helper fills this from the query state's GetQueryBoundary() when the query
	 * founds a new cluster.
	 */
	public int queryBoundary;
	
	public MotionSCUBAClusterQueryMember(int newId, MotionSCUBAPolarCoordinate newCoordinates, int newQueryBoundary)
	{
		id = newId;
		coordinates = newCoordinates;
		queryBoundary = newQueryBoundary;
	}
	
	@Override
        public String toString()
	{
		return "\n[id = " + id + "\ncoordinates = " + coordinates.toString()+ "\n query boundary = " + queryBoundary + "]";
	}
}
