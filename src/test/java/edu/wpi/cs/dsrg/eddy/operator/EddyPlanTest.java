/*
 * Runs the two-selection eddy plan from plans/eddy-select.xml over stream S and reads the tuples
 * that reach the eddy's done queue (output queue 2). Each EddyTuple is unwrapped to the column
 * values of its first component.
 */
package edu.wpi.cs.dsrg.eddy.operator;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.eddy.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class EddyPlanTest {

    @Test
    public void eddyRoutesEachTupleThroughBothSelectionsBeforeItIsDone() throws Exception {
        PlanHarness h = new PlanHarness(PlanHarness.sample("plans/eddy-select.xml"),
                "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp", true);
        EddyOperatorImp eddy = (EddyOperatorImp) h.op(10);
        eddy.InitializeVariables(); // as the eddy execution controller does
        // Each selection is tested: (3,50) fails the test on k, (8,150) fails the test on v, and
        // (7,50) and (9,10) pass both.
        h.stream(10, "S", "S.k:int", "S.v:int").add(1, "3,50").add(2, "7,50").add(3, "8,150").add(4, "9,10");
        h.run(6);
        XATQueue done = eddy.getOutputQueue(2);
        List<List<String>> rows = new ArrayList<List<String>>();
        // The rows are not sorted, so the two survivors must leave in arrival order.
        for (XATTuple t : done.dequeue(done.getQueueSize(this), this))
            rows.add(PlanHarness.values(((EddyTuple) t).getTuple(0)));
        // k > 5 and v < 100
        assertEquals(Arrays.asList(Arrays.asList("7", "50"), Arrays.asList("9", "10")), rows);
    }
}
