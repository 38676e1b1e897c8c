/*
 * Holds one k-means cluster for JCA: a Centroid that is set after construction and a Vector of
 * assigned DataPoints. addDataPoint also points each DataPoint back at this cluster, which lets
 * JCA find a point's current cluster and take it out before moving it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import java.util.Vector;

/**
 * One k-means cluster: its centroid and the data points assigned to it.
 */
public class SCUBAKMeansCluster {

    private String mName;
    private Centroid mCentroid;
    private Vector mDataPoints = new Vector();

    public SCUBAKMeansCluster (String name) {
        mName = name;
        // Stays null until setCentroid; JCA sets it in setInitialCentroids before measuring any
        // distance.
        mCentroid = null;
    }

    public void setCentroid (Centroid c) {
        mCentroid = c;
    }

    public Centroid getCentroid () {
        return mCentroid;
    }

    @SuppressWarnings("unchecked")
    public void addDataPoint (DataPoint dp) {
        dp.setCluster(this);
        mDataPoints.addElement(dp);
    }

    /**
     * Leaves the point's cluster reference unchanged; JCA adds the point to another cluster right
     * after this call, and that call resets the reference.
     */
    public void removeDataPoint (DataPoint dp) {
        mDataPoints.removeElement(dp);
    }

    public int getNumDataPoints () {
        return mDataPoints.size();
    }

    public DataPoint getDataPoint (int pos) {
        return (DataPoint) mDataPoints.elementAt(pos);
    }

    /**
     * This is the cluster's own Vector, which JCA.getClusterOutput passes to its callers.
     */
    public Vector getDataPoints () {
        return mDataPoints;
    }

    public String getName () {
        return mName;
    }
}
