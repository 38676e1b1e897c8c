package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.DimensionType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.EntityType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.MotionDiscreteResult;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MotionDiscreteState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingObjectState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MovingQueryState;

/**
 * Grid of cells created on first use, indexed by x, y and t, each holding object and query
 * entries; the insert methods only use t index 0.
 */
public class FixedDiscrete3DGrid extends GenericSpatioTemporalGrid {
	public static int DEBUG = 1;
	//
	// Member variables	
	//
	public GenericSpatioTemporalDiscreteGridCell[][][] directory;
	private int xDim;
	private int yDim;
	private int tDim;	

	@Override
	public String toString(){
		return statisticsToString();
	}
	
	/**
	 * Empties the entry lists of every created cell but keeps the cells, so later inserts reuse
	 * them.
	 */
	@Override
	public void Cleanup() {
		//Just need to worry about that directory
		for( int i = 0; i < xDim; ++i){
			for( int j = 0; j < yDim; ++j){
				for( int k = 0; k < tDim; ++k){
					if(directory[i][j][k]!=null){
						if(directory[i][j][k].GetMovingObjects().size() > 0) {
							directory[i][j][k].GetMovingObjects().clear();
						}
						if(directory[i][j][k].GetMovingQueries().size() > 0) {
							directory[i][j][k].GetMovingQueries().clear();
						}
					}
				}
			}	
		}
		return;
	}
	
	/**
	 * Lists only cells with entries, then the totals. A query filed in several neighbour cells
	 * counts once per cell, so the totals count entries, not distinct queries.
	 */
	public String statisticsToString(){
		int totalNumberOfObjects = 0, totalNumberOfQueries = 0;
		String outputString = "*** Grid Statistics ***";
		for( int i = 0; i < xDim; ++i){
			for( int j = 0; j < yDim; ++j){
				for( int k = 0; k < tDim; ++k){
					if(directory[i][j][k]!=null){
						totalNumberOfObjects += directory[i][j][k].GetMovingObjects().size();
						totalNumberOfQueries += directory[i][j][k].GetMovingQueries().size();
						if(directory[i][j][k].GetMovingObjects().size() > 0 || directory[i][j][k].GetMovingQueries().size() > 0){
						    outputString += "\ngrid[" + i + "][" + j + "][" + k + "]: " + "# objects = " +directory[i][j][k].GetMovingObjects().size()+ ", # queries = "+ directory[i][j][k].GetMovingQueries().size();
						    outputString += " [ Cell Dimension: i = " + (i * xDimensionSize) + ", " + ((i+1) * xDimensionSize) + "; " +
						    		"j = " + (j * yDimensionSize) + ", " + ((j+1) * yDimensionSize) + "; " +
						    		"k = " + (k * tDimensionSize) + ", " + ((k+1) * tDimensionSize) + ";" +
						    		"] ";
						}
					}
				}
			}	
		}
		outputString+="\nTotal # of objects entries = "+totalNumberOfObjects+", Total # of queries entries = "+totalNumberOfQueries+"\n";
	
		return outputString;
	}

	//
	// Constructors/Destructors
	//
	public FixedDiscrete3DGrid(int xDimension, int yDimension, int tDimension) {
		xDim = xDimension;
		yDim = yDimension;
		tDim = tDimension;
		directory = new GenericSpatioTemporalDiscreteGridCell[xDimension][yDimension][tDimension];
	}

	//
	// Member methods
	//	
	public void CheckCreateGridCell(int i, int j, int k) {
		// Creates a cell only on first use. Indices outside the grid get no cell.
		if( IsIndexWithinGridBoundary(i, j, k) && directory[i][j][k] == null ) {
			directory[i][j][k] = new GenericSpatioTemporalDiscreteGridCell(i, j, k,
					i * GenericSpatioTemporalGrid.xDimensionSize,
					j * GenericSpatioTemporalGrid.yDimensionSize,
					k * GenericSpatioTemporalGrid.tDimensionSize,
					(i + 1) * GenericSpatioTemporalGrid.xDimensionSize,
					(j + 1) * GenericSpatioTemporalGrid.yDimensionSize,
					(k + 1) * GenericSpatioTemporalGrid.tDimensionSize);
		}		
		return;
	}

