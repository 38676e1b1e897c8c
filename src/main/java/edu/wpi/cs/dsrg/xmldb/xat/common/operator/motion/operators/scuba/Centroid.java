package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

/**
 * Centre of one k-means cluster. Only X and Y are kept, since DataPoint measures distance in
 * those two dimensions alone.
 */
public class Centroid {

    private double mCx;
    private double mCy;
    private SCUBAKMeansCluster mCluster;

    public Centroid (double cx, double cy) {
        mCx = cx;
        mCy = cy;
    }

    /**
     * Moves the centroid to the mean X and Y of its cluster's points. A cluster with no points
     * keeps its centroid where it is.
     */
    public void calcCentroid () {
        int numDP = mCluster.getNumDataPoints();
        if (numDP == 0)
            return;
        double tempX = 0, tempY = 0;
        for (int i = 0; i < numDP; i++) {
            tempX = tempX + mCluster.getDataPoint(i).getX();
            tempY = tempY + mCluster.getDataPoint(i).getY();
        }
        mCx = tempX / numDP;
        mCy = tempY / numDP;
    }

    public void setCluster (SCUBAKMeansCluster c) {
        mCluster = c;
    }

    public double getCx () {
        return mCx;
    }

    public double getCy () {
        return mCy;
    }

    public SCUBAKMeansCluster getCluster () {
        return mCluster;
    }
}
