/*
 * Searches for a join plan whose memory and CPU costs both fall under the thresholds inherited
 * from MultiJoinOptimizer, starting from the min-state binary join tree. optimize costs that tree
 * and accepts it if it already qualifies. Otherwise generateMTreeEntriesFromBTree folds one join
 * child into its parent per step, building each merged entry with createNewEntryByMerging and
 * splicing it into the entry list and lookup table with mergeEntries. A step either returns on the
 * first merge that brings both totals under the thresholds or applies the merge with the highest
 * ratio of CPU saved to memory saved. The search stops when no merge can be built;
 * qualifiedmemory, qualifiedcpu and hit record an accepted plan.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDagImp;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Since Btree structure of joins always have min-state, we only need to find qualified
 * m-join/btree plans top down.
 *
 */

public class FromBTreeOptimizer extends MultiJoinOptimizer {

    /**
     * Maps the decimal string of an entryID to its MJoinEntry. It is rebuilt from the entry list
     * at the start of each search, and merged entries are added without removing the entries they
     * replace.
     */
    Hashtable entryHashTable = new Hashtable();

    /**
     * Memory cost of the accepted plan, left at 0.0 when the last optimize call found none.
     */
    double qualifiedmemory = 0.0;

    /**
     * CPU cost of the accepted plan, left at 0.0 when the last optimize call found none.
     */
    double qualifiedcpu = 0.0;

    int hit = 0;// 0 means no qualified plans are found. 1 means one is found.

    public FromBTreeOptimizer(XATDag dag) {
        super(dag);
    }

    @Override
    public XATDag optimize(XATDag olddag) {
        // Clear the results of any earlier run so that hit and the qualified costs describe only
        // this call.
        qualifiedmemory = 0.0;
        qualifiedcpu = 0.0;
        hit = 0;
        treeIsChanged = false;

        ArrayList joinentries = generateMinStateBTreeEntries();
        double btree_memorycost = computeMemoryCost(joinentries);
        double btree_cpucost = computeCPUCost(joinentries);
        // treeIsChanged is set as soon as the costs are known, whether or not a plan qualifies.
        treeIsChanged = true;
        System.out.println("btree: memory cost = " +
                btree_memorycost + " cpu cost = " +
                 btree_cpucost);
        // Both limits are inclusive here, whereas the merge search below needs totals strictly
        // lower than the thresholds.
        if (btree_memorycost <= memorythreshold &&
                btree_cpucost <= CPUthreshold) {
            XATDag newtree = new XATDagImp();
            System.out.println("find qualified btree plan:");
            System.out.println("memorycost = " +
                    btree_memorycost + " cpucost = " +
                     btree_cpucost);
            System.out.println("done!");
            qualifiedmemory = btree_memorycost;
            qualifiedcpu = btree_cpucost;
            hit = 1;
            // The returned dag is a fresh XATDagImp, and the accepted costs are recorded in the
            // fields above.
            return newtree;
        }

        // runtime cost is too large. Try some other m-Join plans.
        boolean foundqualifiedplan = generateMTreeEntriesFromBTree(joinentries,
                btree_memorycost, btree_cpucost);

        if (foundqualifiedplan) {
            XATDag newtree = new XATDagImp();
            System.out.println("done!");
            return newtree;
        }
        System.out.println("done!");
        // null means that neither the binary tree nor any merged plan met both thresholds.
        return null;

    }

