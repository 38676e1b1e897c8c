package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The probabilistic and the changing window joins built from plan files, at selectivity 1. */
public class ProbabilisticJoinPlansTest {

    /** Pairs less than 100 time units apart: 0-10, 50-10, 50-120 and 300-310. */
    private static final List<List<String>> IN_WINDOW = Arrays.asList(Arrays.asList("1", "10"),
            Arrays.asList("2", "10"), Arrays.asList("2", "20"), Arrays.asList("3", "30"));

    private static List<List<String>> run(String plan) throws Exception {
        PlanHarness h = new PlanHarness(plan);
        h.feed(1, "L", "L.k:int").add(0, "1").add(50, "2").add(300, "3");
        h.feed(1, "R", "R.k:int").add(10, "10").add(120, "20").add(310, "30");
        h.run(2);
        return PlanHarness.rows(h.output(1));
    }

    @Test
    public void probabilisticJoinPairsEveryTupleInsideTheWindow() throws Exception {
        assertEquals(IN_WINDOW, run("plans/probabilistic-join.xml"));
    }

    @Test
    public void changingJoinPairsEveryTupleInsideTheWindow() throws Exception {
        assertEquals(IN_WINDOW, run("plans/changing-join.xml"));
    }
}
