/*
 * Holds one cell's 2D grid index together with its integer bounding box; the constructors set the
 * fields and the getters read them.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

public class GenericSpatialGridCell {
	//
	// Member variables
	//
	protected GridCellIndex2D cellIndex; // cell index
	protected int xMin; // x-min dimension
	protected int yMin; // y-min dimension
	protected int xMax; // x-max dimension
	protected int yMax; // y-max dimension

	//
	// Constructors/Destructors
	//
	public GenericSpatialGridCell() {
		cellIndex = new GridCellIndex2D();
		// With every bound zero, the default cell has no extent.
		xMin = 0;
		yMin = 0;
		xMax = 0;
		yMax = 0;
	}

	/**
	 * Arguments are stored as given, with no check that each min is below its max.
	 */
	public GenericSpatialGridCell(
			int newXIndex, int newYIndex,
			int newXMin, int newYMin,
			int newXMax, int newYMax) {
		cellIndex = new GridCellIndex2D(newXIndex, newYIndex);
		xMin = newXMin;
		yMin = newYMin;
		xMax = newXMax;
		yMax = newYMax;
	}

	//
	// Member methods
	//
	public int GetXMin() {
		return xMin;
	}
	
	public int GetYMin() {
		return yMin;
	}

	public int GetXMax() {
		return xMax;
	}
	
	public int GetYMax() {
		return yMax;
	}
	
	public GridCellIndex2D GetCellIndex() {
		return cellIndex;
	}
}
