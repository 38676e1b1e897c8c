/*
 * Checks each operator family in two ways. Whole engine runs copy the family's sample configs into
 * the temporary folder through an OperatorEngineRun and compare field 4 of the statistics' "Tree"
 * row with a fixed count. Single-operator plans are written as XML text and driven through a
 * PlanHarness over in-memory queues, and their output rows or the Results.txt lines are compared
 * with expected values. The motion operators keep static state and static file names, so the
 * @Before method resets them before every test. Tests that swap stream data rewrite the copied
 * configs so they point at data files written into the temporary folder, and several tests delete,
 * in finally blocks, files named after an experiment in the working directory.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.FixedContinuous3DGrid;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridCellIndex3D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.ResultsRecorder;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.MotionGenericOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.rangeoperator.MotionDiscreteRangeQueryOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MovingObjectContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MovingQueryContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WEquiJoinStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.BinaryPWSingleEquiSCJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.SinglePWSingleEquiSCJoinState;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each operator family as its job runs: XATStreamGenerator serving samples/operators/engine/server.xml
 * and ExperimentSetup over the family's config there. The tree's THROUGHPUT is the number of tuples
 * its root put out, the counts the README gives.
 */
public class OperatorFamilyRunsTest {

    /**
     * A new folder for each test serves as the run's folder: copied configs, replacement data,
     * plans, results and statistics all go there, so no test reads another test's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The motion operators' results, debug and statistics files go to the run's folder, and their
     * shared interval count, and the range operator's first-interval flag and held future tuples,
     * start again as in a new program.
     */
    @Before
    public void motionFilesToTheRunsFolder() throws Exception {
        // The motion operators share a static interval count; if it were not set back to zero, a
        // second motion test in the same JVM would start counting where the previous one stopped.
        MotionGenericOperator.SetExecutionIterationCount(0);
        // Future tuples held from an earlier run would otherwise be fed into this run's first
        // interval.
        MotionDiscreteRangeQueryOperator.futureTuplesMovingObjects.clear();
        MotionDiscreteRangeQueryOperator.futureTuplesMovingQueries.clear();
        // The flag is private and static, so it is set through reflection, and the null target
        // passed to set works because the field is static.
        Field first = MotionDiscreteRangeQueryOperator.class.getDeclaredField("isTheFirstIteration");
        first.setAccessible(true);
        first.set(null, Boolean.TRUE);
        // Each pair is the name of a private static field of Helper and the file name that field
        // gets inside the test's folder.
        String[][] files = {{"fileName", "MotionDebug.txt"}, {"statsFileName", "MotionStatistics.txt"}};
        for (int i = 0; i < files.length; i++) {
            Field f = Helper.class.getDeclaredField(files[i][0]);
            f.setAccessible(true);
            f.set(null, new File(folder.getRoot(), files[i][1]).getPath());
        }
        // ResultsRecorder's file is redirected on its own; motionRange and motionResults read
        // Results.txt from the folder, so this name must match the one they open.
        Field results = ResultsRecorder.class.getDeclaredField("fileName");
        results.setAccessible(true);
        results.set(null, new File(folder.getRoot(), "Results.txt").getPath());
    }

    /**
     * Runs the family's sample config unchanged and returns field 4 of the statistics row keyed
     * "Tree"; for "select-project" that field is expected to be "4".
     */
    private String treeThroughput(String family) throws Exception {
        return EngineRun.csvRow(new OperatorEngineRun(folder.getRoot()).run(family), "Tree")[4];
    }

    /**
     * Runs the family with the data of some streams replaced: each row names a stream, then its
     * records.
     */
    private String treeThroughput(String family, String[][] streams) throws Exception {
        // Each entry pairs the sample data path with its replacement path; it is final so the
        // anonymous subclass below can read it.
        final String[][] files = new String[streams.length][];
        for (int i = 0; i < streams.length; i++) {
            File data = new File(folder.getRoot(), streams[i][0] + ".txt");
            // The first element of the row is only the stream name; the rest are written one per
            // line, so {"SR", "1,r1", "2,r2"} becomes SR.txt with two lines.
            Files.write(data.toPath(), Arrays.asList(streams[i]).subList(1, streams[i].length));
            // The absolute sample path is what must be searched for, because
            // OperatorEngineRun.copy has already replaced the relative samples/operators prefix
            // with OPERATOR_SAMPLES's path.
            files[i] = new String[] {new File(OperatorEngineRun.OPERATOR_SAMPLES, "engine/data/" + streams[i][0] + ".txt").getPath(), data.getPath()};
        }
        OperatorEngineRun run = new OperatorEngineRun(folder.getRoot()) {
            @Override
            public File copy(String sample) throws IOException {
                // super.copy must run first, so that the data paths in the text are absolute and
                // equal files[i][0]; replacing before that step would match nothing.
                File copy = super.copy(sample);
                String text = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
                for (int i = 0; i < files.length; i++)
                    text = text.replace(files[i][0], files[i][1]);
                Files.write(copy.toPath(), text.getBytes(StandardCharsets.UTF_8));
                return copy;
            }
        };
        // The same Tree-row field as the one-argument form, read from the run with swapped data.
        return EngineRun.csvRow(run.run(family), "Tree")[4];
    }

