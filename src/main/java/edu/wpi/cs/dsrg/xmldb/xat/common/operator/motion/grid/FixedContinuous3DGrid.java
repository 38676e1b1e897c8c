package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Clipper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.EntityType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.MotionContinuousResult;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MotionContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MovingObjectContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MovingQueryContinuousState;

/**
 * This class represents a fixed continuous linear 3D grid. The size of the grid is xDim * yDim * (tDim), where
 * xDim is the number of cells in x dimension, yDim is the number of cells in y dimension and tDim is the
 * number of cells in time dimension (only the first time cell is used here)
 * Trajectories are clipped to the grid cells and an entry is stored in every cell they intersect. Since the current implementation is for
 * continuous data (trajectories), each cell contains 2 lists:
 * 1. List with moving objects; this list contains entries of all moving object trajectories that intersect with the cell's window
 * 2. List with moving queries; this list contains entries of all moving query trajectories that intersect with the cell's window
 *
 */

public class FixedContinuous3DGrid extends GenericSpatioTemporalGrid {

	//number of cells in x dimension
	private int xDim;
	
	//number of cells in y dimension
	private int yDim;

	//number of cells in t dimension
	private int tDim;
	
	//debugging constant
	public static int DEBUG = 0;
	
	//directory that contains all information about all cells
	public GenericSpatioTemporalContinuousGridCell[][][] directory;
	
	//constructor
	public FixedContinuous3DGrid(int xDimension, int yDimension, int tDimension) {
		xDim = xDimension;
		yDim = yDimension;
		tDim = tDimension;
		// Cells start as null and are created only when a trajectory is inserted into them. Code
		// that reads the directory must allow for null cells.
		directory = new GenericSpatioTemporalContinuousGridCell[xDimension][yDimension][tDimension];
	}
	
	
	@Override
	public String toString() {
		return statisticsToString();
	}


	@Override
	public void Cleanup() {
		// Cleanup empties the object and query lists but keeps the cell objects, so later inserts
		// reuse them. Null cells are skipped.
		for (int i = 0; i < xDim; i++) {
			for (int j = 0; j < yDim; j++) {
				for (int k = 0; k < tDim; k++) {
					if (directory[i][j][k] != null) {
						if (directory[i][j][k].GetMovingObjects().size() > 0) {
							directory[i][j][k].GetMovingObjects().clear();
						}
						if (directory[i][j][k].GetMovingQueries().size() > 0) {
							directory[i][j][k].GetMovingQueries().clear();
						}
					}
				}
			}
		}
	}


	/**
	 * Returns a printable string containing "meta" statistics and content of all cells in the grid
	 * @return - String containing statistics and meta data about grid contents
	 */
	public String statisticsToString() {
		// The totals count entries, not distinct trajectories. A trajectory entered in several
		// cells is counted once per cell.
		int totalNumberOfObjects = 0;
		int totalNumberOfQueries = 0;
		String outputString = "*** Grid Statistics ***";
		for (int i = 0; i < xDim; i++ ) {
			for (int j = 0; j < yDim; j++) {
				for (int k = 0; k < tDim; k++) {
					if (directory[i][j][k] != null) {
						totalNumberOfObjects += directory[i][j][k].GetMovingObjects().size();
						totalNumberOfQueries += directory[i][j][k].GetMovingQueries().size();
						if ((directory[i][j][k].GetMovingObjects().size() > 0) || (directory[i][j][k].GetMovingQueries().size() > 0)) {
							// Only cells holding at least one object or query are listed. The
							// printed bounds are the cell index times the cell size in each
							// dimension.
							outputString += "\ngrid[" + i + "][" + j + "][" + k + "]: " +
											"# objects = " + 
											directory[i][j][k].GetMovingObjects().size() + 
											", # queries = " + 
											directory[i][j][k].GetMovingQueries().size();
							/* cell bounds, printed for debugging purposes */
							outputString += " [ Cell Dimension: i = " + i*GenericSpatioTemporalGrid.xDimensionSize + ", " +  (i+1)*GenericSpatioTemporalGrid.xDimensionSize + "; " +
															"j = " + j*GenericSpatioTemporalGrid.yDimensionSize + ", " +  (j+1)*GenericSpatioTemporalGrid.yDimensionSize + "; " +
															"k = " + k*GenericSpatioTemporalGrid.tDimensionSize + ", " +  (k+1)*GenericSpatioTemporalGrid.tDimensionSize + ";] ";
						}
					}
				}
			}
		}
		outputString += "\nTotal # of object entries = " + totalNumberOfObjects + ", Total # of queries entries = " + totalNumberOfQueries + "\n";
		return outputString;
	}
	
