/*
 * Stores the tuples of one stream and answers probes on them, in one of two modes that init
 * builds: PriorityHashTreeIndex objects (IMP mode), one per partition when partitioned, or
 * MultiHashKeyIndex slots, one per chosen key set, kept per partition or over all tuples. Insert
 * reads a tuple's partition number from its last cell and, when partitioned, starts a new
 * partition when that number grows. PurgeTuple drops partitions that fall behind the window.
 * ProbeMulti turns probe tuples into a punctuation with wildcards on unprobed columns, probes the
 * partitions in the window and keeps only results built no later than the probe. Between
 * startExhaustiveAssessment and endExhaustiveAssessment, ProbeMulti counts probes per key set or
 * per query pattern (a bitmask of probed columns); the end call then picks new indexes, either the
 * most probed key sets or an ExhaustiveEnum layout handed to UpdateIndex, which may migrate stored
 * tuples. The mode setters must run before init.
 */
package edu.wpi.cs.dsrg.STeM.Partition;

import edu.wpi.cs.dsrg.STeM.Partition.IMPIndex.HashFunction;
import edu.wpi.cs.dsrg.STeM.Partition.IMPIndex.MultiHashKeyIndex;
import edu.wpi.cs.dsrg.STeM.Partition.IMPIndex.PriorityHashTreeIndex;
import edu.wpi.cs.dsrg.STeM.Partition.IMPIndex.TempHashEntry;
import edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic.ExhaustiveEnum;
import edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic.IndexConfig;
import edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic.QueryPattern;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class STeMPartitionData {

    /**
     * Set by SetMaxWindowSize; the index windows are taken from MAX_PARTITION_WINDOW_SIZE instead.
     */
    int MAX_WINDOW_SIZE = 250;
    /**
     * Partitioned non-IMP mode: partition number to its MultiHashKeyIndex slots, where slot i
     * indexes the key set at position i of that partition's own key list.
     */
    private HashMap<Integer, ArrayList<MultiHashKeyIndex>> StoredTuples;
    /**
     * The same slot layout over all tuples when partitions are off; MigrateTuples rebuilds it.
     */
    private ArrayList<MultiHashKeyIndex> CompleteStoredTuples;
    /**
     * One layout per index slot; newHashIndexes copies them into each new partition, and
     * endExhaustiveAssessment rewrites their columns and hash factors in place.
     */
    private ArrayList<HashIndexData> CurrentHashIndexData;
    int intNumIndexes;
    /**
     * Key sets as lists of column positions; a key set's number is its position in this list, and
     * probes name key sets by that number.
     */
    ArrayList<ArrayList<Integer>> HashKeyIndex;
    /**
     * Key set numbers indexed now, in slot order.
     */
    ArrayList<Integer> CurrentHashKeys;
    /**
     * Key sets picked by the last assessment; Insert adopts them when the next partition starts,
     * and MigrateTuples adopts them at once.
     */
    ArrayList<Integer> NextHashKeys;
    int intSTREAMId;
    /**
     * All stored tuples in arrival order, used when partitions are off.
     */
    TupleQueue CompleteTupleList;
    /**
     * Per-partition queues in arrival order; PurgeTuple empties and removes them.
     */
    HashMap<Integer, TupleQueue> TupleList;
    /**
     * Raised by every Insert and lowered as tuples are purged; ProbeMulti returns null and
     * PurgeTuple does nothing while it is 0.
     */
    int intCurrNumberofStoredTuples = 0;
    /**
     * Partitions in ascending number order, oldest at the head, since one is enqueued only when a
     * higher number arrives.
     */
    PartitionListQueue PartitionList;
    /**
     * Newest partition number seen; init makes it 1 in partitioned non-IMP mode.
     */
    int currentPartitionNumber = 0;
    /**
     * Oldest partition number still kept; PurgeTuple drops from it and the IMP probe starts at the
     * head node when the window begins here.
     */
    int earliestPartitionNumber = 1;
    /**
     * How many of the newest partitions are probed and kept; every new index also gets it as its
     * window and tuple limit.
     */
    int MAX_PARTITION_WINDOW_SIZE = 2;
    int MAX_PARTITION_SIZE = 800;
    boolean bPartition = true;
    /**
     * Layout chosen by UpdateIndex and not yet in use; Insert builds the next partition's index
     * from it and then sets it back to null.
     */
    PriorityHashTreeIndex NextIMPIndex;
    /**
     * Index that Insert adds tuples to in IMP mode.
     */
    PriorityHashTreeIndex IMPIndex;
    /**
     * Query cost of the layout last chosen by the two-argument endExhaustiveAssessment; the cost
     * trigger compares new costs with it.
     */
    float pIMPIndexCost;
    /**
     * Pattern weights at that last selection, compared by the frequency trigger.
     */
    QueryPattern[] IMPIndexqp;
    boolean bImpIndex = false;
    boolean bLimitedNumberOfIndices = false;
    int nNumLimitedIndices = 0;
    boolean bDoesAssessment = true;
    /**
     * Count per query pattern id, used when neither SRIA nor HHH counting is on.
     */
    float[] FreqQueryPatterns;
    boolean bFirstAssessment = true;
    /**
     * Cost per comparison and per hash fed to ExhaustiveEnum; computeComparisoncost and
     * computeHashcost can replace the values init sets.
     */
    double dComparisoncost;
    double dHashCost;
    /**
     * Per key set number, how many probes asked for it during the current assessment.
     */
    private ArrayList<Integer> AccessModuleIndexAssessment;
    /**
     * Query pattern id to its counted IndexAssessment during an assessment.
     */
    private HashMap<Integer, IndexAssessment> SRIA;
    private boolean bStoreActualSRIA = false;
    private HashMap<Integer, IndexAssessment> actualSRIA;
    private String strStoreActualIndicesFile;
    private boolean bStoreComparisonTime = false;
    private String strStoreComparisonTimeFile;
    private boolean bSRIA = true;
    private boolean bHH = false;
    /**
     * Bucket number for pruning: it rises by one every 1 / dHHErrorRate query requests, and
     * entries whose count plus delta falls below it are pruned.
     */
    private int nBucketId = 0;
    private double dHHErrorRate = 0.01;
    private double dCostFactorSignificance = 0.4;
    private boolean bHHH = true;
    /**
     * HHH mode: counted patterns not contained in any pattern first seen after them; PruneHHH
     * folds these leaves into parent patterns.
     */
    private ArrayList<IndexAssessment> LatticeLeafNodes;
    private boolean bCombineNodesByPickingOne = true;
    private boolean bPickParentWithHighestFreq = false;
    private boolean bExhaustiveAssessment = false;
    /**
     * Set by init to 2^nNumCols - 1, one per nonempty column set: 255 for 8 columns.
     */
    private int nNumQueryPatterns = 0;
    private int nNumCols = 8;
    private int nTotalNumQueryRequests = 0;
    private int nSubTotalNumQueryRequests = 0;
    /**
     * Tuple inserts since the last assessment reset, passed to the cost model.
     */
    private int nTotalNumBuildRequests = 0;
    private boolean bContinuousAssessment = true;
    private boolean bNoSampling;
    private boolean bSimpleRandomSampling;
    private int nSimpleRandomPercent;
    private boolean bStratifiedRandomSampling;
    private int nStratifiedRandomPercent;
    private int nStratifiedRandomWindow;
    private int nNumStratifiedRandomSampled = 0;
    private int nTotalStratifiedRandomToSample = 0;
    private boolean bSystematicSampling;
    private int nSystematicInterval;
    /**
     * Seeded from the clock in init; PruneHHH uses it to pick a random parent.
     */
    private Random generator;
    private boolean bWindowDeletion = false;
    private boolean bActProcTupsDeletion = true;
    private boolean bNoMigration = false;
    private boolean bSymmetricMigration = true;
    private boolean bPartitionMigration = false;
    private boolean bCompleteMigration = false;
    private boolean bCombinedStats = true;
    private int nNumCombinedStats;
    /**
     * Weights for earlier assessments' counts, indexed by nNumCombinedStats minus the number of
     * stored maps.
     */
    private double[] CombinedStatsFactor;
    /**
     * Copies of SRIA from earlier assessments, oldest first.
     */
    private Vector storedStats = new Vector();
    /**
     * When set, every assessment runs index selection; otherwise the cost and frequency triggers
     * decide.
     */
    private boolean bNoIndexSelectionTrigger = true;
    private boolean bCostIncrIndexSelectionTrigger = false;
    private boolean bFreqIncrIndexSelectionTrigger = false;
    private boolean bCombinedIncrIndexSelectionTrigger = false;
    private double dDegreeCostIncr = 0.0;
    private double dDegreeFreqIncr = 0.0;
    private boolean bCountMigrations = false;
    private String strCountMigration = "";
    /**
     * Template punctuation with a wildcard in every column but the last; probes and migrations
     * clone it.
     */
    XATPunct EmptyPunct;
    int[] EmptyPunctTypeArray;
    long[] EmptyTimeStamp;
    static int BuildCount = 0; // build order over all STeMs, kept in each stored tuple's index

    /**
     * Builds the structures of the chosen mode from settings that must already be set; HashKeys is
     * read only in non-IMP mode.
     */
    public void init(Integer STREAMId, ArrayList<ArrayList<Integer>> HashKeys) {

        nNumQueryPatterns = (int) Math.pow((double) 2, nNumCols * 1.0) - 1;
        dComparisoncost = 128;
        dHashCost = 43;
        EmptyPunct = new XATPunctImp(nNumCols);
        EmptyPunctTypeArray = new int[nNumCols];
        EmptyTimeStamp = new long[nNumCols];
        // Only columns 0 to nNumCols - 2 get a wildcard (type 4); the last column, which holds the
        // partition number, stays unset.
        for (int j = 0; j < nNumCols - 1; j++) {
            EmptyPunct.setCell(j, new XATDataValueImp(new String("*")));
            EmptyPunctTypeArray[j] = 4;
            EmptyTimeStamp[j] = 0;
        }
        if (bImpIndex) {
            intSTREAMId = STREAMId;
            IMPIndex = new PriorityHashTreeIndex();
            if (bSRIA) {
                SRIA = new HashMap<Integer, IndexAssessment>();
            }
            // When actual counts are kept, SRIA comes only from bSRIA; otherwise HHH replaces SRIA
            // with a new map and adds the leaf list, and with neither the plain count array is
            // made.
            if (bStoreActualSRIA) {
                actualSRIA = new HashMap<Integer, IndexAssessment>();
            } else if (bHHH) {
                SRIA = new HashMap<Integer, IndexAssessment>();
                LatticeLeafNodes = new ArrayList<IndexAssessment>();
            } else {
                FreqQueryPatterns = new float[nNumQueryPatterns];
            }
            // The first index gets twice the partition window: a window and tuple limit of 4 with
            // the default of 2.
            IMPIndex.setWindow(MAX_PARTITION_WINDOW_SIZE * 2);
            IMPIndex.setMaxNumTuples(MAX_PARTITION_WINDOW_SIZE * 2);
            // Assessment starts at once, which also empties the counters.
            if (bDoesAssessment && bContinuousAssessment) {
                startExhaustiveAssessment();
            }
            // The partition list starts empty here; SetIMPIndex or Insert enqueues partitions.
            if (bPartition) {
                PartitionList = new PartitionListQueue();
                NextIMPIndex = null;
            }
        } else {
            intNumIndexes = HashKeys.size();
            AccessModuleIndexAssessment = new ArrayList<Integer>();
            CurrentHashKeys = new ArrayList<Integer>();
            NextHashKeys = new ArrayList<Integer>();
            PartitionList = new PartitionListQueue();
            intSTREAMId = STREAMId;
            HashKeyIndex = HashKeys;
            CurrentHashIndexData = new ArrayList<HashIndexData>();
            // Partition 1 gets an index on each of the first nNumLimitedIndices key sets (without
            // partitions, every key set gets one); SetHashIndex can append more. Its key list
            // holds positions 0 to nNumLimitedIndices - 1.
            if (bPartition) {
                TupleList = new HashMap<Integer, TupleQueue>();
                TupleList.put(1, new TupleQueue<XATTuple>());
                // StoredTuples must hold partition 1 before SetHashIndex runs, since SetHashIndex
                // adds each new index to that list.
                StoredTuples = new HashMap<Integer, ArrayList<MultiHashKeyIndex>>();
                StoredTuples.put(1, new ArrayList<MultiHashKeyIndex>(nNumLimitedIndices));
                for (int i = 0; i < nNumLimitedIndices; i++) {
                    CurrentHashKeys.add(i);
                    if (i < intNumIndexes) SetHashIndex(HashKeys.get(i));
                }
            } else {
                CompleteTupleList = new TupleQueue<XATTuple>();
                CompleteStoredTuples = new ArrayList<MultiHashKeyIndex>();
                for (int i = 0; i < intNumIndexes; i++) {
                    SetHashIndex(HashKeys.get(i));
                }
            }
            // The list made above is replaced, and partition 1 is enqueued with the current key
            // list, so the first Insert of partition 1 starts no new partition.
            if (bPartition) {
                PartitionList = new PartitionListQueue();
                currentPartitionNumber++;
                Partition p = new PartitionImp(currentPartitionNumber, null, CurrentHashKeys);
                PartitionList.enqueue(p);
            }
            FreqQueryPatterns = new float[nNumQueryPatterns];
        }
        generator = new Random();
        generator.setSeed((new Date()).getTime());
    }

    /**
     * Stores one tuple in the structures of its partition, read from its last cell, starting a new
     * partition when that number is higher than any seen.
     */
    public void Insert(XATTuple tuple) {
        // A tuple that already has a build index, as in MigrateTuples, keeps it, so build order
        // survives re-insertion.
        if (tuple.getIndex() < 0) tuple.setIndex(++BuildCount);
        nTotalNumBuildRequests++;
        intCurrNumberofStoredTuples++;
        if (!bImpIndex) {
            // The last cell holds the partition number as text; Integer.parseInt throws
            // NumberFormatException on a non-numeric value.
            int tuplePartitionNumber = Integer.parseInt(tuple.getCell(tuple.getLength() - 1).convertToString());
            if (bPartition) {
                // Example: with current 2, a tuple of partition 3 makes 3 current, enqueues it and
                // switches to NextHashKeys if an assessment chose any. A tuple of an older
                // partition starts nothing.
                if (tuplePartitionNumber > currentPartitionNumber) {
                    currentPartitionNumber = tuplePartitionNumber;
                    if (NextHashKeys.size() > 0) {
                        // CurrentHashKeys is replaced by a copy rather than changed, and
                        // NextHashKeys is cleared so the chosen keys are adopted once.
                        CurrentHashKeys = (ArrayList) NextHashKeys.clone();
                        NextHashKeys.clear();
                    }
                    Partition p = new PartitionImp(currentPartitionNumber, null, CurrentHashKeys);
                    PartitionList.enqueue(p);
                }
                // A partition's structures are built on its first tuple, also for a late tuple
                // whose partition was already purged.
                if (StoredTuples.get(tuplePartitionNumber) == null) {
                    StoredTuples.put(tuplePartitionNumber, newHashIndexes());
                    TupleList.put(tuplePartitionNumber, new TupleQueue<XATTuple>());
                }
                TupleList.get(tuplePartitionNumber).enqueue(tuple);
                // Indexes are filled only when bLimitedNumberOfIndices is set
                // (setUseIMPIndex(false) sets it); otherwise the tuple is only queued.
                if (bLimitedNumberOfIndices) {
                    for (int j = 0; j < nNumLimitedIndices; j++) {
                        StoredTuples.get(tuplePartitionNumber).get(j).insertTuple(tuple);
                    }
                    return;
                }
            } else {
                CompleteTupleList.enqueue(tuple);
                if (bLimitedNumberOfIndices) {
                    for (int j = 0; j < nNumLimitedIndices; j++) {
                        CompleteStoredTuples.get(j).insertTuple(tuple);
                    }
                    return;
                }
            }
        } else {
            if (bPartition) {
                int tuplePartitionNumber = Integer.parseInt(tuple.getCell(tuple.getLength() - 1).convertToString());
                if (tuplePartitionNumber > currentPartitionNumber) {
                    // The new partition's index copies the newest partition's layout, with cloned
                    // arrays, when UpdateIndex has chosen none; otherwise it takes NextIMPIndex's
                    // arrays as they are and uses up NextIMPIndex.
                    if (NextIMPIndex == null && !PartitionList.isEmpty()) {
                        PriorityHashTreeIndex LastIMPIndex = PartitionList.getLast().getIMPIndex();
                        IMPIndex = new PriorityHashTreeIndex();
                        IMPIndex.setGroupAttrPosArray(LastIMPIndex.getGroupAttrPosArray().clone());
                        IMPIndex.setIndexAttrPosArray(LastIMPIndex.getIndexAttrPosArray().clone());
                        IMPIndex.setNumIndexEntries(LastIMPIndex.getNumIndexEntries().clone());
                        // New HashFunction objects are made from the entry counts rather than
                        // reused from the older index.
                        HashFunction[] newHashFuncs = new HashFunction[LastIMPIndex.getNumIndexEntries().length];
                        for (int j = 0; j < LastIMPIndex.getNumIndexEntries().length; j++) {
                            newHashFuncs[j] = new HashFunction(LastIMPIndex.getNumIndexEntries()[j]);
                        }
                        IMPIndex.setHashFuncs(newHashFuncs);
                        IMPIndex.setWindow(MAX_PARTITION_WINDOW_SIZE);
                        IMPIndex.setMaxNumTuples(MAX_PARTITION_WINDOW_SIZE);
                    } else {
                        IMPIndex = new PriorityHashTreeIndex();
                        IMPIndex.setGroupAttrPosArray(NextIMPIndex.getGroupAttrPosArray());
                        IMPIndex.setIndexAttrPosArray(NextIMPIndex.getIndexAttrPosArray());
                        IMPIndex.setNumIndexEntries(NextIMPIndex.getNumIndexEntries());
                        HashFunction[] newHashFuncs = new HashFunction[NextIMPIndex.getNumIndexEntries().length];
                        for (int j = 0; j < NextIMPIndex.getNumIndexEntries().length; j++) {
                            newHashFuncs[j] = new HashFunction(NextIMPIndex.getNumIndexEntries()[j]);
                        }
                        IMPIndex.setHashFuncs(newHashFuncs);
                        IMPIndex.setWindow(MAX_PARTITION_WINDOW_SIZE);
                        IMPIndex.setMaxNumTuples(MAX_PARTITION_WINDOW_SIZE);
                        NextIMPIndex = null;
                    }
                    currentPartitionNumber = tuplePartitionNumber;
                    Partition p = new PartitionImp(currentPartitionNumber, null, IMPIndex);
                    PartitionList.enqueue(p);
                }
            }
            // The tuple goes into the current IMPIndex whatever its partition number, so a late
            // tuple lands in the newest partition's index.
            IMPIndex.insertTuple(tuple);
        }
    }

    private void PurgeTuple() {
    }

    /**
     * Drops partitions older than the window behind nEPartitionNum and subtracts their tuples from
     * the stored count.
     */
    public void PurgeTuple(int nEPartitionNum) {
        if (bImpIndex) {
            if (intCurrNumberofStoredTuples == 0) {
                return;
            }
            // Nothing is dropped while only one partition number is kept.
            if (earliestPartitionNumber == currentPartitionNumber) {
                return;
            }
            // Example: window 2 and nEPartitionNum 10 drop partitions numbered below 8.
            if (earliestPartitionNumber < nEPartitionNum - MAX_PARTITION_WINDOW_SIZE) {
                int EPN = 0;
                Iterator<Partition> pIter = PartitionList.iterator();
                Partition p = pIter.next();
                // The hasNext test keeps the list's last partition even when it is old; after each
                // dequeue a fresh iterator is taken, since the list has changed.
                while (pIter.hasNext() && p.getPartitionNumber() < nEPartitionNum - MAX_PARTITION_WINDOW_SIZE) {
                    EPN = p.getPartitionNumber();
                    earliestPartitionNumber = EPN + 1;
                    PriorityHashTreeIndex Index = p.getIMPIndex();
                    // The stored count relies on clearState2 returning how many tuples it cleared.
                    intCurrNumberofStoredTuples = intCurrNumberofStoredTuples - Index.clearState2();
                    PartitionList.dequeue();
                    pIter = PartitionList.iterator();
                    p = pIter.next();
                }
            }
        } else if (bPartition) {
            if (earliestPartitionNumber == currentPartitionNumber) {
                return;
            }
            if (intCurrNumberofStoredTuples == 0) {
                return;
            }
            // Same bound as the IMP branch: with window 2 and nEPartitionNum 10, partitions below
            // 8 go.
            if (earliestPartitionNumber < nEPartitionNum - MAX_PARTITION_WINDOW_SIZE) {
                for (int EPN = earliestPartitionNumber; EPN < nEPartitionNum - MAX_PARTITION_WINDOW_SIZE; EPN++) {
                    // A number is dropped only when it is at the head of PartitionList, and
                    // earliestPartitionNumber rises by one per partition dropped.
                    if (PartitionList.getFirst().getPartitionNumber() == EPN) {
                        PartitionList.dequeue();
                        earliestPartitionNumber++;
                        if (TupleList.get(EPN) != null) {
                            while (TupleList.get(EPN).length() > 0) {
                                TupleList.get(EPN).dequeue();
                                intCurrNumberofStoredTuples--;
                            }
                        }
                        TupleList.remove(EPN);
                        if (StoredTuples.get(EPN) != null) {
                            for (int j = 0; j < nNumLimitedIndices; j++) {
                                // Always index 0: each remove(0) shifts the next index to the
                                // front, so nNumLimitedIndices passes reach them all. The tuples
                                // were counted off as they left TupleList above.
                                StoredTuples.get(EPN).get(0).clearState2();
                                StoredTuples.get(EPN).remove(0);
                            }
                            StoredTuples.get(EPN).clear();
                            StoredTuples.remove(EPN);
                        }
                    }
                }
                return;
            }
        } else {
            if (earliestPartitionNumber == currentPartitionNumber) {
                return;
            }
            if (intCurrNumberofStoredTuples == 0) {
                return;
            }
            // Without partitions the bound is one higher, so with a window of 2 and nEPartitionNum
            // 10, tuples of partitions below 9 are removed. Tuples are queued in arrival order,
            // and the head is dequeued, and taken out of each index, while its last cell equals
            // the partition being dropped.
            if (earliestPartitionNumber < nEPartitionNum - MAX_PARTITION_WINDOW_SIZE + 1) {
                int EPN = 0;
                // Each pass handles one partition number; a pass whose number is not at the head
                // removes nothing, and the loop also ends once the queue is empty.
                for (EPN = earliestPartitionNumber; EPN < nEPartitionNum - MAX_PARTITION_WINDOW_SIZE + 1 && !CompleteTupleList.isEmpty(); EPN++) {
                    XATTuple t = (XATTuple) CompleteTupleList.getFirstNode().item;
                    long PN = t.getCell(t.getLength() - 1).convertToLong();
                    while (PN == EPN) {
                        XATTuple et = (XATTuple) CompleteTupleList.dequeue();
                        intCurrNumberofStoredTuples--;
                        // Removed from the same first nNumLimitedIndices indexes that Insert
                        // filled.
                        for (int j = 0; j < nNumLimitedIndices; j++) {
                            CompleteStoredTuples.get(j).deleteTuple(et);
                        }
                        if (CompleteTupleList.isEmpty()) break;
                        t = (XATTuple) CompleteTupleList.getFirstNode().item;
                        PN = t.getCell(t.getLength() - 1).convertToLong();
                    }
                }
                // EPN equals the bound here, or follows the last partition dropped when no tuple
                // is left, so earliestPartitionNumber becomes the first partition number kept.
                earliestPartitionNumber = EPN;
                return;
            }
        }
    }

    /**
     * nNumLimitedIndices empty indexes laid out as CurrentHashIndexData says.
     */
    private ArrayList<MultiHashKeyIndex> newHashIndexes() {
        ArrayList<MultiHashKeyIndex> indexes = new ArrayList<MultiHashKeyIndex>(nNumLimitedIndices);
        for (int i = 0; i < nNumLimitedIndices; i++) {
            // Precondition: CurrentHashIndexData holds at least nNumLimitedIndices layouts, one
            // per SetHashIndex call.
            HashIndexData hid = CurrentHashIndexData.get(i);
            MultiHashKeyIndex hMap = new MultiHashKeyIndex();
            hMap.setGroupAttrPosArray(hid.GroupAttrPosArray);
            hMap.setIndexAttrPosArray(hid.IndexAttrPosArray);
            hMap.setHashFactors(hid.HashFactors);
            // Window and tuple limit come from MAX_PARTITION_WINDOW_SIZE as it stands when the
            // partition's indexes are built.
            hMap.setWindow(MAX_PARTITION_WINDOW_SIZE);
            hMap.setMaxNumTuples(MAX_PARTITION_WINDOW_SIZE);
            indexes.add(hMap);
        }
        return indexes;
    }

    /**
     * Rebuilds the non-partitioned structures under the keys chosen by the last assessment, with
     * the index layouts endExhaustiveAssessment wrote to CurrentHashIndexData, by passing every
     * queued tuple back through Insert into a fresh queue, which counts each one again as a build
     * request and a stored tuple.
     */
    public void MigrateTuples() {

        CompleteStoredTuples = newHashIndexes();
        // The chosen key list becomes current as it is, and a new empty list takes its place.
        CurrentHashKeys = NextHashKeys;
        NextHashKeys = new ArrayList<Integer>();

        // CompleteTupleList points at a new queue before the loop, so Insert appends there and
        // never to the queue being iterated.
        TupleQueue OldTupleList = CompleteTupleList;
        CompleteTupleList = new TupleQueue<XATTuple>();
        Iterator it = OldTupleList.iterator();
        while (it.hasNext()) {
            XATTuple t = (XATTuple) it.next();
            Insert(t);
        }
    }

    public int getSTREAMId() {
        return intSTREAMId;
    }

    /**
     * Probes the indexes of the window ending at partition PartitionNum with a punctuation built
     * from tups and returns what probe2 collects, filtered by build order, or null when nothing is
     * found or stored. NumSTeMIndex names the key set asked for, and PosIndices lists key sets
     * tried in its place when a partition has no index on it.
     */
    public ArrayList<XATTuple> ProbeMulti(ArrayList<XATTuple> tups, int NumSTeMIndex, ArrayList<ArrayList<Integer>> NumTupleIndexs, int PartitionNum, ArrayList<Integer> PosIndices, long SearchTupMinTimeStamp) {

        ArrayList<XATTuple> results = new ArrayList<XATTuple>();

        long tupleMaxCounter = 0;
        long tupleMinCounter = Long.MAX_VALUE;

        for (int h = 0; h < tups.size(); h++) {
            long tupleCounter = Long.parseLong(tups.get(h).getCell(tups.get(h).getLength() - 2).convertToString());
            if (tupleCounter > tupleMaxCounter) {
                tupleMaxCounter = tupleCounter;
            }
            if (tupleCounter < tupleMinCounter) {
                tupleMinCounter = tupleCounter;
            }
        }

        // The counter is the second-to-last cell; the range spans the lowest to highest counter of
        // tups, widened by 75 each way and floored at 1. Example: counters 100 and 120 give 25 to
        // 195, and a lowest of 50 gives 1.
        tupleMaxCounter = tupleMaxCounter + 75;
        tupleMinCounter = tupleMinCounter - 75;

        if (tupleMinCounter <= 0) {
            tupleMinCounter = 1;
        }

        XATPunct newPunct = new XATPunctImp(EmptyPunct.getArrayData().clone());
        // tups must not be empty, since its first tuple supplies the timestamps.
        long[] inputTimeStamp = tups.get(0).getTimeStamp();
        long[] newTimeStamp = EmptyTimeStamp.clone();
        int[] newPunctTypeArray = EmptyPunctTypeArray.clone();

        // The query pattern id is a bitmask of the probed column positions
        Integer QueryPatternId = 0;
        Iterator it = null;
        ArrayList<Integer> al1 = null;
        QueryPatternId = 0;
        it = NumTupleIndexs.iterator();
        while (it.hasNext()) {
            al1 = (ArrayList<Integer>) it.next();
            for (int h = 0; h < al1.size(); h++) {
                int j = al1.get(h);
                // The h-th position of each column list takes its value from the h-th probe tuple
                // and is marked as a constant (type 1); unlisted columns keep the wildcard.
                newPunct.setCell(j, tups.get(h).getCell(j));
                newTimeStamp[j] = inputTimeStamp[j];
                newPunctTypeArray[j] = 1;
                if (bImpIndex) {
                    if (bExhaustiveAssessment) {
                        // Each probed column j adds 2^j, so columns 0 and 2 give pattern 5. The id
                        // is built only in IMP mode while assessing.
                        QueryPatternId = QueryPatternId + (Double.valueOf(Math.pow((double) 2, (double) j))).intValue();
                    }
                }
            }
        }
        newPunct.setTimeStamp(newTimeStamp);
        newPunct.setMinTimeStamp(tups.get(0).getMinTimeStamp());
        newPunct.setMaxTimeStamp(tups.get(0).getMaxTimeStamp());
        newPunct.setPunctTypeArray(newPunctTypeArray);

        if (!bImpIndex) {
            if (intCurrNumberofStoredTuples == 0) {
                return null;
            }
            // ClearFreqQueryPatterns set one zero per key set when the assessment started, so the
            // count at NumSTeMIndex is found and raised.
            if (bExhaustiveAssessment) {
                if (AccessModuleIndexAssessment.get(NumSTeMIndex) != null) {
                    AccessModuleIndexAssessment.set(NumSTeMIndex, AccessModuleIndexAssessment.get(NumSTeMIndex).intValue() + 1);
                } else {
                    AccessModuleIndexAssessment.add(NumSTeMIndex, 1);
                }
            }
            if (bPartition) {

                // Window 2 and PartitionNum 5 probe partitions 4 and 5. A negative start becomes
                // 1, while a start of 0 stays 0 and is probed only if getPartition finds partition
                // 0.
                int p = PartitionNum - MAX_PARTITION_WINDOW_SIZE + 1;
                if (p < 0) {
                    p = 1;
                }
                boolean bCont = true;
                // Partitions are probed oldest first; a probe2 result of false stops the walk.
                while (bCont && p <= PartitionNum) {
                    if (PartitionList.getPartition(p) != null) {
                        // This partition has no index on the requested key set, so its index on the
                        // last entry of PosIndices that it does index is probed instead, at that
                        // key set's place in its key list. With no match, indx stays 0.
                        if (!PartitionList.getPartition(p).getHashKeys().contains(NumSTeMIndex)) {
                            ArrayList<Integer> stIndex = HashKeyIndex.get(NumSTeMIndex);
                            int indx = 0;
                            int nNumTupsInIndex = 0;
                            boolean bC = true;
                            for (int i = PosIndices.size(); bC && i > 0; i--) {
                                if (PartitionList.getPartition(p).getHashKeys().contains(PosIndices.get(i - 1))) {
                                    bC = false;
                                    indx = PartitionList.getPartition(p).getHashKeys().indexOf(PosIndices.get(i - 1));
                                    nNumTupsInIndex = HashKeyIndex.get(PosIndices.get(i - 1)).size();
                                }
                            }
                            if (!bC) {
                                if (StoredTuples.get(p) != null) {
                                    bCont = StoredTuples.get(p).get(indx).probe2(newPunct, tupleMaxCounter, tupleMinCounter, results);
                                }
                            } else {
                                bCont = StoredTuples.get(p).get(indx).probe2(newPunct, tupleMaxCounter, tupleMinCounter, results);
                            }
                        } else {
                            // A key set's slot is its position in the partition's own key list,
                            // which can differ between partitions.
                            int indx = PartitionList.getPartition(p).getHashKeys().indexOf(NumSTeMIndex);
                            bCont = StoredTuples.get(p).get(indx).probe2(newPunct, tupleMaxCounter, tupleMinCounter, results);
                        }
                    }
                    p++;
                }
            } else {
                // Without partitions the fallback takes the last PosIndices entry below
                // nNumLimitedIndices as the slot number itself. Example: 3 slots and PosIndices
                // [1, 5, 2] pick slot 2.
                if (!CurrentHashKeys.contains(NumSTeMIndex)) {
                    ArrayList<Integer> stIndex = HashKeyIndex.get(NumSTeMIndex);
                    int indx = 0;
                    int nNumTupsInIndex = 0;
                    boolean bC = true;
                    for (int i = PosIndices.size(); bC && i > 0; i--) {
                        if ((nNumLimitedIndices - 1) >= PosIndices.get(i - 1)) {
                            bC = false;
                            indx = PosIndices.get(i - 1);
                            nNumTupsInIndex = i;
                        }
                    }
                    if (!bC) {
                        if (CompleteStoredTuples != null) {
                            CompleteStoredTuples.get(indx).probe2(newPunct, tupleMaxCounter, tupleMinCounter, results);
                        }
                    } else {
                        CompleteStoredTuples.get(indx).probe2(newPunct, tupleMaxCounter, tupleMinCounter, results);
                    }
                } else {
                    int indx = CurrentHashKeys.indexOf(NumSTeMIndex);
                    CompleteStoredTuples.get(indx).probe2(newPunct, tupleMaxCounter, tupleMinCounter, results);

                }
            }
        } else {
            if (intCurrNumberofStoredTuples == 0) {
                return null;
            }

            PartitionListQueue.Node prtLst = null;
            // Here a start of 0 or less becomes 1. When it equals the earliest kept partition the
            // head node is used directly; otherwise the node is looked up, and a missing node ends
            // the probe with null.
            int p = PartitionNum - MAX_PARTITION_WINDOW_SIZE + 1;
            if (p <= 0) {
                p = 1;
            }
            if (p != earliestPartitionNumber) {
                prtLst = PartitionList.getPartitionNode(p);
            } else {
                prtLst = PartitionList.getFirstNode();
            }
            if (prtLst == null) {
                return null;
            }

            if (bExhaustiveAssessment) {
                if (bSRIA || bHHH) {
                    if (SRIA.get(QueryPatternId) != null) {
                        SRIA.get(QueryPatternId).nCountQueryPattern++;
                    } else {
                        // A pattern seen first gets count 1 and delta nBucketId - 1, so right
                        // after ClearFreqQueryPatterns (bucket 1) its delta is 0.
                        IndexAssessment IA = new IndexAssessment(QueryPatternId, 1, nBucketId - 1);
                        SRIA.put(QueryPatternId, IA);
                        if (bHHH) {
                            // Drop leaf nodes whose pattern is a subset of the new pattern
                            int nPos = 0;
                            // Subset tests use the low eight bits of each pattern. Example: new
                            // pattern 5 (101) removes leaves 1 and 4 but keeps leaf 2.
                            byte bIA = (new Integer(IA.nQueryPattern)).byteValue();
                            while (nPos < LatticeLeafNodes.size()) {
                                IndexAssessment IAn = LatticeLeafNodes.get(nPos);
                                byte bIAn = (new Integer(IAn.nQueryPattern)).byteValue();
                                if ((bIA & bIAn) == bIAn) {
                                    LatticeLeafNodes.remove(IAn);
                                    IAn = null;
                                } else {
                                    nPos++;
                                }
                            }
                            LatticeLeafNodes.add(IA);
                        }
                    }
                } else {
                    FreqQueryPatterns[QueryPatternId] = FreqQueryPatterns[QueryPatternId] + 1;
                }
                nTotalNumQueryRequests++;
                // With the default rate of 0.01 this prunes after every 100th request, then opens
                // the next bucket.
                if ((bHH || bHHH) && (nTotalNumQueryRequests % (1 / dHHErrorRate)) == 0) {
                    if (bHHH) {
                        PruneHHH();
                    } else {
                        Prune();
                    }
                    nBucketId++;
                }
            }
            boolean bCont = true;
            // Walks the linked nodes forward from the start partition up to PartitionNum.
            while (bCont && p <= PartitionNum && prtLst != null) {
                bCont = prtLst.item.getIMPIndex().probe2(newPunct, tupleMaxCounter, tupleMinCounter, results);
                prtLst = prtLst.next;
                p++;
            }
        }
        // Only tuples built before the last built tuple of the probing answer join it, so an answer
        // is found once: by the probes of the tuple of it that was built last.
        int built = 0;
        // Example: probe tuples built 7th and 12th keep only results built 12th or earlier; when
        // no probe tuple has a build index above 0, nothing is filtered.
        for (int h = 0; h < tups.size(); h++) built = Math.max(built, tups.get(h).getIndex());
        for (Iterator<XATTuple> r = results.iterator(); built > 0 && r.hasNext();) if (r.next().getIndex() > built) r.remove();
        // An empty result comes back as null, as does an empty store.
        if (results.size() > 0) {
            return results;
        }
        return null;
    }

    public void SetMaxWindowSize(int val) {
        MAX_WINDOW_SIZE = val;
    }

    /**
     * Makes an IMP index with the given layout and one HashFunction per entry count, passing the
     * arrays in without cloning; in partitioned mode it becomes partition 1 and
     * currentPartitionNumber is set back to 1.
     */
    public void SetIMPIndex(int[] GroupPos, int[] IndexAttrbPos, int[] NumEntries) {
        IMPIndex = new PriorityHashTreeIndex();
        IMPIndex.setGroupAttrPosArray(GroupPos);
        IMPIndex.setIndexAttrPosArray(IndexAttrbPos);
        IMPIndex.setNumIndexEntries(NumEntries);
        HashFunction[] newHashFuncs = new HashFunction[NumEntries.length];
        for (int j = 0; j < NumEntries.length; j++) {
            newHashFuncs[j] = new HashFunction(NumEntries[j]);
        }
        IMPIndex.setHashFuncs(newHashFuncs);
        IMPIndex.setWindow(MAX_PARTITION_WINDOW_SIZE);
        IMPIndex.setMaxNumTuples(MAX_PARTITION_WINDOW_SIZE);

        if (bPartition) {
            if (PartitionList == null) {
                PartitionList = new PartitionListQueue();
            }
            currentPartitionNumber = 1;
            Partition p = new PartitionImp(currentPartitionNumber, null, IMPIndex);
            PartitionList.enqueue(p);
        }

    }

    /**
     * Adds an index with the given layout to partition 1's slots, or to the shared slots without
     * partitions, and records the layout so newHashIndexes repeats it for later partitions. In
     * partitioned mode StoredTuples must already hold partition 1. NumEntries serve as the hash
     * factors.
     */
    public void SetHashIndex(int[] GroupPos, int[] IndexAttrbPos, int[] NumEntries) {
        MultiHashKeyIndex currentMap = new MultiHashKeyIndex();
        currentMap.setGroupAttrPosArray(GroupPos);
        currentMap.setIndexAttrPosArray(IndexAttrbPos);
        currentMap.setHashFactors(NumEntries);
        currentMap.setWindow(MAX_PARTITION_WINDOW_SIZE);
        currentMap.setMaxNumTuples(MAX_PARTITION_WINDOW_SIZE);
        if (bPartition) {
            StoredTuples.get(1).add(currentMap);
        } else {
            CompleteStoredTuples.add(currentMap);
        }
        HashIndexData hid = new HashIndexData(GroupPos, IndexAttrbPos, NumEntries);
        CurrentHashIndexData.add(hid);
    }

    /**
     * An index on the attribute positions of a key set, with one bucket (hash factor 1 on each
     * attribute).
     */
    private void SetHashIndex(ArrayList<Integer> key) {
        // Example: key set [2, 5] gives positions {2, 5} and factors {1, 1}; the positions serve
        // as both group and index columns.
        int[] pos = new int[key.size()], factors = new int[key.size()];
        for (int j = 0; j < pos.length; j++) {
            pos[j] = key.get(j);
            factors[j] = 1;
        }
        SetHashIndex(pos, pos, factors);
    }

    /**
     * Compares a chosen layout with IMPIndex and, when the entry counts or indexed columns differ,
     * stores it as NextIMPIndex; in partitioned mode, with migration on, a cost model given and
     * partitions stored, one migration strategy then runs.
     */
    public void UpdateIndex(int[] GroupPos, int[] IndexAttrbPos, int[] NumEntries, ExhaustiveEnum qbph, float cQueryCost, float cCreationCost) {
        boolean bMatch = true;
        for (int j = 0; j < IMPIndex.getNumIndexEntries().length && bMatch; j++) {

            if (IMPIndex.getNumIndexEntries()[j] != NumEntries[j]) {
                bMatch = false;
            }
        }
        if (bMatch) {
            for (int j = 0; j < IMPIndex.getIndexAttrPosArray().length && bMatch; j++) {
                if (IMPIndex.getIndexAttrPosArray()[j] != IndexAttrbPos[j]) {
                    bMatch = false;
                }
            }
        }
        if (bMatch) {
            return;	// no need to update the index
        }
        NextIMPIndex = new PriorityHashTreeIndex();
        NextIMPIndex.setGroupAttrPosArray(GroupPos);
        NextIMPIndex.setIndexAttrPosArray(IndexAttrbPos);
        NextIMPIndex.setNumIndexEntries(NumEntries);
        HashFunction[] newHashFuncs = new HashFunction[NumEntries.length];
        for (int j = 0; j < NumEntries.length; j++) {
            newHashFuncs[j] = new HashFunction(NumEntries[j]);
        }
        NextIMPIndex.setHashFuncs(newHashFuncs);
        NextIMPIndex.setWindow(MAX_PARTITION_WINDOW_SIZE);
        NextIMPIndex.setMaxNumTuples(MAX_PARTITION_WINDOW_SIZE);
        // The first set flag among symmetric, partition and complete migration picks the strategy.
        // NextIMPIndex stays set either way, so Insert also builds the next partition's index from
        // it.
        if (bPartition && !bNoMigration && qbph != null && PartitionList.length() > 0) {
            if (bSymmetricMigration) {
                SymmetricMigration(NextIMPIndex, qbph, cQueryCost + cCreationCost);
            } else if (bPartitionMigration) {
                PartitionMigration(NextIMPIndex, qbph, cQueryCost, cCreationCost);
            } else if (bCompleteMigration) {
                CompleteMigration(NextIMPIndex);
            }
            // Inserts go on into the newest partition's index, which a migration may have replaced.
            IMPIndex = PartitionList.getLast().getIMPIndex();
        }
    }

    /**
     * For each partition, compares the cost of its current layout with cCost, the new layout's
     * query plus creation cost, and migrates all its tuples when the new one is cheaper. An index
     * shared by several partitions is judged once: later partitions sharing a migrated index are
     * pointed at NextIMPIndex.
     */
    private void SymmetricMigration(PriorityHashTreeIndex IMPIndx, ExhaustiveEnum qbph, float cCost) {
        HashMap<PriorityHashTreeIndex, Boolean> MigratedIMP = new HashMap<PriorityHashTreeIndex, Boolean>();
        Iterator<Partition> pIter = PartitionList.iterator();
        while (pIter.hasNext()) {
            Partition p = pIter.next();
            PriorityHashTreeIndex indx = p.getIMPIndex();
            boolean bEvalMigration = true;
            if (MigratedIMP.get(indx) != null) {
                bEvalMigration = false;
            }
            if (bEvalMigration) {
                // The layout becomes a per-column entry count, 0 for unindexed columns: columns
                // {1, 4} with counts {3, 2} and 8 columns give {0,3,0,0,2,0,0,0}. Indexed columns
                // must be in ascending order for the walk to match them.
                int[] numBits = new int[nNumCols];
                int[] AttrPosArray = indx.getIndexAttrPosArray();
                int[] Bits = indx.getNumIndexEntries();
                int apPos = 0;
                for (int i = 0; i < nNumCols && apPos < AttrPosArray.length; i++) {
                    if (AttrPosArray[apPos] == i) {
                        numBits[i] = Bits[apPos];
                        apPos++;
                    } else {
                        numBits[i] = 0;
                    }
                }
                IndexConfig ic = new IndexConfig(numBits);
                float pCost = qbph.computeQueryCost(ic, nTotalNumQueryRequests, nTotalNumBuildRequests);
                if (cCost < pCost) {
                    MigratedIMP.put(indx, true);
                    MigrateAllIndex(p.getPartitionNumber());
                } else {
                    MigratedIMP.put(indx, false);
                }
            } else if (MigratedIMP.get(indx) != null) {
                if (MigratedIMP.get(indx).booleanValue()) {
                    p.setIMPIndex(NextIMPIndex);
                }
            }
        }
        MigratedIMP.clear();
    }

    /**
     * Share of the kept partition range up to PartitionNumber: earliest 3, current 6 and partition
     * 4 give 2 / 4 = 0.5, and the newest partition gets 1.
     */
    private float CalculateEstimatesUsage(Integer PartitionNumber) {
        return (float) (1.0 * (PartitionNumber.intValue() - earliestPartitionNumber + 1.0) / (1.0 * (currentPartitionNumber - earliestPartitionNumber + 1)));
    }

    /**
     * Weighs the current layout's cost by the partition's usage estimate and compares it with
     * usage times cQueryCost plus cCreationCost. Example: usage 0.5, cQueryCost 10 and creation 4
     * give 9, so a current cost of 20, weighted to 10, leads to migration.
     */
    private void PartitionMigration(PriorityHashTreeIndex IMPIndx, ExhaustiveEnum qbph, float cQueryCost, float cCreationCost) {
        HashMap<PriorityHashTreeIndex, Boolean> MigratedIMP = new HashMap<PriorityHashTreeIndex, Boolean>();
        HashMap<int[], Float> IMPCost = new HashMap<int[], Float>();
        Iterator<Partition> pIter = PartitionList.iterator();
        while (pIter.hasNext()) {
            Partition p = pIter.next();
            PriorityHashTreeIndex indx = p.getIMPIndex();
            // While no partition has migrated, every partition is evaluated; after one has, a
            // partition whose index is not among the migrated ones is moved without evaluation,
            // and one whose index is among them is evaluated again.
            boolean bEvalMigration = true;
            if (MigratedIMP.isEmpty()) {
                bEvalMigration = true;
            } else if (MigratedIMP.get(indx) == null) {
                bEvalMigration = false;
            }
            if (bEvalMigration) {
                float estUse = CalculateEstimatesUsage(p.getPartitionNumber());
                int[] numBits = new int[nNumCols];
                int[] AttrPosArray = indx.getIndexAttrPosArray();
                int[] Bits = indx.getNumIndexEntries();
                int apPos = 0;
                for (int i = 0; i < nNumCols && apPos < AttrPosArray.length; i++) {
                    if (AttrPosArray[apPos] == i) {
                        numBits[i] = Bits[apPos];
                        apPos++;
                    } else {
                        numBits[i] = 0;
                    }
                }
                float pCost = 0;
                if (IMPCost.get(numBits) == null) {
                    IndexConfig ic = new IndexConfig(numBits);
                    pCost = qbph.computeQueryCost(ic, nTotalNumQueryRequests, nTotalNumBuildRequests);
                    IMPCost.put(numBits, new Float(pCost));
                    pCost = pCost * estUse;
                } else {
                    pCost = estUse * IMPCost.get(numBits).floatValue();
                }
                float cCost = estUse * cQueryCost + cCreationCost;
                if (cCost < pCost) {
                    MigratedIMP.put(indx, true);
                    MigrateSinglePartitionIndex(p.getPartitionNumber());
                }
            } else {
                MigrateSinglePartitionIndex(p.getPartitionNumber());
            }
        }
        MigratedIMP.clear();
    }

    /**
     * Moves every partition's tuples to the new layout with no cost check.
     */
    private void CompleteMigration(PriorityHashTreeIndex IMPIndx) {
        Iterator<Partition> pIter = PartitionList.iterator();
        while (pIter.hasNext()) {
            Partition p = pIter.next();
            PriorityHashTreeIndex indx = p.getIMPIndex();
            MigrateAllIndex(p.getPartitionNumber());
        }
    }

    /**
     * Copies the NextIMPIndex layout into a fresh index for partition nPN, moves the tuples found
     * by a wildcard probe of the old index into it by taking them off each entry's list, deletes
     * them from the old index and drops that index once it is empty. Does nothing outside IMP
     * mode.
     */
    private void MigrateAllIndex(int nPN) {
        Partition p = PartitionList.getPartition(nPN);
        if (bImpIndex) {
            PriorityHashTreeIndex OldIMPIndex = p.getIMPIndex();
            PriorityHashTreeIndex CurrentIMPIndex = new PriorityHashTreeIndex();
            CurrentIMPIndex.setGroupAttrPosArray(NextIMPIndex.getGroupAttrPosArray().clone());
            CurrentIMPIndex.setIndexAttrPosArray(NextIMPIndex.getIndexAttrPosArray().clone());
            CurrentIMPIndex.setNumIndexEntries(NextIMPIndex.getNumIndexEntries().clone());
            HashFunction[] newHashFuncs = new HashFunction[NextIMPIndex.getNumIndexEntries().length];
            for (int j = 0; j < NextIMPIndex.getNumIndexEntries().length; j++) {
                newHashFuncs[j] = new HashFunction(NextIMPIndex.getNumIndexEntries()[j]);
            }
            CurrentIMPIndex.setHashFuncs(newHashFuncs);
            CurrentIMPIndex.setWindow(MAX_PARTITION_WINDOW_SIZE);
            CurrentIMPIndex.setMaxNumTuples(MAX_PARTITION_WINDOW_SIZE);
            // A punctuation of wildcards matches every stored tuple
            XATPunct newPunct = new XATPunctImp(EmptyPunct.getArrayData().clone());
            int[] newPunctTypeArray = EmptyPunctTypeArray.clone();
            long[] newTimeStamp = EmptyTimeStamp.clone();
            newPunct.setPunctTypeArray(newPunctTypeArray);
            newPunct.setTimeStamp(newTimeStamp);
            newPunct.setMinTimeStamp(0);
            newPunct.setMaxTimeStamp(0);
            Vector result = OldIMPIndex.probe(newPunct);
            int numResultEntries = result.size();
            if (numResultEntries > 0) {
                for (int i = 0; i < numResultEntries; i++) {
                    TempHashEntry tempEntry = (TempHashEntry) result.get(i);
                    if (tempEntry.getNumTuples() > 0) {
                        while (tempEntry.getTupleList().size() > 0) {
                            XATTuple TupFound = (XATTuple) tempEntry.getTupleList().remove(0);
                            if (TupFound != null) {
                                CurrentIMPIndex.insertTuple(TupFound);
                            }
                        }
                    }
                }
            }
            OldIMPIndex.deleteTuple(newPunct);
            if (OldIMPIndex.getTotalNumTuples() == 0) {
                OldIMPIndex.delete();
            }
            p.setIMPIndex(CurrentIMPIndex);

        }
    }

    /**
     * Moves the tuples of partition nPN from its index into NextIMPIndex itself, so every
     * partition migrated this way shares that one index; the old index is dropped once empty.
     */
    private void MigrateSinglePartitionIndex(int nPN) {
        Partition p = PartitionList.getPartition(nPN);
        if (bImpIndex) {
            PriorityHashTreeIndex OldIMPIndex = p.getIMPIndex();
            PriorityHashTreeIndex CurrentIMPIndex = NextIMPIndex;
            // Wildcards on all columns except the last, which holds the partition number
            XATPunct newPunct = new XATPunctImp(nNumCols);
            int[] newPunctTypeArray = new int[nNumCols];
            long[] newTimeStamp = new long[nNumCols];
            for (int j = 0; j < nNumCols - 1; j++) {
                newPunct.setCell(j, new XATDataValueImp(new String("*")));
                newPunctTypeArray[j] = 4;
                newTimeStamp[j] = 0;
            }
            // Only the last column is a constant, the partition number, which aims the probe and
            // the delete at partition nPN's tuples.
            newPunct.setCell(nNumCols - 1, new XATDataValueImp(new Integer(nPN)));
            newPunctTypeArray[nNumCols - 1] = 1;
            newTimeStamp[nNumCols - 1] = 0;
            newPunct.setPunctTypeArray(newPunctTypeArray);
            newPunct.setTimeStamp(newTimeStamp);
            newPunct.setMinTimeStamp(0);
            newPunct.setMaxTimeStamp(0);
            Vector result = OldIMPIndex.probe(newPunct);
            int numResultEntries = result.size();
            if (numResultEntries > 0) {
                for (int i = 0; i < numResultEntries; i++) {
                    TempHashEntry tempEntry = (TempHashEntry) result.get(i);
                    if (tempEntry.getNumTuples() > 0) {
                        // Tuples are read in place here, not taken off the entry lists;
                        // deleteTuple removes them from the old index afterwards.
                        for (int j = 0; j < tempEntry.getNumTuples(); j++) {
                            XATTuple TupFound = (XATTuple) tempEntry.getTupleList().get(j);
                            CurrentIMPIndex.insertTuple(TupFound);
                        }
                    }
                }
            }
            OldIMPIndex.deleteTuple(newPunct);
            if (OldIMPIndex.getTotalNumTuples() == 0) {
                OldIMPIndex.delete();
            }
            p.setIMPIndex(CurrentIMPIndex);
        }
    }

    public void setMaxPartitionSize(int val) {
        MAX_PARTITION_SIZE = val;
    }

    public int getMaxPartitionSize() {
        return MAX_PARTITION_SIZE;
    }

    /**
     * Read when indexes are built and on every purge and probe, so set it before init.
     */
    public void setMaxPartitionWindowSize(int val) {
        MAX_PARTITION_WINDOW_SIZE = val;
    }

    public int getMaxPartitionWindowSize() {
        return MAX_PARTITION_WINDOW_SIZE;
    }

    /**
     * init builds the structures of one mode only, so set this before init.
     */
    public void setIsPartitioned(boolean val) {
        bPartition = val;
    }

    public boolean getIsPartitioned() {
        return bPartition;
    }

    /**
     * Keeps bLimitedNumberOfIndices opposite, since non-IMP inserts reach the indexes only with it
     * set. Call before init.
     */
    public void setUseIMPIndex(boolean val) {
        bImpIndex = val;
        bLimitedNumberOfIndices = !bImpIndex;
    }

    public boolean getUseIMPIndex() {
        return bImpIndex;
    }

    /**
     * Number of index slots per partition in non-IMP mode; init builds that many on partition 1.
     */
    public void setNumLimitedIndices(int val) {
        nNumLimitedIndices = val;
    }

    public int getNumLimitedIndices() {
        return nNumLimitedIndices;
    }

    /**
     * Starts counting probes; a second call while counting is ignored. The reset clears the counts
     * and both totals, and in non-IMP mode fills the per-key-set counters that ProbeMulti raises.
     */
    public void startExhaustiveAssessment() {
        if (bExhaustiveAssessment) {
            return;
        }
        bExhaustiveAssessment = true;
        ClearFreqQueryPatterns();
        nTotalNumQueryRequests = 0;
        nTotalNumBuildRequests = 0;
    }

    /**
     * Ends counting, picks new indexes from the counts and resets them. nNumBits is the hash
     * budget per index: split evenly over a key set's columns in non-IMP mode, passed to the cost
     * model in IMP mode.
     */
    public void endExhaustiveAssessment(int nNumBits) {
        bExhaustiveAssessment = false;
        if (!bImpIndex) {
            for (int i = 0; i < nNumLimitedIndices; i++) {
                // Each round takes the most probed key set and zeroes its count; ties go to the
                // lowest number. Example: counts [5, 9, 9, 2] and two slots pick 1, then 2.
                Object obj = Collections.max(AccessModuleIndexAssessment);
                int index = AccessModuleIndexAssessment.indexOf(obj);
                NextHashKeys.add(index);
                AccessModuleIndexAssessment.set(index, 0);
                // Slot i's layout is changed in place, so partitions whose indexes are built after
                // this call use it even before NextHashKeys is adopted.
                HashIndexData hid = CurrentHashIndexData.get(i);
                Iterator<Integer> it = HashKeyIndex.get(index).iterator();
                int p = 0;
                int nIndxs = HashKeyIndex.get(index).size();
                int[] hf = new int[nIndxs];
                // The index takes the key set's columns in order, in a new array when the key set
                // has another number of columns than the index had.
                if (hid.IndexAttrPosArray.length != nIndxs) hid.IndexAttrPosArray = new int[nIndxs];
                while (it.hasNext()) {
                    int indx = it.next();
                    hid.IndexAttrPosArray[p] = indx;
                    // Integer division: 8 bits over 3 columns give 2 each.
                    hf[p] = nNumBits / nIndxs;
                    p++;
                }
                hid.HashFactors = hf;
            }
        } else {
            // Runs before the cost model is set up because, in combined-stats mode, it adds
            // earlier counts to nTotalNumQueryRequests.
            QueryPattern[] qp = getFreqQueryPatterns(nNumBits);
            if (qp != null) {
                ExhaustiveEnum qbph = new ExhaustiveEnum();
                // This first model, with the partition window, prices the current index for the
                // cost trigger; selection below uses a new model with window 1.
                qbph.init((float) dComparisoncost, (float) dHashCost, (float) (nTotalNumBuildRequests * 1.0), (float) (1.0 * nTotalNumQueryRequests), MAX_PARTITION_WINDOW_SIZE, nNumBits, MAX_PARTITION_SIZE);
                qbph.init(nNumCols, nNumBits);
                qbph.computeNumConfigs();
                qbph.setQueryPatterns(qp);
                // With the default no-trigger setting selection always runs; otherwise it runs
                // after the first assessment only when a trigger passes.
                boolean bRunSelection = bNoIndexSelectionTrigger;
                if (!bRunSelection) {
                    if (!bFirstAssessment && (bCostIncrIndexSelectionTrigger || bCombinedIncrIndexSelectionTrigger)) {
                        int[] numBits = new int[nNumCols];
                        int[] AttrPosArray = IMPIndex.getIndexAttrPosArray();
                        int[] Bits = IMPIndex.getNumIndexEntries();
                        int apPos = 0;
                        for (int i = 0; i < nNumCols && apPos < AttrPosArray.length; i++) {
                            if (AttrPosArray[apPos] == i) {
                                numBits[i] = Bits[apPos];
                                apPos++;
                            } else {
                                numBits[i] = 0;
                            }
                        }
                        IndexConfig ic = new IndexConfig(numBits);
                        float pCost = qbph.computeQueryCost(ic, nTotalNumQueryRequests, nTotalNumBuildRequests);
                        // Selection runs when the relative cost change is at most dDegreeCostIncr:
                        // old 100 and new 105 give 0.05. pIMPIndexCost is set only by the
                        // two-argument version.
                        if (Math.abs(1.0 - pCost / pIMPIndexCost) <= dDegreeCostIncr) {
                            bRunSelection = true;
                        } else {
                            bRunSelection = false;
                        }
                    }
                    // In combined mode the frequency test runs only if the cost test did not pass.
                    if (!bFirstAssessment && (bFreqIncrIndexSelectionTrigger || (bCombinedIncrIndexSelectionTrigger && !bRunSelection))) {
                        double dDegFreqDiff = 0.0;
                        for (int i = 0; i < qp.length; i++) {
                            if (qp[i].getWeight() > 0) {
                                if (IMPIndexqp[i].getWeight() > 0) {
                                    // Each pattern seen now adds its relative weight change, or 1
                                    // if it had no weight before: new 0.5 and 0.3 against old 0.4
                                    // and 0 sum to 0.25 + 1 = 1.25.
                                    dDegFreqDiff = dDegFreqDiff + Math.abs(1.0 - qp[i].getWeight() / IMPIndexqp[i].getWeight());
                                } else {
                                    dDegFreqDiff = dDegFreqDiff + 1;
                                }
                            }
                        }
                        if (dDegFreqDiff <= dDegreeFreqIncr) {
                            bRunSelection = true;
                        } else {
                            bRunSelection = false;
                        }
                    }
                }
                if (bRunSelection || bFirstAssessment) {
                    bFirstAssessment = false;
                    qbph = new ExhaustiveEnum();
                    qbph.init((float) dComparisoncost, (float) dHashCost, (float) (nTotalNumBuildRequests * 1.0), (float) (1.0 * nTotalNumQueryRequests), 1, nNumBits, MAX_PARTITION_SIZE);
                    qbph.init(nNumCols, nNumBits);
                    qbph.setQueryPatterns(qp);
                    qbph.setVals(nTotalNumQueryRequests, nTotalNumBuildRequests, 1);
                    qbph.computeNumConfigs();
                    qbph.optimizedComputeOptimalConfig();
                    IndexConfig ic = qbph.getOptimalConfig();
                    System.out.println("IndexConfig = " + ic.toString());
                    int[] NumBits = ic.getNumBits();
                    int i = 0;
                    for (int j = 0; j < NumBits.length; j++) {
                        if (NumBits[j] > 0) {
                            i++;
                        }
                    }
                    // The chosen per-column entry counts become a layout: NumBits {0,2,0,3} give
                    // indexed columns {1,3}, entries {2,3} and group columns {0,1,2,3}.
                    int[] GroupPos = new int[NumBits.length];
                    int[] IndexAttrPos = new int[i];
                    int[] NumEntries = new int[i];
                    i = 0;
                    boolean bOneFound = false;
                    for (int j = 0; j < NumBits.length; j++) {
                        GroupPos[j] = j;
                        if (NumBits[j] > 0) {
                            IndexAttrPos[i] = j;
                            NumEntries[i] = NumBits[j];
                            i++;
                            bOneFound = true;
                        }
                    }
                    // A layout that indexes no column is not applied.
                    if (bOneFound) {
                        // cQueryCost includes the per-tuple cost and cCreationCost is that cost
                        // alone; UpdateIndex hands their sum to symmetric migration.
                        float cQueryCost = qbph.computeQueryCost(ic, nTotalNumQueryRequests, nTotalNumBuildRequests) + qbph.computetupleCost(nTotalNumBuildRequests);
                        float cCreationCost = qbph.computetupleCost(nTotalNumBuildRequests);
                        UpdateIndex(GroupPos, IndexAttrPos, NumEntries, qbph, cQueryCost, cCreationCost);
                    }
                }
            }
        }
        // Counts and totals restart for the next assessment whether or not an index was chosen.
        ClearFreqQueryPatterns();
        nTotalNumQueryRequests = 0;
        nTotalNumBuildRequests = 0;
    }

    /**
     * Same selection as the one-argument version, except that one cost model with window 1 serves
     * both the triggers and selection, and the chosen layout's cost and pattern weights are kept
     * for later trigger tests.
     */
    public void endExhaustiveAssessment(int nNumBits, String strTrackTimeToSearchOutputfile) {
        bExhaustiveAssessment = false;
        if (!bImpIndex) {
            for (int i = 0; i < nNumLimitedIndices; i++) {
                Object obj = Collections.max(AccessModuleIndexAssessment);
                int index = AccessModuleIndexAssessment.indexOf(obj);
                NextHashKeys.add(index);
                AccessModuleIndexAssessment.set(index, 0);
                HashIndexData hid = CurrentHashIndexData.get(i);
                Iterator<Integer> it = HashKeyIndex.get(index).iterator();
                int p = 0;
                int nIndxs = HashKeyIndex.get(index).size();
                int[] hf = new int[nIndxs];
                if (hid.IndexAttrPosArray.length != nIndxs) hid.IndexAttrPosArray = new int[nIndxs];
                while (it.hasNext()) {
                    int indx = it.next();
                    hid.IndexAttrPosArray[p] = indx;
                    hf[p] = nNumBits / nIndxs;
                    p++;
                }
                hid.HashFactors = hf;
            }
        } else {
            QueryPattern[] qp = getFreqQueryPatterns(nNumBits);
            if (qp != null) {
                ExhaustiveEnum qbph = new ExhaustiveEnum();
                qbph.init((float) dComparisoncost, (float) dHashCost, (float) (nTotalNumBuildRequests * 1.0), (float) (1.0 * nTotalNumQueryRequests), 1, nNumBits, MAX_PARTITION_SIZE);
                qbph.init(nNumCols, nNumBits);
                qbph.setQueryPatterns(qp);
                boolean bRunSelection = bNoIndexSelectionTrigger;
                if (!bRunSelection) {
                    if (!bFirstAssessment && (bCostIncrIndexSelectionTrigger || bCombinedIncrIndexSelectionTrigger)) {
                        int[] numBits = new int[nNumCols];
                        int[] AttrPosArray = IMPIndex.getIndexAttrPosArray();
                        int[] Bits = IMPIndex.getNumIndexEntries();
                        int apPos = 0;
                        for (int i = 0; i < nNumCols && apPos < AttrPosArray.length; i++) {
                            if (AttrPosArray[apPos] == i) {
                                numBits[i] = Bits[apPos];
                                apPos++;
                            } else {
                                numBits[i] = 0;
                            }
                        }
                        IndexConfig ic = new IndexConfig(numBits);
                        float pCost = qbph.computeQueryCost(ic, nTotalNumQueryRequests, nTotalNumBuildRequests);
                        if (Math.abs(1.0 - pCost / pIMPIndexCost) <= dDegreeCostIncr) {
                            bRunSelection = true;
                        } else {
                            bRunSelection = false;
                        }
                    }
                    if (!bFirstAssessment && (bFreqIncrIndexSelectionTrigger || (bCombinedIncrIndexSelectionTrigger && !bRunSelection))) {
                        double dDegFreqDiff = 0.0;
                        for (int i = 0; i < qp.length; i++) {
                            if (qp[i].getWeight() > 0) {
                                if (IMPIndexqp[i].getWeight() > 0) {
                                    dDegFreqDiff += Math.abs(1.0 - qp[i].getWeight() / IMPIndexqp[i].getWeight());
                                } else {
                                    dDegFreqDiff += 1;
                                }
                            }
                        }
                        if (dDegFreqDiff <= dDegreeFreqIncr) {
                            bRunSelection = true;
                        } else {
                            bRunSelection = false;
                        }
                    }
                }
                if (bRunSelection || bFirstAssessment) {
                    bFirstAssessment = false;
                    qbph.computeNumConfigs();
                    qbph.optimizedComputeOptimalConfig();

                    IndexConfig ic = qbph.getOptimalConfig();
                    pIMPIndexCost = qbph.computeQueryCost(ic, nTotalNumQueryRequests, nTotalNumBuildRequests);

                    IMPIndexqp = qp;
                    int[] NumBits = ic.getNumBits();
                    int i = 0;
                    for (int j = 0; j < NumBits.length; j++) {
                        if (NumBits[j] > 0) {
                            i++;
                        }
                    }
                    int[] GroupPos = new int[NumBits.length];
                    int[] IndexAttrPos = new int[i];
                    int[] NumEntries = new int[i];
                    i = 0;
                    boolean bOneFound = false;
                    for (int j = 0; j < NumBits.length; j++) {
                        GroupPos[j] = j;
                        if (NumBits[j] > 0) {
                            IndexAttrPos[i] = j;
                            NumEntries[i] = NumBits[j];
                            i++;
                            bOneFound = true;
                        }
                    }
                    if (bOneFound) {
                        float cQueryCost = qbph.computeQueryCost(ic, nTotalNumQueryRequests, nTotalNumBuildRequests) + qbph.computetupleCost(nTotalNumBuildRequests);
                        float cCreationCost = qbph.computetupleCost(nTotalNumBuildRequests);
                        UpdateIndex(GroupPos, IndexAttrPos, NumEntries, qbph, cQueryCost, cCreationCost);
                    }
                }
                qbph = null;
            }
        }
        ClearFreqQueryPatterns();
        nTotalNumQueryRequests = 0;
        nTotalNumBuildRequests = 0;
        nSubTotalNumQueryRequests = 0;
    }

    /**
     * Turns the counts into one QueryPattern per pattern id, weighted by its share of
     * nTotalNumQueryRequests, or returns null when no pattern was counted.
     */
    public QueryPattern[] getFreqQueryPatterns(int nNumBits) {
        QueryPattern[] qp = new QueryPattern[nNumQueryPatterns];
        boolean bOneResult = false;
        if (!bSRIA && !bHHH) {
            for (int i = 0; i < nNumQueryPatterns; i++) {
                qp[i] = new QueryPattern();
                qp[i].setPatternID(i);
                if (FreqQueryPatterns[i] > 0) {
                    bOneResult = true;
                    // Counts are zeroed as they are read.
                    qp[i].setWeight(FreqQueryPatterns[i] / (float)(1.0 * nTotalNumQueryRequests));
                    FreqQueryPatterns[i] = 0;
                }
            }
        } else if (!bCombinedStats) {
            for (int i = 0; i < nNumQueryPatterns; i++) {
                qp[i] = new QueryPattern();
                qp[i].setPatternID(i);
            }
            Iterator It = SRIA.keySet().iterator();
            ArrayList<Integer> keyToRemove = new ArrayList<Integer>();
            while (It.hasNext()) {
                Integer Key = (Integer) It.next();
                if (SRIA.get(Key).nCountQueryPattern > 0) {
                    bOneResult = true;
                    float freq = (float) SRIA.get(Key).nCountQueryPattern / (float) (1.0 * nTotalNumQueryRequests);
                    if (bHHH) {
                        // HHH keeps a weight only if freq minus freq / 2^nNumBits reaches
                        // significance minus error. With 8 bits, 0.4 and 0.01 the bar is 0.39, so
                        // freq 0.39, about 0.3885 after the cut, gets 0.
                        if (freq - (freq / Math.pow(2.0, nNumBits)) >= dCostFactorSignificance - dHHErrorRate) {
                            qp[Key.intValue()].setWeight(freq);
                        } else {
                            qp[Key.intValue()].setWeight(0);
                        }
                    } else if (bHH) {
                        // HH leaves patterns under the bar unweighted rather than setting 0.
                        if (freq >= dCostFactorSignificance - dHHErrorRate) {
                            qp[Key.intValue()].setWeight(freq);
                        }
                    } else {
                        qp[Key.intValue()].setWeight(freq);
                    }
                }
            }
        } else {
            HashMap<Integer, IndexAssessment> combinedStats = new HashMap<Integer, IndexAssessment>();
            HashMap<Integer, IndexAssessment> stat = new HashMap<Integer, IndexAssessment>();
            for (int i = 0; i < storedStats.size(); i++) {
                stat = (HashMap<Integer, IndexAssessment>) storedStats.get(i);
                Iterator It = stat.keySet().iterator();
                while (It.hasNext()) {
                    Integer Key = (Integer) It.next();
                    IndexAssessment IA = stat.get(Key);
                    // Every stored map in one call gets the same factor, at index
                    // nNumCombinedStats minus the number stored: with 3 kept and 2 stored,
                    // CombinedStatsFactor[1]. The array needs nNumCombinedStats entries, and
                    // weighted counts are truncated to int.
                    int count = (int) (IA.nCountQueryPattern * CombinedStatsFactor[nNumCombinedStats - storedStats.size()]);
                    if (combinedStats.get(Key) != null) {
                        combinedStats.get(Key).nCountQueryPattern += count;
                    } else {
                        IndexAssessment newIA = new IndexAssessment(Key, count, 0);
                        combinedStats.put(Key, newIA);
                    }
                    // The weighted counts join the total, so the weights below are shares of
                    // current plus past requests.
                    nTotalNumQueryRequests = nTotalNumQueryRequests + count;
                }
            }
            for (int Key = 0; Key < nNumQueryPatterns; Key++) {
                qp[Key] = new QueryPattern();
                qp[Key].setPatternID(Key);
                if (SRIA.get(Key) != null) {
                    bOneResult = true;
                    int nCount;
                    if (combinedStats.get(Key) != null) {
                        nCount = SRIA.get(Key).nCountQueryPattern + combinedStats.get(Key).nCountQueryPattern;
                    } else {
                        nCount = SRIA.get(Key).nCountQueryPattern;
                    }
                    if (nCount > 0) {
                        // In HH mode a pattern below significance minus error stays unweighted;
                        // the HHH cut is not applied in this branch.
                        if (bHH && ((float)nCount / (float)(1.0 * nTotalNumQueryRequests)) >= (dCostFactorSignificance - dHHErrorRate)) {
                            qp[Key].setWeight((float)nCount / (float)(1.0 * nTotalNumQueryRequests));
                        } else if (!bHH) {
                            qp[Key].setWeight((float)nCount / (float)(1.0 * nTotalNumQueryRequests));
                        }
                    }
                } else if (combinedStats.get(Key) != null) {
                    bOneResult = true;
                    int nCount = combinedStats.get(Key).nCountQueryPattern;
                    if (nCount > 0) {
                        if (bHH && ((float)nCount / (float)(1.0 * nTotalNumQueryRequests)) >= (dCostFactorSignificance - dHHErrorRate)) {
                            qp[Key].setWeight((float)nCount / (float)(1.0 * nTotalNumQueryRequests));
                        } else if (!bHH) {
                            qp[Key].setWeight((float)nCount / (float)(1.0 * nTotalNumQueryRequests));
                        }
                    }
                }
            }
            // At most nNumCombinedStats maps are kept, and the oldest is dropped first. A copy is
            // kept, since ClearFreqQueryPatterns empties SRIA.
            if (storedStats.size() == nNumCombinedStats) {
                storedStats.remove(0);
            }
            storedStats.add(new HashMap<Integer, IndexAssessment>(SRIA));
        }
        if (bOneResult) {
            return qp;
        }
        return null;
    }

    /**
     * Weights from actualSRIA, each count over nTotalNumQueryRequests with no cut; null when
     * nothing was counted.
     */
    public QueryPattern[] getActualFreqQueryPatterns(int nNumBits) {
        QueryPattern[] qp2 = new QueryPattern[nNumQueryPatterns];
        boolean bOneResult = false;
        for (int i = 0; i < nNumQueryPatterns; i++) {
            qp2[i] = new QueryPattern();
            qp2[i].setPatternID(i);
        }
        Iterator It = actualSRIA.keySet().iterator();
        while (It.hasNext()) {
            Integer Key = (Integer) It.next();
            if (actualSRIA.get(Key).nCountQueryPattern > 0) {
                bOneResult = true;
                qp2[Key.intValue()].setWeight((float) actualSRIA.get(Key).nCountQueryPattern / (float) (1.0 * nTotalNumQueryRequests));
            }
        }
        if (bOneResult) {
            return qp2;
        }
        return null;
    }

    /**
     * Empties the counts of the active mode: one zero per key set without IMP, a zeroed array, or
     * fresh SRIA, actualSRIA and leaf list with the bucket back at 1.
     */
    public void ClearFreqQueryPatterns() {
        if (!bImpIndex) {
            AccessModuleIndexAssessment = new ArrayList<Integer>();
            // HashKeyIndex must be set, which init does in non-IMP mode.
            for (int t = 0; t < HashKeyIndex.size(); t++) {
                AccessModuleIndexAssessment.add(0);
            }
        } else {
            if (!bSRIA && !bHHH) {
                if (FreqQueryPatterns == null) {
                    FreqQueryPatterns = new float[nNumQueryPatterns];
                }
                for (int i = 0; i < nNumQueryPatterns; i++) {
                    FreqQueryPatterns[i] = 0;
                }
            } else {
                while (SRIA.size() > 0) {
                    Iterator It = SRIA.keySet().iterator();
                    Integer Key = (Integer) It.next();
                    SRIA.remove(Key);
                }
                SRIA.clear();
                SRIA = new HashMap<Integer, IndexAssessment>();
                if (bStoreActualSRIA) {
                    actualSRIA.clear();
                    actualSRIA = new HashMap<Integer, IndexAssessment>();
                }
                nBucketId = 1;
                if (bHHH) {
                    if (LatticeLeafNodes != null) {
                        Iterator<IndexAssessment> it = LatticeLeafNodes.iterator();
                        while (LatticeLeafNodes.size() > 0) {
                            LatticeLeafNodes.remove(0);
                        }
                        LatticeLeafNodes.clear();
                    }
                    LatticeLeafNodes = new ArrayList<IndexAssessment>();
                }
            }
        }
    }

    public int getTotalNumQueryRequests() {
        return nTotalNumQueryRequests;
    }

    /**
     * Drops SRIA entries whose count plus delta is below the bucket number: in bucket 3, count 1
     * and delta 1 give 2, so the entry is dropped.
     */
    public void Prune() {
        Iterator It = SRIA.keySet().iterator();
        ArrayList<Integer> keyToRemove = new ArrayList<Integer>();
        while (It.hasNext()) {
            Integer Key = (Integer) It.next();
            IndexAssessment IA = SRIA.get(Key);
            if ((IA.nCountQueryPattern + IA.nDelta) < nBucketId) {
                // Collected first, since the map cannot be modified while iterating
                keyToRemove.add(Key);
            }
        }
        while (keyToRemove.size() > 0) {
            int key = keyToRemove.remove(0);
            SRIA.remove(key);
        }
    }

    /**
     * Folds each pruned leaf into a parent pattern with one or more of its bits cleared, adding
     * its count there, then drops the leaf from SRIA and the leaf list. Index i advances only past
     * leaves that stay, since a removal shifts the list.
     */
    public void PruneHHH() {
        int i = 0;
        if (LatticeLeafNodes != null && LatticeLeafNodes.size() > 0) {
            while (i < LatticeLeafNodes.size()) {
                IndexAssessment IA = LatticeLeafNodes.get(i);
                if ((IA.nCountQueryPattern + IA.nDelta) < nBucketId) {
                    if (IA.nCountQueryPattern != 0) {
                        // The BitSet gets bit k for bit k of the pattern: 6 ("110") sets bits 1
                        // and 2.
                        String bs = Integer.toBinaryString(IA.nQueryPattern);
                        BitSet IABS = new BitSet();
                        for (int s = bs.length(); s > 0; s--) {
                            char ch = bs.charAt(s - 1);
                            if (String.valueOf(ch).equalsIgnoreCase("1")) {
                                IABS.set(bs.length() - s);
                            } else {
                                IABS.clear(bs.length() - s);
                            }
                        }
                        if (bCombineNodesByPickingOne) {
                            int nNextSetPos = 0;
                            nNextSetPos = IABS.nextSetBit(nNextSetPos);
                            boolean bParentFound = false;
                            BitSet testIABS = null;
                            ArrayList<IndexAssessment> PosParents = new ArrayList<IndexAssessment>();
                            testIABS = (BitSet) IABS.clone();
                            // testIABS is cloned once, so each pass clears one more bit, lowest
                            // first: pattern 14 (bits 1, 2, 3) tries parents 12, 8 and 0. A
                            // pattern with bit 0 set skips the loop, since nextSetBit returns 0.
                            while (nNextSetPos > 0) {
                                testIABS.clear(nNextSetPos);
                                int pqp = 0;
                                // Rebuilds the integer from the highest bit down: bits {2, 3} give
                                // 1, 3, 6, then 12.
                                for (int q = testIABS.length() - 1; q >= 0; q--) {
                                    if (testIABS.get(q)) {
                                        pqp = (pqp * 2) + 1;
                                    } else if (pqp > 0) {
                                        pqp = pqp * 2;
                                    }
                                }
                                if (SRIA.get(pqp) != null) {
                                    bParentFound = true;
                                    PosParents.add(SRIA.get(pqp));
                                }
                                nNextSetPos = testIABS.nextSetBit(nNextSetPos);
                            }
                            if (bParentFound) {
                                // One of the found parents is picked at random and gains the
                                // leaf's count.
                                int pp = generator.nextInt(PosParents.size());
                                IndexAssessment IAP = PosParents.get(pp);
                                IAP.nCountQueryPattern = IAP.nCountQueryPattern + IA.nCountQueryPattern;
                            } else {
                                // No existing parent: create one by dropping the lowest set bit
                                nNextSetPos = IABS.nextSetBit(0);
                                if (nNextSetPos != -1) {
                                    testIABS = (BitSet) IABS.clone();
                                    testIABS.clear(nNextSetPos);
                                    int pqp = 0;
                                    for (int q = testIABS.length() - 1; q >= 0; q--) {
                                        if (testIABS.get(q)) {
                                            pqp = (pqp * 2) + 1;
                                        } else if (pqp > 0) {
                                            pqp = pqp * 2;
                                        }
                                    }
                                    // The new parent takes the leaf's count and delta and is kept
                                    // in SRIA only, not added to the leaves.
                                    IndexAssessment IANP = new IndexAssessment(pqp, IA.nCountQueryPattern, IA.nDelta);
                                    SRIA.put(pqp, IANP);
                                }
                            }
                            PosParents.clear();
                            PosParents = null;
                        } else if (bPickParentWithHighestFreq) {
                            int nNextSetPos = 0;
                            nNextSetPos = IABS.nextSetBit(nNextSetPos);
                            boolean bParentFound = false;
                            BitSet testIABS = (BitSet) IABS.clone();
                            IndexAssessment Parent = null;
                            // Same candidates as above; the parent with the highest count wins,
                            // the first found on ties.
                            while (nNextSetPos > 0) {
                                testIABS.clear(nNextSetPos);
                                int pqp = 0;
                                for (int q = testIABS.length() - 1; q >= 0; q--) {
                                    if (testIABS.get(q)) {
                                        pqp = (pqp * 2) + 1;
                                    } else if (pqp > 0) {
                                        pqp = pqp * 2;
                                    }
                                }
                                if (SRIA.get(pqp) != null) {
                                    if (Parent == null) {
                                        bParentFound = true;
                                        Parent = SRIA.get(pqp);
                                    } else {
                                        if (Parent.nCountQueryPattern < SRIA.get(pqp).nCountQueryPattern) {
                                            Parent = SRIA.get(pqp);
                                        }
                                    }
                                }
                                nNextSetPos = testIABS.nextSetBit(nNextSetPos);
                            }
                            if (bParentFound) {
                                Parent.nCountQueryPattern = Parent.nCountQueryPattern + IA.nCountQueryPattern;
                            } else {
                                // No existing parent: create one by dropping the lowest set bit
                                nNextSetPos = IABS.nextSetBit(0);
                                if (nNextSetPos != -1) {
                                    testIABS = (BitSet) IABS.clone();
                                    testIABS.clear(nNextSetPos);
                                    int pqp = 0;
                                    for (int q = testIABS.length() - 1; q >= 0; q--) {
                                        if (testIABS.get(q)) {
                                            pqp = (pqp * 2) + 1;
                                        } else if (pqp > 0) {
                                            pqp = pqp * 2;
                                        }
                                    }
                                    IndexAssessment IANP = new IndexAssessment(pqp, IA.nCountQueryPattern, IA.nDelta);
                                    SRIA.put(pqp, IANP);
                                }
                            }
                            testIABS = null;
                        }
                        IABS = null;
                        // With neither combining flag set, the leaf is dropped without passing on
                        // its count.
                        SRIA.remove(IA.nQueryPattern);
                        LatticeLeafNodes.remove(i);
                    }
                } else {
                    i++;
                }
            }
        }
    }

    public void setNoSampling(boolean val) {
        bNoSampling = val;
    }

    public boolean getNoSampling() {
        return bNoSampling;
    }

    public void setSimpleRandomSampling(boolean val) {
        bSimpleRandomSampling = val;
    }

    public boolean getSimpleRandomSampling() {
        return bSimpleRandomSampling;
    }

    public void setSimpleRandomPercent(int val) {
        nSimpleRandomPercent = val;
    }

    public int getSimpleRandomPercent() {
        return nSimpleRandomPercent;
    }

    public void setStratifiedRandomSampling(boolean val) {
        bStratifiedRandomSampling = val;
    }

    public boolean getStratifiedRandomSampling() {
        return bStratifiedRandomSampling;
    }

    public void setStratifiedRandomPercent(int val) {
        nStratifiedRandomPercent = val;
    }

    public int getStratifiedRandomPercent() {
        return nStratifiedRandomPercent;
    }

    public void setStratifiedRandomWindow(int val) {
        nStratifiedRandomWindow = val;
    }

    public int getStratifiedRandomWindow() {
        return nStratifiedRandomWindow;
    }

    public void setSystematicSampling(boolean val) {
        bSystematicSampling = val;
    }

    public boolean getSystematicSampling() {
        return bSystematicSampling;
    }

    public void setSystematicInterval(int val) {
        nSystematicInterval = val;
    }

    public int getSystematicInterval() {
        return nSystematicInterval;
    }

    public void setNoMigration(boolean val) {
        bNoMigration = val;
    }

    public boolean getNoMigration() {
        return bNoMigration;
    }

    public void setSymmetricMigration(boolean val) {
        bSymmetricMigration = val;
    }

    public boolean getSymmetricMigration() {
        return bSymmetricMigration;
    }

    public void setPartitionMigration(boolean val) {
        bPartitionMigration = val;
    }

    public boolean getPartitionMigration() {
        return bPartitionMigration;
    }

    public void setCompleteMigration(boolean val) {
        bCompleteMigration = val;
    }

    public boolean getCompleteMigration() {
        return bCompleteMigration;
    }

    public void setSRIA(boolean val) {
        bSRIA = val;
    }

    public boolean getSRIA() {
        return bSRIA;
    }

    public void setHH(boolean val) {
        bHH = val;
    }

    public boolean getHH() {
        return bHH;
    }

    public void setHHH(boolean val) {
        bHHH = val;
    }

    public boolean getHHH() {
        return bHHH;
    }

    public void setCombineNodesByPickingOne(boolean val) {
        bCombineNodesByPickingOne = val;
    }

    public boolean getCombineNodesByPickingOne() {
        return bCombineNodesByPickingOne;
    }

    public void setPickParentWithHighestFreq(boolean val) {
        bPickParentWithHighestFreq = val;
    }

    public boolean getPickParentWithHighestFreq() {
        return bPickParentWithHighestFreq;
    }

    public void setHHErrorRate(double val) {
        dHHErrorRate = val;
    }

    public double getHHErrorRate() {
        return dHHErrorRate;
    }

    public void setCostFactorSignificance(double val) {
        dCostFactorSignificance = val;
    }

    public double getCostFactorSignificance() {
        return dCostFactorSignificance;
    }

    public void setCombinedStats(boolean val) {
        bCombinedStats = val;
    }

    public boolean getCombinedStats() {
        return bCombinedStats;
    }

    public void setNumCombinedStats(int val) {
        nNumCombinedStats = val;
    }

    public int getNumCombinedStats() {
        return nNumCombinedStats;
    }

    public void setCombinedStatsFactor(double[] val) {
        CombinedStatsFactor = val;
    }

    public double[] getCombinedStatsFactor() {
        return CombinedStatsFactor;
    }

    public void setNoIndexSelectionTrigger(boolean val) {
        bNoIndexSelectionTrigger = val;
    }

    public boolean getNoIndexSelectionTrigger() {
        return bNoIndexSelectionTrigger;
    }

    public void setCostIncrIndexSelectionTrigger(boolean val) {
        bCostIncrIndexSelectionTrigger = val;
    }

    public boolean getCostIncrIndexSelectionTrigger() {
        return bCostIncrIndexSelectionTrigger;
    }

    public void setFreqIncrIndexSelectionTrigger(boolean val) {
        bFreqIncrIndexSelectionTrigger = val;
    }

    public boolean getFreqIncrIndexSelectionTrigger() {
        return bFreqIncrIndexSelectionTrigger;
    }

    public void setCombinedIncrIndexSelectionTrigger(boolean val) {
        bCombinedIncrIndexSelectionTrigger = val;
    }

    public boolean getCombinedIncrIndexSelectionTrigger() {
        return bCombinedIncrIndexSelectionTrigger;
    }

    public void setDegreeCostIncr(double val) {
        dDegreeCostIncr = val;
    }

    public double getDegreeCostIncr() {
        return dDegreeCostIncr;
    }

    public void setDegreeFreqIncr(double val) {
        dDegreeFreqIncr = val;
    }

    public double getDegreeFreqIncr() {
        return dDegreeFreqIncr;
    }

    /**
     * init derives the pattern count and template width from this, so set it first.
     */
    public void setNumCols(int val) {
        nNumCols = val;
    }

    /**
     * Appends the string to the file, then a line break or a "|" separator: ("12", false) appends
     * "12|". Errors are printed to standard error and not thrown.
     */
    public static void WriteToFile(String fileLocation, String stringToWrite, boolean doNewLine) {
        try {
            FileWriter fstream = new FileWriter(fileLocation, true);
            BufferedWriter out = new BufferedWriter(fstream);
            try {
                out.write(stringToWrite);
                if (doNewLine) {
                    out.newLine();
                } else {
                    out.append("|");
                }

                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }

    public void setStoreActualSRIA(boolean val) {
        bStoreActualSRIA = val;
    }

    public boolean getStoreActualSRIA() {
        return bStoreActualSRIA;
    }

    public void setStoreActualIndicesFile(String val) {
        strStoreActualIndicesFile = val;
    }

    public String getStoreActualIndicesFile() {
        return strStoreActualIndicesFile;
    }

    public void setContinuousAssessment(boolean CA) {
        bContinuousAssessment = CA;
    }

    public void setCountMigrations(boolean CM) {
        bCountMigrations = CM;
    }

    public void setCountMigrationsFile(String strFile) {
        strCountMigration = strFile;
    }

    public void setStoreComparisonTime(boolean CM) {
        bStoreComparisonTime = CM;
    }

    public void setStoreComparisonTimeFile(String strFile) {
        strStoreComparisonTimeFile = strFile;
    }

    /**
     * Sums the milliseconds between two consecutive clock reads over 1000 rounds, divides by 999
     * and stores it as the comparison cost. It also reseeds the shared generator that PruneHHH
     * uses.
     */
    public void computeComparisoncost() {
        generator = new Random();
        generator.setSeed((new Date()).getTime());
        long totalTime = 0;
        long y = 0;
        for (y = 0; y < 1000; y++) {
            double val1 = (generator.nextInt(1000000000) + 1) * 1.0 / 1000000000;
            double val2 = (generator.nextInt(1000000000) + 1) * 1.0 / 1000000000;
            Date startTime = new Date();
            Date endTime = new Date();
            totalTime += endTime.getTime() - startTime.getTime();
        }
        dComparisoncost = totalTime / (1.0 * (y - 1));
    }

    /**
     * Times 1000 Hashtable puts in milliseconds, printing each round number, and stores the total
     * divided by 999 as the hash cost. Its generator is local and leaves the shared one alone.
     */
    public void computeHashcost() {
        Random generator = new Random();
        generator.setSeed((new Date()).getTime());
        long totalTime = 0;
        long y = 0;
        Hashtable<Integer, String> h = new Hashtable<Integer, String>();
        for (y = 0; y < 1000; y++) {
            int val1 = generator.nextInt(1000000000);
            System.out.println(y);
            Date startTime = new Date();
            h.put(val1, "Hello World");
            Date endTime = new Date();
            totalTime += endTime.getTime() - startTime.getTime();
        }
        dHashCost = totalTime / (1.0 * (y - 1));
    }

}
