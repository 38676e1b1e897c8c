package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

import java.io.Serializable;

/*
 * This class is used to store 2-dimensoinal index of a cell, which is used for spatial 2d grid.
 * 
 * */
public class GridCellIndex2D implements Serializable 
{
	/* x, y value of the index */
	protected int x;
	protected int y;
	
	/* Constructor */
	public GridCellIndex2D() 
	{
		// The default index is cell (0,0).
		x = 0;
		y = 0;		
	}	
	
	/* Constructor */
	public GridCellIndex2D(int newX, int newY) 
	{
		// Without equals or hashCode, two indexes with equal x and y are still different hash
		// keys.
		x = newX;
		y = newY;		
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
}
