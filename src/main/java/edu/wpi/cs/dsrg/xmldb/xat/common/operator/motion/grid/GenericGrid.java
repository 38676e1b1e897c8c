/*
 * Holds the grid's extent and per-axis cell counts as static fields, so every grid subclass shares
 * them, and maps a coordinate to a cell index by dividing it by the cell size.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

import java.io.Serializable;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.DimensionType;

public abstract class GenericGrid implements Serializable {
	//
	// Member variables
	//
	protected static long xDimensionSize = 110000000; // x-dimension
	protected static long yDimensionSize = 50000000; // y-dimension
	protected static int xDimensionCellCount = 150; // cell count in x-dimension	
	protected static int yDimensionCellCount = 150; // cell count in y-dimension
	protected static double xDimensionScalingFactor = .0001;
	protected static double yDimensionScalingFactor = .0001;

	//
	// Member methods
	//

	public static int GetCellIndex(long position, int dimension) {
		// Stays -1 when dimension matches no DimensionType code; time always gives cell 0.
		int cellIndex = -1;
		if (dimension == DimensionType.x) {
			// Division truncates toward zero: with cell width 733333, x = 1500000 gives 2, and any
			// x from -733332 to 733332 gives 0.
			cellIndex = (int) (position / GetXDimensionCellSize());
		} else if (dimension == DimensionType.y) {
			cellIndex = (int) (position / GetYDimensionCellSize());
		} else if (dimension == DimensionType.t) {
			cellIndex = 0;
		}

		return cellIndex;
	}

	public void Cleanup() {
		return; //overriden in inherited classes
	}

	public static long GetXDimensionSize() {
		return xDimensionSize;
	}
	
	public static long GetXDimensionCellSize() {
		// 110000000 / 150 = 733333 after integer division, so 150 cells cover 109999950 units.
		return xDimensionSize / xDimensionCellCount;
	}

	public static long GetYDimensionCellSize() {
		return yDimensionSize / yDimensionCellCount;
	}

	public static long GetYDimensionSize() {
		return yDimensionSize;
	}

	public static int GetXDimensionCellCount() {
		return xDimensionCellCount;
	}

	public static int GetYDimensionCellCount() {
		return yDimensionCellCount;
	}

	public static double GetXDimensionScalingFactor() {
		return xDimensionScalingFactor;
	}

	public static double GetYDimensionScalingFactor() {
		return yDimensionScalingFactor;
	}
}
