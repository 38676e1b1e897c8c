package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.clustersheddy.QueryResult;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GenericSpatioTemporalGrid;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridCellIndex3D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.MotionDiscreteResult;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MotionDiscreteState;

import java.util.ArrayList;
import java.util.HashMap;

// Implementation of a grid for 3D x-y-t
public class MotionSCUBAClusterGrid extends GenericSpatioTemporalGrid
{
	/**
	 * These bounds are in units scaled by 10000, and each size must equal end minus start
	 * (82*10000 and 80*10000). Change a start, end or size only together with the other two.
	 */
	public static int DEBUG = 1;
	protected static long xDimensionSize = 82*10000;
	protected static long yDimensionSize = 80*10000;
	protected static long xDimensionStart = 10771*10000;
	protected static long yDimensionStart = 4720*10000;
	protected static long xDimensionEnd = 10853*10000;
	protected static long yDimensionEnd = 4800*10000;
	
	/**
	 * Same test as DoDiscreteJoin, but the half-width comes from querySize and the result is
	 * stamped with the query cluster center's time, cast to int. Returns null when there is no
	 * match.
	 */
	public static QueryResult clusterSheddyDoDiscreteJoin(MotionSCUBAClusterQueryMember queryState, PositionSpt2D queryClusterCenter, MotionSCUBAClusterObjectMember objectState, PositionSpt2D objectClusterCenter, int querySize)
	{
		QueryResult queryResult = null;

		// translate query and object coordinates from polar to cartesian, relative to their cluster centers
		PositionSpt2D queryPos = MotionSCUBAPolarCoordinate.TranslateFromPolarToCartesian(queryState.coordinates, queryClusterCenter);
		PositionSpt2D objectPos = MotionSCUBAPolarCoordinate.TranslateFromPolarToCartesian(objectState.coordinates, objectClusterCenter);
				
		// test if object is inside the query window of the given size
		if ( (objectPos.GetX() < queryPos.GetX() + querySize) && (objectPos.GetY() < queryPos.GetY() + querySize) &&
				(objectPos.GetX() > queryPos.GetX() - querySize) && (objectPos.GetY() > queryPos.GetY() - querySize) && (objectPos.GetT() == queryPos.GetT()) )
		{
			queryResult = new QueryResult(queryState.id, objectState.id, (int) queryClusterCenter.GetT(), "jb+jw");	
		}
	
		return queryResult;
		
	}
	
	/**
	 * Each member's polar coordinates are relative to its own cluster's center, so each is
	 * translated with that center. The window is a square of half-width queryBoundary with strict
	 * bounds and an exact time match. Returns null when there is no match.
	 */
	public static MotionDiscreteResult DoDiscreteJoin(MotionSCUBAClusterQueryMember queryState, PositionSpt2D queryClusterCenter, MotionSCUBAClusterObjectMember objectState, PositionSpt2D objectClusterCenter)
	{
		MotionDiscreteResult intersectionResult = null;
		MotionDiscreteState resultState = null;
		
		// TRANSLATE QUERY AND OBJECT COORDINATES
		// calculate from polar to cartesian coordinates system, assuming that query/objects coordinates were recorded from the center of their respective cluster.
		PositionSpt2D queryPos = MotionSCUBAPolarCoordinate.TranslateFromPolarToCartesian(queryState.coordinates, queryClusterCenter);
		PositionSpt2D objectPos = MotionSCUBAPolarCoordinate.TranslateFromPolarToCartesian(objectState.coordinates, objectClusterCenter);
		
		// DETERMINE INTERSECTION
		// test if object is inside the query boundary
		if ( (objectPos.GetX() < queryPos.GetX() + queryState.queryBoundary) && (objectPos.GetY() < queryPos.GetY() + queryState.queryBoundary) &&
				(objectPos.GetX() > queryPos.GetX() - queryState.queryBoundary) && (objectPos.GetY() > queryPos.GetY() - queryState.queryBoundary) && (objectPos.GetT() == queryPos.GetT()) )
		{
			// prepare result state
			resultState = new MotionDiscreteState(objectState.id, 1, objectPos.GetX(), objectPos.GetY(), objectPos.GetT());
			// prepare result
			intersectionResult = new MotionDiscreteResult(queryState.id, objectState.id, 1, resultState);		
		}
	
		return intersectionResult;
	}
	
	public String toString()
	{
		return this.statisticsToString(null);
	}

	public int getXDim()
	{
		return xDim;
	}
	
	public int getYDim()
	{
		return yDim;
	}
	
	public int getTDim()
	{
		return tDim;
	}
	
	
	private int xDim;
	private int yDim;
	private int tDim;
	
