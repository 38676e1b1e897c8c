/*
 * Holds one point to be clustered: its position and time, name and numeric ID, next destination
 * node, speed, boundary, and the cluster it is assigned to. Assigning a cluster through setCluster
 * also caches the point's distance to that cluster's centroid. get3DPosition turns the point into
 * a PositionSpt2D, so the cluster code can treat it like any other position update.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;

/**
 * Data Point class used for clustering.
 *
 */
public class DataPoint {
    
    private double mX;
    private double mY;
    private double mT;
    private String mObjName;
    private int mObjNumericId;
    /**
     * Null until setCluster is called, so getCluster returns null for an unassigned point.
     */
    private SCUBAKMeansCluster mCluster;
    /**
     * Cached distance to the assigned cluster's centroid. It stays 0.0 until setCluster runs, and
     * it goes stale if the centroid later moves without calcEuclideanDistance being called again.
     */
    private double mEuDt;
    public long mNextNodeX;
    public long mNextNodeY;
    public int mSpeed;
    public int mBoundary;
    
    @SuppressWarnings("hiding")
    public DataPoint (double x, double y, double t, String name, int numericID, long nextNodeX, long nextNodeY, int Speed, int Boundary) {
        mX = x;
        mY = y;
        mT = t;
        mObjName = name;
        mObjNumericId = numericID;
        mNextNodeX = nextNodeX;
        mNextNodeY = nextNodeY;
        mSpeed = Speed;

        mCluster = null;

        mBoundary = Boundary;
    }
    
    @SuppressWarnings("hiding")
    public void setCluster (SCUBAKMeansCluster cluster) {
        mCluster = cluster;
        // The distance is recomputed on every assignment, so the cluster passed in must be
        // non-null and have a centroid, or this throws.
        calcEuclideanDistance();
    }
    
    public void calcEuclideanDistance () {
        // Plain 2D Euclidean distance that ignores time, e.g. the point (3,4) against the centroid
        // (0,0) gives 5.0.
        mEuDt = Math.sqrt(Math.pow(mX - mCluster.getCentroid().getCx(), 2) + Math.pow(mY - mCluster.getCentroid().getCy(), 2));
    }

    /**
     * Uses the same formula against any centroid without touching mCluster or mEuDt, so candidate
     * centroids can be compared before an assignment.
     */
    public double testEuclideanDistance (Centroid c) {
        return Math.sqrt(Math.pow(mX - c.getCx(), 2) + Math.pow(mY - c.getCy(), 2));
    }

    public double getX () {
        return this.mX;
    }

    public double getY () {
        return this.mY;
    }

    public double getT () {
        return this.mT;
    }
    
    public SCUBAKMeansCluster getCluster () {
        return mCluster;
    }
    
    public double getCurrentEuDt() {
        return mEuDt;
    }
    
    public String getObjName() {
        return mObjName;
    }

    public int getObjNumericId() {
        return mObjNumericId;
    }

    public long getNextNodeX () {
        return mNextNodeX;
    }

    public long getNextNodeY () {
        return mNextNodeY;
    }
    
    public int getSpeed() {
        return mSpeed;
    }
    
    public int getBoundary() {
        return mBoundary;
    }
    
    public PositionSpt2D get3DPosition() {
        // The casts truncate toward zero, e.g. x 3.9 becomes 3 and x -3.9 becomes -3, while t only
        // loses precision as a float.
        return new PositionSpt2D((long)getX(), (long)getY(), (float)getT());
    }
}
