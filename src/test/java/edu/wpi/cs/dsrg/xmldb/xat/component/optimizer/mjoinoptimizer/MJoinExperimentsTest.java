/*
 * Drives the MJoin optimizers over join graphs built from seeded random numbers and checks what
 * they report. randomJoinGraph fills the rates and a mirrored selectivity matrix and sets the
 * window; the same graph then goes in turn to the MJoin, B-tree and exhaustive-search optimizers,
 * and assertQualified reads their hit, qualifiedmemory and qualifiedcpu fields after each run. A
 * hand-built chain graph checks generateJoinOrders, and Tester2.main runs with standard output
 * captured so its printout can be checked.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;

/**
 * The MJoin optimizer experiments: Tester2's run, and the round of StaticExperiments that gives
 * one random join graph to the three optimizers.
 */
public class MJoinExperimentsTest {

    /** The graphs of StaticExperiments: rates below 100, symmetric selectivities, window 1000. */
    private static JoinGraph randomJoinGraph(int n, Random raterand, Random selectrand) {
        double[] rates = new double[n];
        double[][] selectivities = new double[n][n];
        for (int i = 0; i < n; i++)
            rates[i] = raterand.nextDouble() * 100;
        // Each off-diagonal pair is drawn once and mirrored, so a graph of n inputs takes n(n-1)/2
        // selectivity draws, for example 3 for n = 3.
        for (int i = 0; i < n; i++) {
            selectivities[i][i] = 1;
            for (int j = 0; j < i; j++) {
                selectivities[i][j] = selectrand.nextDouble();
                selectivities[j][i] = selectivities[i][j];
            }
        }
        JoinGraph g = new JoinGraph(selectivities, rates, true);
        g.setTimeWindow(1000);
        return g;
    }

    /**
     * A plan is qualified when its memory cost stays within 800 and its cpu cost within 1; an
     * optimizer that finds none reports 0 costs.
     */
    private static void assertQualified(String name, int hit, double memory, double cpu) {
        // A hit of 1 needs both costs inside their bounds; any other hit must be exactly 0 with
        // both costs 0, so a hit of 2, or a plan reported with zero cost, fails.
        if (hit == 1) {
            assertTrue(name + " memory " + memory, memory > 0 && memory <= 800);
            assertTrue(name + " cpu " + cpu, cpu > 0 && cpu <= 1);
        } else {
            assertEquals(name, 0, hit);
            assertEquals(name, 0.0, memory, 0.0);
            assertEquals(name, 0.0, cpu, 0.0);
        }
    }

    @Test
    public void everyOptimizerReportsAQualifiedPlanOrNone() {
        FromMJoinOptimizer m = new FromMJoinOptimizer(null);
        FromBTreeOptimizer b = new FromBTreeOptimizer(null);
        ExhaustiveSearchOptimizer dp = new ExhaustiveSearchOptimizer(null);
        // Fixed seeds give the same 60 graphs (sizes 3 to 5, 20 of each) on every run, and the
        // generators carry on across sizes rather than restarting.
        Random raterand = new Random(1);
        Random selectrand = new Random(0);
        int hits = 0;
        for (int n = 3; n <= 5; n++) {
            for (int j = 0; j < 20; j++) {
                JoinGraph g = randomJoinGraph(n, raterand, selectrand);
                m.setJoinGraph(g);
                // The queue model is set before each optimize call of the MJoin and B-tree
                // optimizers, while the exhaustive search takes only the graph.
                m.setQueueModel("XATSimpleQueueImp");
                m.optimize(null);
                assertQualified("mjoin", m.hit, m.qualifiedmemory, m.qualifiedcpu);
                b.setJoinGraph(g);
                b.setQueueModel("XATSimpleQueueImp");
                b.optimize(null);
                assertQualified("btree", b.hit, b.qualifiedmemory, b.qualifiedcpu);
                dp.setJoinGraph(g);
                dp.exhaustiveSearch();
                assertQualified("dp", dp.hit, dp.qualifiedmemory, dp.qualifiedcpu);
                hits += m.hit + b.hit + dp.hit;
            }
        }
        // At least one of the 180 optimizer runs must find a qualified plan, so the test cannot
        // pass with every optimizer reporting none.
        assertTrue(hits > 0);
    }

    /** Four inputs joined in a chain 0-1-2-3, the other pairs (selectivity 2) having no edge. */
    @Test
    public void chainGraphWithoutCartesianGivesEveryInputAFullProbeOrder() {
        double[][] s = new double[4][4];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                s[i][j] = (i == j) ? 1 : (Math.abs(i - j) == 1 ? 0.1 : 2);
        JoinGraph g = new JoinGraph(s, new double[] {10, 20, 30, 40}, false);
        g.setTimeWindow(1000);
        // orders[i] lists the inputs that input i probes; marking i and its first three entries
        // must cover all four inputs, so each order names the three other inputs exactly once.
        int[][] orders = g.generateJoinOrders();
        for (int i = 0; i < 4; i++) {
            boolean[] seen = new boolean[4];
            seen[i] = true;
            for (int k = 0; k < 3; k++)
                seen[orders[i][k]] = true;
            for (int k = 0; k < 4; k++)
                assertTrue("order of input " + i + " misses " + k, seen[k]);
        }
    }

    @Test
    public void tester2OptimizesTheSizeFiveGraph() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer and restored in finally, even when main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Tester2.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("** new join graph n = 5**"));
        // The first rate printed must equal 100 times the first draw of a Random seeded with 1,
        // and the text [4,4]1.0 must appear, matching a diagonal selectivity of 1 at index 4 of
        // the five-input graph.
        assertTrue(text, text.contains("0  " + new Random(1).nextDouble() * 100));
        assertTrue(text, text.contains("[4,4]1.0"));
        assertTrue(text, text.contains("btree: memory cost = "));
    }
}
