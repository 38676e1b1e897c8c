package edu.wpi.cs.dsrg.STeM.Partition;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic.ExhaustiveEnum;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

/** The partitioning rule of a partitioned STeM. Tuples are (k, counter, partition). */
public class STeMPartitionDataTest {

    private static XATTuple tuple(int k, int counter, int partition) {
        XATTuple t = new XATTupleImp(new XATDataValue[] {new XATDataValueImp(Integer.valueOf(k)),
                new XATDataValueImp(Integer.valueOf(counter)), new XATDataValueImp(Integer.valueOf(partition))});
        t.setUniTimeStamp(counter);
        return t;
    }

    /** A partitioned STeM of one stream with one hash index, on k, probing a window of 2 partitions. */
    private static STeMPartitionData stem(int stream) {
        return stem(stream, true);
    }

    private static STeMPartitionData stem(int stream, boolean partitioned) {
        STeMPartitionData sd = new STeMPartitionData();
        sd.setMaxPartitionWindowSize(2);
        sd.setIsPartitioned(partitioned);
        sd.setUseIMPIndex(false);
        sd.setNumLimitedIndices(1);
        sd.setNumCols(1);
        sd.init(stream, ON_K);
        return sd;
    }

    private static final ArrayList<ArrayList<Integer>> ON_K = new ArrayList<ArrayList<Integer>>(
            Arrays.asList(new ArrayList<Integer>(Arrays.asList(0))));

