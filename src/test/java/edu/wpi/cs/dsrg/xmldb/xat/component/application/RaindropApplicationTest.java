/*
 * Starts RaindropApplication in a thread with a port, -o f and an id, connects as a client, sends
 * serialized NetworkPacket objects and reads what the application wrote to id_result.csv. The
 * first test sends the schema along with each of two tuples and expects it printed once; the
 * second sends a packet holding a File and expects the connection dropped and the path never
 * written. The thread is a daemon, so a server still listening does not keep the JVM alive after
 * the tests.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.NetworkPacket;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RaindropApplicationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * RaindropApplication port -o f id: what an engine sends (a schema, then tuples) ends up in
	 * id_result.csv, the schema once.
	 */
	@Test
	public void writesTheSchemaOnceAndEveryTupleToItsResultFile() throws Exception {
		final String id = new File(tmp.getRoot(), "query").getPath();
		Socket s = startAndConnect(id);
		ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		XATQueueSchema schema = new XATQueueSchema();
		schema.setName("A");
		schema.addColumn("id");
		schema.addColumn("val");
		for (int k = 1; k <= 2; k++) {
			NetworkPacket np = new NetworkPacket(2);
			np.addPacket(new Packet("4", schema, "schema"));
			np.addPacket(new Packet("4", new XATTupleImp(new XATDataValue[] { new XATDataValueImp(Integer.valueOf(k)),
					new XATDataValueImp(Integer.valueOf(10 * k)) }), ""));
			// reset makes the second packet carry a fresh copy of the schema instead of a
			// back-reference to the first, so the application receives two distinct schema objects
			// and must still print the schema only once.
			out.reset();
			out.writeObject(np);
			out.flush();
		}

		File result = new File(id + "_result.csv");
		List<String> lines = null;
		// Polls every 100 ms for up to ten seconds, stopping once two lines holding '|', one per
		// tuple, are in the file.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			if (result.exists()) {
				lines = Files.readAllLines(result.toPath(), StandardCharsets.UTF_8);
				if (lines.stream().filter(l -> l.contains("|")).count() == 2)
					break;
			}
		}
		s.close();
		assertEquals(1, lines.stream().filter(l -> l.equals("A[id, val]")).count());
		String tuples = String.join("\n", lines);
		assertTrue(tuples, tuples.contains(" 1  |  10  |"));
		assertTrue(tuples, tuples.contains(" 2  |  20  |"));
	}

	/** An object of a class no message carries (here a File) is not read: the application drops the connection. */
	@Test
	public void dropsAConnectionThatSendsAClassNoMessageCarries() throws Exception {
		final String id = new File(tmp.getRoot(), "query").getPath();
		Socket s = startAndConnect(id);
		NetworkPacket np = new NetworkPacket(1);
		np.addPacket(new Packet("4", new File("not-a-message"), "schema"));
		ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		out.writeObject(np);
		out.flush();
		// If the server keeps the socket open, read times out after ten seconds instead of hanging
		// the test.
		s.setSoTimeout(10000);
		try {
			// -1 means an orderly close; a reset also counts and is caught below.
			assertEquals(-1, s.getInputStream().read());
		} catch (SocketException reset) {
			// closed with the rest of the object unread
		}
		s.close();
		String written = new String(Files.readAllBytes(new File(id + "_result.csv").toPath()), StandardCharsets.UTF_8);
		assertFalse(written, written.contains("not-a-message"));
	}

	/** Starts RaindropApplication on a free port, writing to id_result.csv, and connects to it. */
	private static Socket startAndConnect(final String id) throws Exception {
		int port = freePortUpTo20000();
		Thread app = new Thread(() -> RaindropApplication.main(new String[] { "" + port, "-o", "f", id }));
		app.setDaemon(true);
		app.start();

		Socket s = null;
		// Retries while the server thread is still binding, every 100 ms, giving up after 100
		// attempts.
		for (int i = 0; s == null; i++)
			try {
				s = new Socket("127.0.0.1", port);
			} catch (IOException notYet) {
				assertTrue(i < 100);
				Thread.sleep(100);
			}
		return s;
	}

	private static int freePortUpTo20000() {
		// Starts at a random port in 15000 to 18999 and scans upward; try-with-resources closes
		// the probe socket before the port is returned, so the application can bind it.
		for (int port = 15000 + (int) (Math.random() * 4000); port < 20000; port++)
			try (ServerSocket s = new ServerSocket(port)) {
				return port;
			} catch (IOException e) {
			}
		throw new IllegalStateException("no free port below 20000");
	}
}