    /** A harness over memory queues for a plan given as text. */
    private PlanHarness onePlan(String name, String planXml) throws Exception {
        // newFile throws if the name already exists in the folder, so each plan in one test needs
        // its own name; this is why the selection and SC join helpers put the comparison or state
        // class into the file name.
        File plan = folder.newFile(name);
        Files.write(plan.toPath(), planXml.getBytes(StandardCharsets.UTF_8));
        // The second argument names the queue implementation the harness uses; the k-means test
        // passes a different one.
        return new PlanHarness(plan, "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
    }

    @Test(timeout = 60000)
    public void selectProject() throws Exception {
        // The select-project sample run is expected to put out 4 tuples at the tree's root.
        assertEquals("4", treeThroughput("select-project"));
    }

    /** A projection with expressions keeps its retained columns and adds one column per expression. */
    @Test
    public void projectFunctionKeepsTheRetainedColumnsBeforeEachExpression() throws Exception {
        // Expression 1 reads column 1 (price) of input 0, and expression 3 compares it with the
        // constant 5 using GT. Only ids 1 and 3 are listed as expression_id, so expression 2
        // serves only as an operand. The expected row is the retained item "a", then price 7, then
        // "true" for 7 > 5.
        PlanHarness h = onePlan("project-function.xml", "<queryPlan><operator id=\"1\" root=\"true\" className=\"edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamProjectFunctionOperatorImp\">"
                + "<classVariables><expressions>"
                + "<expression id=\"1\" lid=\"\" rid=\"\" valtype=\"column\" qPosition=\"0\" cPosition=\"1\" value=\"\" type=\"TerminalExpressionStrImp\"/>"
                + "<expression id=\"2\" lid=\"\" rid=\"\" valtype=\"long\" qPosition=\"\" cPosition=\"\" value=\"5\" type=\"TerminalConstantImp\"/>"
                + "<expression id=\"3\" lid=\"1\" rid=\"2\" valtype=\"GT\" qPosition=\"\" cPosition=\"\" value=\"\" type=\"BinCOMPExpressionStrImp\"/>"
                + "</expressions><variable name=\"project_attr\" value=\"S.item\"/><variable name=\"expression_id\" value=\"1\"/>"
                + "<variable name=\"expression_id\" value=\"3\"/></classVariables>"
                + "<properties><property name=\"NUMBER_OF_TUPLES_TO_DEQUEUE\" value=\"100\"/></properties><parents/><children/></operator></queryPlan>");
        // A single record whose price, 7, is above the constant 5, so the comparison column must
        // read true.
        h.feed(1, "S", "S.item:string", "S.price:int").add(1, "a,7");
        h.run(1);
        assertEquals(Arrays.asList(Arrays.asList("a", "7", "true")), PlanHarness.rows(h.output(1)));
    }

    /** A projection with expressions passes a punctuation on as one, its expression column a wildcard. */
    @Test
    public void projectFunctionPassesAPunctuationOn() throws Exception {
        PlanHarness h = onePlan("project-function-punct.xml", "<queryPlan><operator id=\"1\" root=\"true\" className=\"edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamProjectFunctionOperatorImp\">"
                + "<classVariables><expressions>"
                + "<expression id=\"1\" lid=\"\" rid=\"\" valtype=\"column\" qPosition=\"0\" cPosition=\"1\" value=\"\" type=\"TerminalExpressionStrImp\"/>"
                + "</expressions><variable name=\"project_attr\" value=\"S.item\"/><variable name=\"expression_id\" value=\"1\"/></classVariables>"
                + "<properties><property name=\"NUMBER_OF_TUPLES_TO_DEQUEUE\" value=\"100\"/></properties><parents/><children/></operator></queryPlan>");
        // The middle record is the punctuation fed between the two ordinary records; it carries
        // item "a" and a wildcard price.
        h.feed(1, "S", "S.item:string", "S.price:int").add(1, "a,7").add(2, "##a,*").add(3, "b,3");
        h.run(1);
        List<XATTuple> out = h.output(1);
        // Three records go in, but only two rows are expected, so rows leaves out the punctuation
        // that sits at output index 1.
        assertEquals(Arrays.asList(Arrays.asList("a", "7"), Arrays.asList("b", "3")), PlanHarness.rows(out));
        // The punctuation keeps its retained item value "a"; its expression column carries an
        // empty value.
        assertEquals(Arrays.asList("a", ""), PlanHarness.values(out.get(1)));
        // Position 0 stays a single-value pattern on "a", while the expression column becomes
        // ALL_VALUE, which matches anything.
        assertEquals(Arrays.asList(XATPunct.SINGLE_VALUE, XATPunct.ALL_VALUE), Arrays.asList(((XATPunct) out.get(1)).getPunctType(0), ((XATPunct) out.get(1)).getPunctType(1)));
    }

    /** The items that a selection S.item (comparison) "b" lets through, of a, b and c. */
    private List<List<String>> itemsSelectedAgainstB(String comparison) throws Exception {
        // Expression 1 reads column 0 (item) of input 0, and expression 3 compares it with the
        // string constant "b" using the caller's comparison name as its valtype.
        PlanHarness h = onePlan("select-" + comparison + ".xml", "<queryPlan><operator id=\"1\" root=\"true\" className=\"edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperatorImp\">"
                + "<classVariables><expressions>"
                + "<expression id=\"1\" lid=\"\" rid=\"\" valtype=\"column\" qPosition=\"0\" cPosition=\"0\" value=\"\" type=\"TerminalExpressionStrImp\"/>"
                + "<expression id=\"2\" lid=\"\" rid=\"\" valtype=\"string\" qPosition=\"\" cPosition=\"\" value=\"b\" type=\"TerminalConstantImp\"/>"
                + "<expression id=\"3\" lid=\"1\" rid=\"2\" valtype=\"" + comparison + "\" qPosition=\"\" cPosition=\"\" value=\"\" type=\"BinCOMPExpressionStrImp\"/>"
                + "</expressions><variable name=\"expression_id\" value=\"3\"/></classVariables>"
                + "<properties><property name=\"NUMBER_OF_TUPLES_TO_DEQUEUE\" value=\"100\"/></properties><parents/><children/></operator></queryPlan>");
        // Records a, b and c arrive in this order, and the expected lists keep that order with
        // each price unchanged.
        h.feed(1, "S", "S.item:string", "S.price:int").add(1, "a,7").add(2, "b,3").add(3, "c,5");
        h.run(1);
        return PlanHarness.rows(h.output(1));
    }

    @Test
    public void aSelectionKeepsTheStringsNotEqualToTheConstant() throws Exception {
        // NEQ drops only "b", so a and c pass with their prices 7 and 5.
        assertEquals(Arrays.asList(Arrays.asList("a", "7"), Arrays.asList("c", "5")), itemsSelectedAgainstB("NEQ"));
    }

    @Test
    public void aSelectionOrdersStringsAlphabetically() throws Exception {
        // The comparison is on strings: LT keeps only "a", and GEQ keeps "b" and "c" because both
        // sort at or after "b".
        assertEquals(Arrays.asList(Arrays.asList("a", "7")), itemsSelectedAgainstB("LT"));
        assertEquals(Arrays.asList(Arrays.asList("b", "3"), Arrays.asList("c", "5")), itemsSelectedAgainstB("GEQ"));
    }

    @Test(timeout = 60000)
    public void windowJoin() throws Exception {
        // The window-join sample run is expected to put out 6 tuples at the root.
        assertEquals("6", treeThroughput("window-join"));
    }

    /**
     * The delta recompute join closes 2000-wide windows sliding by 500 on right arrivals and puts
     * out, before each window's one-cell marker, the results the window before did not have.
     */
    @Test(timeout = 60000)
    public void deltaJoinPutsOutAResultKeptOverThreeWindowsOnce() throws Exception {
        // Shared prefix for the operator and state class names in the plan below.
        String pkg = "edu.wpi.cs.dsrg.xmldb.xat.common.";
        // Equality between column 0 of input 0 and column 0 of input 1, with
        // WFIFOStateDeltaRecompute as the join state.
        PlanHarness h = onePlan("delta-join.xml", "<queryPlan><operator id=\"1\" root=\"true\" className=\"" + pkg + "operator.windowstreamoperator.WindowBinaryJoinOperatorD2CExperiments\">"
                + "<classVariables><expressions>"
                + "<expression id=\"1\" lid=\"\" rid=\"\" valtype=\"column\" qPosition=\"0\" cPosition=\"0\" value=\"\" type=\"TerminalExpressionStrImp\"/>"
                + "<expression id=\"2\" lid=\"\" rid=\"\" valtype=\"column\" qPosition=\"1\" cPosition=\"0\" value=\"\" type=\"TerminalExpressionStrImp\"/>"
                + "<expression id=\"3\" lid=\"1\" rid=\"2\" valtype=\"EQ\" qPosition=\"\" cPosition=\"\" value=\"\" type=\"BinCOMPExpressionStrImp\"/>"
                + "</expressions><variable name=\"expression_id\" value=\"3\"/>"
                + "<variable name=\"state_type\" value=\"" + pkg + "operator.state.WFIFOStateDeltaRecompute\"/></classVariables>"
                + "<properties><property name=\"NUMBER_OF_TUPLES_TO_DEQUEUE\" value=\"100\"/></properties><parents/><children/></operator></queryPlan>");
        // One left tuple with k 1 at time 1000, inside all three windows named below.
        h.feed(1, "L", "L.k:int", "L.a:int").add(1000, "1,1");
        // R(1,2) at 1100 is the only match. The three k 9 tuples match nothing; arriving at 2100,
        // 2600 and 3100, they close [0,2000], [500,2500] and [1000,3000] in turn.
        h.feed(1, "R", "R.k:int", "R.b:int").add(1100, "1,2").add(2100, "9,0").add(2600, "9,0").add(3100, "9,0");
        // The operator leaves these experiment files in the working directory; deleting them in
        // finally removes them even when the run fails.
        try {
            h.run(2);
        } finally {
            new File("Exp_JoinD2D_withDiffN2D_500_2k_poisson300.txt").delete();
            new File("Exp_JoinD2D_withDiffN2D_500_2k_poisson300_PerHopTime.txt").delete();
        }
        // windows [0, 2000], [500, 2500] and [1000, 3000] all hold L(1,1)-R(1,2)
        List<List<String>> results = new ArrayList<List<String>>();
        // Only 4-column rows are joined results (L's two values, then R's two); the shorter
        // one-cell markers are left out, and the pair should appear once although three windows
        // hold it.
        for (List<String> row : PlanHarness.rows(h.output(1)))
            if (row.size() == 4)
                results.add(row);
        assertEquals(Arrays.asList(Arrays.asList("1", "1", "1", "2")), results);
    }

    @Test(timeout = 60000)
    public void punctuationJoin() throws Exception {
        // The punct-join sample run is expected to put out 3 tuples at the root.
        assertEquals("3", treeThroughput("punct-join"));
    }

    @Test(timeout = 60000)
    public void punctuationGroupby() throws Exception {
        // The punct-groupby sample run is expected to put out 4 tuples at the root.
        assertEquals("4", treeThroughput("punct-groupby"));
    }

    @Test(timeout = 60000)
    public void punctuationDistinct() throws Exception {
        // The punct-distinct sample run is expected to put out 5 tuples at the root.
        assertEquals("5", treeThroughput("punct-distinct"));
    }

    @Test(timeout = 60000)
    public void partitionWindow() throws Exception {
        // The partition-window sample run is expected to put out 4 tuples at the root.
        assertEquals("4", treeThroughput("partition-window"));
    }

    @Test(timeout = 60000)
    public void probabilisticJoin() throws Exception {
        // The probabilistic-join sample run is expected to put out 44 tuples at the root.
        assertEquals("44", treeThroughput("probabilistic-join"));
    }

    /** A window join state removes by values no tuple once its window let that tuple go. */
    @Test
    public void windowJoinStateRemovesByValuesNoTupleItsWindowLetGo() throws Exception {
        // The tuple is stored under the join value "1" and stamped at time 1, before the purge
        // below.
        WEquiJoinStateImp state = new WEquiJoinStateImp();
        XATTuple t = new XATTupleImp(new XATDataValue[] {new XATDataValueImp("1")});
        t.setUniTimeStamp(1);
        state.insertTuple("1", t);
        // A purge with these bounds is expected to drop the tuple stamped 1 from the state.
        state.purgeByWindow(5, 10);
        // false means the tuple was no longer held, so removing it by value found nothing.
        assertEquals(false, state.removeTupleforValue(t));
    }

    /** A three-way window join's tuple spans all three participants and is new only if all are. */
    @Test
    public void windowStateJoinsAPairAndAStateTupleOverAllThreeLifespans() throws Exception {
        // DATA_MODEL must be set before the operator is built; here it names the in-memory queue
        // class.
        System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
        StreamSelectOperatorImp op = new StreamSelectOperatorImp(new XATNodeImp());
        // Each of the three inner arrays picks column 0 of one of the three participants.
        op.setOutputPositions(new int[][] {{0}, {0}, {0}});
        WFIFOState state = new WFIFOState(op);
        XATTuple[] t = new XATTuple[3];
        // The tuples are stamped 2, 3 and 4; only t[0] is marked old, because setToNew gets i > 0.
        for (int i = 0; i < 3; i++) {
            t[i] = new XATTupleImp(new XATDataValue[] {new XATDataValueImp("5")});
            t[i].setUniTimeStamp(2 + i);
            t[i].setToNew(i > 0);
        }
        // t[0]'s lifespan of 1 to 9 covers the other stamps, so the joined tuple should span 1 to
        // 9, and since t[0] is old the result is not new.
        t[0].setMinTimeStamp(1);
        t[0].setMaxTimeStamp(9);
        // t[2] is held in the state, while t[0] and t[1] form the pair probed against it.
        state.insertTuple(t[2]);
        Vector pairs = new Vector();
        pairs.add(new Vector(Arrays.asList(t[0], t[1])));
        // An empty predicate array is passed, and only the first joined tuple is checked.
        XATTuple joined = state.probeMiddleQueueUsingTSID(pairs, new ExpressionStr[0], 1)[0];
        assertEquals(1, joined.getMinTimeStamp());
        assertEquals(9, joined.getMaxTimeStamp());
        assertEquals(false, joined.isNew());
    }

    @Test(timeout = 60000)
    public void changingJoin() throws Exception {
        // The changing-join sample run is expected to put out 44 tuples at the root.
        assertEquals("44", treeThroughput("changing-join"));
    }

    @Test(timeout = 60000)
    public void securityShield() throws Exception {
        // The security-shield sample run is expected to put out 2 tuples at the root.
        assertEquals("2", treeThroughput("security-shield"));
    }

    /** The policy store operator records an SP's models and stamps the tuples after it with their policy index. */
    @Test
    public void storePoliciesStampsATupleWithThePolicyOfItsSP() throws Exception {
        // The settings list no ap_operators and no access-control models, and they set
        // propagate_sp to true.
        PlanHarness h = onePlan("store-policies.xml", "<queryPlan><operator id=\"1\" root=\"true\" className=\"edu.wpi.cs.dsrg.xmldb.xat.common.security.StreamSecurityStorePoliciesOperatorImp\">"
                + "<classVariables><sec_settings><ap_operators/><access_control_models/><propagate_sp value=\"true\"/></sec_settings></classVariables>"
                + "<properties/><parents/><children/></operator></queryPlan>");
        // The first record is the SP and the second an ordinary tuple whose last column is 9; that
        // column should come out as the policy index 0.
        h.feed(1, "S", "S.a:int", "S.b:string", "S.c:int", "S.p:int").add(1, "%%*,*,*,*%dsp%frbac:{doctor}%+%I%0").add(2, "1,x,2,9");
        h.run(1);
        // The ordinary tuple comes out as "1,x,2,0": its first three values are unchanged and 9 is
        // replaced by 0.
        assertEquals(Arrays.asList(Arrays.asList("1", "x", "2", "0")), PlanHarness.rows(h.output(1)));
    }

    /** An SP whose first model is refused and whose second is admitted passes itself and its tuple. */
    @Test(timeout = 60000)
    public void securityShieldAdmitsOnALaterModelOfTheSP() throws Exception {
        // Only SR's data is swapped: two SP records, each followed by one tuple. The first SP
        // lists two models, and the expected count matches that of the unchanged sample.
        assertEquals("2", treeThroughput("security-shield", new String[][] {{"SR", "%%*,*%dsp%frbac:{nurse},frbac:{doctor}%+%I%0", "1,r1",
                "%%*,*%dsp%frbac:{nurse}%+%I%0", "2,r2"}}));
    }

    @Test(timeout = 60000)
    public void scJoin() throws Exception {
        // The SC join run leaves SCJoinstats.txt in the working directory, and it is deleted even
        // when the assertion fails.
        try {
            assertEquals("1", treeThroughput("sc-join"));
        } finally {
            new File("SCJoinstats.txt").delete();
        }
    }

    /** SPs sharing two roles join their tuples once. */
    @Test(timeout = 60000)
    public void scJoinOfSPsSharingTwoRolesJoinsOnce() throws Exception {
        try {
            // Both sides carry SPs that list the same two roles, and pid 1 on each side should
            // yield exactly one joined tuple, not one per shared role.
            assertEquals("1", treeThroughput("sc-join", new String[][] {{"SL", "%%*,*%dsp%frbac:{doctor},frbac:{nurse}%+%I%0", "1,80"},
                    {"SR", "%%*,*%dsp%frbac:{doctor},frbac:{nurse}%+%I%0", "1,r1"}}));
        } finally {
            new File("SCJoinstats.txt").delete();
        }
    }

    /** An SC join of L(pid, a) and R(pid, b) with the given state class, whose right window holds two tuples. */
    private PlanHarness scJoinOfTwoTupleRightWindow(String state) throws Exception {
        // Both inputs use the same state class, and the right window is cut to two tuples on the
        // built operator before anything is fed.
        PlanHarness h = onePlan("sc-join-" + state + ".xml", "<queryPlan><operator id=\"1\" root=\"true\" className=\"edu.wpi.cs.dsrg.xmldb.xat.common.security.BinaryPWSingleEquiSCJoinOperatorImp\">"
                + "<classVariables><variable name=\"left_state\" value=\"edu.wpi.cs.dsrg.xmldb.xat.common.security." + state + "\"/>"
                + "<variable name=\"right_state\" value=\"edu.wpi.cs.dsrg.xmldb.xat.common.security." + state + "\"/></classVariables>"
                + "<properties><property name=\"NUMBER_OF_TUPLES_TO_DEQUEUE\" value=\"100\"/></properties><parents/><children/></operator></queryPlan>");
        ((BinaryPWSingleEquiSCJoinOperatorImp) h.op(1)).setRightWindowSize(2);
        return h;
    }

    /** A right tuple that the two-tuple window has let go joins no later left tuple, in either SC join state. */
    @Test
    public void scJoinMatchesNoTupleItsWindowHasLetGo() throws Exception {
        try {
            // The same inputs run against both state classes, and the state name is the assertion
            // message, so a failure tells which state class broke.
            for (String state : new String[] {"SinglePWSingleEquiSCJoinStateImp", "IndexSinglePWSingleEquiSCJoinStateImp"}) {
                PlanHarness h = scJoinOfTwoTupleRightWindow(state);
                PlanHarness.Input l = h.feed(1, "L", "L.pid:int", "L.a:int");
                // The right side gets an SP at 1, then pids 1, 2 and 3 at 2, 3 and 4; with a
                // two-tuple window, pid 1 has been let go once pid 3 arrives.
                h.feed(1, "R", "R.pid:int", "R.b:string").add(1, "%%*,*%dsp%frbac:{r1}%+%I%0").add(2, "1,x").add(3, "2,y").add(4, "3,z");
                // The left input was created first but is filled after the right one, so its
                // stamps 5 to 7 follow all right tuples. Its pid 1 should find nothing and its pid
                // 2 should match.
                l.add(5, "%%*,*%dsp%frbac:{r1}%+%I%0").add(6, "1,80").add(7, "2,81");
                h.run(1);
                // The single expected row carries the right tuple's values, pid 2 and "y".
                assertEquals(state, Arrays.asList(Arrays.asList("2", "y")), PlanHarness.rows(h.output(1)));
            }
        } finally {
            new File("SCJoinstats.txt").delete();
        }
    }

    /** A left pid joins the right tuples of that pid, not those whose pid starts with it. */
    @Test
    public void scJoinJoinsEqualPidsOnly() throws Exception {
        try {
            PlanHarness h = scJoinOfTwoTupleRightWindow("SinglePWSingleEquiSCJoinStateImp");
            PlanHarness.Input l = h.feed(1, "L", "L.pid:int", "L.a:int");
            // The window holds pids 10 and 1, so a left pid 1 must match only the tuple with pid 1
            // and not pid 10, whose text begins with "1".
            h.feed(1, "R", "R.pid:int", "R.b:string").add(1, "%%*,*%dsp%frbac:{r1}%+%I%0").add(2, "10,x").add(3, "1,y");
            l.add(4, "%%*,*%dsp%frbac:{r1}%+%I%0").add(5, "1,80");
            h.run(1);
            assertEquals(Arrays.asList(Arrays.asList("1", "y")), PlanHarness.rows(h.output(1)));
        } finally {
            new File("SCJoinstats.txt").delete();
        }
    }

    /** The SC join state lets go the SPs whose tuples its window has let go. */
    @Test
    public void scJoinStateLetsGoTheSPsOfTuplesItsWindowHasLetGo() throws Exception {
        try {
            PlanHarness h = scJoinOfTwoTupleRightWindow("SinglePWSingleEquiSCJoinStateImp");
            h.feed(1, "L", "L.pid:int", "L.a:int");
            PlanHarness.Input r = h.feed(1, "R", "R.pid:int", "R.b:string");
            // Each pass adds an SP and then a tuple: i = 1 gives the SP at 1 and "1,x" at 2, and i
            // = 4 gives the SP at 7 and "4,x" at 8.
            for (int i = 1; i <= 4; i++)
                r.add(2 * i - 1, "%%*,*%dsp%frbac:{r1}%+%I%0").add(2 * i, i + ",x");
            h.run(1);
            // State index 1 is the right state; after four tuples pass through the two-tuple
            // window, it is expected to report 3 SPs.
            assertEquals(3, ((SinglePWSingleEquiSCJoinState) h.op(1).getState()[1]).getCurrentWindowSPsCount());
        } finally {
            new File("SCJoinstats.txt").delete();
        }
    }

    @Test(timeout = 60000)
    public void fence() throws Exception {
        // The fence sample run is expected to put out 3 tuples at the root.
        assertEquals("3", treeThroughput("fence"));
    }

    /** Query 7 finds object 1 in intervals 0 and 1, and object 2 in interval 2; query 8 none. */
    @Test(timeout = 60000)
    public void motionRange() throws Exception {
        // The throughput is not checked here; the lines the run wrote to Results.txt are compared
        // instead.
        treeThroughput("motion-range");
        List<String> results = new ArrayList<String>();
        // Lines are trimmed and blank ones dropped, the same filtering as motionResults.
        for (String line : Files.readAllLines(new File(folder.getRoot(), "Results.txt").toPath()))
            if (line.trim().length() > 0)
                results.add(line.trim());
        assertEquals(Arrays.asList("7 QueryType.Range 1 EntityType.Object 100 100 0.0",
                "7 QueryType.Range 1 EntityType.Object 110 100 1.0", "7 QueryType.Range 2 EntityType.Object 510 505 2.0"),
                results);
    }

    private List<String> motionResults() throws IOException {
        List<String> results = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(folder.getRoot(), "Results.txt").toPath()))
            if (line.trim().length() > 0)
                results.add(line.trim());
        return results;
    }

    /** Query 7 sits in the grid's first cell and its range reaches past the grid's edge; it finds object 1. */
    @Test(timeout = 60000)
    public void motionRangeQueryAtTheGridsEdge() throws Exception {
        // Both motion streams are swapped, each for one newpoint record and one point record; the
        // single result line should report object 1 at interval 0.
        treeThroughput("motion-range", new String[][] {{"MO", "newpoint,1,0,1,0,5,5,0,0", "point,1,0,1,1,5,5,0,0"},
                {"MQ", "newpoint,7,0,1,0,10,10,0,0,0,20", "point,7,0,1,1,10,10,0,0,0,20"}});
        assertEquals(Arrays.asList("7 QueryType.Range 1 EntityType.Object 5 5 0.0"), motionResults());
    }

    /** Objects 1 and 3 and query 9 lie outside the grid and are left out; query 7 still finds object 2. */
    @Test(timeout = 60000)
    public void motionRangeLeavesOutPositionsOutsideTheGrid() throws Exception {
        // The very large and negative coordinates put objects 1 and 3 and query 9 off the grid,
        // and only object 2's match with query 7 should be recorded.
        treeThroughput("motion-range", new String[][] {{"MO", "newpoint,1,0,1,0,110000000,100,0,0", "newpoint,2,0,1,0,100,100,0,0",
                "newpoint,3,0,1,0,-1000000,100,0,0", "point,1,0,1,1,110000000,100,0,0", "point,2,0,1,1,100,100,0,0", "point,3,0,1,1,-1000000,100,0,0"},
                {"MQ", "newpoint,7,0,1,0,105,105,0,0,0,20", "newpoint,9,0,1,0,110000000,100,0,0,0,20", "point,7,0,1,1,105,105,0,0,0,20",
                "point,9,0,1,1,110000000,100,0,0,0,20"}});
        assertEquals(Arrays.asList("7 QueryType.Range 2 EntityType.Object 100 100 0.0"), motionResults());
    }

    /** A range query moving toward smaller x, from (205,105) to (105,105), finds the object its window passes over. */
    @Test
    public void motionContinuousJoinFindsObjectUnderQueryMovingLeft() {
        // A non-null result from DoJoin for grid cell (0,0,0) means the query's sweep reached the
        // object.
        assertNotNull(new FixedContinuous3DGrid(1, 1, 1).DoJoin(new MovingQueryContinuousState(7, 0, 205, 105, 0, 105, 105, 1, 1, 0, 0, 20),
                new MovingObjectContinuousState(1, 1, 100, 100, 0, 110, 100, 1, 1, 1), new GridCellIndex3D(0, 0, 0)));
    }

    /** Points where one of x and y grows and the other shrinks become the window (5,5)-(25,35) around them. */
    @Test
    public void motionQueryWindowOfPointsMovingAcrossTheAxes() {
        // Each row holds p1.x, p1.y, p2.x and p2.y. In the first row x grows from 10 to 20 while y
        // shrinks from 30 to 10; the second row is the reverse.
        long[][] points = {{10, 30, 20, 10}, {20, 10, 10, 30}};
        for (int i = 0; i < points.length; i++) {
            PositionSpt2D p1 = new PositionSpt2D(points[i][0], points[i][1], 0);
            PositionSpt2D p2 = new PositionSpt2D(points[i][2], points[i][3], 1);
            // The call changes p1 and p2 in place: with a margin of 5, x from 10 to 20 becomes 5
            // to 25, and y from 10 to 30 becomes 5 to 35, for both rows.
            new FixedContinuous3DGrid(1, 1, 1).checkMinsAndMaxForQuery(p1, p2, 5);
            assertEquals(Arrays.asList(5L, 5L, 25L, 35L), Arrays.asList(p1.GetX(), p1.GetY(), p2.GetX(), p2.GetY()));
        }
    }

    /**
     * Object 1 and query 7 share a cluster in interval 0; in interval 1 object 1 is 40000 away,
     * so query 7 finds it in interval 0 only.
     */
    @Test
    public void motionKMeansClusterLetsGoAMemberThatUpdatesLater() throws Exception {
        // The k-means operator's plan has no class variables and no properties.
        File plan = folder.newFile("motion-kmeans.xml");
        Files.write(plan.toPath(), ("<queryPlan><operator id=\"1\" root=\"true\" className=\"edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba.MotionSCUBAKMeansRangeOperator\">"
                + "<classVariables/><properties/><parents/><children/></operator></queryPlan>").getBytes(StandardCharsets.UTF_8));
        // This harness uses the simple queue class instead of the memory queue that onePlan uses.
        PlanHarness h = new PlanHarness(plan, "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATSimpleQueueImp");
        // MO takes the first ten columns and has no range; MQ takes all eleven, with range 50.
        String[] columns = {"type:string", "id:int", "u:int", "class:int", "t:int", "x:long", "y:long", "speed:int", "nx:long", "ny:long", "range:int"};
        // At t 0 object 1 and query 7 share one position. At t 1 the object is at x 107760000 and
        // the query at 107720010, 39990 apart, far beyond the range of 50.
        h.feed(1, "MO", Arrays.copyOf(columns, 10)).add(1, "newpoint,1,0,1,0,107720000,47210000,10,107800000,47210000")
                .add(2, "point,1,0,1,1,107760000,47210000,10,107800000,47210000").add(3, "point,1,0,1,2,107760010,47210000,10,107800000,47210000");
        h.feed(1, "MQ", columns).add(1, "newpoint,7,0,1,0,107720000,47210000,10,107800000,47210000,50")
                .add(2, "point,7,0,1,1,107720010,47210000,10,107800000,47210000,50").add(3, "point,7,0,1,2,107720020,47210000,10,107800000,47210000,50");
        // Results are read after the first run and again after the second, so any line the second
        // run added would make the lists differ.
        h.run(1);
        List<String> intervalZero = motionResults();
        h.run(2);
        // The first line of the first run reports query 7 finding object 1.
        assertTrue(intervalZero.get(0).startsWith("7 QueryType.Range 1 "));
        assertEquals(intervalZero, motionResults());
    }

    @Test(timeout = 60000)
    public void motionCluster() throws Exception {
        assertEquals("2", treeThroughput("motion-cluster"));
    }

    /**
     * Group 5 has its farthest pair (0,50)-(20,50) and two members above and below that circle;
     * its circle is enlarged to hold both and the group is reported once.
     */
    @Test(timeout = 60000)
    public void motionClusterEnlargesCircleForMembersOnBothSides() throws Exception {
        // The file replaces the sample's CO.txt with the four group-5 records described above and
        // one later point record.
        final File co = folder.newFile("CO.txt");
        Files.write(co.toPath(), Arrays.asList("newpoint,1,0,5,0,0,50,0,0", "newpoint,2,0,5,0,20,50,0,0",
                "newpoint,3,0,5,0,19,55,0,0", "newpoint,4,0,5,0,19,45,0,0", "point,1,0,5,10,1,0,0,0"));
        OperatorEngineRun run = new OperatorEngineRun(folder.getRoot()) {
            @Override
            public File copy(String sample) throws IOException {
                File copy = super.copy(sample);
                String text = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
                // The sample path is matched in its absolute form, because super.copy has already
                // made it absolute.
                text = text.replace(new File(OPERATOR_SAMPLES, "engine/data/CO.txt").getPath(), co.getPath());
                Files.write(copy.toPath(), text.getBytes(StandardCharsets.UTF_8));
                return copy;
            }
        };
        // The group is expected to be reported once, a throughput of 1.
        assertEquals("1", EngineRun.csvRow(run.run("motion-cluster"), "Tree")[4]);
    }

    @Test(timeout = 60000)
    public void spreadfireSelect() throws Exception {
        // NAME is saved first, then set for this run and restored or cleared afterward, so tests
        // that run later see the value it had before.
        String name = System.getProperty("NAME");
        System.setProperty("NAME", "Machine 1");
        try {
            assertEquals("4", treeThroughput("spreadfire-select"));
        } finally {
            if (name == null)
                System.clearProperty("NAME");
            else
                System.setProperty("NAME", name);
        }
    }

    @Test(timeout = 60000)
    public void spreadfireJoin() throws Exception {
        // The spreadfire-join sample run is expected to put out 8 tuples at the root.
        assertEquals("8", treeThroughput("spreadfire-join"));
    }
}
