package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine runs of samples/engine: ExperimentSetup against XATStreamGenerator, one run per
 * sample config. Streams A and B (20 tuples each, 100 ms apart) join on A.Col1 = B.Col2 over a
 * 1000 ms window in 10 pairs (ids 6 to 15), of which the select keeps the 5 with ids above 10. In
 * the statistics the columns after the query object and the time are NUMBER_OF_TIMES_RUN,
 * NUMBER_OF_TUPLES_DEQUEUED_TOTAL, NUMBER_OF_TUPLES_OUTPUTTED_TOTAL, SELECTIVITY, TUPLE_COUNT and
 * THROUGHPUT.
 */
public class ExperimentSetupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final int OUTPUTTED = 4;

    private static final int THROUGHPUT = 7;

    private String runCsv(String config) throws Exception {
        EngineRun run = new EngineRun(folder.getRoot());
        run.runExperiment(config);
        return run.statistics("engine_stats");
    }

    private void assertJoinAndSelect(String csv) {
        assertEquals("10", EngineRun.csvRow(csv, "WBinaryJoinOperatorImp")[OUTPUTTED]);
        assertEquals("5", EngineRun.csvRow(csv, "Select")[OUTPUTTED]);
        assertEquals("5", EngineRun.csvRow(csv, "Tree")[THROUGHPUT]);
    }

    private void assertXmlPlanRuns(EngineRun run) throws Exception {
        run.runExperiment("config.xml");
        String csv = run.statistics("engine_stats");
        assertJoinAndSelect(csv);
        // every tuple of A and B was taken by the join
        assertEquals("40", EngineRun.csvRow(csv, "WBinaryJoinOperatorImp")[3]);
    }

    /** FromXMLFileQueryPlanGenerator, NeverRotateAdapter, RoundRobinScheduler, CSV. */
    @Test(timeout = 60000)
    public void runsTheXmlPlanUnderRoundRobin() throws Exception {
        assertXmlPlanRuns(new EngineRun(folder.getRoot()));
    }

    /** As config.xml with DATA_MODEL XATPersistentQueueImp: the queues keep their tuples on disk. */
    @Test(timeout = 60000)
    public void runsTheXmlPlanOnPersistentQueues() throws Exception {
        EngineRun run = new EngineRun(folder.getRoot()) {
            public File copy(String sample) throws IOException {
                File copy = super.copy(sample);
                String text = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
                Files.write(copy.toPath(), text.replace("XATMemoryQueueImp", "XATPersistentQueueImp").getBytes(StandardCharsets.UTF_8));
                return copy;
            }
        };
        File history = new File("queue_history.txt");
        boolean hadHistory = history.exists();
        String model = System.getProperty("DATA_MODEL");
        try {
            assertXmlPlanRuns(run);
        } finally {
            if (model == null)
                System.clearProperty("DATA_MODEL");
            else
                System.setProperty("DATA_MODEL", model);
            if (!hadHistory)
                history.delete();
        }
    }

    /** PushTuplesThroughScheduler, statistics in HTML. */
    @Test(timeout = 60000)
    public void runsUnderPushTuplesThroughAndWritesHtml() throws Exception {
        EngineRun run = new EngineRun(folder.getRoot());
        run.runExperiment("config-push.xml");
        String html = run.statistics("engine_stats");
        assertTrue(html, html.contains("<H3>Category: PushTuplesThrough"));
        Matcher select = Pattern.compile("<TR><TD>Select</TD><TD>[^<]*</TD><TD>([^<]*)</TD><TD>([^<]*)</TD>")
                .matcher(html);
        assertTrue(html, select.find());
        assertEquals("10", select.group(1));
        assertEquals("5", select.group(2));
    }

    /** ProbabilisticGreedyAdapter over the ProbabilisticGreedyScheduler and RoundRobinScheduler. */
    @Test(timeout = 60000)
    public void runsUnderTheProbabilisticGreedyAdapter() throws Exception {
        assertJoinAndSelect(runCsv("config-greedy.xml"));
    }

    /** RoundRobinToChainAdapter. */
    @Test(timeout = 60000)
    public void runsUnderTheRoundRobinToChainAdapter() throws Exception {
        assertJoinAndSelect(runCsv("config-rr2chain.xml"));
    }

    /**
     * TIMES_TO_RUN experiments one after the other against streams that never end, each ending
     * after EXECUTION_DURATION (3000 ms, idle time counted once) with its own statistics file.
     */
    @Test(timeout = 60000)
    public void runsEachExperimentForItsDuration() throws Exception {
        EngineRun run = new EngineRun(folder.getRoot());
        long start = System.currentTimeMillis();
        run.runExperiment("config-repeat.xml", "server-repeat.xml", "streams-repeat.xml");
        assertTrue(System.currentTimeMillis() - start >= 6000);
        String[] files = folder.getRoot().list((d, name) -> name.startsWith("engine_repeat"));
        assertEquals(2, files.length);
        for (int i = 0; i < files.length; i++)
            assertTrue(files[i], EngineRun.csvRow(run.statistics(files[i]), "Select").length == 8);
    }

    /** ManualQueryPlanGenerator: (A join B) join C, each on the first columns, 10 results each. */
    @Test(timeout = 60000)
    public void runsTheManualPlan() throws Exception {
        String csv = runCsv("config-manual.xml");
        assertEquals("10", EngineRun.csvRow(csv, "WBinaryJoinOperatorImp 1")[OUTPUTTED]);
        assertEquals("10", EngineRun.csvRow(csv, "WBinaryJoinOperatorImp 2")[OUTPUTTED]);
        assertEquals("10", EngineRun.csvRow(csv, "Tree")[THROUGHPUT]);
    }
}