    /**
     * Changes entries in place. Returns true as soon as one merge leaves both totals strictly
     * below the thresholds, after applying that merge. Otherwise it keeps applying the best-ratio
     * merge and returns false when no merge can be built or only one entry remains.
     */
    private boolean generateMTreeEntriesFromBTree(ArrayList entries,
                                                  double memoryCost,
                                                  double cpuCost) {
        MJoinEntry stateOldEntry;

        MJoinEntry mergeOldEntry;

        boolean done = false;
        int entryID;
        // New entry IDs continue from the last entry's ID and grow by one for every candidate
        // tried, so rejected candidates leave unused IDs.
        int largestEntryID = ((MJoinEntry) entries.get(entries.size() - 1)).entryID;

        // Each candidate's savings are subtracted from these starting totals.
        double oldMemoryCost = memoryCost;
        double oldCPUCost = cpuCost;
        double newmemorysaved = 0.0;
        double newcpusaved = 0.0;

        entryHashTable.clear();

        for (int i = 0; i < entries.size(); i++) {
            MJoinEntry entry = (MJoinEntry) entries.get(i);
            entryHashTable.put("" +
                    entry.entryID, entry);
        }

        MJoinEntry newInsertedEntry;

        MJoinEntry newentry = null;

        while (!done) {
            // A single entry has no join child left to merge, so the search fails.
            if (entries.size() == 1) {
                return false;
            }
            stateOldEntry = null;
            mergeOldEntry = null;
            newInsertedEntry = null;
            // Starts below any finite ratio, so the first candidate with a finite ratio is
            // recorded.
            double largestCPUToMemRatio = -Double.MAX_VALUE;

            /**
             * pick a promising combination. either there is a combination whose cpu cost saved
             * can compensate the memory usage, or there is a combination has the largest ratio of
             * (cpu cost saved)/(memory increased).
             */
            MJoinEntry currententry;
            MJoinEntry mergeEntry;

            for (int i = 0; i < entries.size(); i++) {
                currententry = (MJoinEntry) entries.get(i);

                for (int k = 0; k < currententry.childrenIDs.length; k++) {
                    // Child IDs below joinGraph.numNodes are base inputs. Only larger IDs name
                    // join entries that can be folded into their parent.
                    if (currententry.childrenIDs[k] >= joinGraph.numNodes) {
                        entryID = currententry.childrenIDs[k];
                        mergeEntry = (MJoinEntry) entryHashTable.get("" +
                                entryID);

                        largestEntryID++;

                        // k is the child's slot in the parent's inputs. null comes back when some
                        // pair of the merged inputs has no known selectivity, and that candidate
                        // is then skipped.
                        newentry = createNewEntryByMerging(currententry, mergeEntry,
                                k, largestEntryID);

                        if (newentry != null) {
                            // Savings compare the two entries being replaced against the merged
                            // one, and a negative value means the merge costs more. For example,
                            // memory 40 + 30 merged into 85 gives memorySaved = -15.
                            double memorySaved = currententry.getMemoryCost() +
                                    mergeEntry.getMemoryCost() -
                                    newentry.getMemoryCost();

                            double cpuSaved = currententry.getCPUCost() +
                                    mergeEntry.getCPUCost() -
                                    newentry.getCPUCost();

                            // The comparison is strict, so a total exactly equal to a threshold
                            // does not qualify.
                            if (oldMemoryCost - memorySaved <
                                    memorythreshold &&
                                    oldCPUCost - cpuSaved <
                                            CPUthreshold) {
                                mergeEntries(entries, currententry, mergeEntry,
                                        newentry);

                                System.out.println("Find a qualified mjointree plan.");
                                System.out.println("memory saved = " + memorySaved +
                                        " cpu increased = " + (-cpuSaved));
                                qualifiedmemory = oldMemoryCost - memorySaved;
                                qualifiedcpu = oldCPUCost - cpuSaved;
                                hit = 1;
                                return true;

                            } else {
                                // Example: cpuSaved 6 over memorySaved -2 gives -3, which loses to
                                // cpuSaved 2 over memorySaved -1 at -2.
                                double ratio = cpuSaved / memorySaved;

                                if (ratio > largestCPUToMemRatio) {
                                    largestCPUToMemRatio = ratio;
                                    stateOldEntry = currententry;
                                    mergeOldEntry = mergeEntry;
                                    newInsertedEntry = newentry;
                                    newmemorysaved = memorySaved;
                                    newcpusaved = cpuSaved;

                                    mergeEntry = null;
                                    newentry = null;
                                }
                            }
                        }
                    }
                }

                currententry = null;
            }

            // The best-ratio merge is applied even though it did not qualify, and the scan repeats
            // on the smaller list.
            if (newInsertedEntry != null) {
                mergeEntries(entries, stateOldEntry, mergeOldEntry,
                        newInsertedEntry);
            } else {
                // there is no promising combinations anymore and there is no qualified mjoin plans anymore. Failed for this query
                done = true;
            }
        }

        return false;
    }

