package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;

/*
 * This class is the generic grid structure for continous and discret spatiotemporal queries
 * */
public abstract class GenericSpatioTemporalGrid extends GenericGrid {

	/* size of bounding temporal dimension, used to calculate the number of cells of each temporal dimension */
	protected static int tDimensionSize = 1;

	/*total number of cells of temporal dimension */
	protected static int tDimensionCellCount = 1;

	/*
	 * This method returns a string representation of a Grid: 1-Bounds of Grid
	 * Space 2-Number of Cells
	 */
	public static String toStaticString() {

		// These dimension values are static, so every grid in the process shares them.
		return "GenericSpatioTemporalGrid:" + "\n" + "xDimensionSize: "
				+ xDimensionSize + "\n" + "xDimensionCellCount: "
				+ xDimensionCellCount + "\n" + "yDimensionSize: "
				+ yDimensionSize + "\n" + "yDimensionCellCount: "
				+ yDimensionCellCount + "\n" + "tDimensionSize: "
				+ tDimensionSize + "\n" + "tDimensionCellCount: "
				+ tDimensionCellCount + "\n";
	}

	@Override
	public void Cleanup() 
	{
	}
	
	public static int GetTDimensionSize() {
		return tDimensionSize;
	}

	public static int GetTDimensionCellCount() {
		return tDimensionCellCount;
	}

	// check whether index is valid
	public static boolean IsIndexWithinGridBoundary(int xIndex, int yIndex, int tIndex)
	{
		// Cells run from 0 to count - 1, so a negative index or one equal to a cell count is outside.
		if (xIndex < 0 || yIndex < 0 || tIndex < 0 || xIndex >= xDimensionCellCount || yIndex >= yDimensionCellCount || tIndex >= tDimensionCellCount )
			return false;
		else
			return true;
	}
	
	// get the window min of a index
	public static PositionSpt2D GetCellWindowMin(GridCellIndex3D index) 
	{
		long xPos, yPos, tPos;
		
		// Example: x index 3 with a cell size of 10 gives xPos 30. The time part is always 0.
		xPos = index.GetXIndex() * GetXDimensionCellSize();
		yPos = index.GetYIndex() * GetYDimensionCellSize();
		tPos = 0;
		
		PositionSpt2D position = new PositionSpt2D(xPos, yPos, tPos);
		
		return position;
	}
	
	// get the window max of a index
	public static PositionSpt2D GetCellWindowMax(GridCellIndex3D index) 
	{	
		long xPos, yPos, tPos;
		
		// The max is the start of the next cell. Index 3 with size 10 gives 40, so neighbouring
		// cells share that edge.
		xPos = (index.GetXIndex() + 1) * GetXDimensionCellSize();
		yPos = (index.GetYIndex() + 1) * GetYDimensionCellSize();
		tPos = 0;
		
		PositionSpt2D position = new PositionSpt2D(xPos, yPos, tPos);
		
		return position;
	}		
}
