/*
 * Wires the plan in plans/stem-eddy.xml, feeds streams A and B into it, and checks the joined
 * pairs the eddy emits. build fetches the eddy (operator 10) and the two probes (11 and 12). It
 * gives each probe a fresh STeMData keyed on that probe's index columns and stored under its data
 * stream id, then hands the same map to the eddy, so each probe and the eddy share one STeM per
 * stream. answers drains the eddy's output queue 2 and renders each joined EddyTuple as text.
 */
package edu.wpi.cs.dsrg.STeM;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.eddy.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.eddy.operator.EddyOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;

/** An eddy routing the join of A and B on k through two STeM probes (plans/stem-eddy.xml). */
public class STeMRoutingPlanTest {

    private PlanHarness h;
    private EddyOperatorImp eddy;

    /** Builds the plan and its STeMs as EddyExecutionController does. */
    private void build() throws Exception {
        h = new PlanHarness(PlanHarness.sample("plans/stem-eddy.xml"),
                "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp", true);
        eddy = (EddyOperatorImp) h.op(10);
        // The eddy is initialized before the loop below reads getPreFilledPerStream from it.
        eddy.InitializeVariables();
        HashMap<Integer, STeMData> stems = new HashMap<Integer, STeMData>();
        for (int id : new int[] {11, 12}) {
            STeMJoinProbeOperatorImp probe = (STeMJoinProbeOperatorImp) h.op(id);
            STeMData sd = new STeMData();
            ArrayList<ArrayList<Integer>> keys = new ArrayList<ArrayList<Integer>>();
            // Each STeM gets a single index, the probe's key columns, at list position 0, which is
            // why SetSTeMDataIndexArrayPos is given 0.
            keys.add(probe.getNumSTeMIndex());
            sd.init(probe.getDataSTREAMId(), keys);
            stems.put(probe.getDataSTREAMId(), sd);
            probe.setSTeMStreamData(sd);
            probe.SetSTeMDataIndexArrayPos(0);
            probe.setPreFilledPerStream(eddy.getPreFilledPerStream());
            // Each probe writes its join overhead statistics to its own temporary file, which is
            // removed when the JVM exits.
            File stats = File.createTempFile("stem", ".txt");
            stats.deleteOnExit();
            probe.outFileJoinOverhead = stats.getPath(); // a Windows path by default
        }
        eddy.setSTeMStreamData(stems);
    }

    /** The answers on the eddy's last output queue, as "A(k,n) B(k,n)", sorted. */
    private List<String> answers() {
        XATQueue done = eddy.getOutputQueue(2);
        List<String> rows = new ArrayList<String>();
        // The test object is the queue customer, so this takes every tuple it has not yet read.
        for (XATTuple t : done.dequeue(done.getQueueSize(this), this)) {
            EddyTuple et = (EddyTuple) t;
            rows.add(PlanHarness.values(et.getTuple(0)) + " " + PlanHarness.values(et.getTuple(1)));
        }
        // Sorting keeps the assertion independent of the order in which routing produced the
        // pairs.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void everyMatchingPairIsAnsweredOnce() throws Exception {
        build();
        h.stream(10, "A", "A.k:int", "A.n:long").add(1, "1,1").add(2, "2,2").add(3, "1,3");
        h.stream(10, "B", "B.k:int", "B.n:long").add(4, "1,4").add(5, "2,5").add(6, "3,6");
        h.run(8);
        // Key 1 has two A tuples and one B tuple, giving two pairs; key 2 gives one pair; key 3
        // occurs only in B and gives none. Each pair must appear exactly once.
        assertEquals(java.util.Arrays.asList("[1, 1] [1, 4]", "[1, 3] [1, 4]", "[2, 2] [2, 5]"), answers());
    }
}
