/*
 * Collects cluster-join counters and timestamps in public fields that other code fills in, and
 * formats them together with the base class statistics. SCUBAStatisticsToString builds a labelled
 * multi-line report, ShortSCUBAStatisticsToString builds one tab-separated row, and
 * ShortSCUBAStatisticsHeaderToString builds the matching column titles. The row and header must
 * list their columns in the same order.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion;

public class MotionSCUBAStatisticsGatherer extends MotionStatisticsGatherer
{
    /**
     * Counters for clusters and for members that stay in or leave their cluster. The formatting
     * methods print them as they are.
     */
    public int numberOfClustersAtTheBeginningOfExecution;
    public int numberOfClustersBeingJoined;
    public int numberOfClustersAtTheEndOfExecution;
    public int numberOfNewClustersCreated;
    public int numberOfClustersDissolved;
    public int numberOfSingleMemberClusters;
    public int numberOfMultiMemberClusters;
    public int numberOfObjectsStayedInParentCluster;
    public int numberOfQueriesStayedInParentCluster;
    public int numberOfObjectsLeftParentCluster;
    public int numberOfQueriesLeftParentCluster;
    /**
     * Start/end timestamp pairs, which are reported only as end minus start.
     */
    public double timeClusterMaintenanceStart;
    public double timeClusterMaintenanceEnd;
    public double timeBeginOfflineClustering;
    public double timeEndOfflineClustering;
    public double timeBeginKMeansClustering;
    public double timeEndKMeansClustering;
    /**
     * A running total, subtracted from the join interval to give the clean join time in the short
     * row.
     */
    public double timeTotalDuplicateElimination;
    public double timeCleanJoinTimeWithoutDuplicateElimination;
    public int numberOfClustersOverlappingWithMoreThanOneGridCell;

    public String SCUBAStatisticsToString()
    {
        // The base statistics are read before super.ResetStatistics() runs. That call is the base
        // class's own method, so it cannot touch the counters declared here, and they stay set
        // after formatting.
        String rs = super.DiscreteStatisticsToString();
        super.ResetStatistics();

        // Prints only some of the fields. The counts at the beginning and end of execution,
        // duplicate elimination, grid overlap and the clustering times appear only in the short
        // row.
        rs += "Number of clusters being joined [" + numberOfClustersBeingJoined + "]\n";
        rs += "Number of new clusters created [" + numberOfNewClustersCreated + "]\n";
        rs += "Number of clusters dissolved [" + numberOfClustersDissolved + "]\n";
        rs += "Number of single-member clusters [" + numberOfSingleMemberClusters + "]\n";
        rs += "Number of multi-member clusters [" + numberOfMultiMemberClusters + "]\n";
        rs += "Number of objects stayed in parent cluster [" + numberOfObjectsStayedInParentCluster + "]\n";
        rs += "Number of queries stayed in parent cluster [" + numberOfQueriesStayedInParentCluster + "]\n";
        rs += "Number of objects left parent cluster [" + numberOfObjectsLeftParentCluster + "]\n";
        rs += "Number of queries left parent cluster [" + numberOfQueriesLeftParentCluster + "]\n";
        rs += "Total time for cluster maintenance [" + (timeClusterMaintenanceEnd - timeClusterMaintenanceStart) + "]\n";

        return rs;
    }

    public String ShortSCUBAStatisticsToString()
    {
        // Starts with the base row plus a tab, so these columns follow the base columns.
        String rs = super.ShortDiscreteStatisticsToString() + "\t";
        super.ResetStatistics();

        rs += numberOfClustersAtTheBeginningOfExecution + "\t";
        rs += numberOfClustersBeingJoined + "\t";
        rs += numberOfClustersAtTheEndOfExecution + "\t";
        rs += numberOfNewClustersCreated + "\t";
        rs += numberOfClustersDissolved + "\t";
        rs += numberOfSingleMemberClusters + "\t";
        rs += numberOfMultiMemberClusters + "\t";
        rs += numberOfObjectsStayedInParentCluster + "\t";
        rs += numberOfQueriesStayedInParentCluster + "\t";
        rs += numberOfObjectsLeftParentCluster + "\t";
        rs += numberOfQueriesLeftParentCluster + "\t";
        rs += (timeClusterMaintenanceEnd - timeClusterMaintenanceStart) + "\t";
        rs += timeTotalDuplicateElimination + "\t";
        // The clean join time is the base class's join interval minus the accumulated
        // duplicate-elimination time. Example: a join from 10 to 25 with 4 spent on duplicate
        // elimination gives 11.
        rs += ((timeJoinEnd - timeJoinStart) - timeTotalDuplicateElimination) + "\t";
        rs += numberOfClustersOverlappingWithMoreThanOneGridCell + "\t";
        rs += (timeEndOfflineClustering - timeBeginOfflineClustering) + "\t";
        rs += (timeEndKMeansClustering - timeBeginKMeansClustering) + "\t";

        return rs;
    }

    public String ShortSCUBAStatisticsHeaderToString()
    {
        // Each title here matches, in order, one value in ShortSCUBAStatisticsToString, 17 after
        // the base columns. A column added to one method must be added at the same place in the
        // other.
        String rs = super.ShortDiscreteStatisticsHeaderToString() + "\t";

        rs += "# Clusters at the Beginning of Interval Execution\t";
        rs += "# Clusters Being Joined\t";
        rs += "# Clusters at the End of Interval Execution\t";
        rs += "# Clusters Created\t";
        rs += "# Clusters Dissolved\t";
        rs += "# Single Member Clusters\t";
        rs += "# Multi Member Clusters\t";
        rs += "# Objects Stayed In Cluster\t";
        rs += "# Queries Stayed In Cluster\t";
        rs += "# Objects Left Cluster\t";
        rs += "# Queries Left Cluster\t";
        rs += "Total time for Cluster Maintenance\t";
        rs += "Total time for Duplicate Elimination (DE)\t";
        rs += "Total time for Clean Join (DE excluded)\t";
        rs += "# of clusters overlapping with more than one grid cell\t";
        rs += "Total time Offline Clustering\t";
        rs += "Total time KMeans Clustering\t";

        return rs;
    }
}
