/*
 * Checks how the engine reacts to config files it cannot use. Each test writes a small XML config
 * into a fresh temporary folder. It then either builds the parser or controller directly or runs
 * SystemSetup with System.out captured. Most tests require an error message in the captured text
 * and the absence of any text a running or finished experiment prints. The last test copies a full
 * engine sample through EngineRun, starts the stream generator and injects an unknown output
 * column, then checks that no statistics file was written.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the engine does with a config it cannot use: an unknown property name, a missing file, a
 * statistic it does not know as an output column.
 */
public class ConfigErrorsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs SystemSetup on this thread and returns what it printed. */
    private static String runSystemSetup(String config) {
        // System.out is shared by the whole JVM, so the original stream is kept and put back in
        // finally. Otherwise a SystemSetup that throws would leave every later test printing into
        // this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Calling run directly keeps the work on this thread, so everything it prints reaches
            // the buffer before finally restores System.out.
            new SystemSetup(config).run();
        } finally {
            System.setOut(out);
        }
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    private File write(String name, String xml) throws Exception {
        // The rule gives each test a new root folder, so writing config.xml in one test never sees
        // a file from another.
        File f = new File(folder.getRoot(), name);
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void anUnknownExperimentPropertyRunsNoExperiment() throws Exception {
        // TIMES_TO_RUNN differs from the accepted TIMES_TO_RUN by one trailing letter, so the test
        // shows the name must match exactly.
        File config = write("config.xml", "<config><experiment><property name=\"TIMES_TO_RUN\" value=\"1\"/>"
                + "<property name=\"TIMES_TO_RUNN\" value=\"2\"/></experiment></config>");
        String printed = runSystemSetup(config.getPath());
        assertTrue(printed, printed.contains("does not support the property named TIMES_TO_RUNN"));
        // Without "experiments left" in the output, no experiment started after the refused
        // property.
        assertFalse(printed, printed.contains("experiments left"));
    }

    @Test
    public void aMissingConfigFileRunsNoExperiment() throws Exception {
        String missing = new File(folder.getRoot(), "missing.xml").getPath();
        try {
            // The parser's constructor must throw FileNotFoundException itself. The run below then
            // checks that SystemSetup prints that exception's name and goes no further.
            new ConfigFileParser(missing);
            fail();
        } catch (FileNotFoundException expected) {
        }
        String printed = runSystemSetup(missing);
        assertTrue(printed, printed.contains("FileNotFoundException"));
        assertFalse(printed, printed.contains("Experiments are over"));
    }

    @Test
    public void aMissingStreamConfigRunsNoExperiment() throws Exception {
        // The property points at streams.xml in the temporary folder, which is never written, so
        // the stream config is missing while the main config parses.
        File config = write("config.xml", "<config><experiment><property name=\"STREAM_CONFIG_FILE_NAME\" value=\""
                + new File(folder.getRoot(), "streams.xml").getPath() + "\"/></experiment></config>");
        String printed = runSystemSetup(config.getPath());
        assertTrue(printed, printed.contains("streams.xml"));
        assertFalse(printed, printed.contains("Experiments are over"));
    }

    @Test
    public void anUnknownControllerPropertyStopsTheController() throws Exception {
        File config = write("config.xml", "<config><ExecutionController>"
                + "<property name=\"EXECUTION_DURATIONS\" value=\"1\"/></ExecutionController></config>");
        try {
            // EXECUTION_DURATIONS is one letter longer than a name the controller reads, so the
            // constructor must refuse it. endsWith ties the check to the last words of the
            // exception message.
            new MigrationExecutionController(new ConfigFileParser(config.getPath()), Thread.currentThread(), null);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("does not support the property named EXECUTION_DURATIONS"));
        }
    }

    /** Weights that add up to 1 in decimals are taken, whatever their sum in doubles. */
    @Test
    public void preferenceWeightsOfOneInDecimalsAreTaken() throws Exception {
        File config = write("config.xml", "<config><preferences>"
                + "<preference statistic=\"OUTPUT_RATE\" quantifier=\"max\" weight=\"0.7\"/>"
                + "<preference statistic=\"USED_MEMORY\" quantifier=\"min\" weight=\"0.2\"/>"
                + "<preference statistic=\"TOTAL_TUPLES_IN_QUEUES\" quantifier=\"min\" weight=\"0.1\"/>"
                + "</preferences></config>");
        // Added in this order in doubles, 0.7 + 0.2 gives 0.8999999999999999 and adding 0.1 gives
        // 0.9999999999999999, not 1.0. Getting all three preferences back shows the parser
        // accepted them.
        Iterator preferences = new ConfigFileParser(config.getPath()).getPreferences();
        int n = 0;
        for (; preferences.hasNext(); n++)
            preferences.next();
        assertEquals(3, n);
    }

    /** An output column that names no statistic stops the run before it starts. */
    @Test(timeout = 60000)
    public void anUnknownOutputColumnStopsTheRun() throws Exception {
        EngineRun run = new EngineRun(folder.getRoot());
        run.startGenerator("server.xml");
        run.copy("streams.xml");
        File config = run.copy("config.xml");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // The unknown column is inserted as the first child of outputColumnNames in the copied
        // config, so the rest of the sample stays valid and only this column can stop the run.
        Files.write(config.toPath(), text.replace("<outputColumnNames>",
                "<outputColumnNames><property name=\"NO_SUCH_STATISTIC\" value=\"value\"/>").getBytes(StandardCharsets.UTF_8));
        // The run may create printer_sequence_num in the working directory. It is deleted
        // afterwards only if it did not exist before, so an existing file is left alone.
        File sequence = new File("printer_sequence_num");
        boolean hadSequence = sequence.exists();
        String printed;
        try {
            printed = runSystemSetup(config.getPath());
        } finally {
            if (!hadSequence)
                sequence.delete();
        }
        assertTrue(printed, printed.contains("The propertyName [NO_SUCH_STATISTIC] is not supported"));
        assertFalse(printed, printed.contains("Experiments are over"));
        // EngineRun.copy points the sample's statistics into this folder, so zero engine_stats
        // files means the run stopped before writing any statistics.
        assertEquals(0, folder.getRoot().listFiles((d, name) -> name.startsWith("engine_stats")).length);
    }
}
