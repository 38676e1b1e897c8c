/*
 * A spatio-temporal grid cell, with bounds and indexes kept by the superclass, that also tracks
 * which moving clusters overlap it. Clusters are stored as SCUBAGridEntry values keyed by their
 * integer ID. Adding is idempotent per ID and removal is by ID. GetClustersStatistics resolves
 * each stored ID through a MotionSCUBAClusterStorage and renders one text line per cluster.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GenericSpatioTemporalGridCell;

import java.util.HashMap;
import java.util.Map;

/**
 * Generalized grid cell for SCUBA.
 *
 */
public class GenericSpatioTemporalSCUBAGridCell extends GenericSpatioTemporalGridCell{

    /**
     * Raw map from Integer cluster ID to SCUBAGridEntry, so readers must cast the values
     * themselves.
     */
    HashMap movingClusters = new HashMap();
    
    public GenericSpatioTemporalSCUBAGridCell(int newXIndex, int newYIndex, int newTIndex,
                                         long newXMin, long newYMin, long newTMin,
                                         long newXMax, long newYMax, long newTMax)
    {
        super(newXIndex, newYIndex, newTIndex, newXMin, newYMin, newTMin, newXMax, newYMax, newTMax);
    }
    
    public void AddMovingClusterEntry(SCUBAGridEntry movingClusterGridEntry )
    {
        Integer key = new Integer(movingClusterGridEntry.GetID());

        // When an ID is already present, the entry stored first is kept and the new object is
        // ignored.
        if(movingClusters.get(key) != null)
        {
            return;
        }

        movingClusters.put(new Integer(movingClusterGridEntry.GetID()), movingClusterGridEntry);
    }

    
    // Removes the moving cluster's entry from this cell.
    public void RemoveMovingClusterEntry(SCUBAGridEntry movingClusterGridEntry)
    {
        // Removing an ID that is not present leaves the map unchanged.
        movingClusters.remove(new Integer(movingClusterGridEntry.GetID()));
    }
    
    public HashMap GetClusters()
    {
        // Returns the live map rather than a copy, so a caller's changes alter this cell's
        // membership.
        return movingClusters;
    }
    
    public String GetClustersStatistics(MotionSCUBAClusterStorage clusterStorage)
    {
        String outputString="";
        // Takes a snapshot of the entries, so the order of lines follows HashMap iteration and not
        // the order clusters were added.
        Object[] arrClusters = movingClusters.entrySet().toArray();
        for (int i = 0; i < arrClusters.length; i++) 
        {
            Map.Entry entry = (Map.Entry) arrClusters[i];
            SCUBAGridEntry clusterGridEntry = (SCUBAGridEntry) entry.getValue();
            
            // Each stored ID must still exist in the storage, because the fields of the returned
            // cluster are read without a null check.
            MotionSCUBACluster mCluster = clusterStorage.getClusterByCID(new Integer(clusterGridEntry.GetID()));
            // Builds one newline-terminated line per cluster, so a cell with no clusters yields an
            // empty string.
            outputString += "cluster id = " + mCluster.cid + ", " +
                    "# members = " + mCluster.memberCount + ", " + 
                    "grid index = (" + mCluster.currentGridIndexX + ", " 
                                     + mCluster.currentGridIndexY + ", " 
                                     + mCluster.currentGridIndexT + "), " +
                    "centroid position = (" + mCluster.centerPoint.GetX() + ", " + mCluster.centerPoint.GetY() + ", " + mCluster.centerPoint.GetT() + "), " +
                    "radius = " + mCluster.radius + ", " + 
                    "speed = " + mCluster.speed + ", " + 
                    "objects = (" + mCluster.getStringObjectIds() + "), " + 
                    "queries = (" + mCluster.getStringQueriesIds() + "), " + 
                    "dest_x = " + mCluster.nextNodeX + ", " + 
                    "dest_y = " + mCluster.nextNodeY + ", " + 
                    "time = " + mCluster.time + "\n";
        }
        
        return outputString;
    }
}
