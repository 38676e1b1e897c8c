package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.MotionSCUBAStatisticsGatherer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridCellIndex3D;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static routines that place moving objects and queries into clusters while keeping the cluster
 * home map, cluster storage and cluster grid in step.
 */
public class MotionSCUBAHelper
{
	//returns the CID of the relevant cluster
	public static int clusterMovingObject(MotionSCUBAClusterGrid clusterGrid, MotionSCUBAClusterStorage clusterStorage, 
			MotionSCUBAClusterHome clusterHome, MotionSCUBAMovingObjectState mo, Time currentTime, int delta,
			MotionSCUBAStatisticsGatherer scubaStatistics, boolean IsOverlappingWithMultipleCells,
			int loadSheddingFactor)
	{
		// A member stays in its home cluster if that cluster still accepts it. Otherwise it
		// leaves, and the clusters in the grid cell at its position are tried in turn. The first
		// cluster that accepts it adopts it. If none does, a new one-member cluster is created.
		boolean isClusterMember = false;
		
		int returnClusterID = -1;
		
		//try to find a home cluster for the moving object
		Integer clusterID = clusterHome.clusterHome.get("o" + mo.GetID());
		// Object keys always use the "o" prefix, matching every put and remove in this method.
		if(clusterID != null) //crap we DO have a home cluster
		{
			//retrieve the cluster object
			MotionSCUBACluster parentCluster = clusterStorage.storage.get(clusterID);
			
			// Any home entry must point at a cluster that is still in storage. Otherwise
			// parentCluster is null here.
			if(parentCluster.IsClusterCandidate(mo))
			{
				//the moving object remains in the cluster - adjust it accordingly
				boolean IsCenterMoved = false; boolean IsRadiusChanged = false;
				
				//adjust the old cluster member
				double oldX = parentCluster.centerPoint.GetX(), oldY = parentCluster.centerPoint.GetY(), oldRadius = parentCluster.radius;
				parentCluster.adjustOldClusterMemberObject(mo, IsCenterMoved, IsRadiusChanged);
				IsCenterMoved = parentCluster.centerPoint.GetX() != oldX || parentCluster.centerPoint.GetY() != oldY;
				IsRadiusChanged = parentCluster.radius != oldRadius;
				
				scubaStatistics.numberOfObjectsStayedInParentCluster++;
				
				//adjust the cluster in the grid
				clusterGrid.adjustCluster(parentCluster, IsCenterMoved, IsRadiusChanged, IsOverlappingWithMultipleCells);
				
				returnClusterID = parentCluster.cid;
				
				// A member that stays returns early and skips the grid search, so its home entry
				// is left unchanged.
				return returnClusterID;
			}
			else //function returned false
			{
				//so remove the old member
				boolean isEmtpyCluster = false;
				parentCluster.removeOldClusterMemberObject(mo, isEmtpyCluster);
				isEmtpyCluster = parentCluster.memberCount == 0;
				
				// The home entry is dropped here. Every path below writes a new one, so the object
				// always has a home on return.
				scubaStatistics.numberOfObjectsLeftParentCluster++;
				//remove the cluster home association
				clusterHome.clusterHome.remove("o" + mo.GetID());
				
				if(isEmtpyCluster)
				{
					//remove the cluster from the cluster storage and the cluster grid
					clusterStorage.storage.remove(new Integer(parentCluster.cid));
					clusterGrid.RemoveCluster(parentCluster);
				}
			}
		}
		
		//now look for a cluster to host the moving object
		int xIndex = MotionSCUBAClusterGrid.GetCellIndex(mo.GetPosition().GetX(), 0);
		
		int yIndex = MotionSCUBAClusterGrid.GetCellIndex(mo.GetPosition().GetY(), 1);
		
		// Only one time slice is used, so the time index is always 0.
		int tIndex = 0;
		
		// The cell is created if it is missing, so both the lookup below and the directory write
		// for a new cluster find a cell.
		clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex, tIndex);
		
		HashMap cellClusters = clusterGrid.GetClustersByCellIndex(xIndex, yIndex, tIndex);
		
