/*
 * Drives the CAPE configuration window as a user would. It writes launcher scripts and input files
 * into a temporary project folder, picks the stream and system files through the two Browse
 * buttons, checks the loaded schema and query, and presses Start. It then finds the launched
 * processes by searching their command lines for the chosen file paths. Next it connects as the
 * peer on the port given through GUI_SETTINGS_PORT and reads the intervals. Finally it presses
 * Stop and waits for the stream process to exit, and user.dir is restored afterwards.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.initialgui;

import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.chooseWhenAsked;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.disposeAll;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.find;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.frame;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.NameValuePair;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CAPE configuration window loads a stream and a system configuration, starts the system's
 * programs through the launchers of its project folder, hands the adaptation intervals to the
 * peer that connects, and stops the programs again. Needs a display.
 */
public class CAPEInitialGUITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * user.dir as it was before the test, so close can put it back.
	 */
	private String userDir;

	@Before
	public void needsDisplay() {
		// Read before the assumption: the After method still runs when the assumption skips the
		// test, and System.setProperty rejects a null value.
		userDir = System.getProperty("user.dir");
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void close() throws Exception {
		// the file choosers move user.dir to the chosen file
		System.setProperty("user.dir", userDir);
		disposeAll();
	}

	/**
	 * Overwrites the file with the text in the platform's default encoding.
	 */
	private static void write(File file, String text) throws IOException {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	/**
	 * Collects every button whose text equals the given text, depth first in component order;
	 * unlike find it does not stop at the first match, so an index can pick among equally labelled
	 * buttons such as the two Browse buttons.
	 */
	private static void buttons(Container c, String text, ArrayList found) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText())) {
				found.add(children[i]);
			}
			if (children[i] instanceof Container) {
				buttons((Container) children[i], text, found);
			}
		}
	}

	/**
	 * Clicks the index-th matching button, counting from 0, on the event thread; an index past the
	 * matches throws IndexOutOfBoundsException from get.
	 */
	private static void click(JFrame frame, String text, int index) throws Exception {
		ArrayList found = new ArrayList();
		buttons(frame.getContentPane(), text, found);
		final AbstractButton b = (AbstractButton) found.get(index);
		onEventThread(() -> b.doClick(), text);
	}

	/** The launched program that follows the file, if it runs. */
	private static Optional<ProcessHandle> following(File file) {
		// Scans every process visible to this JVM and takes the first whose command line contains
		// the path; a process whose command line is not available counts as not matching.
		return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(file.getPath())).findFirst();
	}

	@Test
	public void startsAndStopsTheSystem() throws Exception {
		File project = tmp.newFolder("project");
		File launchers = new File(project, "resources/GUI");
		launchers.mkdirs();
		// stand-ins for the system's programs: the first two follow the chosen files
		write(new File(launchers, "StreamGenerator.bat"), "exec tail -f\n");
		write(new File(launchers, "TestRun.bat"), "exec tail -f\n");
		write(new File(launchers, "Application.bat"), "exec sleep 600\n");
		write(new File(launchers, "QueryProcessor.bat"), "exec sleep 600\n");
		// Only these two are marked executable; the expected StreamGeneratorTemp.bat below shows
		// the stream launcher's text written out again with the chosen file, quoted, appended.
		new File(launchers, "Application.bat").setExecutable(true);
		new File(launchers, "QueryProcessor.bat").setExecutable(true);
		File streams = tmp.newFile("server.xml");
		write(streams, "<streams><stream name=\"A\"><schema><attribute name=\"id\" type=\"int\"/>"
				+ "<attribute name=\"val\" type=\"int\"/></schema></stream></streams>");
		File query = tmp.newFile("query.txt");
		write(query, "SELECT id FROM A");
		File system = tmp.newFile("system.xml");
		write(system, "<config><QueryPlan><property name=\"FILE_NAME\" value=\"plan.xml\"/>"
				+ "<property name=\"QUERY_FILE_NAME\" value=\"" + query.getPath() + "\"/></QueryPlan></config>");
		// Binding port 0 lets the system pick a free port; it is released so the window's settings
		// server can bind the same number.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		System.setProperty("GUI_SETTINGS_PORT", "" + port);

		CAPEInitialGUI.main(new String[] {project.getPath()});
		JFrame frame = frame("CAPE Configuration");
		// The watcher must already run before the click, because the modal file chooser keeps
		// doClick, and so the click, busy until a file is chosen; join waits up to 20 s for the
		// watcher to finish.
		Thread chooser = chooseWhenAsked(streams);
		click(frame, "Browse", 0);
		chooser.join(20000);
		chooser = chooseWhenAsked(system);
		// Index 1 is the second Browse button in component order, the one for the system
		// configuration.
		click(frame, "Browse", 1);
		chooser.join(20000);

		// The schema table's first cell shows the stream's first attribute as name followed by its
		// type in parentheses.
		assertEquals("id (int)", find(frame.getContentPane(), JTable.class, null).getValueAt(0, 0));
		// the window's own panel is the last one in it
		Container options = (Container) frame.getContentPane().getComponent(frame.getContentPane().getComponentCount() - 1);
		assertEquals("SELECT id FROM A", find(options, JTextArea.class, null).getText());

		click(frame, "Start", 0);
		assertEquals("exec tail -f \"" + streams.getPath() + "\"",
				new String(Files.readAllBytes(new File(launchers, "StreamGeneratorTemp.bat").toPath())));
		ProcessHandle streamServer = null;
		// Polls up to 100 times, 100 ms apart, for the launched stream process to appear.
		for (int i = 0; i < 100 && streamServer == null; i++) {
			streamServer = following(streams).orElse(null);
			Thread.sleep(100);
		}
		assertTrue(streamServer != null && streamServer.isAlive());
		assertTrue(following(system).isPresent());

		// the peer gets the intervals in milliseconds (all sliders start at 30 s)
		Socket peer = null;
		// Retries every 100 ms, for about 10 s, until the window's server accepts; if it never
		// does, peer stays null and reading from it fails.
		for (int i = 0; i < 100 && peer == null; i++) {
			try {
				peer = new Socket("127.0.0.1", port);
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		// One serialized NameValuePair array arrives; only its first three entries are checked,
		// each 30 s slider giving 30 × 1000 = 30000.
		NameValuePair[] settings = (NameValuePair[]) new ObjectInputStream(peer.getInputStream()).readObject();
		peer.close();
		assertEquals("MIGRATION_INTERVAL=30000 REDISBRIBUTION_TIME=30000 RESCHEDULING_INTERVAL=30000",
				settings[0].getName() + "=" + settings[0].getValue() + " " + settings[1].getName() + "="
						+ settings[1].getValue() + " " + settings[2].getName() + "=" + settings[2].getValue());

		click(frame, "Stop", 0);
		// Blocks until the stream process has ended, with no time limit.
		streamServer.onExit().get();
		assertFalse(streamServer.isAlive());
	}
}
