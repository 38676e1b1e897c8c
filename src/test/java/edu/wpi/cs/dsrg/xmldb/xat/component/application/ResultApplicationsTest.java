/*
 * Each test starts a result application's main on a daemon thread that listens on a free port, and
 * finds its window by title. It then connects as a query processor would and writes one serialized
 * NetworkPacket that carries a schema packet, a query-name packet and one packet per tuple. The
 * test then polls what the window shows until the expected text appears or about ten seconds pass.
 * Tests are skipped when there is no display. The one socket send opens is kept in a field so the
 * after-method can close it before calling disposeAll.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.application;

import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.disposeAll;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.find;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.frame;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.NetworkPacket;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.jdesktop.jdic.browser.WebBrowser;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The result applications show the result tuples a query processor sends them over a socket.
 * They need a display (xvfb-run on a machine without one).
 */
public class ResultApplicationsTest {

	private Socket socket;

	@Before
	public void needsDisplay() {
		// Assume makes JUnit skip each test rather than fail it when AWT reports a headless
		// environment, since the applications open Swing frames.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void close() throws Exception {
		// The socket is still null when a test stops before send has connected, so it is checked
		// first.
		if (socket != null) {
			socket.close();
		}
		disposeAll();
	}

	/** A free port the applications accept (they take 1 to 20000). */
	private static int freePort() throws IOException {
		// Probes ports from 15000 upward by binding a ServerSocket and releasing it at once, and
		// returns the first port that binds; the range stays inside the 1 to 20000 the
		// applications accept.
		for (int port = 15000; port <= 20000; port++) {
			try {
				new ServerSocket(port).close();
				return port;
			} catch (IOException taken) {
				// try the next one
			}
		}
		// Reached only when every port from 15000 to 20000 failed to bind.
		throw new IOException("no free port");
	}

	private static void start(final Runnable main) {
		// A daemon thread, so an application main that never returns does not keep the JVM alive
		// after the tests end.
		Thread t = new Thread(main);
		t.setDaemon(true);
		t.start();
	}

	/** Sends the schema, the query name and the tuples as a processor's result sender does. */
	private void send(int port, String[][] tuples) throws Exception {
		// The application thread may not be listening yet, so this tries to connect up to 100
		// times, 100 ms apart, which is about ten seconds; setting the socket field ends the loop.
		for (int i = 0; i < 100 && socket == null; i++) {
			try {
				socket = new Socket("127.0.0.1", port);
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		NetworkPacket np = new NetworkPacket();
		// The schema comes first, then the query name, then the tuples; a row such as {"1",
		// "DAN3", "72.4", "ok"} becomes a four-cell tuple that lines up with the four schema
		// columns time, sensor, reading and level.
		np.addPacket(new Packet("results", "S[time, sensor, reading, level]", "schema"));
		np.addPacket(new Packet("results", "query1", "newquery"));
		for (int i = 0; i < tuples.length; i++) {
			XATDataValue[] cells = new XATDataValue[tuples[i].length];
			for (int j = 0; j < cells.length; j++) {
				cells[j] = new XATDataValueImp(tuples[i][j]);
			}
			np.addPacket(new Packet("results", new XATTupleImp(cells), "tuple"));
		}
		// The whole NetworkPacket is written as one object, and flush pushes it out before the
		// test starts polling.
		ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		out.writeObject(np);
		out.flush();
	}

	private static void waitFor(String expected, TextSource shown) throws Exception {
		// Polls up to 100 times, 100 ms apart; the final assert uses the shown text as its
		// message, so a failure reports what was actually displayed.
		for (int i = 0; i < 100 && !shown.text().contains(expected); i++) {
			Thread.sleep(100);
		}
		assertTrue(shown.text(), shown.text().contains(expected));
	}

	/**
	 * Lets waitFor read the browser's text or the text area again on every poll instead of taking
	 * one snapshot.
	 */
	interface TextSource {
		String text();
	}

	@Test
	public void vrmlApplicationSendsEachReadingToItsInstrument() throws Exception {
		final int port = freePort();
		// The port is passed as the application's only argument, as a string.
		start(() -> VRMLApplication.main(new String[] {"" + port}));
		JFrame frame = frame("FireStream ICDE 2007 Demo");
		final WebBrowser browser = find(frame.getContentPane(), WebBrowser.class, null);

		send(port, new String[][] {{"1", "DAN3", "72.4", "ok"}, {"2", "DFF12", "80.6", "ok"}});

		// Each of the two sent readings must produce its own script line in the browser; the two
		// waits run one after the other.
		waitFor("Nodes(\"TCSLA\").Fields('setTCTemperature')= \"3,72.0\"", () -> browser.getShownText());
		waitFor("Nodes(\"TCD\").Fields('setTCTemperature')= \"12,81.0\"", () -> browser.getShownText());
	}

	@Test
	public void clusterApplicationListsEachCluster() throws Exception {
		final int port = freePort();
		start(() -> SimpleClusterApplication.main(new String[] {"" + port}));
		final JFrame frame = frame("Cluster Application ICDE 2007 Demo");

		// One tuple carrying a cluster id, a comma-separated sensor list and a level.
		send(port, new String[][] {{"c1", "DAN1,DAE2,DAN4", "3"}});

		waitFor("Cluster c1: sensors [S2, S1], level 3", () -> {
			// The text area is looked up again on each poll and counts as empty until it exists,
			// so waitFor keeps polling instead of failing on null.
			JTextArea text = find(frame.getContentPane(), JTextArea.class, null);
			return text == null ? "" : text.getText();
		});
	}
}
