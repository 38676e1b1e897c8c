/*
 * Defines an operator state for the clustering join. It has accessors for three
 * MotionSCUBAClusterHome maps, for the cluster storage and for the cluster grid, plus a method
 * that builds the grid from given x, y and t dimensions.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.clustersheddy;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterGrid;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterHome;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAClusterStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;

public interface SingleClusterSheddyJoinState extends OperatorState {
    public MotionSCUBAClusterHome getClusterHome();
    public MotionSCUBAClusterHome getObjectsHash();
    public MotionSCUBAClusterHome getQueriesHash();
    
    public MotionSCUBAClusterStorage getClusterStorage();
    public MotionSCUBAClusterGrid getClusterGrid();
    
    public void createGridWithSpecifiedDimensions(int gridXDim, int gridYDim, int gridTDim);
}
