/*
 * Holds the cluster structures that a cluster-based join keeps between calls: three
 * MotionSCUBAClusterHome indexes (objects, queries and all clusters), one
 * MotionSCUBAClusterStorage and one MotionSCUBAClusterGrid, all created in the constructor. The
 * getters hand out these same instances, so callers read and modify the shared state directly. The
 * grid is the only member that can be replaced after construction.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.clustersheddy;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterGrid;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterHome;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;

public class SingleClusterSheddyStateImp extends OperatorStateImp implements SingleClusterSheddyJoinState
{
    protected MotionSCUBAClusterHome objectsHash;        // indexing the objects clusters
    protected MotionSCUBAClusterHome queriesHash;        // indexing the queries clusters
    protected MotionSCUBAClusterHome clusterHome;        // indexing the clusters
    protected MotionSCUBAClusterStorage clusterStorage; // storing the clusters
    protected MotionSCUBAClusterGrid clusterGrid;      // grid of clusters
	
	public SingleClusterSheddyStateImp()
	{
        objectsHash = new MotionSCUBAClusterHome();
        queriesHash = new MotionSCUBAClusterHome();
        clusterHome = new MotionSCUBAClusterHome();
        clusterStorage = new MotionSCUBAClusterStorage();
        // The grid starts as 1 x 1 x 1 until createGridWithSpecifiedDimensions is called.
        clusterGrid = new MotionSCUBAClusterGrid(1, 1, 1);
	}
	
    /**
     * Builds a new grid rather than resizing the old one, so nothing is carried over, and a grid
     * reference obtained earlier from getClusterGrid still points at the old grid.
     */
    public void createGridWithSpecifiedDimensions(int xDim, int yDim, int tDim)
    {
        clusterGrid = new MotionSCUBAClusterGrid(xDim, yDim, tDim);
    }

	public void copyStateContent(OperatorState newstate)
	{	
	}
	
	public void clearState()
	{	
	}

	public MotionSCUBAClusterHome getClusterHome() {
		return clusterHome;
	}


	public MotionSCUBAClusterHome getObjectsHash() {
		return objectsHash;
	}


	public MotionSCUBAClusterHome getQueriesHash() {
		return queriesHash;
	}


	public MotionSCUBAClusterStorage getClusterStorage() {
		return clusterStorage;
	}


	public MotionSCUBAClusterGrid getClusterGrid() {
		return clusterGrid;
	}

}
