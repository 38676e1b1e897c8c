package edu.wpi.cs.dsrg.Mjoin;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;

public class MJoinPlanTest {

    @Test
    public void everyArrivalProbesAlongItsPathAndCountsCompleteResults() throws Exception {
        PlanHarness h = new PlanHarness("plans/mjoin.xml");
        join(h, new int[][] {{0}, {0, 1}, {0}});

        h.feed(1, "A", "A.k:int", "A.n:long").add(1, "1,1").add(2, "2,2");
        h.feed(1, "B", "B.k:int", "B.m:int", "B.n:long").add(3, "1,7,3").add(4, "2,8,4").add(5, "1,8,5");
        h.feed(1, "C", "C.m:int", "C.n:long").add(6, "7,6").add(7, "8,7").add(20, "7,20");
        h.run(2);
        // A and B are read first and find no C; C(7,6) completes A1-B(1,7); C(8,7) completes
        // A2-B(2,8) and A1-B(1,8); C(7,20) is too far from the others' counters
        assertEquals(3, h.output(1).size());
    }

    @Test
    public void eachCompleteResultGoesOutAsItsJoinedTuplesInStreamOrder() throws Exception {
        PlanHarness h = new PlanHarness("plans/mjoin.xml");
        join(h, new int[][] {{0}, {0, 1}, {0}});
        h.feed(1, "A", "A.k:int", "A.n:long").add(1, "1,1");
        h.feed(1, "B", "B.k:int", "B.m:int", "B.n:long").add(2, "1,7,2");
        h.feed(1, "C", "C.m:int", "C.n:long").add(3, "7,3");
        h.run(2);
        // C(7,3) binds B then A along its path "1 0"; the result holds A's, B's and C's columns
        assertEquals(Arrays.asList(Arrays.asList("1", "1", "1", "7", "2", "7", "3")), PlanHarness.rows(h.output(1)));
    }

    @Test
    public void aTwoStreamJoinCountsTheMatchesOfItsOnlyEval() throws Exception {
        PlanHarness h = new PlanHarness("plans/mjoin.xml");
        MJoinProbeOperatorImp mjoin = join(h, new int[][] {{0}, {0}});
        mjoin.setNumStreams(2); // A join B on k alone: each path is eval 0
        mjoin.AddSTREAMPath(0, "0");
        mjoin.AddSTREAMPath(1, "0");
        h.feed(1, "A", "A.k:int", "A.n:long").add(1, "1,1").add(2, "2,2");
        h.feed(1, "B", "B.k:int", "B.n:long").add(3, "1,3").add(4, "1,4").add(5, "3,5");
        h.run(2);
        // A is read first and finds no B; B(1,3) and B(1,4) each complete A(1,1)
        assertEquals(2, h.output(1).size());
    }

    @Test
    public void eachLaterProberCountsItsOwnMatches() throws Exception {
        PlanHarness h = new PlanHarness("plans/mjoin.xml");
        join(h, new int[][] {{0}, {0, 1}, {0}});
        h.feed(1, "A", "A.k:int", "A.n:long").add(1, "1,1").add(2, "2,2").add(3, "1,3");
        h.feed(1, "B", "B.k:int", "B.m:int", "B.n:long").add(4, "2,8,4").add(5, "1,8,5");
        h.feed(1, "C", "C.m:int", "C.n:long").add(6, "8,7");
        h.run(2);
        // C(8,7) finds B(2,8,4) and B(1,8,5); the first completes with A(2,2), the second with
        // A(1,1) and A(1,3)
        assertEquals(3, h.output(1).size());
    }

    @Test
    public void aTupleLeavingTheWindowLeavesTheNewerTuplesOfItsKey() throws Exception {
        PlanHarness h = new PlanHarness("plans/mjoin.xml");
        join(h, new int[][] {{0}, {0, 1}, {0}});
        data.get(0).MAX_WINDOW_SIZE = 2;
        h.feed(1, "A", "A.k:int", "A.n:long").add(1, "1,1").add(2, "1,2").add(3, "2,3");
        h.feed(1, "B", "B.k:int", "B.m:int", "B.n:long").add(4, "1,7,4");
        h.feed(1, "C", "C.m:int", "C.n:long").add(5, "7,5");
        h.run(2);
        // A(2,3) pushes A(1,1) out of A's window of 2; C(7,5) completes B(1,7,4) with A(1,2)
        assertEquals(1, h.output(1).size());
    }

    private HashMap<Integer, MJoinData> data;

    /**
     * The plan's MJoin with per-stream states indexed on the given columns, as the MJoin execution
     * controller makes them, and a temp statistics file (a Windows path by default).
     */
    private MJoinProbeOperatorImp join(PlanHarness h, int[][] keys) throws Exception {
        MJoinProbeOperatorImp mjoin = (MJoinProbeOperatorImp) h.op(1);
        data = new HashMap<Integer, MJoinData>();
        for (int s = 0; s < keys.length; s++) {
            MJoinData d = new MJoinData();
            ArrayList<Integer> k = new ArrayList<Integer>();
            for (int c : keys[s])
                k.add(c);
            d.init(s, k);
            data.put(s, d);
        }
        mjoin.setMJoinStreamData(data);
        File stats = File.createTempFile("mjoin", ".txt");
        stats.deleteOnExit();
        mjoin.outFile = stats.getPath();
        return mjoin;
    }
}
