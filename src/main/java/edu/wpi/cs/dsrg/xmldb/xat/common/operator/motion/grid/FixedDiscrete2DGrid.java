/*
 * Two-dimensional grid whose directory array starts with every cell null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

public class FixedDiscrete2DGrid extends GenericGrid {
	//
	// Member variables	
	//
	protected GenericSpatialGridCell[][] directory;

	//
	// Constructors/Destructors
	//
	public FixedDiscrete2DGrid(int xDimension, int yDimension) {
		// Allocates references only; negative sizes throw NegativeArraySizeException.
		directory = new GenericSpatialGridCell[xDimension][yDimension];
	}
}