	/**
	 * Call this method when you want to insert a moving object into the grid system.
	 * The method does the following things:
	 * They determine the span of the object trajectory in the grid; essentially means determine in which cells the object is located
	 * 
	 */
	public void InsertObject(MovingObjectContinuousState mc, boolean deleteFromSystem, Time currentTime, int delta) {
		boolean isInTheSameCell = true;
		int report_number = 1;
		
		//grid cell indexes where the start position is located
		int xStartIndex = GenericGrid.GetCellIndex(mc.GetStartPosition().GetX(), 0);
		int yStartIndex = GenericGrid.GetCellIndex(mc.GetStartPosition().GetY(), 1);
		// Only the first time slice is used, so every entry goes into t index 0 whatever the
		// trajectory's times are.
		int tStartIndex = 0;
		
		//grid cell indexes where the end position is located
		int xEndIndex = GenericGrid.GetCellIndex(mc.GetEndPosition().GetX(), 0);
		int yEndIndex = GenericGrid.GetCellIndex(mc.GetEndPosition().GetY(), 1);
		int tEndIndex = 0;
		
		// These are filled only when start and end fall in different cells. The loop that reads
		// them runs only in that case.
		int[] sortedIndexX = new int[2];
		int[] sortedIndexY = new int[2];
		
		// The start and end cells must exist before the single-cell branch adds to the start cell
		// directly.
		CheckCreateGridCell(xStartIndex, yStartIndex, tStartIndex);
		
		CheckCreateGridCell(xEndIndex, yEndIndex, tEndIndex);

		/*check whether they start and end point are in the same cell - means, trajectory belongs to the same cell
		 * this is good because we don't have to clip it (also we cannot clip a point)*/
		if ((xStartIndex == xEndIndex) && (yStartIndex == yEndIndex) && (tStartIndex == tEndIndex)) {
			isInTheSameCell = true;
		} else {
			isInTheSameCell = false;	
			
			//make sure the start index is always smaller than the eng index
			if (xStartIndex > xEndIndex) {
				sortedIndexX[0] = xEndIndex;
				sortedIndexX[1] = xStartIndex;
			} else {
				sortedIndexX[0] = xStartIndex;
				sortedIndexX[1] = xEndIndex;
			}
			if (yStartIndex > yEndIndex) {
				sortedIndexY[0] = yEndIndex;
				sortedIndexY[1] = yStartIndex;
			} else {
				sortedIndexY[0] = yStartIndex;
				sortedIndexY[1] = yEndIndex;
			}
		}
	
		
		//make sure entry will be made only if it in the boundaries of the grid
		if (GenericSpatioTemporalGrid.IsIndexWithinGridBoundary(xStartIndex, yStartIndex, tStartIndex) 
			&& GenericSpatioTemporalGrid.IsIndexWithinGridBoundary(xEndIndex, yEndIndex, tEndIndex)) {
			
		
			//create grid entry that should store information about the object.(like pointer or something)
			GridContinuousEntry gceObject = new GridContinuousEntry(mc.GetID(),
																	mc.GetStartPosition().GetT(),
																	mc.GetEndPosition().GetT());
			
			// The loops visit every cell in the bounding rectangle of the start and end cells. For
			// example, start cell (1,1) and end cell (3,2) give 3 * 2 = 6 candidate cells, and
			// only those the clipped trajectory actually intersects receive an entry.
			if (isInTheSameCell == false) {
				/*if object is in different cells
				 * find all those cell and create new intersected trajectories*/
				//walk throug all cross-points and create the intersected trajectories
				for (int i = sortedIndexX[0]; i <=sortedIndexX[1]; i++) {
					for (int j = sortedIndexY[0]; j <= sortedIndexY[1]; j++) {
						/*Clip the trajectory to the grid cell edges*/					
						//get min and max of cell appendix - get cell window of row and column
						PositionSpt2D cellWinMin = GetCellWindowMin(new GridCellIndex3D(i, j, 0));
						// The clip window covers the current time through the current time plus
						// delta, not the trajectory's own time span.
						cellWinMin.SetT(currentTime.GetTime());
						PositionSpt2D cellWinMax = GetCellWindowMax(new GridCellIndex3D(i ,j, 0));
						cellWinMax.SetT(currentTime.GetTime()+ delta);
						
						//clip trajectory to grid cell window
						MotionContinuousState mcClipped = Clipper.clipLine3D(-1, mc.GetID(), cellWinMin, cellWinMax, mc.GetStartPosition(), mc.GetEndPosition());
						
						// A null clip means the trajectory passes by this cell in the bounding
						// rectangle without entering it, so no entry is made.
						if (mcClipped != null) {
							//make the entry of the intersected trajectory.
							
							CheckCreateGridCell(i, j, 0);
							// Cells between the start and end may not exist yet, so this cell is
							// created first. Every intersected cell shares the same entry object.
							directory[i][j][0].AddMovingObjectEntry(gceObject);
						} else {
						if (DEBUG == 1)	Helper.DebugWriteLine("\nClip resulted in NULL");
						}
					}
				}
			} else {
				/*if object does not cross a grid cell, that means the object will be
				 * only stored in one grid cell*/
				
				directory[xStartIndex][yStartIndex][tStartIndex].AddMovingObjectEntry(gceObject);
			}
		} else {
			if (DEBUG == 1) Helper.DebugWriteLine("DELETING " + EntityType.FromEnumToString(mc.GetEntityType()) + " " + mc.GetID() + " from the sytems");
			deleteFromSystem = true;
		}
	}
	
