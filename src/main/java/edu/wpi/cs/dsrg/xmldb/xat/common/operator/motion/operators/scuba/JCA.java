package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import java.util.Vector;

/**
 * K-means clustering of DataPoints on X and Y. The k starting centroids are spread evenly along
 * the diagonal of the points' bounding box; each iteration moves every point to its nearest
 * centroid and then recomputes the centroids from their points.
 */
public class JCA {

    private SCUBAKMeansCluster[] clusters;
    private int mIter;
    private Vector mDataPoints;

    public JCA (int k, int iter, Vector dataPoints) {
        clusters = new SCUBAKMeansCluster[k];
        for (int i = 0; i < k; i++) {
            clusters[i] = new SCUBAKMeansCluster("Cluster" + i);
        }
        this.mIter = iter;
        this.mDataPoints = dataPoints;
    }

    /**
     * Runs the clustering. Points that a pass leaves in the same cluster are not moved; when no
     * point moves in a pass the later iterations are skipped.
     */
    public void startAnalysis () {
        if (mDataPoints.size() == 0 || clusters.length == 0)
            return;
        setInitialCentroids();

        for (int n = 0; n < mIter; n++) {
            boolean moved = false;
            for (int i = 0; i < mDataPoints.size(); i++) {
                DataPoint dp = (DataPoint) mDataPoints.elementAt(i);
                SCUBAKMeansCluster nearest = clusters[0];
                double minDistance = dp.testEuclideanDistance(clusters[0].getCentroid());
                for (int j = 1; j < clusters.length; j++) {
                    double d = dp.testEuclideanDistance(clusters[j].getCentroid());
                    if (d < minDistance) {
                        minDistance = d;
                        nearest = clusters[j];
                    }
                }
                if (dp.getCluster() != nearest) {
                    if (dp.getCluster() != null)
                        dp.getCluster().removeDataPoint(dp);
                    nearest.addDataPoint(dp);
                    moved = true;
                }
            }
            for (int j = 0; j < clusters.length; j++) {
                clusters[j].getCentroid().calcCentroid();
            }
            if (!moved)
                break;
        }
    }

    private void setInitialCentroids () {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < mDataPoints.size(); i++) {
            DataPoint dp = (DataPoint) mDataPoints.elementAt(i);
            minX = Math.min(minX, dp.getX());
            minY = Math.min(minY, dp.getY());
            maxX = Math.max(maxX, dp.getX());
            maxY = Math.max(maxY, dp.getY());
        }
        for (int j = 0; j < clusters.length; j++) {
            double f = (clusters.length == 1) ? 0.5 : (double) j / (clusters.length - 1);
            Centroid c = new Centroid(minX + f * (maxX - minX), minY + f * (maxY - minY));
            c.setCluster(clusters[j]);
            clusters[j].setCentroid(c);
        }
    }

    /**
     * One Vector of DataPoints per cluster, in cluster order; a cluster that got no point gives an
     * empty Vector.
     */
    public Vector[] getClusterOutput () {
        Vector[] v = new Vector[clusters.length];
        for (int i = 0; i < clusters.length; i++) {
            v[i] = clusters[i].getDataPoints();
        }
        return v;
    }
}
