package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.MotionGenericOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.rangeoperator.MotionDiscreteRangeQueryOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.OperatorEngineRun;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/**
 * The motion range and cluster operators built from plan files, on moving objects and moving
 * queries. The operators' result, debug and statistics files go to a temporary folder.
 */
public class MotionPlansTest {

    private static final String SIMPLE_QUEUE = "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATSimpleQueueImp";
    private static final String[] OBJECT = {"O.type:string", "O.id:int", "O.u:int", "O.class:int", "O.t:int",
            "O.x:long", "O.y:long", "O.nx:long", "O.ny:long"};
    private static final String[] QUERY = {"Q.type:string", "Q.id:int", "Q.u:int", "Q.class:int", "Q.t:int",
            "Q.x:long", "Q.y:long", "Q.nx:long", "Q.ny:long", "Q.a:int", "Q.range:int"};

    private File dir;

    @Before
    public void filesToATemporaryFolder() throws Exception {
        dir = Files.createTempDirectory("motion").toFile();
        ResultsRecorder.fileName = new File(dir, "Results.txt").getPath();
        Helper.fileName = new File(dir, "MotionDebug.txt").getPath();
        Helper.statsFileName = new File(dir, "MotionStatistics.txt").getPath();
        MotionGenericOperator.SetExecutionIterationCount(0);
        MotionDiscreteRangeQueryOperator.futureTuplesMovingObjects.clear();
        MotionDiscreteRangeQueryOperator.futureTuplesMovingQueries.clear();
        // the range operator starts its first interval at the first time stamp once per JVM
        Field first = MotionDiscreteRangeQueryOperator.class.getDeclaredField("isTheFirstIteration");
        first.setAccessible(true);
        first.set(null, true);
    }

    @Test
    public void rangeQueryReportsTheObjectsInsideEachQueryPerInterval() throws Exception {
        PlanHarness h = new PlanHarness(PlanHarness.sample("plans/motion-range.xml"), SIMPLE_QUEUE);
        PlanHarness.Input objects = h.feed(1, "O", OBJECT), queries = h.feed(1, "Q", QUERY);
        // object 1 and 2 move; query 7 (range 20) sits on object 1, then jumps to object 2
        int[][] obj = {{100, 100, 500, 500}, {110, 100, 510, 500}, {300, 300, 510, 505}, {0, 0, 0, 0}};
        int[][] qry = {{105, 105}, {105, 105}, {505, 505}, {0, 0}};
        for (int t = 0; t < 4; t++) {
            String type = t == 0 ? "newpoint" : "point";
            objects.add(t, type + ",1,0,1," + t + "," + obj[t][0] + "," + obj[t][1] + ",0,0");
            objects.add(t, type + ",2,0,1," + t + "," + obj[t][2] + "," + obj[t][3] + ",0,0");
            queries.add(t, type + ",7,0,1," + t + "," + qry[t][0] + "," + qry[t][1] + ",0,0,0,20");
            h.run(1);
        }
        assertEquals(RANGE_RESULTS, results());
    }

    /** Query 7 finds object 1 in intervals 0 and 1, and object 2 in interval 2. */
    private static final List<String> RANGE_RESULTS = Arrays.asList("7 QueryType.Range 1 EntityType.Object 100 100 0.0",
            "7 QueryType.Range 1 EntityType.Object 110 100 1.0", "7 QueryType.Range 2 EntityType.Object 510 505 2.0");

    private List<String> results() throws Exception {
        List<String> results = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(dir, "Results.txt").toPath()))
            if (line.trim().length() > 0)
                results.add(line.trim());
        return results;
    }

    /**
     * ExperimentSetup with DATA_MODEL XATSimpleQueueImp (the stream client's queues take it too):
     * the objects and queries of samples/operators/engine arrive interval by interval.
     */
    @Test(timeout = 60000)
    public void engineRunsTheRangeQueryOnArrivingStreams() throws Exception {
        new OperatorEngineRun(dir).run("motion-range");
        assertEquals(RANGE_RESULTS, results());
    }

    @Test
    public void radiusClusterReportsTheEnclosingCircleOfEachGroup() throws Exception {
        PlanHarness h = new PlanHarness(PlanHarness.sample("plans/motion-cluster.xml"), SIMPLE_QUEUE);
        PlanHarness.Input objects = h.feed(1, "O", OBJECT);
        h.feed(1, "Q", QUERY);
        // groups 5 and 6 have three members each, group 7 only one
        objects.add(0, "newpoint,1,0,5,0,0,0,0,0").add(0, "newpoint,2,0,5,0,10,0,0,0")
                .add(0, "newpoint,3,0,5,0,5,5,0,0").add(0, "newpoint,4,0,6,0,100,100,0,0")
                .add(0, "newpoint,5,0,6,0,120,100,0,0").add(0, "newpoint,6,0,6,0,110,110,0,0")
                .add(0, "newpoint,7,0,7,0,500,500,0,0");
        h.run(1);
        objects.add(10, "point,1,0,5,10,1,0,0,0");
        h.run(2);
        // interval end 10, group, centre, radius: one tuple per group of more than two
        assertEquals(Arrays.asList(Arrays.asList("10", "5", "5.0", "0.0", "5.0"),
                Arrays.asList("10", "6", "110.0", "100.0", "10.0")), PlanHarness.rows(h.output(1)));
    }
}