	// Files the query entry in cell (i, j, k) when that cell lies inside the grid.
	private void AddQueryEntryInGrid(int i, int j, int k, GridEntry geQuery) {
		if( IsIndexWithinGridBoundary(i, j, k) ) directory[i][j][k].AddMovingQueryEntry(geQuery);
	}

	/**
	 * Files the object in the cell for its x and y at t index 0; the entry keeps only its ID and
	 * time stamp.
	 */
	public void InsertObject(MovingObjectState mo, boolean deleteFromSystem, Time currentTime, int delta) {
		int xIndex = GenericGrid.GetCellIndex(mo.GetPosition().GetX(), DimensionType.x);
		int yIndex = GenericGrid.GetCellIndex(mo.GetPosition().GetY(), DimensionType.y);
		int tIndex = 0;

		// first check to insert this object into its respective grid cell
		CheckCreateGridCell(xIndex, yIndex, tIndex);

		// We shouldn't have to check if the index of the grid cell is within bounds.
		// If the client is trying to insert outside of the entire grid, we would like to check in it case a user will move inside the bounds of the grid
		if( !GenericSpatioTemporalGrid.IsIndexWithinGridBoundary(xIndex, yIndex, tIndex) ) {
			// Positions outside the grid boundary are logged and not stored.
			Helper.DebugWriteLine("DELETING " + EntityType.FromEnumToString(mo.GetEntityType()) + " " + mo.GetID() + " from the sytems");
			deleteFromSystem = true;
			return;
		}

		GridEntry geObject = new GridEntry(mo.GetID(), (mo.GetPosition().GetT() ));

		directory[xIndex][yIndex][tIndex].AddMovingObjectEntry(geObject);

		return;
	}

