/*
 * Runs the whole distributed pipeline end to end through DistributedRun. DistributedRun starts
 * each program as its own JVM in a new scratch folder, with the sample ports swapped for free
 * ones. run() starts the programs in a fixed order and waits for each one's ready text, so both
 * processors are listening before the manager starts. After that, procs holds the application, the
 * stream server, the two processors and the manager at indexes 0 to 4. The tests check the
 * manager's exit code and output, the processors' logs, and the files written into the scratch
 * folder.
 */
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
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The whole distributed run, as a user starts it: the result application, the stream server, two
 * query processors and the distribution manager, each its own JVM, on loopback, with the sample
 * configurations of samples/distributed (ports replaced by free ones). The manager listens on its
 * fixed ports 22000 and 23000.
 */
public class DistributedRunTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DistributedRun run;

	private List<Proc> procs;

	private File dir;

	/**
	 * Destroys every started JVM, so a failed or timed-out test leaves no process holding a port
	 * for the next test.
	 */
	@After
	public void stopAll() {
		if (run != null)
			run.stopAll();
	}

	@Test
	public void roundRobinRunSendsTheSelectedTuplesAcrossBothProcessors() throws Exception {
		Proc manager = run("manager-roundrobin.xml", "server.xml", false);
		// exitValue can be read here because run() already asserted that the manager had ended.
		assertEquals(manager.output(), 0, manager.process.exitValue());
		assertSelectResults();
		// the select runs on one processor, the project on the other, which receives its output
		assertTrue(procs.get(2).output().contains("Activate operator"));
		assertTrue(procs.get(3).output().contains("Activate operator"));
		// The != acts as an exclusive or: exactly one of the two processors must log data received
		// from another operator.
		assertTrue(procs.get(2).output().contains("ReceiveData from op") != procs.get(3).output().contains("ReceiveData from op"));
	}

	@Test
	public void noDistributionRunKeepsThePlanOnTheFirstProcessor() throws Exception {
		Proc manager = run("manager-nodistribution.xml", "server.xml", false);
		assertEquals(manager.output(), 0, manager.process.exitValue());
		assertSelectResults();
		assertTrue(procs.get(2).output().contains("Activate operator 1"));
		assertTrue(procs.get(2).output().contains("Activate operator 2"));
		// In the no-distribution run, the second processor must activate no operator at all.
		assertTrue(!procs.get(3).output().contains("Activate operator"));
	}

	@Test
	public void partitionedRunMovesPartitionsAndLosesNoJoinResult() throws Exception {
		Proc manager = run("manager-partitioned.xml", "server-partitioned.xml", true);
		assertEquals(manager.output(), 0, manager.process.exitValue());
		assertTrue(manager.output(), manager.output().contains("from client1 to client2"));
		assertTrue(manager.output(), manager.output().contains("P:"));
		// (?s) lets .* cross line breaks, so the pattern can match anywhere in the second
		// processor's whole log.
		assertTrue(procs.get(3).output().matches("(?s).*Received partitions \\[\\d.*"));

		TreeSet<Integer> keys = new TreeSet<Integer>();
		int results = 0;
		for (String line : resultLines()) {
			String[] cells = line.split("\\|");
			int pkey = Integer.parseInt(cells[0].trim());
			// Columns 0 and 2 hold the key of each side of the join, so every result line must
			// pair tuples with the same key.
			assertEquals(line, pkey, Integer.parseInt(cells[2].trim()));
			keys.add(pkey);
			results++;
		}
		// 300 lines with 300 distinct keys running from 1 to 300 means each key appears exactly
		// once. So the partition move lost and duplicated no join result.
		assertEquals(300, results);
		assertEquals(300, keys.size());
		assertEquals(Integer.valueOf(1), keys.first());
		assertEquals(Integer.valueOf(300), keys.last());
	}

	private void assertSelectResults() throws IOException {
		List<String> lines = resultLines();
		List<String> ids = new ArrayList<String>();
		for (String line : lines) {
			String[] cells = line.split("\\|");
			// Column 1 of every result must be above 4, the condition the select keeps.
			assertTrue(line, Integer.parseInt(cells[1].trim()) > 4);
			ids.add(cells[0].trim());
		}
		// The ids must be exactly 1, 3, …, 19, in this order.
		assertEquals("[1, 3, 5, 7, 9, 11, 13, 15, 17, 19]", ids.toString());
		assertTrue(new File(dir, "client1.csv").exists());
		assertTrue(new File(dir, "client2.csv").exists());
		// Exactly one Result-*.xls workbook must be in the scratch folder.
		String[] workbooks = dir.list((d, n) -> n.startsWith("Result-") && n.endsWith(".xls"));
		assertEquals(1, workbooks.length);
		assertTrue(procs.get(4).output().contains("Received lightWeightStats from machine client2"));
	}

	/** The tuple lines of the application's result file. */
	private List<String> resultLines() throws IOException {
		List<String> lines = new ArrayList<String>();
		// Only lines with a '|' are tuple lines; the others are skipped.
		for (String line : Files.readAllLines(new File(dir, "results_result.csv").toPath(), StandardCharsets.UTF_8))
			if (line.contains("|"))
				lines.add(line);
		return lines;
	}

	/**
	 * Starts everything for the manager config and waits for the manager to end.
	 *
	 * @return the manager
	 */
	private Proc run(String managerConfig, String serverConfig, boolean secondAddress) throws Exception {
		run = new DistributedRun(tmp.newFolder("run"));
		dir = run.dir;
		procs = run.procs;
		// Each pair maps a quoted port in the sample files to a free one. The application's port
		// comes from freeApplicationPort, because the application only takes ports up to 20000.
		String[][] ports = { { "16001", "" + freeApplicationPort() }, { "17001", "" + freePort() },
				{ "18001", "" + freePort() }, { "18002", "" + freePort() }, { "18101", "" + freePort() },
				{ "18102", "" + freePort() }, { "18201", "" + freePort() }, { "18202", "" + freePort() } };
		run.copySamples("samples/distributed", ports);

		// await fails the test if the ready text does not appear within 30 seconds or the program
		// exits first.
		run.start("application.RaindropApplication", ports[0][1], "-o", "f", "results").await("Starting Application");
		run.start("streamgenerators.server.XATStreamGenerator", ports[1][1], "samples/distributed/" + serverConfig)
				.await("Now generating streams");
		run.start("executioncontroller.DistributedExperimentSetup", ports[2][1]).await("Waiting For Distribution Manager");
		Proc second = secondAddress
				? run.start("-DHOST_ADDRESS=127.0.0.2", "executioncontroller.DistributedExperimentSetup", ports[3][1])
				: run.start("executioncontroller.DistributedExperimentSetup", ports[3][1]);
		second.await("Waiting For Distribution Manager");
		// The manager's fixed ports 22000 and 23000 may still be held by an earlier test's
		// manager. This waits up to 120 seconds for both to bind before the new manager starts.
		awaitManagerPortsFree();
		Proc manager = run.start("executioncontroller.DistributedExperimentSetup", "samples/distributed/" + managerConfig);
		// waitFor returns false on timeout, which fails the test with the manager's output as the
		// message.
		assertTrue(manager.output(), manager.process.waitFor(120, TimeUnit.SECONDS));
		// the processors end on their own once they have sent their results
		assertTrue(procs.get(2).process.waitFor(30, TimeUnit.SECONDS));
		assertTrue(procs.get(3).process.waitFor(30, TimeUnit.SECONDS));
		return manager;
	}
}
