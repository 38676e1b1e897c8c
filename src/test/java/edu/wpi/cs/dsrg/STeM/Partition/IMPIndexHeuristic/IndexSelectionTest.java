/*
 * Checks index selection. IndexSelectionAlgorithm.init reads a query-pattern file, written by
 * hand, by TempClass or by RandomQueryPatternGenerator. The named heuristic then computes the
 * optimal configuration, which run appends to indexselectionstat in the working directory. The
 * last test checks ProbeCostComputation's sum of ratios.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

/** TempClass and RandomQueryPatternGenerator feeding IndexSelectionAlgorithm; ProbeCostComputation. */
public class IndexSelectionTest {

    @Test
    public void everyHeuristicFindsTheIndexOnTheAttributeTheQueriesUse() throws Exception {
        // all 100 queries use pattern 4, i.e. only attribute 2
        File cfg = File.createTempFile("patterns", ".cfg");
        cfg.deleteOnExit();
        // The file has three header lines, then one "a <pattern> <count>" line per pattern; 3
        // attributes give 2^3 = 8 patterns, numbered 0 to 7.
        Files.write(cfg.toPath(), ("numAttrs 3\nnumBits 2\nnumPatterns 8\n"
                + "a 0 0\na 1 0\na 2 0\na 3 0\na 4 100\na 5 0\na 6 0\na 7 0\n").getBytes("UTF-8"));
        String[] heuristics = {"ExhaustiveEnum", "ExhaustiveEnumOld", "OWLeadingHeuristic",
                "QCLeadingHeuristic", "OWQCLeadingHeuristic"};
        for (String heuristic : heuristics) {
            IndexSelectionAlgorithm algo = new IndexSelectionAlgorithm();
            algo.init(heuristic, cfg.getPath(), 148, 39, 1000, 10, 100);
            algo.heuristic.computeOptimalConfig();
            // Each heuristic must put both index bits on attribute 2 and none on attributes 0 and
            // 1.
            assertEquals(heuristic, "[0, 0, 2]", algo.heuristic.getOptimalConfig().toString());
        }
    }

    @Test
    public void runAppendsTheOptimalConfigurationOfATempClassFile() throws Exception {
        File dir = Files.createTempDirectory("index").toFile();
        File cfg = new File(dir, "uniform.cfg");
        TempClass.main(new String[] {"2", "2", cfg.getPath()});
        File stat = new File("indexselectionstat");
        // The stat file is shared and may already hold lines, so the test checks that it grew by
        // one line and deletes it only if this test created it.
        boolean existed = stat.exists();
        long before = existed ? Files.readAllLines(stat.toPath()).size() : 0;
        try {
            IndexSelectionAlgorithm algo = new IndexSelectionAlgorithm();
            algo.init("ExhaustiveEnum", cfg.getPath(), 148, 39, 1000, 10, 100);
            algo.run();
            List<String> lines = Files.readAllLines(stat.toPath());
            assertEquals(before + 1, lines.size());
            // The appended line begins with the configuration, followed by a space.
            assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).startsWith("[1, 1] "));
        } finally {
            if (!existed)
                stat.delete();
        }
    }

    @Test
    public void normalPatternsAreCountsOfTheQueriesAroundTheMiddlePattern() throws Exception {
        File cfg = File.createTempFile("normal", ".cfg");
        cfg.deleteOnExit();
        RandomQueryPatternGenerator.main(new String[] {"normal", "3", "2", "200", "1.5", cfg.getPath()});
        List<String> lines = Files.readAllLines(cfg.toPath());
        // Three header lines plus 2^3 = 8 pattern lines for 3 attributes.
        assertEquals(3 + 8, lines.size());
        int total = 0;
        for (String line : lines.subList(3, 11))
            total += Integer.parseInt(line.split(" ")[2]);
        assertTrue(total > 150 && total <= 200);
    }

    @Test
    public void probeCostSumsTheRatios() {
        ProbeCostComputation cost = new ProbeCostComputation();
        cost.setNumerators(new int[] {1, 3});
        cost.setDenominators(new int[] {2, 4});
        // 1/2 + 3/4 = 0.5 + 0.75 = 1.25.
        assertEquals(1.25f, cost.compute(), 0.0001f);
    }
}
