/*
 * Builds the stream-split plan with PlanHarness and gives its operator a second output queue.
 * Partition 0 is routed to the harness's own output, named m0, and partition 1 to the new queue
 * m1. The tests feed records S(k, v), then compare the rows on each queue with the key's partition
 * modulo two. They cover positive keys, negative keys, and partitions that stay deactivated until
 * they are reactivated one at a time.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.Test;

public class StreamSplitPlanTest {

    @Test
    public void tuplesGoToTheMachineOfTheirModPartition() throws Exception {
        PlanHarness h = new PlanHarness("plans/stream-split.xml");
        // The mapping has to be in place before any record is fed or run, so machines comes first.
        XATQueue m1 = machines((StreamSplitOperatorImp) h.op(1));

        h.feed(1, "S", "S.k:int", "S.v:string").add(1, "1,a").add(2, "2,b").add(3, "3,c").add(4, "4,d");
        h.run(1);
        // Keys 2 and 4 are even, partition 0, and so land on the harness output, which is queue
        // m0.
        assertEquals(Arrays.asList(Arrays.asList("2", "b"), Arrays.asList("4", "d")), PlanHarness.rows(h.output(1)));
        // m1 is drained in one dequeue of its full current size, and its rows keep arrival order.
        assertEquals(Arrays.asList(Arrays.asList("1", "a"), Arrays.asList("3", "c")),
                PlanHarness.rows(Arrays.asList(m1.dequeue(m1.getQueueSize(this), this))));
    }

    /** Gives the split the output queues m0 (partition 0) and m1 (partition 1); returns m1. */
    private static XATQueue machines(StreamSplitOperatorImp split) {
        // Output queue 0 is the one the harness created; naming it lets the mapping table refer to
        // it.
        split.getOutputQueue(0).setQueueName("m0");
        XATQueue m1 = new XATMemoryQueueImp();
        m1.setQueueName("m1");
        split.addOutputQueue(m1);
        Hashtable mapping = new Hashtable();
        mapping.put(0, "m0");
        mapping.put(1, "m1");
        // Keys of the mapping are partition numbers and values are the queue names set just above.
        split.setPartitionMappingTable(mapping);
        return m1;
    }

    @Test
    public void negativeKeysGoToTheMachineOfTheirModPartition() throws Exception {
        PlanHarness h = new PlanHarness("plans/stream-split.xml");
        XATQueue m1 = machines((StreamSplitOperatorImp) h.op(1));

        // Negative keys follow the same split as positive ones: -2 goes to m0 like 2, and -1 goes
        // to m1 like 1.
        h.feed(1, "S", "S.k:int", "S.v:string").add(1, "-1,a").add(2, "-2,b");
        h.run(1);
        assertEquals(Arrays.asList(Arrays.asList("-2", "b")), PlanHarness.rows(h.output(1)));
        assertEquals(Arrays.asList(Arrays.asList("-1", "a")),
                PlanHarness.rows(Arrays.asList(m1.dequeue(m1.getQueueSize(this), this))));
    }

    @Test
    public void tuplesOfAPartitionStillDeactivatedWaitForItsReactivation() throws Exception {
        PlanHarness h = new PlanHarness("plans/stream-split.xml");
        StreamSplitOperatorImp split = (StreamSplitOperatorImp) h.op(1);
        XATQueue m1 = machines(split);
        // Both partitions are off before the first record, so the first run holds all four tuples
        // back.
        split.deactivatePartitions(new ArrayList(Arrays.asList(0, 1)), "m1");

        h.feed(1, "S", "S.k:int", "S.v:string").add(1, "1,a").add(2, "2,b").add(3, "3,c").add(4, "4,d");
        h.run(1);
        // Reactivating partition 0 releases 2,b and 4,d to m0 on the next run; partition 1 still
        // waits.
        split.reactivatePartitions(new ArrayList(Arrays.asList(0)), "m0");
        h.run(1);
        split.reactivatePartitions(new ArrayList(Arrays.asList(1)), "m1");
        h.run(1);
        assertEquals(Arrays.asList(Arrays.asList("2", "b"), Arrays.asList("4", "d")), PlanHarness.rows(h.output(1)));
        // m1 first receives a tuple with no values, ahead of the held tuples 1,a and 3,c.
        assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList("1", "a"), Arrays.asList("3", "c")),
                PlanHarness.rows(Arrays.asList(m1.dequeue(m1.getQueueSize(this), this))));
    }
}