		// Only clusters registered in the object's own cell are tried. Because the first candidate
		// wins, the chosen cluster depends on HashMap iteration order.
		Iterator i = cellClusters.entrySet().iterator();
		while(i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();

			if(entry == null)
				continue;

			SCUBAGridEntry clusterGridEntry = (SCUBAGridEntry)entry.getValue();

			// A grid entry carries only a cluster id. The cluster itself comes from storage, so
			// every grid entry needs a matching storage entry.
			MotionSCUBACluster currCluster = clusterStorage.getClusterByCID(new Integer(clusterGridEntry.GetID()));
			
			if(currCluster.IsClusterCandidate(mo))
			{
				//it is
				
				//so adopt the moving object
				boolean IsCenterMoved = false; boolean IsRadiusChanged = false;
				double oldX = currCluster.centerPoint.GetX(), oldY = currCluster.centerPoint.GetY(), oldRadius = currCluster.radius;
				currCluster.AdoptNewClusterMemberObject(mo, IsCenterMoved, IsRadiusChanged);
				IsCenterMoved = currCluster.centerPoint.GetX() != oldX || currCluster.centerPoint.GetY() != oldY;
				IsRadiusChanged = currCluster.radius != oldRadius;
				
				//add its proper cluster home in the cluster namehome
				clusterHome.clusterHome.put("o" + mo.GetID(), new Integer(currCluster.cid));

				isClusterMember = true;
				
				//adjust cluster within the grid
				clusterGrid.adjustCluster(currCluster, IsCenterMoved, IsRadiusChanged, IsOverlappingWithMultipleCells);
				
				//update return value
				returnClusterID = currCluster.cid;
				
				// Stopping at the first adopting cluster makes the object a member of exactly one
				// cluster.
				break;
			}
		}
		
		if(!isClusterMember)
		{
			//crap - we did not find a cluster for this moving object 
			//so create a new cluster, out of the moving object
			MotionSCUBACluster newCluster = createNewClusterBasedOnMovingObject(mo);
			
			scubaStatistics.numberOfNewClustersCreated++;
			
			//put the cluster home in the home array
			clusterHome.clusterHome.put("o" + mo.GetID(), new Integer(newCluster.cid));

			SCUBAGridEntry clusterGridEntry = new SCUBAGridEntry(newCluster.cid);
			// The new cluster goes straight into the cell at the object's position. This matches
			// the currentGridIndex values set by createNewClusterBasedOnMovingObject.
			clusterGrid.directory[xIndex][yIndex][tIndex].AddMovingClusterEntry(clusterGridEntry);

			//place the cluster into the storage
			clusterStorage.addNewCluster(newCluster);
		
			//update return value
			returnClusterID = newCluster.cid;
		}
		
