package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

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

/**
 * The programs of a distributed run, each started as its own JVM in a scratch folder, as a user
 * starts them, on sample configurations whose ports are replaced by free ones. The manager keeps
 * its fixed ports 22000 and 23000, so runs go one after another.
 */
class DistributedRun {

	private static final String PKG = "edu.wpi.cs.dsrg.xmldb.xat.component.";

	final List<Proc> procs = new ArrayList<Proc>();

	final File dir;

	DistributedRun(File dir) {
		this.dir = dir;
	}

	/**
	 * Copies the sample folder (a repo path) to the same path under the scratch folder, with each
	 * quoted port ports[i][0] replaced by ports[i][1].
	 */
	void copySamples(String folder, String[][] ports) throws IOException {
		File samples = new File(dir, folder);
		samples.mkdirs();
		for (File f : new File(folder).listFiles()) {
			if (f.isDirectory())
				continue;
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			for (String[] p : ports)
				text = text.replace("\"" + p[0] + "\"", "\"" + p[1] + "\"");
			Files.write(new File(samples, f.getName()).toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Starts a program: -D settings first, then the class under component., then its arguments. */
	Proc start(String... args) throws IOException {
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
		Proc p = new Proc(new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start());
		procs.add(p);
		return p;
	}

	void stopAll() {
		for (Proc p : procs)
			p.process.destroyForcibly();
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The application only takes ports up to 20000. */
	static int freeApplicationPort() {
		for (int port = 15000 + (int) (Math.random() * 4000); port < 20000; port++)
			try (ServerSocket s = new ServerSocket(port)) {
				return port;
			} catch (IOException e) {
			}
		throw new IllegalStateException("no free port below 20000");
	}

	static void awaitManagerPortsFree() throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			try (ServerSocket a = new ServerSocket(DistributedExecutionController.MANAGER_RESULT_PORT);
					ServerSocket b = new ServerSocket(DistributedExecutionController.MANAGER_STATISTICS_PORT)) {
				return;
			} catch (IOException busy) {
				Thread.sleep(500);
			}
		}
	}

	/** A started program and everything it printed. */
	static class Proc {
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