	/**
	 * Files the query in its own cell. Where its square of half-width GetQueryBoundary crosses a
	 * cell edge, it is also filed in the neighbour cells on that side that lie inside the grid, so
	 * a join run in any of those cells finds it.
	 */
	public void InsertQuery(MovingQueryState mq, boolean deleteFromSystem, Time currentTime, int delta) {	
		int xIndex = GenericGrid.GetCellIndex( mq.GetPosition().GetX(), DimensionType.x );
		int yIndex = GenericGrid.GetCellIndex( mq.GetPosition().GetY(), DimensionType.y );
		int tIndex = 0;

		// first check to insert this object into its respective grid cell
		CheckCreateGridCell(xIndex, yIndex, tIndex);

		if( !GenericSpatioTemporalGrid.IsIndexWithinGridBoundary(xIndex, yIndex, tIndex) ){
			Helper.DebugWriteLine("DELETING " + EntityType.FromEnumToString(mq.GetEntityType()) + " " + mq.GetID() + " from the systems");
			deleteFromSystem = true;
			return;
		}

		// insert query into the cells which it may influence
		GridEntry geQuery = new GridEntry(mq.GetID(), (mq.GetPosition().GetT() ));
		directory[xIndex][yIndex][tIndex].AddMovingQueryEntry(geQuery);
		PositionSpt2D cellMin = GenericSpatioTemporalGrid.GetCellWindowMin(new GridCellIndex3D(xIndex, yIndex, tIndex));
		PositionSpt2D cellMax = GenericSpatioTemporalGrid.GetCellWindowMax(new GridCellIndex3D(xIndex, yIndex, tIndex));

		//
		// Add to the right
		//
		if( (mq.GetPosition().GetX() + mq.GetQueryBoundary()) > cellMax.GetX() ){
			// Right edge crossed. With the cell ending at x 733333, a query at 733000 with
			// boundary 500 reaches 733500. The next column is added, diagonals included; only one
			// ring of neighbours is ever reached.
			CheckCreateGridCell( xIndex + 1, yIndex, tIndex);
			CheckCreateGridCell( xIndex + 1, yIndex + 1, tIndex);
			CheckCreateGridCell( xIndex + 1, yIndex - 1, tIndex);

			AddQueryEntryInGrid(xIndex + 1, yIndex, tIndex, geQuery);
			AddQueryEntryInGrid(xIndex + 1, yIndex + 1, tIndex, geQuery);
			AddQueryEntryInGrid(xIndex + 1, yIndex - 1, tIndex, geQuery);
		}

		//
		// Add to the left
		//
		if( (mq.GetPosition().GetX() - mq.GetQueryBoundary()) < cellMin.GetX() ){
			// Mirror of the right case for the left edge.
			CheckCreateGridCell( xIndex - 1, yIndex, tIndex);
			CheckCreateGridCell( xIndex - 1, yIndex + 1, tIndex);
			CheckCreateGridCell( xIndex - 1, yIndex - 1, tIndex);

			AddQueryEntryInGrid(xIndex - 1, yIndex, tIndex, geQuery);
			AddQueryEntryInGrid(xIndex - 1, yIndex + 1, tIndex, geQuery);
			AddQueryEntryInGrid(xIndex - 1, yIndex - 1, tIndex, geQuery);
		}

		//
		// Upward
		//
		if( (mq.GetPosition().GetY() + mq.GetQueryBoundary()) > cellMax.GetY() ) {
			// Corner cells reached here may already have had this entry added by the right or left
			// step.
			CheckCreateGridCell( xIndex - 1, yIndex + 1, tIndex);
			CheckCreateGridCell( xIndex, yIndex + 1, tIndex);
			CheckCreateGridCell( xIndex + 1, yIndex + 1, tIndex);

			AddQueryEntryInGrid(xIndex - 1, yIndex + 1, tIndex, geQuery);
			AddQueryEntryInGrid(xIndex, yIndex + 1, tIndex, geQuery);
			AddQueryEntryInGrid(xIndex + 1, yIndex + 1, tIndex, geQuery);
		}

		//
		// Downward
		//
		if( (mq.GetPosition().GetY() - mq.GetQueryBoundary()) < cellMin.GetY() ) {		
			// Mirror of the upward case.
			CheckCreateGridCell( xIndex - 1, yIndex - 1, tIndex);
			CheckCreateGridCell( xIndex, yIndex - 1, tIndex);
			CheckCreateGridCell( xIndex + 1, yIndex - 1, tIndex);

			AddQueryEntryInGrid(xIndex - 1, yIndex - 1, tIndex, geQuery);
			AddQueryEntryInGrid(xIndex, yIndex - 1, tIndex, geQuery);
			AddQueryEntryInGrid(xIndex + 1, yIndex - 1, tIndex, geQuery);
		}

		return;
	}

	/**
	 * Returns a result only when the object lies strictly inside the query square and both time
	 * stamps are exactly equal; otherwise null. For example, with a query at (1000,1000) and
	 * boundary 50, an object at (1049,951) matches and one at (1050,1000) does not.
	 */
	public MotionDiscreteResult DoJoin(MovingQueryState queryState, MovingObjectState objectState, GridCellIndex3D gi) {
		MotionDiscreteResult intersectionResult = null;
		MotionDiscreteState discreteResultPosition = null;

		if (objectState.GetPosition().GetX() < queryState.GetPosition().GetX() + queryState.GetQueryBoundary() &&
				objectState.GetPosition().GetY() < queryState.GetPosition().GetY() + queryState.GetQueryBoundary() &&
				objectState.GetPosition().GetX() > queryState.GetPosition().GetX() - queryState.GetQueryBoundary() &&
				objectState.GetPosition().GetY() > queryState.GetPosition().GetY() - queryState.GetQueryBoundary() &&
				objectState.GetPosition().GetT() == queryState.GetPosition().GetT()) {
			// The result carries the object's position, not the query's.
			discreteResultPosition = new MotionDiscreteState(objectState.GetID(), EntityType.Object, objectState.GetPosition().GetX(), objectState.GetPosition().GetY(), objectState.GetPosition().GetT());
			intersectionResult = new MotionDiscreteResult(queryState.GetID(), objectState.GetID(), EntityType.Object, discreteResultPosition);
		}

		return intersectionResult;
	}
}
