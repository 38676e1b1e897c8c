package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import static org.junit.Assert.assertEquals;
import static edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedRun.awaitManagerPortsFree;
import static edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedRun.freeApplicationPort;
import static edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedRun.freePort;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedRun.Proc;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The routing controllers of the query mesh area, each run by the distributed run as a user starts
 * it: the result application, the stream server, one query processor and the distribution manager,
 * each its own JVM, in a scratch folder, on the samples of samples/querymesh/run (ports replaced by
 * free ones; the manager keeps its fixed ports 22000 and 23000, so runs go one after another).
 */
public class RoutingControllerRunsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DistributedRun distributedRun;

	private File dir;

	private Proc processor;

	private Proc application;

	@After
	public void stopAll() {
		if (distributedRun != null)
			distributedRun.stopAll();
	}

	@Test
	public void queryMeshRoutesStreamsThroughTheMeshToJoinResults() throws Exception {
		run("manager-querymesh.xml", "server.xml");
		assertQueryMeshAnswers("Stream0.txt");
	}

	@Test
	public void selfTuningRoundBuildsANewMeshAndMigratesToIt() throws Exception {
		run("manager-selftuningquerymesh.xml", "server-selftuning.xml");
		assertQueryMeshAnswers("Stream0-stqm.txt");
		assertMigratedToNewMesh();
	}

	@Test
	public void multiQueryRoundBuildsANewMeshAndMigratesToIt() throws Exception {
		run("manager-multiqueryquerymesh.xml", "server-selftuning.xml");
		assertQueryMeshAnswers("Stream0-stqm.txt");
		assertMigratedToNewMesh();
	}

	/** The eddies route the tuples they hold after the streams end (all at once): one (empty) tuple per answer. */
	@Test
	public void eddyRunSendsEveryAnswerOnce() throws Exception {
		run("manager-eddy.xml", "server.xml");
		assertEquals(joinSize("Stream0.txt", "Stream1.txt"), resultCount());
	}

	@Test
	public void cbrEddyRunSendsEveryAnswerOnce() throws Exception {
		run("manager-cbreddy.xml", "server.xml");
		assertEquals(joinSize("Stream0.txt", "Stream1.txt"), resultCount());
	}

	/** The MJoin sends each answer as its joined tuple and the batch eddy one (empty) tuple per answer, so as many as the join has. */
	@Test
	public void mJoinRunSendsEveryAnswerOnce() throws Exception {
		run("manager-mjoin.xml", "server-spare.xml");
		assertEquals(joinSize("Stream0.txt", "Stream1.txt", "Stream2.txt"), resultCount());
	}

	@Test
	public void partitionedEddyRunSendsEveryAnswerOnce() throws Exception {
		run("manager-eddypartition.xml", "server-spare.xml");
		assertEquals(joinSize("Stream0.txt", "Stream1.txt"), resultCount());
	}

	@Test
	public void olderPartitionedEddyRunSendsEveryAnswerOnce() throws Exception {
		run("manager-eddypartitionold.xml", "server-spare.xml");
		assertEquals(joinSize("Stream0.txt", "Stream1.txt"), resultCount());
	}

	/** The number of ways to take one tuple of each stream file, all with the same k. */
	private static int joinSize(String... files) throws IOException {
		List<Map<String, Integer>> counts = new ArrayList<Map<String, Integer>>();
		for (String f : files) {
			Map<String, Integer> count = new HashMap<String, Integer>();
			for (String line : Files.readAllLines(new File("samples/querymesh/run", f).toPath()))
				count.merge(line.split(",")[0], 1, Integer::sum);
			counts.add(count);
		}
		int size = 0;
		for (String k : counts.get(0).keySet()) {
			int ways = 1;
			for (Map<String, Integer> count : counts)
				ways *= count.getOrDefault(k, 0);
			size += ways;
		}
		return size;
	}

	/**
	 * Each answer of a mesh joins one tuple of each stream, in stream order, on k: every such
	 * triple once. A tuple is told by its time stamp, its line in the stream file.
	 */
	private void assertQueryMeshAnswers(String stream0File) throws IOException {
		List<List<String>> streams = new ArrayList<List<String>>();
		for (String f : new String[] { stream0File, "Stream1.txt", "Stream2.txt" }) {
			List<String> tuples = new ArrayList<String>();
			for (String line : Files.readAllLines(new File("samples/querymesh/run", f).toPath()))
				tuples.add(line + "@" + (tuples.size() + 1));
			streams.add(tuples);
		}
		HashSet<String> expected = new HashSet<String>();
		for (String a : streams.get(0))
			for (String b : streams.get(1))
				for (String c : streams.get(2))
					if (a.split(",")[0].equals(b.split(",")[0]) && b.split(",")[0].equals(c.split(",")[0]))
						expected.add(a + " " + b + " " + c);

		List<String> answers = new ArrayList<String>();
		String answer = null;
		for (String line : results()) {
			if (line.startsWith("QueryMesh Tuple")) {
				if (answer != null)
					answers.add(answer.trim());
				answer = "";
			} else if (line.contains("|") && answer != null) {
				String[] cells = line.split("\\|");
				answer += " " + cells[0].trim() + "," + cells[1].trim() + "," + cells[2].trim() + "@" + cells[3].trim();
			}
		}
		if (answer != null)
			answers.add(answer.trim());
		HashSet<String> distinct = new HashSet<String>(answers);
		assertEquals("duplicates", answers.size(), distinct.size());
		distinct.removeAll(expected);
		assertEquals("wrong answers", "[]", distinct.toString());
		assertEquals("answers", expected.size(), answers.size());
	}

	/**
	 * The STQM punctuation of stream 0 started a tuning round: the optimizer wrote a new mesh and
	 * the controller's classifier took its decision trees.
	 */
	private void assertMigratedToNewMesh() throws IOException {
		String[] meshes = new File(dir, "qm/qm_solutions").list();
		assertEquals(1, meshes.length);
		String log = new String(Files.readAllBytes(new File(dir, "qm/QueryMesh.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Calling QM optimizer"));
		assertTrue(log, log.contains("Update of online classifier... Done"));
	}

	/** The lines of the application's result file. */
	private List<String> results() throws IOException {
		File f = new File(dir, "results_result.csv");
		String out = processor.output();
		assertTrue(application.output() + out.substring(Math.max(0, out.length() - 3000)), f.exists());
		return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
	}

	/** The number of result tuples the application received. */
	private int resultCount() throws IOException {
		int count = 0;
		for (String line : results())
			if (line.contains("|"))
				count++;
		return count;
	}

	/**
	 * Starts everything for the manager config, waits for the manager to end and then for the
	 * application to have written what the processor sent.
	 */
	private void run(String managerConfig, String serverConfig) throws Exception {
		distributedRun = new DistributedRun(tmp.newFolder("run"));
		dir = distributedRun.dir;
		String[][] ports = { { "16011", "" + freeApplicationPort() }, { "17011", "" + freePort() },
				{ "18011", "" + freePort() }, { "18111", "" + freePort() }, { "18211", "" + freePort() } };
		distributedRun.copySamples("samples/querymesh/run", ports);
		// the working folders of the query mesh (-Dquerymesh.dir), with the optimizer input STQM rewrites
		for (String sub : new String[] { "tmp", "stats", "training_sets", "statistics_samples", "qm_solutions",
				"execution_stats" })
			new File(dir, "qm/" + sub).mkdirs();
		Files.copy(new File("samples/querymesh/optimizer_input.xml").toPath(), new File(dir, "qm/optimizer_input.xml").toPath());
		String qmDir = "-Dquerymesh.dir=" + new File(dir, "qm").getPath();

		application = distributedRun.start("application.RaindropApplication", ports[0][1], "-o", "f", "results");
		application.await("Starting Application");
		distributedRun.start("streamgenerators.server.XATStreamGenerator", ports[1][1], "samples/querymesh/run/" + serverConfig)
				.await("Now generating streams");
		processor = distributedRun.start(qmDir, "executioncontroller.DistributedExperimentSetup", ports[2][1]);
		processor.await("Waiting For Distribution Manager");
		awaitManagerPortsFree();
		Proc manager = distributedRun.start(qmDir, "executioncontroller.DistributedExperimentSetup", "samples/querymesh/run/" + managerConfig);
		assertTrue(manager.output(), manager.process.waitFor(120, TimeUnit.SECONDS));
		assertEquals(manager.output(), 0, manager.process.exitValue());
		// the processor ends once it has sent its statistics
		assertTrue(processor.process.waitFor(30, TimeUnit.SECONDS));
		assertTrue(processor.output(), processor.output().contains("Initialization...done."));
		// the application writes on its own thread: until its file exists and has stopped growing
		File results = new File(dir, "results_result.csv");
		long size = -1, end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && (!results.exists() || results.length() != size)) {
			size = results.length();
			Thread.sleep(500);
		}
	}
}