	public GenericSpatioTemporalSCUBAGridCell[][][] directory;
	
	/**
	 * Empties the cluster maps but leaves the cells allocated. Afterwards the graphical view shows
	 * these cells as empty fields rather than "n".
	 */
	public void Cleanup()
	{
		for(int i=0; i<xDim; i++)
			for(int j=0; j<yDim; j++)
				for(int k=0; k<tDim; k++)
				{
					if (directory[i][j][k] != null)
					{
						if (directory[i][j][k].GetClusters().size() > 0)
							directory[i][j][k].GetClusters().clear();
					}
				}
	}
	
	/**
	 * Lists only cells holding at least one cluster. With a null clusterStorage the per-cluster
	 * details are skipped, which is what toString does.
	 */
	public String statisticsToString(MotionSCUBAClusterStorage clusterStorage)
	{
		int totalNumberOfClusters = 0;
		String outputString = "*** CLUSTER GRID STATISTICS ***";
		//for each grid cell
		for(int i=0; i<xDim; i++)
		{
			for(int j=0; j<yDim; j++)
			{
				for(int k=0; k<tDim; k++)
				{
					if (directory[i][j][k] != null)
					{
						// Counts entries, not distinct clusters, so a cluster registered in three
						// cells adds 3.
						totalNumberOfClusters+=directory[i][j][k].GetClusters().size();
					
						if (directory[i][j][k].GetClusters().size() > 0)
						{
							{
								outputString+="\ngrid["+i+"]["+j+"]["+k+"]: # clusters = "+directory[i][j][k].GetClusters().size();
								outputString+= " [ Cell Dimension: i = ("+directory[i][j][k].GetXMin()+", "+directory[i][j][k].GetXMax()+"); "+
										       "j = ("+directory[i][j][k].GetYMin()+", "+directory[i][j][k].GetYMax()+"); "+
										       "k = ("+directory[i][j][k].GetTMin()+", "+directory[i][j][k].GetTMax()+");] ";
	
								if (clusterStorage != null)
									outputString += "\n" + directory[i][j][k].GetClustersStatistics(clusterStorage);
							}
						}
					}
				}
			}
		}
		
		outputString += "\nTotal # of cluster entries = "+ totalNumberOfClusters+ "\n";

		return outputString;
	}
	
	public String graphicalStatisticsToString(MotionSCUBAClusterStorage clusterStorage)
	{
		int totalNumberOfClusters = 0;
		String outputString = "*** CLUSTER GRAPHICAL GRID PICTURE ***\n";
		//for each grid cell
		for (int a = 0; a < xDim; a++)
		{
			outputString += "--";		
		}
		outputString += "\n|";
		// One text row per x index, with every j and k cell of that row laid side by side. "n"
		// marks a cell never created, an empty field a cell without clusters, and a number the
		// count of entries.
		for(int i=0; i<xDim; i++)
		{
			for(int j=0; j<yDim; j++)
			{
				for(int k=0; k<tDim; k++)
				{
					if (directory[i][j][k] != null)
					{
						totalNumberOfClusters+=directory[i][j][k].GetClusters().size();
					
						if (directory[i][j][k].GetClusters().size() > 0)
						{
							{
								outputString+=directory[i][j][k].GetClusters().size() + "|";
							}
						}
						else
							outputString+= "|";
					}
					else
						outputString+= "n|";
				}
			}
			// This also opens the line after the last row, so the bottom border starts with "|".
			outputString+="\n|";
		}
		
		for (int a = 0; a < xDim; a++)
		{
			outputString += "---";		
		}

		return outputString;
	}
	
	
	// creates a grid given dimensions
	public MotionSCUBAClusterGrid(int xDimension, int yDimension, int tDimension)
	{
		// All cells start as null and are created on demand when a cluster is inserted.
		xDim = xDimension;
		yDim = yDimension;
		tDim = tDimension;

		directory = new GenericSpatioTemporalSCUBAGridCell[xDimension][yDimension][tDimension];
	}
	
