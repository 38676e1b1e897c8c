/*
 * Looks for a join plan under the memory and CPU thresholds, starting from one m-join over every
 * base input. optimize costs that m-join and accepts it if both costs are within the limits.
 * Otherwise it builds the root MJoinEntry and, when the memory cost is under its limit, hands it
 * to generateMTreeEntriesFromMJoin. That method keeps a graph of input pairs as Edge objects and
 * repeatedly splits one pair off the root into a two-input child join. It picks the first split
 * that meets both limits, or else the split with the best ratio of CPU saved to memory added. The
 * edge graph is then rewritten so the split pair acts as one node, and each split adds one entry
 * to the list.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDagImp;

import java.util.ArrayList;

/**
 * Starts from a single m-join over all inputs and splits it into smaller joins
 * until a plan meets the memory and cpu thresholds.
 *
 */

public class FromMJoinOptimizer extends MultiJoinOptimizer {

    /**
     * Memory cost of the accepted plan, left at 0.0 when none was found.
     */
    double qualifiedmemory = 0.0;

    /**
     * CPU cost of the accepted plan, left at 0.0 when none was found.
     */
    double qualifiedcpu = 0.0;

    int hit = 0;// 0 means no qualified plans are found. 1 means one is found.

    public FromMJoinOptimizer(XATDag dag) {
        super(dag);
    }

