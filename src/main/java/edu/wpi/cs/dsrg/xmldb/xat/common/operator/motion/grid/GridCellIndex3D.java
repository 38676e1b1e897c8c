package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

import java.io.Serializable;

/*
 * This class is used to store 3-dimensoinal index of a cell, which is used for spatiotemporal grid.
 * 
 * */

public class GridCellIndex3D implements Serializable 
{
	/* x, y, t value of the index */
	protected int x;
	protected int y;
	protected int t;
	
	/* Constructor */
	public GridCellIndex3D() 
	{
		// The default index is cell (0,0,0).
		x = 0;
		y = 0;
		t = 0;
	}	
	
	@Override
	public String toString() {
	// No equals or hashCode is defined, so equality and hashing go by object identity.
	return "GridCellIndex3D():" + "\n" +
			"x: " + GetXIndex() + "\n" +			
			"y: " + GetYIndex() + "\n" +
			"t: " + GetTIndex() + "\n";	
	}	

	/* Constructor */
	public GridCellIndex3D(int newX, int newY, int newT) 
	{
		x = newX;
		y = newY;
		t = newT;
	}
	
	/* return x value */
	public int GetXIndex() 
	{		
		return x;
	}
	
	/* return y value */
	public int GetYIndex() 
	{		
		return y;
	}	

	/* return t value */
	public int GetTIndex() 
	{		
		return t;
	}
}