	// creates a grid cell for given index if it is not initialized (does not check index for validity) 
	// concrete location should be based on real simulation dimension
	public void CheckCreateGridCellByIndexAndSpaceRange(int i, int j, int k)
	{
		// Creates the cell only when it is absent, so existing cells keep their bounds and
		// entries. The index is not checked, so an out-of-range index throws
		// ArrayIndexOutOfBoundsException.
		if (directory[i][j][k] == null)
		{
			// Integer division drops any remainder. With getXDim() = 82 each cell is 820000 / 82 =
			// 10000 wide, so i = 3 gives xMin = 107710000 + 30000 = 107740000 and xMax =
			// 107750000. With getXDim() = 3 each cell is 273333 wide, and the last cell ends at
			// 108529999, one below xDimensionEnd.
			long xMin = xDimensionStart + (i * (xDimensionSize / getXDim() ));
			long yMin = yDimensionStart + (j * (yDimensionSize / getYDim() ));
			int tMin = 1;
			
			long xMax = xDimensionStart + ((i+1) * (xDimensionSize / getXDim() ));
			long yMax = yDimensionStart + ((j+1) * (yDimensionSize / getYDim() ));
			int tMax = 1;
			
			// Every cell gets the time range 1 to 1 whatever k is.
			directory[i][j][k] = new GenericSpatioTemporalSCUBAGridCell(i, j, k, xMin, yMin, 1, xMax, yMax, 1);
		}
	}
	
	/**
	 * Throws NullPointerException if the cell was never created or has been removed.
	 */
	public HashMap GetClustersByCellIndex(int xIndex, int yIndex, int tIndex)
	{
		return directory[xIndex][yIndex][tIndex].GetClusters();
	}
	
	/**
	 * Compares against the cell counts held by MotionSCUBAOperator, not against this instance's
	 * xDim, yDim and tDim.
	 */
	public static boolean IsIndexWithinGridBoundary(int xIndex, int yIndex, int tIndex)
	{
		if (xIndex < MotionSCUBAOperator.MotionSCUBAClusterGridDimensionXCellCount &&
			yIndex < MotionSCUBAOperator.MotionSCUBAClusterGridDimensionYCellCount &&
			tIndex < MotionSCUBAOperator.MotionSCUBAClusterGridDimensionTCellCount)
			return true;
		else
			return false;
	}
	
