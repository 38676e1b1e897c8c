/*
 * Assigns moving objects and moving range queries to clusters kept in three shared structures: the
 * cluster home maps a member key to a cluster id, the cluster storage maps ids to clusters, and
 * the cluster grid lists cluster entries per cell. clusterMovingObject and clusterMovingQuery
 * first re-check a member's current cluster and keep the member there if it still qualifies.
 * Otherwise they detach it, then scan the member's grid cell for the first qualifying cluster, or
 * else build a fresh one through the matching create method. The same three structures have to be
 * passed on every call so that home, storage and grid keep referring to the same cluster ids.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.clustersheddy;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridCellIndex3D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBACluster;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterGrid;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterHome;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterObjectMember;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterQueryMember;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAMovingObjectState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAMovingQueryState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAPolarCoordinate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.SCUBAGridEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Has only static methods and no fields, so all state lives in the grid, storage and home passed
 * in.
 */
public class HelpClusteringImp {
    /**
     * Places one moving object into a cluster and returns that cluster's id. The object either
     * stays in its current cluster, joins the first qualifying cluster in its grid cell, or
     * becomes the single member of a new cluster. In every case the home afterwards maps "o" plus
     * the object id to the returned id.
     */
    public static int clusterMovingObject(MotionSCUBAClusterGrid clusterGrid,
            MotionSCUBAClusterStorage clusterStorage,
            MotionSCUBAClusterHome clusterHome,
            int threshold_distance_x, int threshold_distance_y,
            int threshold_speed, int threshold_time,
            boolean is_threshold_destination_enabled,
            String threshold_destination_type,
            int threshold_destination_approximate_distance,
            MotionSCUBAMovingObjectState mObject) {
        
        boolean                 isClusterMember                     = false;
        boolean                 isOverlappingWithMultipleCells      = false;
        int                     returnClusterID                     = -999;
        
        MotionSCUBACluster      parentCluster;
        MotionSCUBACluster      currCluster;
        Integer                 clusterID;
        SCUBAGridEntry          clusterGridEntry;
        
        // Objects are keyed in the cluster home with an "o" prefix
        clusterID = clusterHome.clusterHome.get("o" + mObject.GetID());
        // A null id means the object is in no cluster yet, so it goes straight to the cell scan.
        if (clusterID != null) {
            // Relies on home and storage agreeing: an id found in the home has to still be in
            // storage, or the candidate check below fails with a NullPointerException.
            parentCluster = clusterStorage.storage.get(clusterID);
            
            // The check runs before any removal, so a member that still fits its cluster keeps the
            // same cluster id.
            if (
                    parentCluster.isClusterCandidate(
                            mObject,
                            threshold_distance_x, threshold_distance_y,
                            threshold_speed, threshold_time,
                            is_threshold_destination_enabled, threshold_destination_type,
                            threshold_destination_approximate_distance
                    )
                ) {
                boolean IsCenterMoved                                   = false;
                boolean IsRadiusChanged                                 = false;
                
                // The member is refreshed inside its cluster first and the grid is adjusted
                // afterwards, so the grid sees the cluster's updated state.
                parentCluster.adjustOldClusterMemberObject(mObject, IsCenterMoved, IsRadiusChanged);
                // If the cluster is not empty, adjust the grid
                clusterGrid.adjustCluster(parentCluster, IsCenterMoved, IsRadiusChanged, isOverlappingWithMultipleCells);
                
                //here, we return directly
                returnClusterID = parentCluster.cid;
                // Returning early skips the cell scan, so a member that still fits never moves to
                // another cluster, even if one would also fit.
                return returnClusterID;
                
            } else {
                boolean             isEmptyCluster          = false;
                
                // Emptiness is read from memberCount after the removal, on the next line.
                parentCluster.removeOldClusterMemberObject(mObject, isEmptyCluster);
                isEmptyCluster = parentCluster.memberCount == 0;
                // The home entry is dropped whether or not the cluster survives, so the scan below
                // gives the object its new home.
                clusterHome.clusterHome.remove("o" + mObject.GetID());
                // An emptied cluster is deleted from both storage and grid, so no later scan
                // resolves a cluster that has no members.
                if (isEmptyCluster) {
                    clusterStorage.storage.remove(new Integer(parentCluster.cid));
                    clusterGrid.RemoveCluster(parentCluster);
                }
            }
        }
        
        // Dimension 0 is x and 1 is y; the time index is fixed at 0, so clusters placed here all
        // share time slice 0 of the grid.
        int xIndex = MotionSCUBAClusterGrid.GetCellIndexByLocation(mObject.GetPosition().GetX(), 0, clusterGrid.getXDim() );
        int yIndex = MotionSCUBAClusterGrid.GetCellIndexByLocation(mObject.GetPosition().GetY(), 1, clusterGrid.getYDim() );
        int tIndex = 0;
        
        // The cell has to exist before its clusters are read and before an entry is written into
        // directory[xIndex][yIndex][tIndex] below.
        clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(xIndex,yIndex,tIndex);
        
        // Only clusters with an entry in the object's own cell are tried. A cluster in a
        // neighbouring cell counts only if it is also entered here, as query clusters are for
        // every cell their range covers.
        HashMap clusterHashMap = clusterGrid.GetClustersByCellIndex(xIndex, yIndex, tIndex);
        Iterator i = clusterHashMap.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            if (me != null) {
                clusterGridEntry = (SCUBAGridEntry) me.getValue();
                // Grid entries carry only a cluster id, which is resolved through storage to reach
                // the cluster.
                currCluster = clusterStorage.getClusterByCID(new Integer(clusterGridEntry.GetID()));

                // The first fit wins, and HashMap iteration order is unsorted, so when several
                // clusters qualify the order decides which one adopts the object.
                if (
                    currCluster.isClusterCandidate(
                            mObject,
                            threshold_distance_x, threshold_distance_y,
                            threshold_speed, threshold_time,
                            is_threshold_destination_enabled, threshold_destination_type,
                            threshold_destination_approximate_distance
                    )
                    ) {
                    boolean IsCenterMoved = false;
                    boolean IsRadiusChanged = false;

                    // here merge
                    currCluster.AdoptNewClusterMemberObject(mObject, IsCenterMoved,
                                IsRadiusChanged);
                    // The old home entry was removed above, so each object key maps to exactly one
                    // cluster after this put.
                    clusterHome.clusterHome.put("o" + mObject.GetID(), new Integer(currCluster.cid));

                    isClusterMember = true;
                    // If the cluster is not empty, adjust the grid
                    clusterGrid.adjustCluster(currCluster, IsCenterMoved, IsRadiusChanged, isOverlappingWithMultipleCells);
                    //here, clusterID is changed
                    returnClusterID = currCluster.cid;
                    break;
                }
            }
        }
        // If this object is not a cluster member of any other cluster cell
        if (isClusterMember == false) {

            // Fallback: the object seeds a one-member cluster with radius 0 at its own position.
            MotionSCUBACluster newCluster = createNewClusterBasedOnMovingObject(mObject, clusterGrid);

            clusterHome.clusterHome.put("o" + mObject.GetID(), new Integer(newCluster.cid));
            // The new cluster is entered in the object's cell here, because
            // createNewClusterBasedOnMovingObject records the cell in gridCellsOverlap but never
            // writes the grid directory.
            clusterGridEntry = new SCUBAGridEntry(newCluster.cid);
            clusterGrid.directory[xIndex][yIndex][tIndex].AddMovingClusterEntry(clusterGridEntry);

            // Storage is updated last; home, grid and storage now all refer to the same cid.
            clusterStorage.addNewCluster(newCluster);
            returnClusterID = newCluster.cid;
        }
        return returnClusterID;
    }
    
    
    
    
    
    
    /**
     * Follows the same flow as clusterMovingObject for a moving range query keyed by "q" plus its
     * id. query_size is carried into adoption and into new clusters, where it becomes the radius
     * and widens the set of cells the cluster is entered in.
     */
    public static int clusterMovingQuery(MotionSCUBAClusterGrid clusterGrid,
            MotionSCUBAClusterStorage clusterStorage,
            MotionSCUBAClusterHome clusterHome,
            int query_size,
            int threshold_distance_x, int threshold_distance_y,
            int threshold_speed, int threshold_time,
            boolean is_threshold_destination_enabled,
            String threshold_destination_type,
            int threshold_destination_approximate_distance,
            MotionSCUBAMovingQueryState mQuery) {
        
        boolean                 isOverlappingWithMultipleCells      = false;
        boolean                 isClusterMember                     = false;
        int                     returnClusterID                     = -1;
        
        Integer                 clusterID;
        MotionSCUBACluster      parentCluster;
        MotionSCUBACluster      currCluster;
        SCUBAGridEntry          clusterGridEntry; 
 
        // Queries are keyed in the cluster home with a "q" prefix
        clusterID = clusterHome.clusterHome.get("q" + mQuery.GetID());
        if (clusterID != null) {
            parentCluster = clusterStorage.storage.get(clusterID);
            // A query that still fits its cluster stays there and the method returns at once, as
            // in the object case.
            if (
                    parentCluster.isClusterCandidate(
                            mQuery,
                            threshold_distance_x, threshold_distance_y,
                            threshold_speed, threshold_time,
                            is_threshold_destination_enabled, threshold_destination_type,
                            threshold_destination_approximate_distance
                    )                
                ) {
                
                boolean IsCenterMoved   = false;
                boolean IsRadiusChanged = false;
                
                parentCluster.AdjustOldClusterMemberQuery(mQuery, IsCenterMoved, IsRadiusChanged);
                // If the cluster is not empty, adjust the grid
                clusterGrid.adjustCluster(parentCluster, IsCenterMoved, IsRadiusChanged, isOverlappingWithMultipleCells);
                
                //here, we return directly
                returnClusterID = parentCluster.cid;
                
                return returnClusterID;
                
            } else {
                
                boolean isEmptyCluster                  = false;
                
                // As for objects, the query leaves its cluster and its home entry, and the cluster
                // is deleted from storage and grid only when memberCount reaches 0.
                parentCluster.removeOldClusterMemberQuery(mQuery, isEmptyCluster);
                isEmptyCluster = parentCluster.memberCount == 0;
                clusterHome.clusterHome.remove("q" + mQuery.GetID());
                if (isEmptyCluster) {
                    clusterStorage.storage.remove(
                            new Integer(parentCluster.cid));
                    clusterGrid.RemoveCluster(parentCluster);
                }
            }
        }
        
        // The searched cell comes from the query's centre alone; its range does not widen the set
        // of clusters tried here.
        int xIndex = MotionSCUBAClusterGrid.GetCellIndexByLocation(mQuery.GetPosition().GetX(), 0, clusterGrid.getXDim() );
        int yIndex = MotionSCUBAClusterGrid.GetCellIndexByLocation(mQuery.GetPosition().GetY(), 1, clusterGrid.getYDim() );
        int tIndex = 0;
        
        clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(xIndex,yIndex,tIndex);
        
        HashMap clusterHashMap = clusterGrid.GetClustersByCellIndex(xIndex, yIndex, tIndex);

        // Check whether the current object satisfies with one of the clusters
        // in the currentGridCell

        Iterator i = clusterHashMap.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            
            if (me != null) {
                clusterGridEntry = (SCUBAGridEntry) me.getValue();
                currCluster                     = clusterStorage.getClusterByCID(new Integer(clusterGridEntry.GetID()));
                
                if (
                    currCluster.isClusterCandidate(
                            mQuery,
                            threshold_distance_x, threshold_distance_y,
                            threshold_speed, threshold_time,
                            is_threshold_destination_enabled, threshold_destination_type,
                            threshold_destination_approximate_distance
                    )
                    ) {
                    
                    boolean IsCenterMoved = false;
                    boolean IsRadiusChanged = false;

                    // Unlike the object path, adoption receives query_size, so the joining query's
                    // range reaches the cluster.
                    currCluster.clusterSheddyAdoptNewClusterMemberQuery(mQuery, query_size, IsCenterMoved, IsRadiusChanged);
                    clusterHome.clusterHome.put("q" + mQuery.GetID(),
                            new Integer(currCluster.cid));

                    // If this object is a cluster member of any other cluster.
                    isClusterMember = true;
                    // If the cluster is not empty, adjust the grid
                    
                    clusterGrid.adjustCluster(currCluster, IsCenterMoved, IsRadiusChanged, isOverlappingWithMultipleCells);
                    returnClusterID = currCluster.cid;
                    break;
                }
            }
        }

        // If this object is not a cluster member of any other cluster.
        if (isClusterMember == false) {
            // The new query cluster enters itself in the cells its range touches; the home cell
            // entry is added by the caller just below.
            MotionSCUBACluster newCluster = createNewClusterBasedOnMovingQuery(mQuery, query_size, clusterGrid);

            //only one query here
            clusterHome.clusterHome.put("q" + mQuery.GetID(), new Integer(newCluster.cid));

            clusterGridEntry = new SCUBAGridEntry(newCluster.cid);
            // This home cell entry has the same cid as the range cell entries created inside
            // createNewClusterBasedOnMovingQuery.
            clusterGrid.directory[xIndex][yIndex][tIndex].AddMovingClusterEntry(clusterGridEntry);
            clusterStorage.addNewCluster(newCluster);
            returnClusterID = newCluster.cid;
        }
        return returnClusterID;
    }
    
   
    
    /**
     * Builds a one-member cluster from an object's current state. Centre, furthest position and
     * next node come from the object, radius is 0, and time is the position's T truncated to int.
     * The grid index is the object's cell in time slice 0, and that cell is the only one in
     * gridCellsOverlap. The caller enters the cluster in the grid directory and in storage.
     */
    public static MotionSCUBACluster createNewClusterBasedOnMovingObject(
            MotionSCUBAMovingObjectState mObject,
            MotionSCUBAClusterGrid clusterGrid) {
        
            MotionSCUBACluster newCluster                   = new MotionSCUBACluster();
            
            newCluster.centerPoint      = mObject.GetPosition();
            newCluster.nextNodeX        = mObject.nextNodeX;
            newCluster.nextNodeY        = mObject.nextNodeY;
            // The member stores the object's id and its position converted to polar form.
            MotionSCUBAClusterObjectMember newClusterMember = new MotionSCUBAClusterObjectMember(  mObject.GetID(),  MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(
                    mObject.GetPosition())  );
            
            newCluster.objects.add(newClusterMember);
            newCluster.memberCount              = 1;
            newCluster.speed                    = mObject.speed;
            newCluster.radius                   = 0;
            
            
            // Furthest object is the object itself initially.
            newCluster.furthestPosition         = mObject.GetPosition();
            newCluster.time                     = (int)mObject.GetPosition().GetT();
            
            // Put into the grid
            newCluster.currentGridIndexX        = MotionSCUBAClusterGrid.GetCellIndexByLocation(mObject.GetPosition().GetX(), 0, clusterGrid.getXDim() );
            newCluster.currentGridIndexY        = MotionSCUBAClusterGrid.GetCellIndexByLocation(mObject.GetPosition().GetY(), 1, clusterGrid.getYDim() );
            newCluster.currentGridIndexT        = 0;
            
            GridCellIndex3D gridCellIndex3D = new GridCellIndex3D(newCluster.currentGridIndexX, newCluster.currentGridIndexY, newCluster.currentGridIndexT);
            newCluster.gridCellsOverlap.add(gridCellIndex3D);
            
            return newCluster;
    }

    
    /**
     * Builds a one-member cluster for a range query: it mirrors the object version, except that
     * the radius equals querySize. The cluster is also entered in the grid directory for each
     * distinct cell holding a corner of the square (x±querySize, y±querySize) other than the home
     * cell, which the caller enters. For example, with home cell (3,3) and corner cells x1=4,
     * x2=2, y1=4, y2=2, it registers (4,4), (2,2), (4,2) and (2,4), leaving five cells in
     * gridCellsOverlap.
     */
    public static MotionSCUBACluster createNewClusterBasedOnMovingQuery(
            MotionSCUBAMovingQueryState mQuery,
            int querySize,
            MotionSCUBAClusterGrid clusterGrid) {
        
            MotionSCUBACluster newCluster                       = new MotionSCUBACluster();
            newCluster.centerPoint      = mQuery.GetPosition();
            newCluster.nextNodeX        = mQuery.nextNodeX;
            newCluster.nextNodeY        = mQuery.nextNodeY;
            
            MotionSCUBAClusterQueryMember newClusterMember = new MotionSCUBAClusterQueryMember(  mQuery.GetID(),  MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(
                    mQuery.GetPosition()), querySize);
            
            
            newCluster.queries.add(newClusterMember);
            newCluster.memberCount              = 1;
            newCluster.speed                    = mQuery.speed;
            newCluster.radius                   = querySize;
            
            // Furthest object is the object itself initially.
            newCluster.furthestPosition         = mQuery.GetPosition();
            newCluster.time                     = (int)mQuery.GetPosition().GetT();
            
            // Put into the grid
            newCluster.currentGridIndexX        = MotionSCUBAClusterGrid.GetCellIndexByLocation(mQuery.GetPosition().GetX(), 0, clusterGrid.getXDim() );
            newCluster.currentGridIndexY        = MotionSCUBAClusterGrid.GetCellIndexByLocation(mQuery.GetPosition().GetY(), 1, clusterGrid.getYDim() );
            newCluster.currentGridIndexT        = 0;
            
            GridCellIndex3D gridCellIndex3D = new GridCellIndex3D(newCluster.currentGridIndexX, newCluster.currentGridIndexY, newCluster.currentGridIndexT);
            newCluster.gridCellsOverlap.add(gridCellIndex3D);

            // Register the cluster in the neighbouring cells covered by the query range
            int x1,x2,y1,y2;
            // x1/y1 are the cells of the corner (x+size, y+size) and x2/y2 those of (x-size,
            // y-size). These two diagonal corners are registered first; (x+size, y-size) and
            // (x-size, y+size) are registered after them.
            x1 = MotionSCUBAClusterGrid.GetCellIndexByLocation(mQuery.GetPosition().GetX() + querySize, 0, clusterGrid.getXDim() );
            x2 = MotionSCUBAClusterGrid.GetCellIndexByLocation(mQuery.GetPosition().GetX() - querySize, 0, clusterGrid.getXDim() );
            y1 = MotionSCUBAClusterGrid.GetCellIndexByLocation(mQuery.GetPosition().GetY() + querySize, 1, clusterGrid.getYDim() );
            y2 = MotionSCUBAClusterGrid.GetCellIndexByLocation(mQuery.GetPosition().GetY() - querySize, 1, clusterGrid.getYDim() );
            // One entry object is shared by every range cell; it carries only the cid.
            SCUBAGridEntry clusterGridEntry = new SCUBAGridEntry(newCluster.cid);
            // A corner is registered only if its indices are below the grid dimensions and it is
            // not the home cell; the three nested branches together cover every case where x1 or
            // y1 differs from the home index.
            if (x1 < clusterGrid.getXDim() && y1 < clusterGrid.getYDim()){

                if (x1 != newCluster.currentGridIndexX && y1 != newCluster.currentGridIndexY) {
                    clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(x1, y1, 0);
                    clusterGrid.directory[x1][y1][0].AddMovingClusterEntry(clusterGridEntry);
                    gridCellIndex3D = new GridCellIndex3D(x1, y1, 0 );
                    newCluster.gridCellsOverlap.add(gridCellIndex3D);
                    
                }
                else {
                    if (x1 != newCluster.currentGridIndexX && y1 == newCluster.currentGridIndexY) {
                        clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(x1, y1, 0);
                        clusterGrid.directory[x1][y1][0].AddMovingClusterEntry(clusterGridEntry);
                        gridCellIndex3D = new GridCellIndex3D(x1, y1, 0 );
                        newCluster.gridCellsOverlap.add(gridCellIndex3D);
                        
                    }
                    else {
                        if (x1 == newCluster.currentGridIndexX && y1 != newCluster.currentGridIndexY) {
                            clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(x1, y1, 0);
                            clusterGrid.directory[x1][y1][0].AddMovingClusterEntry(clusterGridEntry);
                            gridCellIndex3D = new GridCellIndex3D(x1, y1, 0 );
                            newCluster.gridCellsOverlap.add(gridCellIndex3D);
                        }
                    }
                }
            }
            // The opposite corner (x-querySize, y-querySize) gets the same test.
            if (x2 < clusterGrid.getXDim() && y2 < clusterGrid.getYDim()){
                if (x2 != newCluster.currentGridIndexX && y2 != newCluster.currentGridIndexY) {            
                    clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(x2, y2, 0);
                    clusterGrid.directory[x2][y2][0].AddMovingClusterEntry(clusterGridEntry);
                    gridCellIndex3D = new GridCellIndex3D(x2, y2, 0 );
                    newCluster.gridCellsOverlap.add(gridCellIndex3D);
                
                }
                else {
                    if (x2 != newCluster.currentGridIndexX && y2 == newCluster.currentGridIndexY) {
                        clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(x2, y2, 0);
                        clusterGrid.directory[x2][y2][0].AddMovingClusterEntry(clusterGridEntry);
                        gridCellIndex3D = new GridCellIndex3D(x2, y2, 0 );
                        newCluster.gridCellsOverlap.add(gridCellIndex3D);
                    }
                    else {
                        if (x2 == newCluster.currentGridIndexX && y2 != newCluster.currentGridIndexY) {
                            clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(x2, y2, 0);
                            clusterGrid.directory[x2][y2][0].AddMovingClusterEntry(clusterGridEntry);
                            gridCellIndex3D = new GridCellIndex3D(x2, y2, 0 );
                            newCluster.gridCellsOverlap.add(gridCellIndex3D);
                        }
                    }
                }
            }
            
            // Off-diagonal corners, which differ from the diagonal ones only when the range spans
            // cells on both axes.
            if (x1 != x2 && y1 != y2) {
                registerRangeCell(clusterGrid, newCluster, clusterGridEntry, x1, y2);
                registerRangeCell(clusterGrid, newCluster, clusterGridEntry, x2, y1);
            }
            
            return newCluster;
    }

    /**
     * Enters one range cell in both the grid directory and the cluster's overlap list, under the
     * same guard as the diagonal branches: indices below the grid dimensions and not the home
     * cell. With home (3,3), a call for (3,2) registers it, while a call for (3,3) is skipped.
     */
    private static void registerRangeCell(MotionSCUBAClusterGrid clusterGrid, MotionSCUBACluster cluster,
            SCUBAGridEntry entry, int x, int y) {
        if (x < clusterGrid.getXDim() && y < clusterGrid.getYDim()
                && (x != cluster.currentGridIndexX || y != cluster.currentGridIndexY)) {
            clusterGrid.CheckCreateGridCellByIndexAndSpaceRange(x, y, 0);
            clusterGrid.directory[x][y][0].AddMovingClusterEntry(entry);
            cluster.gridCellsOverlap.add(new GridCellIndex3D(x, y, 0));
        }
    }

}
