/*
 * Checks that FileConverter and the two query stream generators write the files these tests
 * expect. Each tool writes into a temporary file that the test reads back line by line; lines
 * starting with "##" are queries or punctuations. The uniform and correlated generators are run
 * with and without queries to show the data lines stay the same. The correlated one is also
 * checked for two things: every attribute follows the first one, and its query patterns spread or
 * gather with the Zipf alpha.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

/** FileConverter and the query stream generators. */
public class StreamFileToolsTest {

    private static File temp(String content) throws Exception {
        File f = File.createTempFile("stream", ".dat");
        f.deleteOnExit();
        // A null content leaves an empty file, used as a tool's output target.
        if (content != null)
            Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void mergeJoinsLinesAndPadsPunctuations() throws Exception {
        File out = temp(null);
        // Line i of the first file gets line i of the second appended after ", ". The punctuation
        // ##3 gets ", *" and consumes no line of the second file, which is why 3, 30 still pairs
        // with 300.
        FileConverter.main(new String[] {temp("1, 10\n2, 20\n##3\n3, 30\n").getPath(), temp("100\n200\n300\n").getPath(),
                out.getPath()});
        assertEquals(Arrays.asList("1, 10, 100", "2, 20, 200", "##3, *", "3, 30, 300"), Files.readAllLines(out.toPath()));
    }

    @Test
    public void uniformGeneratorWritesAQueryPatternAfterEachBatch() throws Exception {
        File out = temp(null);
        // The generator is set for 20 data tuples of four attributes, with a query after every 4
        // tuples.
        QueryStreamGenerator gen = new QueryStreamGenerator(20, 4, new int[] {1, 1, 1, 1}, new int[] {5, 5, 5, 5}, 4,
                out.getPath(), new int[] {1, 2, 3, 4});
        gen.getQueryPatternsFromFile(PlanHarness.sample("resources/PGroupby/data/qpattern-4.txt").getPath());
        gen.generateUniformQueryData();
        List<String> lines = Files.readAllLines(out.toPath());
        // 20 data lines plus 20/4 = 5 query lines make 25.
        assertEquals(25, lines.size());
        for (int i = 0; i < lines.size(); i++) {
            // every fifth line is a query: 0 in the pattern file is a wildcard
            assertEquals(lines.get(i), i % 5 == 4, lines.get(i).startsWith("##"));
            // Queries have four fields like the data, with wildcards standing in for unbound
            // attributes.
            assertEquals(4, lines.get(i).split(", ").length);
        }
    }

    @Test
    public void uniformGeneratorWritesTheSameDataWithOrWithoutQueries() throws Exception {
        // Setting the gap between queries to 0 or to 4 must not change the data lines.
        assertEquals(uniformData(0), uniformData(4));
    }

    private static List<String> uniformData(double numTuplesBetweenQuery) throws Exception {
        File out = temp(null);
        QueryStreamGenerator gen = new QueryStreamGenerator(20, 4, new int[] {1, 1, 1, 1}, new int[] {5, 5, 5, 5},
                numTuplesBetweenQuery, out.getPath(), new int[] {1, 2, 3, 4});
        gen.getQueryPatternsFromFile(PlanHarness.sample("resources/PGroupby/data/qpattern-4.txt").getPath());
        gen.generateUniformQueryData();
        return dataLines(out);
    }

    @Test
    public void correlatedGeneratorTiesEveryAttributeToTheFirstAndDrawsZipfPatterns() throws Exception {
        // alpha 0 spreads the queries over the four patterns, a large alpha puts them on the first
        assertEquals(4, correlatedQueryPatterns(0).size());
        // With alpha 50 every query takes the first pattern, which binds only the first attribute.
        assertEquals(Collections.singleton("v, *, *, *"), correlatedQueryPatterns(50));
    }

    @Test
    public void correlatedGeneratorWritesTheSameDataWithOrWithoutQueries() throws Exception {
        assertEquals(correlatedData(0), correlatedData(4));
    }

    private static List<String> correlatedData(double numTuplesBetweenQuery) throws Exception {
        File out = temp(null);
        CorrelatedQueryStreamGenerator gen = new CorrelatedQueryStreamGenerator(20, 4, new int[] {1, 1, 1, 1},
                new int[] {5, 5, 5, 5}, numTuplesBetweenQuery, out.getPath(), new int[] {1, 2, 3, 4});
        gen.getQueryPatternsFromFile(PlanHarness.sample("resources/PGroupby/data/qpattern-4.txt").getPath());
        gen.generateZipfQueryData(0);
        return dataLines(out);
    }

    /** The lines of a generated file that are not queries. */
    private static List<String> dataLines(File generated) throws Exception {
        List<String> data = new ArrayList<String>();
        for (String line : Files.readAllLines(generated.toPath()))
            if (!line.startsWith("##"))
                data.add(line);
        // Both query settings still produce exactly the 20 requested data tuples.
        assertEquals(20, data.size());
        return data;
    }

    private Set<String> correlatedQueryPatterns(double alpha) throws Exception {
        File out = temp(null);
        // 400 data tuples with a query after every 4 gives 100 queries and 500 lines in all.
        CorrelatedQueryStreamGenerator gen = new CorrelatedQueryStreamGenerator(400, 4, new int[] {1, 1, 1, 1},
                new int[] {5, 5, 5, 5}, 4, out.getPath(), new int[] {1, 2, 3, 4});
        gen.getQueryPatternsFromFile(PlanHarness.sample("resources/PGroupby/data/qpattern-4.txt").getPath());
        gen.generateZipfQueryData(alpha);
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals(500, lines.size());
        Map<String, String> rows = new HashMap<String, String>();
        Set<String> patterns = new HashSet<String>();
        for (int i = 0; i < lines.size(); i++) {
            // every fifth line is a query, whose bound values come from one data row
            String line = lines.get(i);
            assertEquals(line, i % 5 == 4, line.startsWith("##"));
            if (line.startsWith("##")) {
                // Replacing each number by v reduces a query to its pattern of bound and wildcard
                // fields.
                patterns.add(line.substring(2).replaceAll("[0-9]+", "v"));
                continue;
            }
            String first = line.substring(0, line.indexOf(','));
            // Two data rows with the same first field must be identical, which is how each
            // attribute is shown to depend on the first.
            if (rows.containsKey(first))
                assertEquals(rows.get(first), line);
            rows.put(first, line);
        }
        for (int i = 4; i < lines.size(); i += 5) {
            // Each wildcard becomes a digits pattern, so "##1, *, *, *" must fully match some data
            // row, such as "1, 3, 2, 5".
            String query = lines.get(i).substring(2).replace("*", "\\d+");
            boolean matched = false;
            for (String row : rows.values())
                matched |= row.matches(query);
            assertTrue(lines.get(i), matched);
        }
        return patterns;
    }
}