		// -1 is only the starting value. Every path assigns a real cid before returning.
		return returnClusterID;
	}
	
	//returns the CID of the relevant cluster
	public static int clusterMovingQuery(MotionSCUBAClusterGrid clusterGrid, MotionSCUBAClusterStorage clusterStorage, 
			MotionSCUBAClusterHome clusterHome, MotionSCUBAMovingQueryState mq, Time currentTime, int delta, MotionSCUBAStatisticsGatherer scubaStatistics,
			boolean IsOverlappingWithMultipleCells, int loadSheddingFactor)
	{
		// Same steps as clusterMovingObject, applied to queries. Home keys use the "q" prefix, and
		// the candidate test and member updates take the query state.
		boolean isClusterMember = false;
		
		int returnClusterID = -1;
		
		//try to find a home cluster for the moving query
		Integer clusterID = clusterHome.clusterHome.get("q" + mq.GetID());
		if(clusterID != null) //crap we DO have a home cluster
		{
			//retrieve the cluster object
			MotionSCUBACluster parentCluster = clusterStorage.storage.get(clusterID);
			
			if(parentCluster.IsClusterCandidate(mq))
			{
				//the moving query remains in the cluster - adjust it accordingly
				boolean IsCenterMoved = false; boolean IsRadiusChanged = false;
				
				//adjust the old cluster member
				double oldX = parentCluster.centerPoint.GetX(), oldY = parentCluster.centerPoint.GetY(), oldRadius = parentCluster.radius;
				parentCluster.AdjustOldClusterMemberQuery(mq, IsCenterMoved, IsRadiusChanged);
				IsCenterMoved = parentCluster.centerPoint.GetX() != oldX || parentCluster.centerPoint.GetY() != oldY;
				IsRadiusChanged = parentCluster.radius != oldRadius;
				
				scubaStatistics.numberOfQueriesStayedInParentCluster++;
				
				//adjust the cluster in the grid
				clusterGrid.adjustCluster(parentCluster, IsCenterMoved, IsRadiusChanged, IsOverlappingWithMultipleCells);
				
				returnClusterID = parentCluster.cid;
				
				return returnClusterID;
			}
			else //function returned false
			{
				//so remove the old member
				boolean isEmtpyCluster = false;
				parentCluster.removeOldClusterMemberQuery(mq, isEmtpyCluster);
				isEmtpyCluster = parentCluster.memberCount == 0;
				
				scubaStatistics.numberOfQueriesLeftParentCluster++;
				//remove the cluster home association
				clusterHome.clusterHome.remove("q" + mq.GetID());
				
				if(isEmtpyCluster)
				{
					//remove the cluster from the cluster storage and the cluster grid
					clusterStorage.storage.remove(new Integer(parentCluster.cid));
					clusterGrid.RemoveCluster(parentCluster);
				}
			}
		}
		
		//now look for a cluster to host the moving query
		int xIndex = MotionSCUBAClusterGrid.GetCellIndex(mq.GetPosition().GetX(), 0);
		
		int yIndex = MotionSCUBAClusterGrid.GetCellIndex(mq.GetPosition().GetY(), 1);
		
		int tIndex = 0;
		
		// The cell is created if it is missing, so the lookup and the directory write below find a
		// cell.
		clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(xIndex, yIndex, tIndex);
		
		HashMap cellClusters = clusterGrid.GetClustersByCellIndex(xIndex, yIndex, tIndex);
		
		// The first accepting cluster in the query's cell wins, so the result depends on HashMap
		// iteration order.
		Iterator i = cellClusters.entrySet().iterator();
		while(i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();

			if(entry == null)
				continue;

			SCUBAGridEntry clusterGridEntry = (SCUBAGridEntry)entry.getValue();

			MotionSCUBACluster currCluster = clusterStorage.getClusterByCID(new Integer(clusterGridEntry.GetID()));
			
			if(currCluster.IsClusterCandidate(mq))
			{
				//it is
				
				//so adopt the moving query
				boolean IsCenterMoved = false; boolean IsRadiusChanged = false;
				double oldX = currCluster.centerPoint.GetX(), oldY = currCluster.centerPoint.GetY(), oldRadius = currCluster.radius;
				currCluster.AdoptNewClusterMemberQuery(mq, IsCenterMoved, IsRadiusChanged);
				IsCenterMoved = currCluster.centerPoint.GetX() != oldX || currCluster.centerPoint.GetY() != oldY;
				IsRadiusChanged = currCluster.radius != oldRadius;
				
				//add its proper cluster home in the cluster namehome
				clusterHome.clusterHome.put("q" + mq.GetID(), new Integer(currCluster.cid));

				isClusterMember = true;
				
				//adjust cluster within the grid
				clusterGrid.adjustCluster(currCluster, IsCenterMoved, IsRadiusChanged, IsOverlappingWithMultipleCells);		
				
				//update return value
				returnClusterID = currCluster.cid;
				
				// Stopping here makes the query a member of exactly one cluster.
				break;
			}
		}
		
		if(!isClusterMember)
		{
			//crap - we did not find a cluster for this moving query 
			//so create a new cluster, out of the moving query
			MotionSCUBACluster newCluster = createNewClusterBasedOnMovingQuery(mq);			
			
			scubaStatistics.numberOfNewClustersCreated++;
			
			//put the cluster home in the home array
			clusterHome.clusterHome.put("q" + mq.GetID(), new Integer(newCluster.cid));
			
			//also add it to the cluster grid
			SCUBAGridEntry clusterGridEntry = new SCUBAGridEntry(newCluster.cid);
			clusterGrid.directory[xIndex][yIndex][tIndex].AddMovingClusterEntry(clusterGridEntry);
			
			//place the cluster into the storage
			clusterStorage.addNewCluster(newCluster);
			
			//update return value
			returnClusterID = newCluster.cid;
		}
		
		// Every path assigns a real cid before this point.
		return returnClusterID;
	}
	
	/**
	 * Builds a one-member cluster centered on the object. The radius is 0, furthestPosition equals
	 * the center, and speed and next node are copied from the object.
	 */
	public static MotionSCUBACluster createNewClusterBasedOnMovingObject(MotionSCUBAMovingObjectState movingObjectUpdate)
	{
		MotionSCUBACluster newCluster = new MotionSCUBACluster();
		
		newCluster.centerPoint = movingObjectUpdate.GetPosition();
		newCluster.nextNodeX = movingObjectUpdate.nextNodeX;
		newCluster.nextNodeY = movingObjectUpdate.nextNodeY;
		
		// The member's polar position is measured from the origin, not from the new cluster's
		// center.
		MotionSCUBAClusterObjectMember newClusterMember = 
			new MotionSCUBAClusterObjectMember(movingObjectUpdate.GetID(), 
			MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(movingObjectUpdate.GetPosition()));
		
		newCluster.objects.add(newClusterMember);
		
		// memberCount is set by hand to match the single member added above.
		newCluster.memberCount = 1;
		
		newCluster.speed = movingObjectUpdate.speed;
		
		newCluster.radius = 0;
		
		newCluster.furthestPosition = movingObjectUpdate.GetPosition();
		
		//calculate the cell which this cluster will be placed in
		newCluster.currentGridIndexX = MotionSCUBAClusterGrid.GetCellIndex(movingObjectUpdate.GetPosition().GetX(), 0);
		newCluster.currentGridIndexY = MotionSCUBAClusterGrid.GetCellIndex(movingObjectUpdate.GetPosition().GetY(), 1);
		// Only one time slice is used, so the time index is always 0.
		newCluster.currentGridIndexT = 0;
		
		//also adjust the cells which this cluster will overlap
		newCluster.gridCellsOverlap.add(new GridCellIndex3D(newCluster.currentGridIndexX, newCluster.currentGridIndexY, newCluster.currentGridIndexT));
		
		return newCluster;
	}
	
	/**
	 * Builds a one-member cluster centered on the query. It uses the same settings as the object
	 * version, and the member also keeps the query boundary.
	 */
	public static MotionSCUBACluster createNewClusterBasedOnMovingQuery(MotionSCUBAMovingQueryState movingQueryUpdate)
	{
		MotionSCUBACluster newCluster = new MotionSCUBACluster();
		
		newCluster.centerPoint = movingQueryUpdate.GetPosition();
		newCluster.nextNodeX = movingQueryUpdate.nextNodeX;
		newCluster.nextNodeY = movingQueryUpdate.nextNodeY;
		
		MotionSCUBAClusterQueryMember newClusterMember = 
			new MotionSCUBAClusterQueryMember(movingQueryUpdate.GetID(), 
			MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(movingQueryUpdate.GetPosition()), movingQueryUpdate.GetQueryBoundary());
		
		newCluster.queries.add(newClusterMember);
		
		// memberCount is set by hand to match the single member added above.
		newCluster.memberCount = 1;
		
		newCluster.speed = movingQueryUpdate.speed;
		
		newCluster.radius = 0;
		
		newCluster.furthestPosition = movingQueryUpdate.GetPosition();
		
		//calculate the cell which this cluster will be placed in
		newCluster.currentGridIndexX = MotionSCUBAClusterGrid.GetCellIndex(movingQueryUpdate.GetPosition().GetX(), 0);
		newCluster.currentGridIndexY = MotionSCUBAClusterGrid.GetCellIndex(movingQueryUpdate.GetPosition().GetY(), 1);
		// Only one time slice is used, so the time index is always 0.
		newCluster.currentGridIndexT = 0;
		
		//also adjust the cells which this cluster will overlap
		newCluster.gridCellsOverlap.add(new GridCellIndex3D(newCluster.currentGridIndexX, newCluster.currentGridIndexY, newCluster.currentGridIndexT));
		
		return newCluster;
	}
}
