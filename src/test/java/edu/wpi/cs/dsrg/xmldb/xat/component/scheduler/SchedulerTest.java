/*
 * Builds a two-operator plan in setUp and checks the decisions of three schedulers and three
 * execution adapters over it: a child select reads a memory queue, and a root select reads the
 * child's output. StatisticsGatherer is fetched through a static getter, so setUp resets it and
 * registers the tree, and tearDown resets it again. This keeps counts from one test out of the
 * next. The adapter tests write a small XML config into a temporary folder and hand it to
 * ConfigFileParser, and the schedulers read their work from the queues and the gatherer.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.ConfigFileParser;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Which operator a scheduler picks and how much work it gives it, and which scheduler an adapter
 * picks, on a plan of two selects: child reads a queue, root reads the child's output.
 */
public class SchedulerTest {

    /**
     * Holds the config.xml that each adapter test writes; JUnit deletes the folder after every
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Obtained from StatisticsGatherer.getStatisticsGather rather than constructed, so all tests
     * go through the same accessor.
     */
    private StatisticsGatherer stats;

    private XATTreeImp tree;

    private StreamSelectOperatorImp root;

    private StreamSelectOperatorImp child;

    private XATQueue input;

    @Before
    public void setUp() throws Exception {
        // System properties are global to the JVM, so these stay set for later tests; they are set
        // before the gatherer is fetched and reset.
        System.setProperty("StatisticsGatherer", "on");
        System.setProperty("AVERAGE_WEIGHT", "0.7");
        System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
        stats = StatisticsGatherer.getStatisticsGather();
        stats.reset();

        tree = new XATTreeImp();
        XATNodeImp rootNode = new XATNodeImp();
        root = new StreamSelectOperatorImp(rootNode);
        rootNode.setOperator(root);
        XATNodeImp childNode = new XATNodeImp();
        child = new StreamSelectOperatorImp(childNode);
        childNode.setOperator(child);
        // The child is added under the root node, giving a two-node tree with the root on top.
        tree.setRoot(rootNode);
        tree.addNode(childNode, rootNode);

        // Each queue is registered with the operator that reads it, and the child's output queue
        // is also the root's input, so tuples the child emits become the root's work.
        input = new XATMemoryQueueImp(this);
        child.setInputQueue(input);
        input.register(child);
        root.setInputQueue(child.getOutputQueue());
        child.getOutputQueue().register(root);
        root.setActive(true);
        child.setActive(true);
        // Called after the tree and queues are wired, so the statistics table is built over both
        // operators.
        stats.initStatsTable(tree);
    }

    @After
    public void tearDown() {
        stats.reset();
    }

    /**
     * Enqueues howMany one-cell tuples holding 0 to howMany-1; provider is passed as the enqueuing
     * party, which is the test for external input and the child for its output.
     */
    private static void enqueue(XATQueue queue, int howMany, Object provider) {
        for (int i = 0; i < howMany; i++)
            queue.enqueue(new XATTupleImp(new XATDataValueImp[] {new XATDataValueImp(new Integer(i))}), provider);
    }

    /**
     * Round robin visits every active operator in turn; the work is the queued tuples, times
     * WORKLOAD_RATIO once that exceeds WORKLOAD_THRESHOLD; with no active operator it has no
     * decision.
     */
    @Test
    public void roundRobinVisitsEveryActiveOperator() throws Exception {
        RoundRobinScheduler rr = new RoundRobinScheduler();
        rr.setTree(tree);
        enqueue(input, 30, this);
        // Two decisions in a row must name different operators, since round robin takes each
        // active operator in turn.
        XATSchedulerDecision first = rr.makeNextDecision();
        XATSchedulerDecision second = rr.makeNextDecision();
        assertNotSame(first.getNextOperator(), second.getNextOperator());
        // Whichever decision went to the child is the one checked, because the test does not fix
        // which operator is visited first.
        XATSchedulerDecision forChild = first.getNextOperator() == child ? first : second;
        // The 30 queued tuples are expected to come out as 15, the scaled workload once 30 exceeds
        // the threshold.
        assertEquals(15, forChild.getNumberOfTuples());

        // With the root inactive, consecutive decisions must both go to the child.
        root.setActive(false);
        assertSame(child, rr.makeNextDecision().getNextOperator());
        assertSame(child, rr.makeNextDecision().getNextOperator());
        child.setActive(false);
        // With no active operator left, makeNextDecision must throw XATSchedulerException.
        try {
            rr.makeNextDecision();
            fail();
        } catch (XATSchedulerException expected) {
        }
    }