	/**
	 * Call this method when you want to insert a moving query into the grid system.
	 * 
	 */
	public void InsertQuery(MovingQueryContinuousState mc, boolean deleteFromSystem, Time currentTime, int delta) {
		boolean isInTheSameCell = true;
		int report_number = 1;
		
		// The query boundary widens the query position by this amount on each side, turning it
		// into a range window. Entries in neighbouring cells depend on it.
		int queryBoundary = mc.GetQueryBoundary();
		
		//grid cell indexes where the start position is located
		int xStartIndex = GenericGrid.GetCellIndex(mc.GetStartPosition().GetX(), 0);
		int yStartIndex = GenericGrid.GetCellIndex(mc.GetStartPosition().GetY(), 1);
		int tStartIndex = 0;
		
		//grid cell indexes where the end position is located
		int xEndIndex = GenericGrid.GetCellIndex(mc.GetEndPosition().GetX(), 0);
		int yEndIndex = GenericGrid.GetCellIndex(mc.GetEndPosition().GetY(), 1);
		int tEndIndex = 0;
		
		int[] sortedIndexX = new int[2];
		int[] sortedIndexY = new int[2];
		
		//create grid cells
		/*@todo think of a cleaner way for creating grid cells*/
		//check if start cell does exist
		if (IsIndexWithinGridBoundary(xStartIndex, yStartIndex, tStartIndex) && directory[xStartIndex][yStartIndex][tStartIndex] == null) {
			directory[xStartIndex][yStartIndex][tStartIndex] = new GenericSpatioTemporalContinuousGridCell(
																					xStartIndex,
																					yStartIndex, 
																					1, 
																					xStartIndex*GenericSpatioTemporalGrid.xDimensionSize,
																					yStartIndex*GenericSpatioTemporalGrid.yDimensionSize,
																					1*GenericSpatioTemporalGrid.tDimensionSize,
																					(xStartIndex + 1)*GenericSpatioTemporalGrid.xDimensionSize,
																					(yStartIndex + 1)*GenericSpatioTemporalGrid.yDimensionSize,
																					2*GenericSpatioTemporalGrid.tDimensionSize);
		}
		
		//check if end cell does exist
		if (IsIndexWithinGridBoundary(xEndIndex, yEndIndex, tEndIndex) && directory[xEndIndex][yEndIndex][tEndIndex] == null) {
			directory[xEndIndex][yEndIndex][tEndIndex] = new GenericSpatioTemporalContinuousGridCell(
																										xEndIndex,
																										yEndIndex, 
																										1, 
																										xEndIndex*GenericSpatioTemporalGrid.xDimensionSize,
																										yEndIndex*GenericSpatioTemporalGrid.yDimensionSize,
																										1*GenericSpatioTemporalGrid.tDimensionSize,
																										(xEndIndex + 1)*GenericSpatioTemporalGrid.xDimensionSize,
																										(yEndIndex + 1)*GenericSpatioTemporalGrid.yDimensionSize,
																										2*GenericSpatioTemporalGrid.tDimensionSize);
		}
		
		if ((xStartIndex == xEndIndex) && (yStartIndex == yEndIndex) && (tStartIndex == tEndIndex)) {
			isInTheSameCell = true;
		} else {
			isInTheSameCell = false;	
			
			//make sure the start index is always smaller than the eng index
			if (xStartIndex > xEndIndex) {
				sortedIndexX[0] = xEndIndex;
				sortedIndexX[1] = xStartIndex;
			} else {
				sortedIndexX[0] = xStartIndex;
				sortedIndexX[1] = xEndIndex;
			}
			if (yStartIndex > yEndIndex) {
				sortedIndexY[0] = yEndIndex;
				sortedIndexY[1] = yStartIndex;
			} else {
				sortedIndexY[0] = yStartIndex;
				sortedIndexY[1] = yEndIndex;
			}
		}
		
		//make sure entry will be made only if it in the boundaries of the grid
		if (GenericSpatioTemporalGrid.IsIndexWithinGridBoundary(xStartIndex, yStartIndex, tStartIndex) 
																&& GenericSpatioTemporalGrid.IsIndexWithinGridBoundary(xEndIndex, yEndIndex, tEndIndex)) {
			
		
			//create grid entry that should store information about the object.(like pointer or something)
			GridContinuousEntry gceQuery = new GridContinuousEntry(mc.GetID(), mc.GetStartPosition().GetT(), mc.GetEndPosition().GetT());
			
			if (isInTheSameCell == false) {
				/*if object is in different cells
				 * find all those cell and create new intersected trajectories*/
				//walk throug all cross-points and create the intersected trajectories
				for (int i = sortedIndexX[0]; i <=sortedIndexX[1]; i++) {
					for (int j = sortedIndexY[0]; j <= sortedIndexY[1]; j++) {
						/*Clip the trajectory to the grid cell edges*/					
						//get min and max of cell appendix - get cell window of row and column
						/*create a new min and mix window for each cell, and then pass to clip!*/
						PositionSpt2D cellWinMin = GetCellWindowMin(new GridCellIndex3D(i, j, 0));
						cellWinMin.SetT(currentTime.GetTime());
						PositionSpt2D cellWinMax = GetCellWindowMax(new GridCellIndex3D(i ,j, 0));
						cellWinMax.SetT(currentTime.GetTime()+ delta);
						
						//clip trajectory to grid cell window
						MotionContinuousState mcClipped = Clipper.clipLine3D(-1, mc.GetID(), cellWinMin, cellWinMax, mc.GetStartPosition(), mc.GetEndPosition());
						
						if (mcClipped != null) {
							//make the entry of the intersected trajectory.
							CheckCreateGridCell(i, j, 0);
							// The clipped piece, not the whole trajectory, is passed on, so the
							// neighbour tests only look at the part of the query lying inside this
							// cell's window.
							directory[i][j][0].AddMovingQueryEntry(gceQuery);
							//make an entry in adjacent cells
							MakeEntriesInNeighboringCells(i,j, mcClipped, cellWinMin, cellWinMax, gceQuery, queryBoundary);

						} else {
						if (DEBUG == 1)	Helper.DebugWriteLine("\nClip resulted in NULL");
						}
					}
				}
			} else {
				/*if object does not cross a grid cell, that means the object will be
				 * only stored in one grid cell*/
				directory[xStartIndex][yStartIndex][tStartIndex].AddMovingQueryEntry(gceQuery);
				//get min and max of cell appendix - get cell window of the start cell
				PositionSpt2D cellWinMin = GetCellWindowMin(new GridCellIndex3D(xStartIndex, yStartIndex, 0));
				cellWinMin.SetT(currentTime.GetTime());
				PositionSpt2D cellWinMax = GetCellWindowMax(new GridCellIndex3D(xStartIndex,yStartIndex, 0));
				cellWinMax.SetT(currentTime.GetTime()+ delta);
				
				// The whole trajectory lies inside the start cell here, so it is passed unclipped
				// for the neighbour tests.
				MakeEntriesInNeighboringCells(xStartIndex, yStartIndex, mc, cellWinMin, cellWinMax, gceQuery, queryBoundary);

			}
		} else {
			if (DEBUG == 1) Helper.DebugWriteLine("DELETING " + EntityType.FromEnumToString(mc.GetEntityType()) + " " + mc.GetID() + " from the sytems");
			deleteFromSystem = true;
		}
	}
	
	
	/**
	 * Files the query entry in cell (i, j) of time slice 0 when that cell lies inside the grid.
	 */
	private void AddQueryEntryInGrid(int i, int j, GridContinuousEntry gceQuery) {
		if (IsIndexWithinGridBoundary(i, j, 0)) directory[i][j][0].AddMovingQueryEntry(gceQuery);
	}