    /**
     * Splits the m-join operator step by step into a tree of smaller joins.
     * @param entries   List containing a m-join operator as its first entry.
     * @param memoryCost    memory cost of the m-join plan
     * @param cpuCost   cpu cost of the m-join plan
     * @return boolean indicating if a plan meeting both thresholds has been found
     */
    private boolean generateMTreeEntriesFromMJoin(ArrayList entries, double memoryCost,
                                                  double cpuCost) {
        // Running totals that each applied split adjusts. Their final values decide the result.
        double totalMemoryCost = memoryCost;
        double totalCPUCost = cpuCost;

        ArrayList edgelist = new ArrayList();
        // add edges to the graph according to its selectivities.
        double[][] selectivities = joinGraph.getSelectivities();
        double[] rates = joinGraph.getArrivalRates();
        long timewindow = joinGraph.getTimeWindow();

        // If the use of cartesian products is ALLOWED; all possible pairs are maintained
        if (joinGraph.getUseCartesianProductStatus()) {
            for (int i = 0; i < selectivities.length; i++) {
                for (int j = i + 1; j < selectivities.length; j++) {
                    Edge edge = new Edge(i, j, rates[i], rates[j], selectivities[i][j]);
                    edgelist.add(edge);
                }
            }
        }
        // If the use of cartesian products is UNALLOWED; only the 'real' join pairs are maintained
        else {
            for (int i = 0; i < selectivities.length; i++) {
                for (int j = i + 1; j < selectivities.length; j++) {
                    if (selectivities[i][j] < 1) {                          // Cartesian pairs are shown by a selectivity=1
                        Edge edge = new Edge(i, j, rates[i], rates[j], selectivities[i][j]);
                        edgelist.add(edge);
                    }
                }
            }
        }
        // convert m-joins to binary joins.

        int minJoinID = rates.length;
        // Child joins take IDs counting up from the number of base inputs, one per candidate
        // tried, so rejected candidates leave unused IDs. The parent is always created with ID 0.
        int joinID = minJoinID;

        boolean done = false;

        // Splitting stops once a qualifying split is found or fewer than two edges remain.
        while (edgelist.size() > 1 && !done) {
            Edge pickedEdge = null;
            MJoinEntry newCEntry = null;
            MJoinEntry newPEntry = null;
            double newmemoryincreased = 0.0;
            double newcpusaved = 0.0;

            // use ratio to pick a good tree
            double largestCPUToMemoryRatio = -Double.MAX_VALUE;

            // current root entry
            MJoinEntry rootJoinEntry = (MJoinEntry) entries.get(0);
            // The current root is read from index 0 of entries, where each applied split puts the
            // new parent.
            double[] rootInputRates = rootJoinEntry.inputRates;
            double[][] rootSelectivities = rootJoinEntry.selectivities;
            int rootInputSize = rootJoinEntry.inputSize;
            int[] rootInputIDs = rootJoinEntry.childrenIDs;
            int[] rootstreamsizes = rootJoinEntry.childrenstreamsizes;

            for (int i = 0; i < edgelist.size(); i++) {
                Edge currentedge = (Edge) edgelist.get(i);

                // Each edge is tried as a two-input child join with self-selectivities of 1 and
                // the edge's own rates, stream sizes and selectivity.
                double[][] selectivitymatrix = new double[2][2];
                double[] arrivalrates = new double[2];

                selectivitymatrix[0][1] = currentedge.selectivity;
                selectivitymatrix[1][0] = currentedge.selectivity;
                selectivitymatrix[0][0] = 1.0;
                selectivitymatrix[1][1] = 1.0;
                arrivalrates[0] = currentedge.rate1;
                arrivalrates[1] = currentedge.rate2;

                int[] inputIDs = new int[2];
                int[] inputstreamsizes = new int[2];

                inputIDs[0] = currentedge.v1;
                inputIDs[1] = currentedge.v2;
                inputstreamsizes[0] = currentedge.streamsize1;
                inputstreamsizes[1] = currentedge.streamsize2;

                // child join over the two inputs of the edge
                MJoinEntry newChildJoinEntry = new MJoinEntry(joinID, inputIDs, inputstreamsizes,
                        timewindow, null);

                // The counter advances for every candidate, not only for each applied split.
                joinID++;

                newChildJoinEntry.setInputRates(arrivalrates);
                newChildJoinEntry.setSelectivities(selectivitymatrix);
                newChildJoinEntry.setTimeWindow(joinGraph.timeWindow);
                newChildJoinEntry.calculateProbeOrders();
                newChildJoinEntry.calculateCPUCost();
                newChildJoinEntry.calculateMemoryCost();
                newChildJoinEntry.calculateOutputRate();

                newChildJoinEntry.parentID = 0;// the new parent has ID 0

                // The parent loses the two edge inputs and gains the child, so it has one input
                // fewer than the root.
                int inputsize = (rootJoinEntry.inputSize - 1);

                selectivitymatrix = new double[inputsize][inputsize];

                arrivalrates = new double[inputsize];
                inputIDs = new int[inputsize];
                inputstreamsizes = new int[inputsize];

                // parent join over the remaining inputs plus the child join

                selectivitymatrix = new double[inputsize][inputsize];
                double newselectivity = 1.0;

                int counter = 0;
                int rowcounter = 0;
                int columncounter = 0;
                // Rows are built only for inputs that stay in the parent. A kept input's
                // selectivity to the child is the product of its selectivities to the two split
                // inputs. For example, with root inputs [0, 1, 2, 3] and edge (1, 2), input 0 gets
                // s01 * s02 toward the child.
                for (int k = 0; k < rootInputSize; k++) {

                    if ((rootInputIDs[k] != currentedge.v1) && (rootInputIDs[k] != currentedge.v2)) {

                        arrivalrates[counter] = rootInputRates[k];
                        inputIDs[counter] = rootInputIDs[k];
                        inputstreamsizes[counter] = rootstreamsizes[k];
                        counter++;

                        newselectivity = 1.0;
                        columncounter = 0;
                        for (int c = 0; c < rootInputSize; c++) {
                            if ((rootInputIDs[c] != currentedge.v1) && (rootInputIDs[c] != currentedge.v2)) {
                                selectivitymatrix[rowcounter][columncounter] = rootSelectivities[k][c];
                                columncounter++;
                            } else {
                                newselectivity = newselectivity * rootSelectivities[k][c];
                            }
                        }

                        // columncounter now equals the number of kept inputs, which is the child's
                        // slot when both edge ends are root inputs. The product fills that cell
                        // and its mirror.
                        selectivitymatrix[rowcounter][columncounter] = newselectivity;
                        selectivitymatrix[columncounter][rowcounter] = newselectivity;
                        // Sets the diagonal cell to 1 regardless of the value copied from the
                        // root.
                        selectivitymatrix[rowcounter][rowcounter] = 1.0;
                        rowcounter++;
                    }
                }

                // The child fills the last slot and feeds the parent at the child's output rate.
                arrivalrates[inputsize - 1] = newChildJoinEntry.getOutputRate();
                inputIDs[inputsize - 1] = newChildJoinEntry.entryID;
                inputstreamsizes[inputsize - 1] = newChildJoinEntry.numOfStreams;

                // Mirror the last column into the last row so the matrix is symmetric.
                for (int c = 0; c < inputsize - 1; c++) {
                    selectivitymatrix[inputsize - 1][c] = selectivitymatrix[c][inputsize - 1];
                }
                selectivitymatrix[inputsize - 1][inputsize - 1] = 1.0;

                MJoinEntry newParentJoinEntry = new MJoinEntry(0, inputIDs, inputstreamsizes,
                        timewindow, null);

                newParentJoinEntry.setInputRates(arrivalrates);

                newParentJoinEntry.setSelectivities(selectivitymatrix);
                newParentJoinEntry.setTimeWindow(joinGraph.timeWindow);
                newParentJoinEntry.calculateProbeOrders();
                newParentJoinEntry.calculateCPUCost();
                newParentJoinEntry.calculateMemoryCost();
                newParentJoinEntry.calculateOutputRate();

                // Compares the child plus the new parent against the root they would replace. For
                // example, root memory 50, child 20 and parent 40 give memoryIncreased 10.
                double memoryIncreased = newChildJoinEntry.getMemoryCost() +
                        newParentJoinEntry.getMemoryCost() -
                        rootJoinEntry.getMemoryCost();

                double cpuSaved = rootJoinEntry.getCPUCost() -
                        newChildJoinEntry.getCPUCost() -
                        newParentJoinEntry.getCPUCost();

                // A higher ratio means more CPU saved per unit of memory added. This pick happens
                // before the threshold check, which overrides it.
                double ratio = (cpuSaved / memoryIncreased);

                if (ratio > largestCPUToMemoryRatio) {
                    largestCPUToMemoryRatio = ratio;
                    pickedEdge = currentedge;
                    newCEntry = newChildJoinEntry;
                    newPEntry = newParentJoinEntry;
                    newmemoryincreased = memoryIncreased;
                    newcpusaved = cpuSaved;
                }

                // Strict limits: the first split whose totals fall below both thresholds ends the
                // search at once.
                if ((totalMemoryCost + memoryIncreased < memorythreshold) &&
                        (totalCPUCost - cpuSaved < CPUthreshold)) {
                    pickedEdge = currentedge;
                    newCEntry = newChildJoinEntry;
                    newPEntry = newParentJoinEntry;
                    done = true;
                    break;
                }
            }

            // update the graph.
            for (int x = 0; x < edgelist.size(); x++) {
                // The picked edge is removed. Every other edge that shares one end with it has
                // that end redirected to the child, with the summed stream count and a rate of the
                // picked edge's weight times timewindow divided by 1000. Because of the else-if
                // chain, only the first matching end is redirected.
                Edge nextedge = (Edge) edgelist.get(x);
                if (nextedge == pickedEdge) {
                    edgelist.remove(nextedge);
                    // Step back so the edge that shifted into this index is not skipped.
                    x--;
                } else if (nextedge.v1 == pickedEdge.v1) {

                    nextedge.v1 = newCEntry.entryID;
                    nextedge.streamsize1 = pickedEdge.streamsize1 + pickedEdge.streamsize2;
                    nextedge.rate1 = pickedEdge.weight * timewindow / 1000.0;
                    nextedge.updateWeight();
                } else if (nextedge.v1 == pickedEdge.v2) {
                    nextedge.v1 = newCEntry.entryID;
                    nextedge.streamsize1 = pickedEdge.streamsize1 + pickedEdge.streamsize2;
                    nextedge.rate1 = pickedEdge.weight * timewindow / 1000.0;
                    nextedge.updateWeight();
                } else if (nextedge.v2 == pickedEdge.v1) {
                    nextedge.v2 = newCEntry.entryID;
                    nextedge.streamsize2 = pickedEdge.streamsize1 + pickedEdge.streamsize2;
                    nextedge.rate2 = pickedEdge.weight * timewindow / 1000.0;
                    nextedge.updateWeight();
                } else if (nextedge.v2 == pickedEdge.v2) {
                    nextedge.v2 = newCEntry.entryID;
                    nextedge.streamsize2 = pickedEdge.streamsize1 + pickedEdge.streamsize2;
                    nextedge.rate2 = pickedEdge.weight * timewindow / 1000.0;
                    nextedge.updateWeight();
                }
            }

            for (int x = 0; x < edgelist.size(); x++) {
                // Redirection can leave two edges on the same pair, and they are folded into one
                // whose selectivity is the product of both. For example, after splitting (1, 2)
                // into child 7, edges (1, 3) and (3, 2) both join 7 and 3 and merge with
                // selectivity s13 * s32.
                Edge edge1 = (Edge) edgelist.get(x);

                for (int y = x + 1; y < edgelist.size(); y++) {
                    Edge edge2 = (Edge) edgelist.get(y);
                    if ((edge1.v1 == edge2.v1 && edge1.v2 == edge2.v2) ||
                            (edge1.v1 == edge2.v2 && edge1.v2 == edge2.v1)) {

                        edge1.selectivity *= edge2.selectivity;
                        edge1.updateWeight();

                        edgelist.remove(y);

                        // Only the first duplicate of edge1 is removed during each pass over x.
                        break;
                    }
                }
            }

            // update the tree
            entries.remove(0);
            // The new parent replaces the root at index 0 and the child is appended, so index 0
            // stays the root.
            entries.add(0, newPEntry);
            entries.add(newCEntry);

            // Recomputed from the picked entries, because the loop variables hold the last
            // candidate tried.
            double memoryIncreased = newCEntry.getMemoryCost() +
                    newPEntry.getMemoryCost() -
                    rootJoinEntry.getMemoryCost();

            double cpuSaved = rootJoinEntry.getCPUCost() -
                    newCEntry.getCPUCost() -
                    newPEntry.getCPUCost();

            totalMemoryCost += memoryIncreased;
            totalCPUCost -= cpuSaved;

            // When the split joined an earlier child join, that entry now sits under the new
            // child, so its parentID is updated.
            if ((pickedEdge.v1 >= minJoinID) || (pickedEdge.v2 >= minJoinID)) {
                MJoinEntry entry;
                for (int x = 0; x < entries.size(); x++) {
                    entry = (MJoinEntry) entries.get(x);

                    if ((entry.entryID == pickedEdge.v1) ||
                            (entry.entryID == pickedEdge.v2)) {
                        entry.parentID = newCEntry.entryID;
                    }
                }
            }

        }

        // The accumulated totals are checked against strict limits, both after a qualifying split
        // and after the edges run out.
        if ((totalMemoryCost < memorythreshold) &&
                (totalCPUCost < CPUthreshold)) {
            System.out.println("\nFound a qualified mjointree plan");
            System.out.println("memorycost = " +
                    totalMemoryCost);
            System.out.println("cpucost = " +
                    totalCPUCost);
            qualifiedmemory = totalMemoryCost;
            qualifiedcpu = totalCPUCost;
            hit = 1;

            return true;
        }

        return false;
    }

