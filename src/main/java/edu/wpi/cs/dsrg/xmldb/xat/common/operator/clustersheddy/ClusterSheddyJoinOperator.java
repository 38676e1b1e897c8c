/*
 * Declares the settings a multi-queue window stream operator exposes, as matching setter and
 * getter pairs grouped into join windows, grid dimensions, similarity thresholds and load
 * shedding. The threshold group has one value for each threshold argument of the HelpClusteringImp
 * clustering methods. setState hands the operator a SingleClusterSheddyJoinState, which carries
 * the grid, storage and cluster home that those methods update.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.clustersheddy;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;

public interface ClusterSheddyJoinOperator extends
            XATMultiQueueWindowStreamOperator {
    public void setLeftWindowSize(int leftWindowSize);
    public void setRightWindowSize(int rightWindowSize);
    public void setLeftTimestampPos(int leftPos);
    public void setRightTimestampPos(int rightPos);
    public void setDeltaJoin(int deltaJoin);
    
    public void setGridXDim(int gridXDim);
    public void setGridYDim(int gridYDim);
    public void setGridTDim(int gridTDim);
    public void setThresholdDistX(int thresholdDistX);
    public void setThresholdDistY(int thresholdDistY);
    public void setThresholdSpeed(int thresholdSpeed);
    public void setThresholdTime(int thresholdTime);
    public void setIsThresholdDestEnabled(boolean isThresholdDestEnabled);
    /**
     * Passed as text; SimilarityImp.translateDestThresholdType turns such a string into its
     * numeric type and reads any unrecognised value as precise.
     */
    public void setThresholdDestType(String thresholdDestType);
    public void setThresholdDestApproxDist(int thresholdDestApproxDist);
    
    public void setIsLoadSheddingEnabled(boolean isLoadSheddingEnabled);
    /**
     * Both shedding policies are named by free strings; no set of allowed values is fixed by this
     * interface.
     */
    public void setLoadSheddingWhichClustersPolicy(String loadSheddingWhichClustersPolicy);
    public void setLoadSheddingHowMuchPerClusterPolicy(String loadSheddingHowMuchPerClusterPolicy);
    public void setDeltaLoadShed(int deltaLoadShed);
    public void setRangeQuerySize(int rangeQuerySize);

    /**
     * The state object supplies the cluster grid, storage and home that HelpClusteringImp's
     * methods take as separate arguments.
     */
    public void setState(SingleClusterSheddyJoinState state);
    
    public int getLeftWindowSize();
    public int getRightWindowSize();
    public int getLeftTimestampPos();
    public int getRightTimestampPos();
    public int getDeltaJoin();    
    
    public int getGridXDim();
    public int getGridYDim();
    public int getGridTDim();
    public int getThresholdDistX();
    public int getThresholdDistY();
    public int getThresholdSpeed();
    public int getThresholdTime();
    public boolean getIsThresholdDestEnabled();
    public String getThresholdDestType();
    public int getThresholdDestApproxDist();

    public boolean getIsLoadSheddingEnabled();
    public String getLoadSheddingWhichClustersPolicy();
    public String getLoadSheddingHowMuchPerClusterPolicy();
    public int getDeltaLoadShed();
    public int getRangeQuerySize();
    
}