	/**
	 * Creates a new Gridcell in the given place if it is not yet created
	 * @param i - index in x-direction
	 * @param j - index in y-direction
	 * @param t - index in t-direction
	 */
	private void CheckCreateGridCell(int i, int j, int t) {
		
		if (IsIndexWithinGridBoundary(i, j, t) && directory[i][j][t] == null) {
			directory[i][j][t] = new GenericSpatioTemporalContinuousGridCell(
																				i,
																				j, 
																				t, 
																				i*GenericSpatioTemporalGrid.xDimensionSize,
																				j*GenericSpatioTemporalGrid.yDimensionSize,
																				t*GenericSpatioTemporalGrid.tDimensionSize,
																				(i + 1)*GenericSpatioTemporalGrid.xDimensionSize,
																				(j + 1)*GenericSpatioTemporalGrid.yDimensionSize,
																				(t +1)*GenericSpatioTemporalGrid.tDimensionSize);
		}
		
		
	}
	
	/**
	 * Creates additional entry for a query in different adjacent cells to simulate a window range query<br/>
	 * If the query still hangs over the border it extends to another cell they will be created
	 * @param i - x-position of the curent cell
	 * @param j - y-position of the curent cell
	 * @param mcClipped
	 * @param cellWinMin
	 * @param cellWinMax
	 * @param gceQuery
	 * @param queryBoundary
	 */
	public void MakeEntriesInNeighboringCells(	int i, int j,
													MotionContinuousState mcClipped,
													PositionSpt2D cellWinMin,
													PositionSpt2D cellWinMax, 
													GridContinuousEntry gceQuery,
													int queryBoundary) {
		//right neighbor
		if (mcClipped.GetStartPosition().GetX() + queryBoundary > cellWinMax.GetX()) {
		
			//check if cell exists- if not - create a new one
			CheckCreateGridCell(i+1, j, 0);
			// The query window around this endpoint crosses the right cell edge, so the query is
			// entered in the whole right-hand column of three cells (i+1 with j-1, j, j+1), which
			// also covers the diagonal neighbours; cells outside the grid are skipped. For example, with the cell spanning x 30 to 40,
			// an endpoint at x 37 and a query boundary of 5 gives 42 > 40, which triggers this
			// block.
			CheckCreateGridCell(i+1, j+1, 0);
			CheckCreateGridCell(i+1, j-1, 0);
			
			// The same entry object is added again each time one of the eight tests fires. A cell
			// lying on two triggered sides, or reached from both the start and the end point, ends
			// up holding the query more than once.
			AddQueryEntryInGrid(i+1, j, gceQuery);
			AddQueryEntryInGrid(i+1, j+1, gceQuery);
			AddQueryEntryInGrid(i+1, j-1, gceQuery);
			
		}
	
		//left neighbor
		if (mcClipped.GetStartPosition().GetX() - queryBoundary < cellWinMin.GetX()) {
			
			//check if cell exists- if not - create a new one
			CheckCreateGridCell(i-1, j, 0);
			// The left test mirrors the right one. It fires when the endpoint minus the query
			// boundary falls below the cell's minimum x, and it fills the column at i-1.
			CheckCreateGridCell(i-1, j+1, 0);
			CheckCreateGridCell(i-1, j-1, 0);
			
			//create entries in neighbor cell
			AddQueryEntryInGrid(i-1, j, gceQuery);
			AddQueryEntryInGrid(i-1, j+1, gceQuery);
			AddQueryEntryInGrid(i-1, j-1, gceQuery);
		}
		
		//upper neighbor
		if (mcClipped.GetStartPosition().GetY() + queryBoundary > cellWinMax.GetY()) {
			
			//check if cell exists- if not - create a new one
			CheckCreateGridCell(i-1, j+1, 0);
			// The upper and lower tests fill the row of three cells at j+1 or j-1. A corner cell
			// can therefore be reached from both a row test and a column test.
			CheckCreateGridCell(i, j+1, 0);
			CheckCreateGridCell(i+1, j+1, 0);

			//create entries in neighbor cell
			AddQueryEntryInGrid(i-1, j+1, gceQuery);
			AddQueryEntryInGrid(i, j+1, gceQuery);
			AddQueryEntryInGrid(i+1, j+1, gceQuery);
		}
		
		//lower neighbor
		if (mcClipped.GetStartPosition().GetY() - queryBoundary < cellWinMin.GetY()) {
			
			//check if cell exists- if not - create a new one
			CheckCreateGridCell(i-1, j-1, 0);
			CheckCreateGridCell(i, j-1, 0);
			CheckCreateGridCell(i+1, j-1, 0);
			
			//create entries in neighbor cell
			AddQueryEntryInGrid(i-1, j-1, gceQuery);
			AddQueryEntryInGrid(i, j-1, gceQuery);
			AddQueryEntryInGrid(i+1, j-1, gceQuery);
			
		}
		
		//right neighbor
		if (mcClipped.GetEndPosition().GetX() + queryBoundary > cellWinMax.GetX()) {
			
			//check if cell exists- if not - create a new one
			CheckCreateGridCell( i+1, j, 0);
			// These four blocks repeat the start-point tests for the end point, because the window
			// is tested around both ends of the clipped trajectory.
			CheckCreateGridCell( i+1, j+1, 0);
			CheckCreateGridCell(i+1, j-1, 0);
			
			//create entries in neighbor cell
			AddQueryEntryInGrid(i+1, j, gceQuery);
			AddQueryEntryInGrid(i+1, j+1, gceQuery);
			AddQueryEntryInGrid(i+1, j-1, gceQuery);
			
		}
	
		//left neighbor
		if (mcClipped.GetEndPosition().GetX() - queryBoundary < cellWinMin.GetX()) {
			
			//check if cell exists- if not - create a new one
			CheckCreateGridCell(i-1, j, 0);
			CheckCreateGridCell(i-1, j+1, 0);
			CheckCreateGridCell(i-1, j-1, 0);
			
			//create entries in neighbor cell
			AddQueryEntryInGrid(i-1, j, gceQuery);
			AddQueryEntryInGrid(i-1, j+1, gceQuery);
			AddQueryEntryInGrid(i-1, j-1, gceQuery);
			
		}
		
		//upper neighbor
		if (mcClipped.GetEndPosition().GetY() + queryBoundary > cellWinMax.GetY()) {
			
			//check if cell exists- if not - create a new one
			CheckCreateGridCell( i-1, j+1, 0);
			CheckCreateGridCell( i, j+1, 0);
			CheckCreateGridCell( i+1, j+1, 0);
			
			//create entries in neighbor cell
			AddQueryEntryInGrid(i-1, j+1, gceQuery);
			AddQueryEntryInGrid(i, j+1, gceQuery);
			AddQueryEntryInGrid(i+1, j+1, gceQuery);
			
		}
		
		//lower neighbor
		if (mcClipped.GetEndPosition().GetY() - queryBoundary < cellWinMin.GetY()) {
			
			//check if cell exists- if not - create a new one
			CheckCreateGridCell(i-1, j-1, 0);
			CheckCreateGridCell(i, j-1, 0);
			CheckCreateGridCell(i+1, j-1, 0);
			
			//create entries in neighbor cell
			AddQueryEntryInGrid(i-1, j-1, gceQuery);
			AddQueryEntryInGrid(i, j-1, gceQuery);
			AddQueryEntryInGrid(i+1, j-1, gceQuery);
			
		}
	}
	
	
	/**
	 * Returns null when the object trajectory does not intersect the widened query window.
	 * Otherwise it returns a result that carries the clipped part of the object trajectory.
	 */
	public MotionContinuousResult DoJoin(MovingQueryContinuousState queryTrajectory, MovingObjectContinuousState objectTrajectory, GridCellIndex3D gi) {
		
		int queryBoundary = queryTrajectory.GetQueryBoundary();
		MotionContinuousResult intersectionResult = null;
		MotionContinuousState mcClippedLine;
		
		//start and end of the query trajectory
		PositionSpt2D queryMin = queryTrajectory.GetStartPosition();
		PositionSpt2D queryMax = queryTrajectory.GetEndPosition();
		
		// The window runs from the smaller x and y of the query start and end widened down by the
		// query boundary to the larger ones widened up by it, and it spans the query's start and
		// end times. For example, a start of (20,10), an end of (10,30) and a boundary of 5 give
		// corners (5,5) and (25,35).
		PositionSpt2D qMinWindow = new PositionSpt2D(Math.min(queryMin.GetX(), queryMax.GetX()) - queryBoundary, Math.min(queryMin.GetY(), queryMax.GetY()) - queryBoundary, queryMin.GetT());
		PositionSpt2D qMaxWindow = new PositionSpt2D(Math.max(queryMin.GetX(), queryMax.GetX()) + queryBoundary, Math.max(queryMin.GetY(), queryMax.GetY()) + queryBoundary, queryMax.GetT());
		
		//clip the object trajectory to the query window
		mcClippedLine = Clipper.clipLine3D(queryTrajectory.GetID(), objectTrajectory.GetID(), qMinWindow, qMaxWindow,objectTrajectory.GetStartPosition(), objectTrajectory.GetEndPosition());
		
		if (mcClippedLine != null) {
			intersectionResult = new MotionContinuousResult(queryTrajectory.GetID(), objectTrajectory.GetID(), 1, mcClippedLine);
		} else {
			if (DEBUG == 1)Helper.DebugWriteLine("NO Result for 3D intersection!");
		}
		
		return intersectionResult;
	}
	