    @Override
    public XATDag optimize(XATDag olddag) {

        // Clear earlier results so that hit and the qualified costs describe only this call.
        treeIsChanged = false;
        qualifiedmemory = 0.0;
        qualifiedcpu = 0.0;
        hit = 0;

        // The m-join's CPU cost comes from the generated probe orders and their probe
        // selectivities. Memory cost is computed separately.
        int[][] joinOrders = joinGraph.generateJoinOrders();
        double[][] joinSelectivities = joinGraph.computeProbeSelectivityMatrix(joinOrders);
        double mjoin_memorycost = computeMJoinMemoryCost();
        double mjoin_cpucost = computeMJoinCPUCost(joinOrders, joinSelectivities);

        System.out.println("mjoin: memory cost = " +
                mjoin_memorycost + " cpu cost = " +
                 mjoin_cpucost);

        // The limits are inclusive here, unlike the strict ones the split search uses.
        if (mjoin_memorycost <= memorythreshold &&
                mjoin_cpucost <= CPUthreshold) {
            XATDag newtree = new XATDagImp();
            System.out.println("find a qualified mjoin plan:");
            System.out.println("memorycost = " +
                    mjoin_memorycost + " cpucost = " +
                     mjoin_cpucost);
            System.out.println("done!");
            qualifiedmemory = mjoin_memorycost;
            qualifiedcpu = mjoin_cpucost;
            hit = 1;
            return newtree;
        }
        ArrayList entries = new ArrayList();

        // create root
        int[] inputindex = new int[joinGraph.numNodes];
        int[] inputstreamsize = new int[joinGraph.numNodes];

        // Each base input is its own child with one stream, and the root takes ID
        // joinGraph.numNodes.
        for (int n = 0; n < joinGraph.numNodes; n++) {
            inputindex[n] = n;
            inputstreamsize[n] = 1;
        }
        MJoinEntry mjoinentry =
                new MJoinEntry(joinGraph.numNodes, inputindex, inputstreamsize,
                        joinGraph.timeWindow, null);

        mjoinentry.setSelectivities(joinGraph.selectivities);
        mjoinentry.setInputRates(joinGraph.arrivalRates);
        mjoinentry.calculateOutputRate();
        mjoinentry.setProbeOrders(joinOrders);
        mjoinentry.setProbeSelectivities(joinSelectivities);
        // Costs are set from the values computed above rather than recalculated.
        mjoinentry.setMemoryCost(mjoin_memorycost);
        mjoinentry.setCPUCost(mjoin_cpucost);
        entries.add(mjoinentry);

        // Splitting is tried only when the m-join's memory cost is strictly below the limit.
        // Otherwise null is returned.
        if (mjoin_memorycost < memorythreshold) {
            boolean foundqualifiedplan = this.generateMTreeEntriesFromMJoin(entries,
                    mjoin_memorycost, mjoin_cpucost);
            if (foundqualifiedplan) {
                XATDag newtree = new XATDagImp();
                System.out.println("done!");
                return newtree;
            }
            System.out.println("done!");
            return null;
        }

        System.out.println("done!");
        return null;
    }
}
