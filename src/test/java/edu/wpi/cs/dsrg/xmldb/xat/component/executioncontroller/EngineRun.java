package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server.XATStreamGenerator;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: copies the sample files of samples/engine into a folder with the paths and ports of
 * one test run, starts the stream generator on a free port and runs ExperimentSetup.
 */
public class EngineRun {

    public static final File SAMPLES = new File("samples/engine").getAbsoluteFile();

    /** The folder the run's copies of the sample files and its statistics go to. */
    public final File dir;

    public final int port;

    public EngineRun(File dir) throws IOException {
        this.dir = dir;
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
    }

    /**
     * Copies a sample file, with every "samples/engine" path made absolute, the stream port set to
     * this run's port and the statistics written into dir.
     */
    public File copy(String sample) throws IOException {
        String text = new String(Files.readAllBytes(new File(SAMPLES, sample).toPath()), StandardCharsets.UTF_8);
        text = text.replace("samples/engine/streams", new File(dir, "streams").getPath());
        text = text.replace("samples/engine", SAMPLES.getPath());
        text = text.replace("port=\"7000\"", "port=\"" + port + "\"").replace("port=\"7001\"", "port=\"" + port + "\"");
        text = text.replace("target/", dir.getPath() + "/");
        File copy = new File(dir, sample);
        Files.write(copy.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return copy;
    }

    /**
     * Starts XATStreamGenerator with the copy of the sample server config and waits until it
     * accepts connections.
     */
    public Thread startGenerator(String serverSample) throws Exception {
        final File config = copy(serverSample);
        Thread t = new Thread("Test Stream Generator") {
            public void run() {
                try {
                    new XATStreamGenerator(port, config.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.setDaemon(true);
        t.start();
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return t;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("The stream generator did not start");
    }

    /**
     * Runs ExperimentSetup on the copy of the sample config against a generator serving
     * server.xml, and waits for the experiments to end.
     */
    public void runExperiment(String configSample) throws Exception {
        runExperiment(configSample, "server.xml", "streams.xml");
    }

    public void runExperiment(String configSample, String serverSample, String streamsSample) throws Exception {
        startGenerator(serverSample);
        copy(streamsSample);
        File config = copy(configSample);
        File sequence = new File("printer_sequence_num");
        boolean hadSequence = sequence.exists();
        // as in a new program: earlier tests in this JVM may have left query objects there
        StatisticsGatherer.getStatisticsGather().reset();
        try {
            ExperimentSetup.main(new String[] {config.getPath()});
            Thread system = null;
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals("System Thread"))
                    system = t;
            if (system != null)
                system.join(60000);
        } finally {
            if (!hadSequence)
                sequence.delete();
        }
    }

    /**
     * @return the text of the one statistics file the run wrote whose name starts with prefix
     */
    public String statistics(String prefix) throws IOException {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
            if (files[i].getName().startsWith(prefix))
                return new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
        throw new IOException("No statistics file " + prefix + "* in " + dir);
    }

    /**
     * @return the cells of the first CSV row (of the first table, the HISTORICAL category) whose
     *         query object starts with the given name
     */
    public static String[] csvRow(String csv, String queryObject) {
        String[] lines = csv.split("\n");
        for (int i = 0; i < lines.length; i++)
            if (lines[i].startsWith(queryObject))
                return lines[i].split(",", -1);
        throw new AssertionError("No row " + queryObject + " in\n" + csv);
    }
}
