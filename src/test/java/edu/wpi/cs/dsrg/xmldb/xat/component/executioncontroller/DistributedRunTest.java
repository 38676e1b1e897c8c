package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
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

	private static final String PKG = "edu.wpi.cs.dsrg.xmldb.xat.component.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<Proc> procs = new ArrayList<Proc>();

	private File dir;

	@After
	public void stopAll() {
		for (Proc p : procs)
			p.process.destroyForcibly();
	}

	@Test
	public void roundRobinRunSendsTheSelectedTuplesAcrossBothProcessors() throws Exception {
		Proc manager = run("manager-roundrobin.xml", "server.xml", false);
		assertEquals(manager.output(), 0, manager.process.exitValue());
		assertSelectResults();
		// the select runs on one processor, the project on the other, which receives its output
		assertTrue(procs.get(2).output().contains("Activate operator"));
		assertTrue(procs.get(3).output().contains("Activate operator"));
		assertTrue(procs.get(2).output().contains("ReceiveData from op") != procs.get(3).output().contains("ReceiveData from op"));
	}

	@Test
	public void noDistributionRunKeepsThePlanOnTheFirstProcessor() throws Exception {
		Proc manager = run("manager-nodistribution.xml", "server.xml", false);
		assertEquals(manager.output(), 0, manager.process.exitValue());
		assertSelectResults();
		assertTrue(procs.get(2).output().contains("Activate operator 1"));
		assertTrue(procs.get(2).output().contains("Activate operator 2"));
		assertTrue(!procs.get(3).output().contains("Activate operator"));
	}

	@Test
	public void partitionedRunMovesPartitionsAndLosesNoJoinResult() throws Exception {
		Proc manager = run("manager-partitioned.xml", "server-partitioned.xml", true);
		assertEquals(manager.output(), 0, manager.process.exitValue());
		assertTrue(manager.output(), manager.output().contains("from client1 to client2"));
		assertTrue(manager.output(), manager.output().contains("P:"));
		assertTrue(procs.get(3).output().matches("(?s).*Received partitions \\[\\d.*"));

		TreeSet<Integer> keys = new TreeSet<Integer>();
		int results = 0;
		for (String line : resultLines()) {
			String[] cells = line.split("\\|");
			int pkey = Integer.parseInt(cells[0].trim());
			assertEquals(line, pkey, Integer.parseInt(cells[2].trim()));
			keys.add(pkey);
			results++;
		}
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
			assertTrue(line, Integer.parseInt(cells[1].trim()) > 4);
			ids.add(cells[0].trim());
		}
		assertEquals("[1, 3, 5, 7, 9, 11, 13, 15, 17, 19]", ids.toString());
		assertTrue(new File(dir, "client1.csv").exists());
		assertTrue(new File(dir, "client2.csv").exists());
		String[] workbooks = dir.list((d, n) -> n.startsWith("Result-") && n.endsWith(".xls"));
		assertEquals(1, workbooks.length);
		assertTrue(procs.get(4).output().contains("Received lightWeightStats from machine client2"));
	}

	/** The tuple lines of the application's result file. */
	private List<String> resultLines() throws IOException {
		List<String> lines = new ArrayList<String>();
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
		dir = tmp.newFolder("run");
		File samples = new File(dir, "samples/distributed");
		samples.mkdirs();
		String[][] ports = { { "16001", "" + freeApplicationPort() }, { "17001", "" + freePort() },
				{ "18001", "" + freePort() }, { "18002", "" + freePort() }, { "18101", "" + freePort() },
				{ "18102", "" + freePort() }, { "18201", "" + freePort() }, { "18202", "" + freePort() } };
		for (File f : new File("samples/distributed").listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			if (f.getName().endsWith(".xml"))
				for (String[] p : ports)
					text = text.replace("\"" + p[0] + "\"", "\"" + p[1] + "\"");
			Files.write(new File(samples, f.getName()).toPath(), text.getBytes(StandardCharsets.UTF_8));
		}

		start("application.RaindropApplication", ports[0][1], "-o", "f", "results").await("Starting Application");
		start("streamgenerators.server.XATStreamGenerator", ports[1][1], "samples/distributed/" + serverConfig)
				.await("Now generating streams");
		start("executioncontroller.DistributedExperimentSetup", ports[2][1]).await("Waiting For Distribution Manager");
		Proc second = secondAddress
				? start("-DHOST_ADDRESS=127.0.0.2", "executioncontroller.DistributedExperimentSetup", ports[3][1])
				: start("executioncontroller.DistributedExperimentSetup", ports[3][1]);
		second.await("Waiting For Distribution Manager");
		awaitManagerPortsFree();
		Proc manager = start("executioncontroller.DistributedExperimentSetup", "samples/distributed/" + managerConfig);
		assertTrue(manager.output(), manager.process.waitFor(120, TimeUnit.SECONDS));
		// the processors end on their own once they have sent their results
		assertTrue(procs.get(2).process.waitFor(30, TimeUnit.SECONDS));
		assertTrue(procs.get(3).process.waitFor(30, TimeUnit.SECONDS));
		return manager;
	}

	private Proc start(String... args) throws IOException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-Djava.awt.headless=true");
		int i = 0;
		while (args[i].startsWith("-D"))
			cmd.add(args[i++]);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(PKG + args[i++]);
		while (i < args.length)
			cmd.add(args[i++]);
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		Proc p = new Proc(pb.start());
		procs.add(p);
		return p;
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The application only takes ports up to 20000. */
	private static int freeApplicationPort() {
		for (int port = 15000 + (int) (Math.random() * 4000); port < 20000; port++)
			try (ServerSocket s = new ServerSocket(port)) {
				return port;
			} catch (IOException e) {
			}
		throw new IllegalStateException("no free port below 20000");
	}

	private static void awaitManagerPortsFree() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			try (ServerSocket a = new ServerSocket(22000); ServerSocket b = new ServerSocket(23000)) {
				return;
			} catch (IOException busy) {
				Thread.sleep(500);
			}
		}
	}

	/** A started program and everything it printed. */
	private static class Proc {
		final Process process;

		private final StringBuffer out = new StringBuffer();

		Proc(Process process) {
			this.process = process;
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					for (String line; (line = in.readLine()) != null;)
						out.append(line).append('\n');
				} catch (IOException e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		String output() {
			return out.toString();
		}

		/** Waits until the program has printed the text. */
		void await(String text) throws InterruptedException {
			long end = System.currentTimeMillis() + 30000;
			while (!output().contains(text)) {
				assertTrue(output(), System.currentTimeMillis() < end && process.isAlive());
				Thread.sleep(100);
			}
		}
	}
}