    /**
     * Push-tuples-through starts at a leaf with work, follows the output up to the parent, and
     * has no decision when no leaf has work.
     */
    @Test
    public void pushTuplesThroughFollowsTheOutputUp() throws Exception {
        PushTuplesThroughScheduler push = new PushTuplesThroughScheduler();
        push.setTree(tree);
        // The input queue is still empty at this point, so no leaf has work and the call must
        // throw.
        try {
            push.makeNextDecision();
            fail();
        } catch (XATSchedulerException expected) {
        }

        enqueue(input, 8, this);
        XATSchedulerDecision decision = push.makeNextDecision();
        assertSame(child, decision.getNextOperator());
        assertEquals(8, decision.getNumberOfTuples());

        // the child's run puts 4 tuples on its output
        stats.updateValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", child);
        // The output-queue statistic is updated on both sides of the enqueue and the outputted
        // count is set to 0, as after a run, so the scheduler sees the 4 waiting tuples as the
        // root's work.
        enqueue(child.getOutputQueue(), 4, child);
        stats.updateValue("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES", child);
        stats.updateValue("NUMBER_OF_TUPLES_OUTPUTTED", child, "0");
        decision = push.makeNextDecision();
        assertSame(root, decision.getNextOperator());
        assertEquals(4, decision.getNumberOfTuples());
    }

    /** A greedy draw that lands on an inactive operator draws again, so the active one is picked. */
    @Test(timeout = 10000)
    public void probabilisticGreedyPicksOnlyAnActiveOperator() throws Exception {
        ProbabilisticGreedyScheduler greedy = new ProbabilisticGreedyScheduler();
        greedy.setTree(tree);
        // Only the child stays active; each of the 20 draws must land on it, and the timeout fails
        // the test if redrawing never ends.
        root.setActive(false);
        for (int i = 0; i < 20; i++)
            assertSame(child, greedy.makeNextDecision().getNextOperator());
    }

    /**
     * Writes one config with the given algorithm properties, a WORKLOAD_THRESHOLD of 4 under
     * scheduling, one min preference on TOTAL_TUPLES_IN_QUEUES, and the given ExecutionAdapter
     * properties. newFile fails if config.xml already exists, so call this once per test.
     */
    private ConfigFileParser config(String algorithms, String adapterProperties) throws Exception {
        File f = folder.newFile("config.xml");
        String xml = "<config><algorithms>" + algorithms + "</algorithms>"
                + "<scheduling><property name=\"WORKLOAD_THRESHOLD\" value=\"4\"/></scheduling>"
                + "<preferences><preference statistic=\"TOTAL_TUPLES_IN_QUEUES\" quantifier=\"min\" weight=\"1\"/></preferences>"
                + "<ExecutionAdapter>" + adapterProperties + "</ExecutionAdapter></config>";
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return new ConfigFileParser(f.getPath());
    }

    /**
     * Each algorithm is a property whose name is the category and whose value is the scheduler's
     * class name, for example the name RoundRobin with RoundRobinScheduler's class.
     */
    private static String algorithm(String name, Class scheduler) {
        return "<property name=\"" + name + "\" value=\"" + scheduler.getName() + "\"/>";
    }

