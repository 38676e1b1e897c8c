package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: EngineRun over the operator samples (samples/operators/engine configs and server,
 * samples/operators/plans plans), with their paths made absolute, port 7100 replaced by the run's
 * port and the statistics written into the run's folder.
 */
public class OperatorEngineRun extends EngineRun {

    public static final File OPERATOR_SAMPLES = new File("samples/operators").getAbsoluteFile();

    public OperatorEngineRun(File dir) throws IOException {
        super(dir);
    }

    /** Copies samples/operators/engine/<sample> into the run's folder. */
    @Override
    public File copy(String sample) throws IOException {
        String text = new String(Files.readAllBytes(new File(OPERATOR_SAMPLES, "engine/" + sample).toPath()),
                StandardCharsets.UTF_8);
        text = text.replace("samples/operators/engine/streams.xml", new File(dir, "streams.xml").getPath());
        text = text.replace("samples/operators", OPERATOR_SAMPLES.getPath());
        text = text.replace("port=\"7100\"", "port=\"" + port + "\"");
        text = text.replace("target/", dir.getPath() + "/");
        File copy = new File(dir, sample);
        Files.write(copy.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return copy;
    }

    /**
     * Runs ExperimentSetup with the config samples/operators/engine/<name>.xml against the
     * operator streams and returns the statistics it wrote.
     */
    public String run(String name) throws Exception {
        runExperiment(name + ".xml", "server.xml", "streams.xml");
        return statistics("operators_" + name);
    }
}