	/**
	 * For queries we perform range window query, we have to check if the mins and maxs are right and in case expand the boundary
	 * @param p1
	 * @param p2
	 * @param queryBoundary
	 */
	public void checkMinsAndMaxForQuery(PositionSpt2D p1, PositionSpt2D p2, int queryBoundary) {
		// This overwrites p1 and p2 in place. When p1 and p2 have equal x and equal y, no branch
		// matches and both points are left unchanged.
		long xMin, yMin, xMax, yMax;
		PositionSpt2D min = new PositionSpt2D();
		PositionSpt2D max = new PositionSpt2D();
		
		// When neither coordinate decreases from p1 to p2, p1 becomes the widened minimum corner
		// and p2 the widened maximum. For example, p1 (10,10), p2 (20,30) and a boundary of 5
		// become (5,5) and (25,35), and each point keeps its own time.
		if ((p2.GetX() > p1.GetX()) && (p2.GetY() > p1.GetY())) {
			xMin = p1.GetX()- queryBoundary;
			yMin = p1.GetY() - queryBoundary;
			xMax = p2.GetX() + queryBoundary;
			yMax = p2.GetY() + queryBoundary;
			min = new PositionSpt2D(xMin, yMin, p1.GetT());
			max = new PositionSpt2D(xMax, yMax, p2.GetT());
			
			p1.SetX(min.GetX());
			p1.SetY(min.GetY());
			p1.SetT(min.GetT());
			p2.SetX(max.GetX());
			p2.SetY(max.GetY());
			p2.SetT(max.GetT());
		} else if ((p2.GetX() > p1.GetX()) && (p2.GetY() == p1.GetY())) {
			xMin = p1.GetX()- queryBoundary;
			yMin = p1.GetY() - queryBoundary;
			xMax = p2.GetX() + queryBoundary;
			yMax = p2.GetY() + queryBoundary;
			min = new PositionSpt2D(xMin, yMin, p1.GetT());
			max = new PositionSpt2D(xMax, yMax, p2.GetT());
			p1.SetX(min.GetX());
			p1.SetY(min.GetY());
			p1.SetT(min.GetT());
			p2.SetX(max.GetX());
			p2.SetY(max.GetY());
			p2.SetT(max.GetT());
		} else if ((p2.GetX() > p1.GetX()) && (p2.GetY() < p1.GetY())) {
			xMin = p1.GetX()- queryBoundary;
			yMin = p2.GetY() - queryBoundary;
			xMax = p2.GetX() + queryBoundary;
			yMax = p1.GetY() + queryBoundary;
			min = new PositionSpt2D(xMin, yMin, p2.GetT());
			max = new PositionSpt2D(xMax, yMax, p1.GetT());
			p1.SetX(min.GetX());
			p1.SetY(min.GetY());
			p1.SetT(min.GetT());
			p2.SetX(max.GetX());
			p2.SetY(max.GetY());
			p2.SetT(max.GetT());
		} else if ((p2.GetX() == p1.GetX()) && (p2.GetY() < p1.GetY())) {
			xMin = p2.GetX()- queryBoundary;
			yMin = p2.GetY() - queryBoundary;
			xMax = p1.GetX() + queryBoundary;
			yMax = p1.GetY() + queryBoundary;
			min = new PositionSpt2D(xMin, yMin, p2.GetT());
			max = new PositionSpt2D(xMax, yMax, p1.GetT());
			p1.SetX(min.GetX());
			p1.SetY(min.GetY());
			p1.SetT(min.GetT());
			p2.SetX(max.GetX());
			p2.SetY(max.GetY());
			p2.SetT(max.GetT());
		} else if ((p2.GetX() < p1.GetX()) && (p2.GetY() < p1.GetY())) {
			// When the movement decreases, p2 supplies the minimum corner and p1 the maximum. The
			// time values swap along with the corners, so p1 ends up with p2's time.
			xMin = p2.GetX()- queryBoundary;
			yMin = p2.GetY() - queryBoundary;
			xMax = p1.GetX() + queryBoundary;
			yMax = p1.GetY() + queryBoundary;
			min = new PositionSpt2D(xMin, yMin, p2.GetT());
			max = new PositionSpt2D(xMax, yMax, p1.GetT());
			p1.SetX(min.GetX());
			p1.SetY(min.GetY());
			p1.SetT(min.GetT());
			p2.SetX(max.GetX());
			p2.SetY(max.GetY());
			p2.SetT(max.GetT());
		} else if ((p2.GetX() < p1.GetX()) && (p2.GetY() == p1.GetY())) {
			xMin = p2.GetX()- queryBoundary;
			yMin = p2.GetY() - queryBoundary;
			xMax = p1.GetX() + queryBoundary;
			yMax = p1.GetY() + queryBoundary;
			
			min = new PositionSpt2D(xMin, yMin, p2.GetT());
			max = new PositionSpt2D(xMax, yMax, p1.GetT());
			p1.SetX(min.GetX());
			p1.SetY(min.GetY());
			p1.SetT(min.GetT());
			p2.SetX(max.GetX());
			p2.SetY(max.GetY());
			p2.SetT(max.GetT());
		} else if ((p2.GetX() < p1.GetX()) && (p2.GetY() > p1.GetY())) {
			xMin = p2.GetX()- queryBoundary;
			yMin = p1.GetY() - queryBoundary;
			xMax = p1.GetX() + queryBoundary;
			yMax = p2.GetY() + queryBoundary;
			
			min = new PositionSpt2D(xMin, yMin, p1.GetT());
			max = new PositionSpt2D(xMax, yMax, p2.GetT());
			p1.SetX(min.GetX());
			p1.SetY(min.GetY());
			p1.SetT(min.GetT());
			p2.SetX(max.GetX());
			p2.SetY(max.GetY());
			p2.SetT(max.GetT());
		} else if ((p2.GetX() == p1.GetX()) && (p2.GetY() > p1.GetY())) {
			xMin = p1.GetX()- queryBoundary;
			yMin = p1.GetY() - queryBoundary;
			xMax = p2.GetX() + queryBoundary;
			yMax = p2.GetY() + queryBoundary;
			
			min = new PositionSpt2D(xMin, yMin, p1.GetT());
			max = new PositionSpt2D(xMax, yMax, p2.GetT());
			p1.SetX(min.GetX());
			p1.SetY(min.GetY());
			p1.SetT(min.GetT());
			p2.SetX(max.GetX());
			p2.SetY(max.GetY());
			p2.SetT(max.GetT());
		}
	}
}
