package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

import java.io.Serializable;

/*
 * This class is the generic grid cell for continous and discret spatiotemporal queries
 * 
 * */
public class GenericSpatioTemporalGridCell implements Serializable {

	/* This variable holds 3-dimension index */
	protected GridCellIndex3D cellIndex;
	
	/* These are the minimum values of the x,y,t bounds of the space. */
	protected long xMin;
	protected long yMin;
	protected long tMin;

	/* These are the maximum values of the x,y,t bounds of the space. */
	protected long xMax;
	protected long yMax;
	protected long tMax;

	/* Constructor Method */
	public GenericSpatioTemporalGridCell() {

		// The default cell is index (0,0,0) with every bound zero, an extent of no size.
		cellIndex = new GridCellIndex3D();	
		
		xMin = 0;
		yMin = 0;
		tMin = 0;

		xMax = 0;
		yMax = 0;
		tMax = 0;
	}

	public GenericSpatioTemporalGridCell(int newXIndex, int newYIndex, 
			int newTIndex, long newXMin, 
			long newYMin, long newTMin,
			long newXMax, long newYMax, 
			long newTMax) {

		// Bounds are stored as given. Nothing checks that min ≤ max or that they agree with the
		// index.
		cellIndex = new GridCellIndex3D(newXIndex, newYIndex, newTIndex);		
		
		/* thes are the minimum values for the x,y,t bounds of the space */
		xMin = newXMin;
		yMin = newYMin;
		tMin = newTMin;

		/* these are the maximum values for the x,y,t bounds of the space */
		xMax = newXMax;
		yMax = newYMax;
		tMax = newTMax;
	}

	/*
	 * This method will return the minimum x value of the cell
	 */

	public long GetXMin() {
		return xMin;
	}

	/*
	 * This method will return the minimum y value of the cell
	 */

	public long GetYMin() {
		return yMin;
	}
	
	/*
	 * This method will return the minimum t value of the cell
	 */

	public long GetTMin() {
		return tMin;
	}

	/*
	 * This method will return the maximum x value of the cell
	 */

	public long GetXMax() {
		return xMax;
	}

	/*
	 * This method will return the maximum y value of the cell
	 */

	public long GetYMax() {
		return yMax;
	}

	/*
	 * This method will return the maximum t value of the cell
	 */

	public long GetTMax() {
		return tMax;
	}
	
	/*
	 * This method returns the x, y and t indices
	 */
	public GridCellIndex3D GetCellIndex() {
		// Returns the stored index object itself.
		return cellIndex;
	}
}
