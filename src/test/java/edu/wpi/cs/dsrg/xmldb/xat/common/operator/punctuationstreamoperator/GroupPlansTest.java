/*
 * Runs punctuation-aware operators from plan files over an input S(k, v) with a double v. Each
 * record is fed with numbers 1 to n, and the rows and punctuations that operator 1 puts out are
 * compared as strings. Three helpers supply the plans: a shipped sample file, the sample group-by
 * plan with class variables added, and a generated plan holding one operator of this package. The
 * records are chosen to hit repeats, releases by punctuation, window limits, several aggregate
 * functions, and a punctuation whose fields are all wildcards.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * Distinct, group-by and partition-window operators built from plan files, on S(k, v): the repeats and the
 * window limit that the engine runs' streams never reach.
 */
public class GroupPlansTest {

    private static List<XATTuple> run(String plan, String... records) throws Exception {
        return run(PlanHarness.sample(plan), records);
    }

    private static List<XATTuple> run(File plan, String... records) throws Exception {
        // Every plan built here uses the in-memory queue class; the int-cell test below builds its
        // harness without naming one.
        PlanHarness h = new PlanHarness(plan, "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
        PlanHarness.Input in = h.feed(1, "S", "S.k:int", "S.v:double");
        for (int i = 0; i < records.length; i++)
            in.add(i + 1, records[i]);
        // The record count goes to run, and the output of operator 1 is read only after all runs.
        h.run(records.length);
        return h.output(1);
    }

    /** plans/punct-groupby.xml with more class variables after its own. */
    private static File groupbyPlanWith(String variables) throws Exception {
        File f = File.createTempFile("punct-groupby", ".xml");
        f.deleteOnExit();
        String plan = new String(Files.readAllBytes(PlanHarness.sample("plans/punct-groupby.xml").toPath()), "UTF-8");
        // The extra variables are inserted before the closing tag, so they follow the plan's own
        // class variables rather than replace them.
        Files.write(f.toPath(), plan.replace("</classVariables>", variables + "</classVariables>").getBytes("UTF-8"));
        return f;
    }

    private static final String PKG = "edu.wpi.cs.dsrg.xmldb.xat.common.operator.";

    /** A plan of one operator of this package, with these class variables, dequeuing up to 100 tuples a run. */
    private static File onePlan(String operator, String variables) throws Exception {
        File f = File.createTempFile("punct-groupby-one", ".xml");
        f.deleteOnExit();
        // The generated plan has a single root operator with no parents or children, and takes up
        // to 100 tuples per dequeue.
        Files.write(f.toPath(), ("<queryPlan><operator id=\"1\" root=\"true\" className=\"" + PKG
                + "punctuationstreamoperator." + operator + "\"><classVariables>" + variables + "</classVariables>"
                + "<properties><property name=\"NUMBER_OF_TUPLES_TO_DEQUEUE\" value=\"100\"/></properties>"
                + "<parents/><children/></operator></queryPlan>").getBytes("UTF-8"));
        return f;
    }

    /** Rows and punctuations in output order, punctuations as "##k". */
    private static List<String> show(List<XATTuple> out) {
        List<String> s = new ArrayList<String>();
        // A punctuation is shown by its first cell only, so "##1,*" appears as "##1"; a row shows
        // all its values.
        for (XATTuple t : out)
            s.add(t.isPunct() ? "##" + t.getCell(0).convertToString() : PlanHarness.values(t).toString());
        return s;
    }

    @Test
    public void distinctDropsRepeatsUntilAPunctuationClearsTheKey() throws Exception {
        // 1,10 and 2,5 pass, the second 1,10 is dropped, and 1,7 passes because its v differs. ##1
        // clears key 1 and is not passed on, so 1,10 passes again, while 2,5 stays dropped since
        // key 2 was never cleared.
        assertEquals(Arrays.asList("[1, 10.0]", "[2, 5.0]", "[1, 7.0]", "[1, 10.0]"),
                show(run("plans/punct-distinct.xml", "1,10", "2,5", "1,10", "1,7", "##1,*", "1,10", "2,5")));
    }

    @Test
    public void groupbyWithBasicWindowOneStartsEachNewGroupAtZero() throws Exception {
        // Only ##2 arrives, so group 2 is released alone with its sum 5. Group 1's 10 is not
        // released.
        assertEquals(Arrays.asList("[2, 5.0]", "##2"),
                show(run(groupbyPlanWith("<variable name=\"basic_window_size\" value=\"1\"/>"), "1,10", "2,5", "##2,*")));
    }

    @Test
    public void groupbyGivesEachFunctionItsOwnValue() throws Exception {
        // The added Min on position 1 yields 7 beside the plan's own sum 10+7=17 for group 1;
        // group 2 is never punctuated.
        assertEquals(Arrays.asList("[1, 17.0, 7.0]", "##1"),
                show(run(groupbyPlanWith("<variable name=\"function\" value=\"edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamFunctionMin\"/>"
                        + "<variable name=\"function_pos\" value=\"1\"/>"), "1,10", "2,5", "1,7", "##1,*")));
    }

    @Test
    public void groupbySumsIntCells() throws Exception {
        PlanHarness h = new PlanHarness("plans/punct-groupby.xml");
        PlanHarness.Input in = h.feed(1, "S", "S.k:int", "S.v:int");
        String[] records = {"1,10", "2,5", "1,7", "##1,*"};
        for (int i = 0; i < records.length; i++)
            in.add(i + 1, records[i]);
        h.run(records.length);
        // With int cells the sum still comes out as a double, 17.0.
        assertEquals(Arrays.asList("[1, 17.0]", "##1"), show(h.output(1)));
    }

    @Test
    public void partitionWindowSumsTheLastTuplesOfThePunctuatedPartition() throws Exception {
        // Of key 1's values 10, 7 and 3, the result 10.0 equals 7+3, so the oldest tuple of the
        // partition has left the window.
        assertEquals(Arrays.asList("[1, 10.0]", "##1"),
                show(run("plans/partition-window.xml", "1,10", "2,5", "1,7", "1,3", "2,1", "##1,*")));
    }

    @Test
    public void symmetricStateGroupbyReleasesEveryGroupOnAPunctuationOfWildcards() throws Exception {
        // Two group_attr_pos variables make k and v together the grouping, so each of the three
        // distinct pairs forms its own group.
        File f = onePlan("PunctuationStreamGroupbyOperatorImp",
                "<variable name=\"group_attr_pos\" value=\"0\"/><variable name=\"group_attr_pos\" value=\"1\"/>"
                + "<variable name=\"state_class\" value=\"" + PKG + "punctuationstate.PunctHashSymmetricGroupbyStateImp\"/>");
        // groups (1, 10), (2, 5) and (1, 7): one (empty) tuple each
        assertEquals(3, run(f, "1,10", "2,5", "1,7", "##*,*").size());
    }

    @Test
    public void hybridIndexGroupbyPutsOutTheGroupsAPunctuationReleases() throws Exception {
        File f = onePlan("PunctuationStreamGroupbyHybridIndexOperatorImp",
                "<variable name=\"group_attr_pos\" value=\"0\"/>"
                + "<variable name=\"index_type\" value=\"" + PKG + "punctuationstate.GroupbySingleValueHashIndexImp\"/>"
                + "<variable name=\"index_attr_pos\" value=\"0\"/>"
                + "<variable name=\"agg_function\" value=\"" + PKG + "streamoperator.StreamFunctionSum\"/>"
                + "<variable name=\"agg_attr_pos\" value=\"1\"/>");
        // Only the sum for key 1 appears, 10+7=17, and the punctuation is not passed on to the
        // output here.
        assertEquals(Arrays.asList("[1, 17.0]"), show(run(f, "1,10", "2,5", "1,7", "##1,*")));
    }

    /** The windowed punctuation group-by passes on a failure in its run, here on a punctuation of wildcards, instead of returning as if the run went well. */
    @Test(expected = NullPointerException.class)
    public void windowedGroupbyPassesOnAFailureInItsRun() throws Exception {
        // The test passes only if a NullPointerException reaches the caller of run.
        run(onePlan("WPunctuationStreamGroupbyOperatorImp", "<variable name=\"group_pos\" value=\"0\"/>"
                + "<variable name=\"function\" value=\"" + PKG + "streamoperator.StreamFunctionSum\"/><variable name=\"function_pos\" value=\"1\"/>"
                + "<variable name=\"window_size\" value=\"10\"/><variable name=\"increment\" value=\"5\"/>"), "1,10", "##*,*");
    }
}
