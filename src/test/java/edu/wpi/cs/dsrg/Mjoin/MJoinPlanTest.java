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
        MJoinProbeOperatorImp mjoin = (MJoinProbeOperatorImp) h.op(1);
        // per-stream states indexed on the join columns, as the MJoin execution controller makes them
        HashMap<Integer, MJoinData> data = new HashMap<Integer, MJoinData>();
        int[][] keys = {{0}, {0, 1}, {0}};
        for (int s = 0; s < 3; s++) {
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
        mjoin.outFile = stats.getPath(); // its statistics file, a Windows path by default

        h.feed(1, "A", "A.k:int", "A.n:long").add(1, "1,1").add(2, "2,2");
        h.feed(1, "B", "B.k:int", "B.m:int", "B.n:long").add(3, "1,7,3").add(4, "2,8,4").add(5, "1,8,5");
        h.feed(1, "C", "C.m:int", "C.n:long").add(6, "7,6").add(7, "8,7").add(20, "7,20");
        h.run(2);
        // A and B are read first and find no C; C(7,6) completes A1-B(1,7); C(8,7) completes
        // A2-B(2,8) and A1-B(1,8); C(7,20) is too far from the others' counters
        assertEquals(3, h.output(1).size());
    }
}