    /**
     * Swaps the two old entries in the list for the merged one and registers it in entryHashTable.
     * It then relinks the tree: each join child of the new entry gets the new entry as parent, and
     * the parent's slot that held stateOldEntry's ID now holds the new ID.
     */
    private void mergeEntries(ArrayList entries,
                                     MJoinEntry stateOldEntry,
                                     MJoinEntry mergeOldEntry,
                                     MJoinEntry newEntry) {

        entries.remove(stateOldEntry);
        entries.remove(mergeOldEntry);
        entries.add(newEntry);

        entryHashTable.put("" +
                newEntry.entryID, newEntry);

        int temp;
        MJoinEntry centry;

        for (int n = 0; n < newEntry.childrenIDs.length; n++) {
            temp = newEntry.childrenIDs[n];

            // IDs at or above numNodes are join entries, which are looked up so their parentID can
            // be updated. Base inputs have no entry.
            if (temp >= joinGraph.numNodes) {
                centry = (MJoinEntry) entryHashTable.get("" +
                        temp);
                centry.parentID = newEntry.entryID;
            }
        }

        temp = newEntry.parentID;

        // Only a non-negative parentID is looked up. Otherwise no parent slot is relinked.
        if (temp >= 0) {
            MJoinEntry pentry = (MJoinEntry) entryHashTable.get("" +
                    temp);

            for (int n = 0; n < pentry.childrenIDs.length; n++) {
                if (pentry.childrenIDs[n] == stateOldEntry.entryID) {
                    pentry.childrenIDs[n] = newEntry.entryID;
                }
            }
        }
    }


    /**
     * Builds the entry that results from replacing input stateInputIndex of stateentry with all
     * inputs of mergeEntry, keeping their order. Example: parent inputs [0, 7, 2] with k = 1 and
     * child inputs [1, 3] give [0, 1, 3, 2], size 3 + 2 - 1 = 4. Returns null if any pair of the
     * new inputs has no entry in allselectivities.
     */
    private MJoinEntry createNewEntryByMerging(MJoinEntry stateentry,
                                               MJoinEntry mergeEntry,
                                               int stateInputIndex,
                                               int newEntryID) {
        int newsize = stateentry.inputSize + mergeEntry.inputSize - 1;
        int[] inputindex = new int[newsize];
        int[] inputstreamsize = new int[newsize];

        double[] inputrates = new double[newsize];
        double[][] selectivities = new double[newsize][newsize];

        for (int x = 0; x < stateInputIndex; x++) {
            inputindex[x] = stateentry.childrenIDs[x];
            inputstreamsize[x] = stateentry.childrenstreamsizes[x];
            inputrates[x] = stateentry.inputRates[x];
        }

        for (int x = 0; x < mergeEntry.inputSize; x++) {
            inputindex[x + stateInputIndex] = mergeEntry.childrenIDs[x];
            inputstreamsize[x + stateInputIndex] = mergeEntry.childrenstreamsizes[x];
            inputrates[x + stateInputIndex] = mergeEntry.inputRates[x];
        }

        // Inputs after the replaced slot shift right by mergeEntry.inputSize - 1 positions.
        for (int x = stateInputIndex + 1; x < stateentry.inputSize; x++) {
            inputindex[x + mergeEntry.inputSize - 1] = stateentry.childrenIDs[x];
            inputstreamsize[x + mergeEntry.inputSize - 1] = stateentry.childrenstreamsizes[x];
            inputrates[x + mergeEntry.inputSize - 1] = stateentry.inputRates[x];
        }

        Object temp;

        for (int i = 0; i < inputindex.length; i++) {
            selectivities[i][i] = 1.0;

            for (int j = i + 1; j < inputindex.length; j++) {
                // allselectivities is looked up under an "a b" key in either order, and its values
                // are parsed from strings. The first order found wins.
                if ((temp = allselectivities.get(("" +
                        inputindex[i]) + (" " + inputindex[j]))) != null) {
                    selectivities[i][j] = Double.parseDouble((String) temp);
                    selectivities[j][i] = Double.parseDouble((String) temp);
                } else if ((temp = allselectivities.get(("" +
                        inputindex[j]) + (" " + inputindex[i]))) != null) {
                    selectivities[i][j] = Double.parseDouble((String) temp);
                    selectivities[j][i] = Double.parseDouble((String) temp);
                } else {
                    // no known selectivity for this pair of inputs
                    return null;
                }
            }
        }

        MJoinEntry newentry = new MJoinEntry(newEntryID, inputindex,
                inputstreamsize,
                joinGraph.timeWindow, null);
        newentry.setInputRates(inputrates);
        newentry.setSelectivities(selectivities);

        // The calculate calls run only after the rates and selectivities above have been set.
        newentry.calculateProbeOrders();
        newentry.calculateOutputRate();
        newentry.calculateCPUCost();
        newentry.calculateMemoryCost();

        // The merged entry takes the parent's place in the tree, so it inherits the parent's own
        // parent link.
        newentry.parentID = stateentry.parentID;

        return newentry;
    }
}