    /** NeverRotateAdapter keeps the first algorithm, which gets the scheduling properties. */
    @Test
    public void neverRotateKeepsTheFirstAlgorithm() throws Exception {
        XATExecutionAdapter adapter = new NeverRotateAdapter(config(
                algorithm("PushTuplesThrough", PushTuplesThroughScheduler.class)
                        + algorithm("RoundRobin", RoundRobinScheduler.class), ""), tree);
        XATScheduler first = adapter.getCurrentScheduler();
        assertTrue(first instanceof PushTuplesThroughScheduler);
        // The scheduling property from the config reaches the first scheduler as the string 4.
        assertEquals("4", first.getProperty("WORKLOAD_THRESHOLD"));
        // Neither asking for the next scheduler nor forcing a change replaces the first one.
        assertSame(first, adapter.getNextScheduler());
        assertSame(first, adapter.forceChange());
        assertEquals("PushTuplesThrough", adapter.getCategory());
    }

    /**
     * ProbabilisticGreedyAdapter built from a config file has its algorithms; it tries each once,
     * and a forced change switches even when every score is 0.
     */
    @Test(timeout = 10000)
    public void probabilisticGreedyTriesEveryAlgorithmAndForcesAChange() throws Exception {
        // Registers the tree with the gatherer before the adapter is built over it.
        stats.addNewQueryObject(tree);
        XATExecutionAdapter adapter = new ProbabilisticGreedyAdapter(config(
                algorithm("Greedy", ProbabilisticGreedyScheduler.class)
                        + algorithm("RoundRobin", RoundRobinScheduler.class), ""), tree);
        assertTrue(adapter.getCurrentScheduler() instanceof ProbabilisticGreedyScheduler);
        // The first forced change goes to the algorithm not yet tried.
        assertTrue(adapter.forceChange() instanceof RoundRobinScheduler);
        assertEquals("RoundRobin", adapter.getCategory());

        // Setting the statistic to 0 makes every score 0, yet forceChange must still move from
        // RoundRobin back to Greedy.
        stats.updateValue("TOTAL_TUPLES_IN_QUEUES", tree, "0");
        assertTrue(adapter.forceChange() instanceof ProbabilisticGreedyScheduler);
        assertEquals("Greedy", adapter.getCategory());
    }

    /** With one algorithm, ProbabilisticGreedyAdapter refuses a forced change instead of looping. */
    @Test(timeout = 10000)
    public void probabilisticGreedyRefusesAForcedChangeWithOneAlgorithm() throws Exception {
        XATExecutionAdapter adapter = new ProbabilisticGreedyAdapter(config(
                algorithm("Greedy", ProbabilisticGreedyScheduler.class), ""), tree);
        // With nothing to switch to, forceChange must throw IllegalStateException; the timeout
        // catches a loop instead.
        try {
            adapter.forceChange();
            fail();
        } catch (IllegalStateException expected) {
        }
        // The refused change leaves the category as it was.
        assertEquals("Greedy", adapter.getCategory());
    }

    /** RoundRobinToChainAdapter runs "RoundRobin" for RoundRobinRunTime ms, then "Chain". */
    @Test
    public void roundRobinToChainSwitchesAfterItsWindow() throws Exception {
        XATExecutionAdapter adapter = new RoundRobinToChainAdapter(config(
                algorithm("RoundRobin", RoundRobinScheduler.class)
                        + algorithm("Chain", PushTuplesThroughScheduler.class),
                "<property name=\"RoundRobinRunTime\" value=\"1000\"/>"), tree);
        // Within the 1000 ms window the next scheduler is the RoundRobin one.
        assertTrue(adapter.getNextScheduler() instanceof RoundRobinScheduler);
        assertEquals("RoundRobin", adapter.getCategory());
        // Sleeping 1100 ms passes the 1000 ms window, after which the Chain category, here a
        // PushTuplesThroughScheduler, must be returned.
        Thread.sleep(1100);
        assertTrue(adapter.getNextScheduler() instanceof PushTuplesThroughScheduler);
        assertEquals("Chain", adapter.getCategory());
        // Once on Chain, a forced change is refused with IllegalStateException.
        try {
            adapter.forceChange();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
