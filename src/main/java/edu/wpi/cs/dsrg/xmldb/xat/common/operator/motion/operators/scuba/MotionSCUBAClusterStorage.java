/*
 * Keeps clusters keyed by their cid. The clustering helper reads and removes entries through the
 * public map directly, and adds new clusters through addNewCluster.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import java.io.Serializable;
import java.util.HashMap;

//stores the clusters
public class MotionSCUBAClusterStorage implements Serializable
{
	public HashMap<Integer, MotionSCUBACluster> storage = new HashMap<Integer, MotionSCUBACluster>();
	
	public MotionSCUBAClusterStorage()
	{
	}
	
	public MotionSCUBACluster getClusterByCID(Integer clusterID)
	{
		// Returns null when no stored cluster has that id.
		return storage.get(clusterID); 
	}
	
	public void addNewCluster(MotionSCUBACluster newCluster)
	{
		// Keyed by cid, so adding a cluster whose cid is already stored replaces the earlier
		// cluster.
		storage.put(new Integer(newCluster.cid), newCluster);
	}
	
	@Override
        public String toString()
	{
		// Reports only the cluster count, for example "TOTAL [3] clusters" for three stored
		// clusters.
		String rc = "";
		
		int trueAggregateCounter = 0;
		
		rc += "\n*** CLUSTER STORAGE ***:\n";
		
		trueAggregateCounter = 0;
		
		rc += "TOTAL [" + storage.keySet().size() + "] clusters\n";
		
		return rc;
	}
}