    @Test
    public void aProbeSearchesOnlyTheLastPartitionsOfTheWindow() {
        STeMPartitionData a = stem(0);
        XATTuple p1 = tuple(1, 1, 1), p2 = tuple(1, 2, 2), p3 = tuple(1, 3, 3);
        a.Insert(p1);
        a.Insert(p2);
        a.Insert(p3);
        a.Insert(tuple(2, 4, 3));
        XATTuple probe = tuple(1, 5, 3);
        stem(1).Insert(probe); // built last, in the other stream's STeM
        // partitions 2 and 3 are in the window of 2 ending at 3; partition 1 is not
        assertEquals(Arrays.asList(p2, p3),
                a.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(probe)), 0, ON_K, 3, new ArrayList<Integer>(), 0));
    }

    /** Tuples (a, b, counter, partition) keyed on (a, b): an assessment's layout indexes both columns. */
    @Test
    public void aNewPartitionIsIndexedOnEveryColumnOfTheAssessedKeySet() {
        ArrayList<ArrayList<Integer>> onAB = new ArrayList<ArrayList<Integer>>(
                Arrays.asList(new ArrayList<Integer>(Arrays.asList(0, 1))));
        STeMPartitionData sd = new STeMPartitionData();
        sd.setMaxPartitionWindowSize(2);
        sd.setIsPartitioned(true);
        sd.setUseIMPIndex(false);
        sd.setNumLimitedIndices(1);
        sd.setNumCols(2);
        sd.init(0, onAB);
        sd.startExhaustiveAssessment();
        sd.endExhaustiveAssessment(4); // 2 bits for a, 2 for b, from partition 2 on
        XATTuple hit = tuple4(1, 2, 1, 2);
        sd.Insert(hit);
        sd.Insert(tuple4(3, 2, 2, 2));
        ArrayList<ArrayList<Integer>> byAThenB = new ArrayList<ArrayList<Integer>>(
                Arrays.asList(new ArrayList<Integer>(Arrays.asList(0)), new ArrayList<Integer>(Arrays.asList(1))));
        assertEquals(Arrays.asList(hit), sd.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(tuple4(1, 2, 3, 2))), 0,
                byAThenB, 2, new ArrayList<Integer>(), 0));
    }

    /** Key sets a and b, one index: after an assessment that picks b, partition 2 holds b's index first. */
    @Test
    public void aProbeFallsBackToTheIndexAPartitionHoldsForTheKeySet() {
        ArrayList<ArrayList<Integer>> aOrB = new ArrayList<ArrayList<Integer>>(
                Arrays.asList(new ArrayList<Integer>(Arrays.asList(0)), new ArrayList<Integer>(Arrays.asList(1))));
        STeMPartitionData sd = new STeMPartitionData();
        sd.setMaxPartitionWindowSize(1);
        sd.setIsPartitioned(true);
        sd.setUseIMPIndex(false);
        sd.setNumLimitedIndices(1);
        sd.setNumCols(2);
        sd.init(0, aOrB);
        sd.Insert(tuple4(1, 2, 1, 1));
        sd.startExhaustiveAssessment();
        sd.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(tuple4(1, 2, 2, 1))), 1, aOrB, 1, new ArrayList<Integer>(), 0);
        sd.endExhaustiveAssessment(4);
        XATTuple hit = tuple4(1, 2, 3, 2);
        sd.Insert(hit);
        sd.Insert(tuple4(1, 3, 4, 2));
        assertEquals(Arrays.asList(hit), sd.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(tuple4(1, 2, 5, 2))), 0,
                aOrB, 2, new ArrayList<Integer>(Arrays.asList(1)), 0));
    }

    /** Partition 1 is purged; partitions 2 and 3 stay in the window and are still found. */
    @Test
    public void purgingAPartitionKeepsTheLaterPartitionsFound() {
        assertPurgingPartitionOneKeepsTwoAndThree(stem(0), 4);
    }

    /** One store without partitions, indexed on k: purging partition 1 keeps the tuples of partitions 2 and 3. */
    @Test
    public void purgingAPartitionOfOneStoreKeepsTheLaterTuples() {
        assertPurgingPartitionOneKeepsTwoAndThree(stem(0, false), 3);
    }

    /** Stores two tuples of partition 1 and one each of 2 and 3, purges with the given partition number, and probes on k. */
    private static void assertPurgingPartitionOneKeepsTwoAndThree(STeMPartitionData a, int purgePartitionNum) {
        a.Insert(tuple(1, 1, 1));
        a.Insert(tuple(2, 2, 1));
        XATTuple p2 = tuple(1, 3, 2), p3 = tuple(1, 4, 3);
        a.Insert(p2);
        a.Insert(p3);
        a.PurgeTuple(purgePartitionNum);
        XATTuple probe = tuple(1, 5, 3);
        stem(1).Insert(probe);
        assertEquals(Arrays.asList(p2, p3),
                a.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(probe)), 0, ON_K, 3, new ArrayList<Integer>(), 0));
    }

    /** One store without partitions: purging partitions 1 and 2 empties it, and it takes tuples of partition 4 after. */
    @Test
    public void purgingEveryStoredPartitionOfOneStoreEmptiesIt() {
        STeMPartitionData a = stem(0, false);
        a.Insert(tuple(1, 1, 1));
        a.Insert(tuple(1, 2, 2));
        a.PurgeTuple(4);
        XATTuple p4 = tuple(1, 3, 4), probe = tuple(1, 4, 4);
        a.Insert(p4);
        stem(1).Insert(probe);
        assertEquals(Arrays.asList(p4),
                a.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(probe)), 0, ON_K, 4, new ArrayList<Integer>(), 0));
    }

    /** One store without partitions, key sets a and b, one index: after an assessment that picks b, the stored tuples are indexed on b. */
    @Test
    public void migratingOneStoreIndexesItsTuplesOnTheAssessedKeySet() {
        ArrayList<ArrayList<Integer>> aOrB = new ArrayList<ArrayList<Integer>>(
                Arrays.asList(new ArrayList<Integer>(Arrays.asList(0)), new ArrayList<Integer>(Arrays.asList(1))));
        STeMPartitionData sd = new STeMPartitionData();
        sd.setIsPartitioned(false);
        sd.setUseIMPIndex(false);
        sd.setNumLimitedIndices(1);
        sd.setNumCols(2);
        sd.init(0, aOrB);
        XATTuple hit = tuple4(1, 2, 1, 1), hit2 = tuple4(5, 2, 3, 1);
        sd.Insert(hit);
        sd.Insert(tuple4(1, 3, 2, 1));
        sd.Insert(hit2);
        sd.startExhaustiveAssessment();
        sd.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(tuple4(1, 2, 4, 1))), 1, aOrB, 1, new ArrayList<Integer>(), 0);
        sd.endExhaustiveAssessment(4);
        sd.MigrateTuples();
        XATTuple probe = tuple4(9, 2, 5, 1);
        stem(1).Insert(probe);
        ArrayList<ArrayList<Integer>> onB = new ArrayList<ArrayList<Integer>>(Arrays.asList(new ArrayList<Integer>(Arrays.asList(1))));
        assertEquals(Arrays.asList(hit, hit2), sd.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(probe)), 1,
                onB, 1, new ArrayList<Integer>(), 0));
        sd.startExhaustiveAssessment(); // the next assessment has a key list to fill
        sd.endExhaustiveAssessment(4);
    }

    /** A partitioned IMP index of (a, b, counter, partition) on a, with complete migration. */
    private static STeMPartitionData impStem() {
        STeMPartitionData sd = new STeMPartitionData();
        sd.setMaxPartitionWindowSize(2);
        sd.setIsPartitioned(true);
        sd.setUseIMPIndex(true);
        sd.setNumCols(4);
        sd.setSymmetricMigration(false);
        sd.setCompleteMigration(true);
        sd.init(0, null);
        sd.SetIMPIndex(new int[] {0, 1, 2, 3}, new int[] {0}, new int[] {2});
        return sd;
    }

    /** The current partition moves to an index on b; a tuple of it that arrives later is found there. */
    @Test
    public void aTupleArrivingAfterTheCurrentPartitionMigratedIsFound() {
        STeMPartitionData sd = impStem();
        XATTuple first = tuple4(1, 2, 1, 1);
        sd.Insert(first);
        sd.UpdateIndex(new int[] {0, 1, 2, 3}, new int[] {1}, new int[] {2}, new ExhaustiveEnum(), 0, 0);
        XATTuple late = tuple4(1, 2, 2, 1);
        sd.Insert(late);
        XATTuple probe = tuple4(9, 2, 3, 1);
        stem(1).Insert(probe);
        ArrayList<ArrayList<Integer>> onB = new ArrayList<ArrayList<Integer>>(Arrays.asList(new ArrayList<Integer>(Arrays.asList(1))));
        assertEquals(Arrays.asList(first, late), sd.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(probe)), 0,
                onB, 1, new ArrayList<Integer>(), 0));
    }

    /** Combined over two periods (factor 0.5 for the one before): 4 probes on a, then 4 on b, weigh a 2 of 10. */
    @Test
    public void combinedStatisticsKeepTheProbesOfTheLastPeriod() {
        STeMPartitionData sd = impStem();
        sd.setNumCombinedStats(2);
        sd.setCombinedStatsFactor(new double[] {0.3, 0.5});
        sd.Insert(tuple4(1, 2, 1, 1));
        ArrayList<ArrayList<Integer>> onA = new ArrayList<ArrayList<Integer>>(Arrays.asList(new ArrayList<Integer>(Arrays.asList(0))));
        ArrayList<ArrayList<Integer>> onB = new ArrayList<ArrayList<Integer>>(Arrays.asList(new ArrayList<Integer>(Arrays.asList(1))));
        for (int i = 0; i < 4; i++) sd.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(tuple4(1, 2, 2, 1))), 0, onA, 1, new ArrayList<Integer>(), 0);
        sd.getFreqQueryPatterns(2);
        sd.ClearFreqQueryPatterns();
        for (int i = 0; i < 4; i++) sd.ProbeMulti(new ArrayList<XATTuple>(Arrays.asList(tuple4(1, 2, 2, 1))), 0, onB, 1, new ArrayList<Integer>(), 0);
        assertEquals(0.2f, sd.getFreqQueryPatterns(2)[1].getWeight(), 1e-6);
    }

    private static XATTuple tuple4(int a, int b, int counter, int partition) {
        XATTuple t = new XATTupleImp(new XATDataValue[] {new XATDataValueImp(Integer.valueOf(a)), new XATDataValueImp(Integer.valueOf(b)),
                new XATDataValueImp(Integer.valueOf(counter)), new XATDataValueImp(Integer.valueOf(partition))});
        t.setUniTimeStamp(counter);
        return t;
    }
}
