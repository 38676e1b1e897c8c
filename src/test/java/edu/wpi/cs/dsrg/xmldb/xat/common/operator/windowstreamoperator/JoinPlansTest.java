package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Window and punctuation joins built from plan files. */
public class JoinPlansTest {

    @Test
    public void windowJoinMatchesOnlyInsideTheWindow() throws Exception {
        PlanHarness h = new PlanHarness("plans/window-join.xml");
        h.feed(1, "L", "L.k:int", "L.a:string").add(0, "1,a1").add(10, "2,a2");
        h.feed(1, "R", "R.k:int", "R.b:string").add(5, "1,b1").add(300, "2,b2").add(305, "1,b3");
        h.run(1);
        // b2 arrives 290 after a2, past the 200 window, so a2 has expired
        assertEquals(Arrays.asList(Arrays.asList("1", "a1", "1", "b1")), PlanHarness.rows(h.output(1)));
    }

    @Test
    public void punctuationJoinPurgesTheOtherStateAndPropagates() throws Exception {
        PlanHarness h = new PlanHarness("plans/punct-join.xml");
        h.feed(1, "L", "L.k:int", "L.a:string").add(1, "1,a1").add(2, "2,a2").add(6, "##1,*");
        h.feed(1, "R", "R.k:int", "R.b:string").add(3, "1,b1").add(7, "##1,*").add(8, "2,b2");
        h.run(1);
        List<XATTuple> out = h.output(1);
        assertEquals(Arrays.asList(Arrays.asList("1", "a1", "1", "b1"), Arrays.asList("2", "a2", "2", "b2")),
                PlanHarness.rows(out));
        // once both inputs have punctuated k = 1, the join passes one punctuation for k = 1 on
        List<String> puncts = new ArrayList<String>();
        for (XATTuple t : out)
            if (t.isPunct())
                puncts.add(t.getCell(0).convertToString());
        assertEquals(Arrays.asList("1"), puncts);
    }
}