	// inserts the cluster in new location in the grid
	public void InsertCluster(MotionSCUBACluster mc)
	{
		// calculate xIndex ans yIndex of the grid based on the location data
		int xIndex = GetCellIndex(mc.centerPoint.GetX(), 0);
		int yIndex = GetCellIndex(mc.centerPoint.GetY(), 1);
		// Every cluster is placed in time slice 0.
		int tIndex = 0;

		// check if the calculated indexes are valid indexes for the grid
		if (!IsIndexWithinGridBoundary(xIndex, yIndex, tIndex))
		{
			// A cluster whose center falls outside is neither stored in a cell nor given grid
			// indexes; only a debug line is written.
			Helper.DebugWriteLine("cluster " + mc + " must be deleted as it is outside of the boundaries of the grid");
		}
		else
		{
			// check and create cells for new cluster index
			CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex, tIndex);

			// prepare grid entry
			SCUBAGridEntry clusterGridEntry = new SCUBAGridEntry(mc.cid);

			// add moving cluster to the grid cell
			directory[xIndex][yIndex][tIndex].AddMovingClusterEntry(clusterGridEntry);
			
			// record grid index for cluster
			mc.currentGridIndexX = xIndex;
			mc.currentGridIndexY = yIndex;
			mc.currentGridIndexT = tIndex;
			// Every cell the entry goes into is also recorded on the cluster. RemoveCluster walks
			// that record, so the two must stay in step.
			mc.RecordGridIndexForCluster(xIndex, yIndex, tIndex);

			// The circle's extent is compared with the edges of the center's cell. Because the
			// tests are strict, a circle that only touches an edge is not entered in that
			// neighbour.
			PositionSpt2D cellMin = GetCellWindowMin(new GridCellIndex3D(xIndex, yIndex, tIndex));
			PositionSpt2D cellMax = GetCellWindowMax(new GridCellIndex3D(xIndex, yIndex, tIndex));
			PositionSpt2D cellMidTop = GetCellTopMidPoint(new GridCellIndex3D(xIndex, yIndex, tIndex));
			PositionSpt2D cellMidBottom = GetCellBottomMidPoint(new GridCellIndex3D(xIndex, yIndex, tIndex));
			PositionSpt2D cellMidRight = GetCellRightMidPoint(new GridCellIndex3D(xIndex, yIndex, tIndex));
			PositionSpt2D cellMidLeft = GetCellLeftMidPoint(new GridCellIndex3D(xIndex, yIndex, tIndex));
								
			// check if overlawing with top-right cell
			if (xIndex + 1 < xDim && yIndex + 1 < yDim && mc.centerPoint.GetX() + mc.radius > cellMax.GetX() && mc.centerPoint.GetY() + mc.radius > cellMax.GetY())
			{
				// add cluster to the overlapping grid cells
				// check and create cells for new cluster index
				CheckCreateGridCellByIndexAndSpaceRange(xIndex + 1, yIndex + 1, tIndex);
				// A circle crossing both the top and right edges ends up in three neighbours (top,
				// right and top-right), all sharing the one entry object.
				directory[xIndex + 1][yIndex + 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
				mc.RecordGridIndexForCluster(xIndex + 1, yIndex + 1, tIndex);
			}
						
			// check if overlawing with bottom-left cell
			if (xIndex > 0 && yIndex > 0 && mc.centerPoint.GetX() - mc.radius < cellMin.GetX() && mc.centerPoint.GetY() - mc.radius < cellMin.GetY())
			{
				// add cluster to the overlapping grid cells
				// check and create cells for new cluster index
				CheckCreateGridCellByIndexAndSpaceRange(xIndex - 1, yIndex - 1, tIndex);
				directory[xIndex - 1][yIndex - 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
				mc.RecordGridIndexForCluster(xIndex - 1, yIndex - 1, tIndex);
			}		

			// check if overlawing with top-left cell
			if (xIndex > 0 && yIndex + 1 < yDim && mc.centerPoint.GetX() - mc.radius < cellMin.GetX() && mc.centerPoint.GetY() + mc.radius > cellMax.GetY())
			{
				CheckCreateGridCellByIndexAndSpaceRange(xIndex - 1, yIndex + 1, tIndex);
				directory[xIndex - 1][yIndex + 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
				mc.RecordGridIndexForCluster(xIndex - 1, yIndex + 1, tIndex);
			}

			// check if overlawing with bottom-right cell
			if (xIndex + 1 < xDim && yIndex > 0 && mc.centerPoint.GetX() + mc.radius > cellMax.GetX() && mc.centerPoint.GetY() - mc.radius < cellMin.GetY())
			{
				CheckCreateGridCellByIndexAndSpaceRange(xIndex + 1, yIndex - 1, tIndex);
				directory[xIndex + 1][yIndex - 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
				mc.RecordGridIndexForCluster(xIndex + 1, yIndex - 1, tIndex);
			}
			
			// check if overlawing with top-middle cell
			if (yIndex + 1 < yDim && mc.centerPoint.GetY() + mc.radius > cellMidTop.GetY())
			{
				// add cluster to the overlapping grid cells
				// check and create cells for new cluster index
				CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex + 1, tIndex);
				directory[xIndex][yIndex + 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
				mc.RecordGridIndexForCluster(xIndex, yIndex + 1, tIndex);
			}
			
			// check if overlawing with bottom-middle cell
			if (yIndex > 0 && mc.centerPoint.GetY() - mc.radius < cellMidBottom.GetY())
			{
				// add cluster to the overlapping grid cells
				// check and create cells for new cluster index
				CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex - 1, tIndex);
				directory[xIndex][yIndex - 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
				mc.RecordGridIndexForCluster(xIndex, yIndex - 1, tIndex);
			}
			
			// check if overlawing with right-middle cell
			if (xIndex + 1 < xDim && mc.centerPoint.GetX() + mc.radius > cellMidRight.GetX())
			{
				// add cluster to the overlapping grid cells
				// check and create cells for new cluster index
				CheckCreateGridCellByIndexAndSpaceRange(xIndex + 1, yIndex, tIndex);
				directory[xIndex + 1][yIndex][tIndex].AddMovingClusterEntry(clusterGridEntry);
				mc.RecordGridIndexForCluster(xIndex + 1, yIndex, tIndex);
			}		

			// check if overlawing with left-middle cell
			if (xIndex > 0 && mc.centerPoint.GetX() - mc.radius < cellMidLeft.GetX())
			{
				// add cluster to the overlapping grid cells
				// check and create cells for new cluster index
				CheckCreateGridCellByIndexAndSpaceRange(xIndex - 1, yIndex, tIndex);
				directory[xIndex - 1][yIndex][tIndex].AddMovingClusterEntry(clusterGridEntry);
				mc.RecordGridIndexForCluster(xIndex - 1, yIndex, tIndex);
			}		
		}
	}

	/**
	 * Two clusters join when their circles meet, and touching counts: centers (0,0) and (30,40)
	 * are 50 apart, so radii 20 and 30 (sum 50) return true.
	 */
	public boolean DoBetweenJoin(SCUBAGridEntry cluster1Entry, SCUBAGridEntry cluster2Entry, GridCellIndex3D gi, MotionSCUBAClusterStorage clusterStorage)
	{
		MotionSCUBACluster cluster1 = clusterStorage.getClusterByCID(new Integer(cluster1Entry.GetID()));
		MotionSCUBACluster cluster2 = clusterStorage.getClusterByCID(new Integer(cluster2Entry.GetID()));

		long x1 = cluster1.centerPoint.GetX();
		long y1 = cluster1.centerPoint.GetY();
		long x2 = cluster2.centerPoint.GetX();
		long y2 = cluster2.centerPoint.GetY();
		
		// The differences are taken in long, then squared as doubles.
		double distance = Math.sqrt(Math.pow((x2-x1), 2) + Math.pow((y2-y1), 2));
		
		if (distance <= cluster1.radius + cluster2.radius)
			return true;
		else
			return false;
	}



	/**
	 * Runs both directions, queries of cluster1 against objects of cluster2 and then queries of
	 * cluster2 against objects of cluster1. If both entries name the same cluster, each matching
	 * pair is added twice.
	 */
	public ArrayList DoWithinJoin(SCUBAGridEntry cluster1Entry, SCUBAGridEntry cluster2Entry, GridCellIndex3D gi, MotionSCUBAClusterStorage clusterStorage)
	{
		ArrayList withinClusterJoinResults = new ArrayList();
		MotionSCUBACluster cluster1 = clusterStorage.getClusterByCID(new Integer(cluster1Entry.GetID()));
		MotionSCUBACluster cluster2 = clusterStorage.getClusterByCID(new Integer(cluster2Entry.GetID()));

		// for each query in cluster1 with each object in the cluster 2
		for (int i = 0; i < cluster1.queries.size(); i++)
		{
			for (int j = 0; j < cluster2.objects.size(); j++)
			{
				MotionDiscreteResult joinResult = null;
				// Each side is translated with its own cluster's center, since member coordinates
				// are stored relative to it.
				MotionSCUBAClusterQueryMember queryState = (MotionSCUBAClusterQueryMember)cluster1.queries.get(i);
				MotionSCUBAClusterObjectMember objectState = (MotionSCUBAClusterObjectMember)cluster2.objects.get(j);
				
				// determine if predicate returns true
				if ((joinResult = DoDiscreteJoin(queryState, cluster1.centerPoint, objectState, cluster2.centerPoint)) != null)
				{
					withinClusterJoinResults.add(joinResult);
				}
			}
		}
		
		// for each query in cluster2
		for (int m = 0; m < cluster2.queries.size(); m++)
		{
			for (int n = 0; n < cluster1.objects.size(); n++)
			{
				MotionDiscreteResult joinResult = null;
				MotionSCUBAClusterQueryMember queryState = (MotionSCUBAClusterQueryMember)cluster2.queries.get(m);
				MotionSCUBAClusterObjectMember objectState = (MotionSCUBAClusterObjectMember)cluster1.objects.get(n);
				
				// determine if predicate returns true
				if ((joinResult = DoDiscreteJoin(queryState, cluster2.centerPoint, objectState, cluster1.centerPoint)) != null)
				{
					withinClusterJoinResults.add(joinResult);
				}
			}
		}
		
		return withinClusterJoinResults;
	}
	
	/**
	 * Same pairing as DoWithinJoin, using querySize as the window half-width and collecting
	 * QueryResult objects.
	 */
	public ArrayList clusterSheddyDoWithinJoin(SCUBAGridEntry cluster1Entry, SCUBAGridEntry cluster2Entry, GridCellIndex3D gi, MotionSCUBAClusterStorage clusterStorage, int querySize)
	{
		ArrayList withinClusterJoinResults = new ArrayList();
		MotionSCUBACluster cluster1 = clusterStorage.getClusterByCID(new Integer(cluster1Entry.GetID()));
		MotionSCUBACluster cluster2 = clusterStorage.getClusterByCID(new Integer(cluster2Entry.GetID()));

		// for each query in cluster1 with each object in the cluster 2
		for (int i = 0; i < cluster1.queries.size(); i++)
		{
			for (int j = 0; j < cluster2.objects.size(); j++)
			{
				QueryResult joinResult = null;
				MotionSCUBAClusterQueryMember queryState = (MotionSCUBAClusterQueryMember)cluster1.queries.get(i);
				MotionSCUBAClusterObjectMember objectState = (MotionSCUBAClusterObjectMember)cluster2.objects.get(j);
				
				// determine if predicate returns true
				if ((joinResult = clusterSheddyDoDiscreteJoin(queryState, cluster1.centerPoint, objectState, cluster2.centerPoint, querySize)) != null)
				{
					withinClusterJoinResults.add(joinResult);
				}
			}
		}
		
		// for each query in cluster2
		for (int m = 0; m < cluster2.queries.size(); m++)
		{
			for (int n = 0; n < cluster1.objects.size(); n++)
			{
				QueryResult joinResult = null;
				MotionSCUBAClusterQueryMember queryState = (MotionSCUBAClusterQueryMember)cluster2.queries.get(m);
				MotionSCUBAClusterObjectMember objectState = (MotionSCUBAClusterObjectMember)cluster1.objects.get(n);
				
				// determine if predicate returns true
				if ((joinResult = clusterSheddyDoDiscreteJoin(queryState, cluster2.centerPoint, objectState, cluster1.centerPoint, querySize)) != null)
				{
					withinClusterJoinResults.add(joinResult);
				}
			}
		}

		return withinClusterJoinResults;
	}


	/**
	 * Divides by the full dimension size, so every position from xDimensionStart up to
	 * xDimensionEnd - 1 maps to 0. Positions up to 819999 below the start also map to 0, since the
	 * cast truncates toward zero. A dimension other than 0, 1 or 2 gives -1.
	 */
	public static int getCellIndex(long position, int dimension)
	{
		int cellIndex = -1;
		
		if (dimension == 0)
		{
			cellIndex = (int)((position - xDimensionStart) / xDimensionSize);
		}
		else if (dimension == 1)
		{
			cellIndex = (int)((position - yDimensionStart) / yDimensionSize);
		}
		else if (dimension == 2)
		{
			cellIndex = 0;
		}
		
		return cellIndex;
	}
	
	/**
	 * With cellCount 82 on x, each cell spans 10000, so position 107745000 gives 35000 / 10000 =
	 * 3. A position 5000 below the start truncates to 0. A dimension other than 0, 1 or 2 gives
	 * -1, and a cellCount of 0 or larger than the size throws ArithmeticException.
	 */
	public static int GetCellIndexByLocation(long position, int dimension, int cellCount)
	{
		int cellIndex = -1;
		int cellSpatialRange = -1;
		
		if (dimension == 0)
		{
			cellSpatialRange = (int)(xDimensionSize / cellCount);

			cellIndex = (int)((position - xDimensionStart) / (cellSpatialRange));
		}
		else if (dimension == 1)
		{
			cellSpatialRange = (int)(yDimensionSize / cellCount);

			cellIndex = (int)((position - yDimensionStart) / (cellSpatialRange));
		}
		else if (dimension == 2)
		{
			cellIndex = 0;
		}
		
		return cellIndex;
	}

	/**
	 * Uses the operator's cell count, and the remainder of the division is dropped.
	 */
	public static long GetXDimensionCellSize()
	{
		return xDimensionSize / MotionSCUBAOperator.MotionSCUBAClusterGridDimensionXCellCount;
	}
	
	public static long GetYDimensionCellSize()
	{
		long test = yDimensionSize / MotionSCUBAOperator.MotionSCUBAClusterGridDimensionYCellCount;
		return test;
	}

	/**
	 * With 10000-unit cells, index (3,5) gives min (30000, 50000) and GetCellWindowMax gives
	 * (40000, 60000). t is always 0.
	 */
	public static PositionSpt2D GetCellWindowMin(GridCellIndex3D index)
	{
		long xPos = index.GetXIndex()*GetXDimensionCellSize();
		long yPos = index.GetYIndex()*GetYDimensionCellSize();
		long tPos = 0;

		return new PositionSpt2D(xPos, yPos, tPos);
	}
	
	public static PositionSpt2D GetCellWindowMax(GridCellIndex3D index)
	{
		long xPos = (index.GetXIndex()+1)*GetXDimensionCellSize();
		long yPos = (index.GetYIndex()+1)*GetYDimensionCellSize();
		long tPos = 0;
		
		return new PositionSpt2D(xPos, yPos, tPos);
	}

	// gets the middle point of the top edge of the cell
	public static PositionSpt2D GetCellTopMidPoint(GridCellIndex3D index)
	{
		// For index (3,5) with 10000-unit cells this gives (35000, 60000).
		long xPos = index.GetXIndex()*GetXDimensionCellSize() + GetXDimensionCellSize()/2;
		long yPos = (index.GetYIndex()+1)*GetYDimensionCellSize();
		long tPos = 0;

		return new PositionSpt2D(xPos, yPos, tPos);
	}

	// gets the middle point of the bottom edge of the cell
	public static PositionSpt2D GetCellBottomMidPoint(GridCellIndex3D index)
	{
		long xPos = index.GetXIndex()*GetXDimensionCellSize() + GetXDimensionCellSize()/2;
		long yPos = index.GetYIndex()*GetYDimensionCellSize();
		long tPos = 0;
		
		return new PositionSpt2D(xPos, yPos, tPos);
	}

	// gets the middle point of the right edge of the cell
	public static PositionSpt2D GetCellRightMidPoint(GridCellIndex3D index)
	{
		long xPos = (index.GetXIndex()+1)*GetXDimensionCellSize();
		long yPos = index.GetYIndex()*GetYDimensionCellSize() + GetYDimensionCellSize()/2;
		long tPos = 0;
		
		return new PositionSpt2D(xPos, yPos, tPos);
	}

	// gets the middle point of the left edge of the cell
	public static PositionSpt2D GetCellLeftMidPoint(GridCellIndex3D index)
	{
		long xPos = index.GetXIndex()*GetXDimensionCellSize();
		long yPos = index.GetYIndex()*GetYDimensionCellSize() + GetYDimensionCellSize()/2;
		long tPos = 0;
		
		return new PositionSpt2D(xPos, yPos, tPos);
	}
	
	// used to remove cluster from the grid
	public void RemoveCluster(MotionSCUBACluster mc)
	{
		// prepare grid entry
		SCUBAGridEntry clusterGridEntry = new SCUBAGridEntry(mc.cid);
		
		// delete cluster from all registered grid cells
		//for each grid cell from cluster's list
		for (int i = 0; i < mc.gridCellsOverlap.size(); i++)
		{
			// A new entry is built from the cid for removal, so this works only if a cell matches
			// entries by id rather than by reference.
			GridCellIndex3D index = (GridCellIndex3D)mc.gridCellsOverlap.get(i);
			//remove link to the cluster in the grid cell
			directory[index.GetXIndex()][index.GetYIndex()][index.GetTIndex()].RemoveMovingClusterEntry(clusterGridEntry);
			// check if this grid cell is empty and clean it if needed 
			CheckRemoveGridCell(index.GetXIndex(), index.GetYIndex(), index.GetTIndex());
		}
	}
	
	// deletes grid cell (sets it to NULL if it is empty)
	public void CheckRemoveGridCell(int i, int j, int k)
	{
		// if partion (grid cell) empty
		if (directory[i][j][k].movingClusters.size() == 0)
		{
			// Both the map and the cell are dropped. The next insert at this index rebuilds the
			// cell, with fresh bounds, through CheckCreateGridCellByIndexAndSpaceRange. The cell
			// must not be null on entry.
			directory[i][j][k].movingClusters = null;
			directory[i][j][k] = null;
		}
	}
		
	// puts cluster in new grid cell locations when cluster's center location point changes or radius changes
	public void adjustCluster(MotionSCUBACluster mc, boolean IsCenterMoved, boolean IsRadiusChanged, boolean IsOverlappingWithMultipleCells)
	{
		// Nothing happens unless the center moved or the radius changed. The body then repeats
		// InsertCluster's placement step for step.
		if (IsCenterMoved || IsRadiusChanged)
		{
			// calculate xIndex ans yIndex of the grid based on the location data
			int xIndex = GetCellIndex(mc.centerPoint.GetX(), 0);
			int yIndex = GetCellIndex(mc.centerPoint.GetY(), 1);
			int tIndex = 0;

			// check if the calculated indexes are valid indexes for the grid
			if (!IsIndexWithinGridBoundary(xIndex, yIndex, tIndex))
			{
				Helper.DebugWriteLine("cluster " + mc + " must be deleted as it is outside of the boundaries of the grid");
			}
			else
			{
				// check and create cells for new cluster index
				CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex, tIndex);

				// prepare grid entry
				SCUBAGridEntry clusterGridEntry = new SCUBAGridEntry(mc.cid);

				// add moving cluster to the grid cell
				directory[xIndex][yIndex][tIndex].AddMovingClusterEntry(clusterGridEntry);
				
				// record grid index for cluster
				mc.currentGridIndexX = xIndex;
				mc.currentGridIndexY = yIndex;
				mc.currentGridIndexT = tIndex;
				mc.RecordGridIndexForCluster(xIndex, yIndex, tIndex);

				PositionSpt2D cellMin = GetCellWindowMin(new GridCellIndex3D(xIndex, yIndex, tIndex));
				PositionSpt2D cellMax = GetCellWindowMax(new GridCellIndex3D(xIndex, yIndex, tIndex));
				PositionSpt2D cellMidTop = GetCellTopMidPoint(new GridCellIndex3D(xIndex, yIndex, tIndex));
				PositionSpt2D cellMidBottom = GetCellBottomMidPoint(new GridCellIndex3D(xIndex, yIndex, tIndex));
				PositionSpt2D cellMidRight = GetCellRightMidPoint(new GridCellIndex3D(xIndex, yIndex, tIndex));
				PositionSpt2D cellMidLeft = GetCellLeftMidPoint(new GridCellIndex3D(xIndex, yIndex, tIndex));

				// check if overlawing with top-right cell
				if (xIndex + 1 < xDim && yIndex + 1 < yDim && mc.centerPoint.GetX() + mc.radius > cellMax.GetX() && mc.centerPoint.GetY() + mc.radius > cellMax.GetY())
				{
					// add cluster to the overlapping grid cells
					// check and create cells for new cluster index
					CheckCreateGridCellByIndexAndSpaceRange(xIndex + 1, yIndex + 1, tIndex);
					directory[xIndex + 1][yIndex + 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
					mc.RecordGridIndexForCluster(xIndex + 1, yIndex + 1, tIndex);
					IsOverlappingWithMultipleCells = true;
				}
				
				// check if overlawing with bottom-left cell
				if (xIndex > 0 && yIndex > 0 && mc.centerPoint.GetX() - mc.radius < cellMin.GetX() && mc.centerPoint.GetY() - mc.radius < cellMin.GetY())
				{
					// add cluster to the overlapping grid cells
					// check and create cells for new cluster index
					CheckCreateGridCellByIndexAndSpaceRange(xIndex - 1, yIndex - 1, tIndex);
					directory[xIndex - 1][yIndex - 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
					mc.RecordGridIndexForCluster(xIndex - 1, yIndex - 1, tIndex);
					IsOverlappingWithMultipleCells = true;
				}

				// check if overlawing with top-left cell
				if (xIndex > 0 && yIndex + 1 < yDim && mc.centerPoint.GetX() - mc.radius < cellMin.GetX() && mc.centerPoint.GetY() + mc.radius > cellMax.GetY())
				{
					CheckCreateGridCellByIndexAndSpaceRange(xIndex - 1, yIndex + 1, tIndex);
					directory[xIndex - 1][yIndex + 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
					mc.RecordGridIndexForCluster(xIndex - 1, yIndex + 1, tIndex);
					IsOverlappingWithMultipleCells = true;
				}

				// check if overlawing with bottom-right cell
				if (xIndex + 1 < xDim && yIndex > 0 && mc.centerPoint.GetX() + mc.radius > cellMax.GetX() && mc.centerPoint.GetY() - mc.radius < cellMin.GetY())
				{
					CheckCreateGridCellByIndexAndSpaceRange(xIndex + 1, yIndex - 1, tIndex);
					directory[xIndex + 1][yIndex - 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
					mc.RecordGridIndexForCluster(xIndex + 1, yIndex - 1, tIndex);
					IsOverlappingWithMultipleCells = true;
				}
				
				// check if overlawing with top-middle cell
				if (yIndex + 1 < yDim && mc.centerPoint.GetY() + mc.radius > cellMidTop.GetY())
				{
					// add cluster to the overlapping grid cells
					// check and create cells for new cluster index
					CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex + 1, tIndex);
					directory[xIndex][yIndex + 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
					mc.RecordGridIndexForCluster(xIndex, yIndex + 1, tIndex);
					IsOverlappingWithMultipleCells = true;
				}
				
				// check if overlawing with bottom-middle cell
				if (yIndex > 0 && mc.centerPoint.GetY() - mc.radius < cellMidBottom.GetY())
				{
					// add cluster to the overlapping grid cells
					// check and create cells for new cluster index
					CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex - 1, tIndex);
					directory[xIndex][yIndex - 1][tIndex].AddMovingClusterEntry(clusterGridEntry);
					mc.RecordGridIndexForCluster(xIndex, yIndex - 1, tIndex);
					IsOverlappingWithMultipleCells = true;
				}
				
				// check if overlawing with right-middle cell
				if (xIndex + 1 < xDim && mc.centerPoint.GetX() + mc.radius > cellMidRight.GetX())
				{
					// add cluster to the overlapping grid cells
					// check and create cells for new cluster index
					CheckCreateGridCellByIndexAndSpaceRange(xIndex + 1, yIndex, tIndex);
					directory[xIndex + 1][yIndex][tIndex].AddMovingClusterEntry(clusterGridEntry);
					mc.RecordGridIndexForCluster(xIndex + 1, yIndex, tIndex);
					IsOverlappingWithMultipleCells = true;
				}		

				// check if overlawing with left-middle cell
				if (xIndex > 0 && mc.centerPoint.GetX() - mc.radius < cellMidLeft.GetX())
				{
					// add cluster to the overlapping grid cells
					// check and create cells for new cluster index
					CheckCreateGridCellByIndexAndSpaceRange(xIndex - 1, yIndex, tIndex);
					directory[xIndex - 1][yIndex][tIndex].AddMovingClusterEntry(clusterGridEntry);
					mc.RecordGridIndexForCluster(xIndex - 1, yIndex, tIndex);
					IsOverlappingWithMultipleCells = true;
				}		
			}
		}
	}

}
