/*
 * Starts the GUI simulation window, finds its plot component and polls until the plot's first data
 * set holds at least six points. The test is skipped without a display, and every window is
 * disposed afterwards.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.disposeAll;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.find;
import static edu.wpi.cs.dsrg.xmldb.xat.component.gui.GuiTestSupport.frame;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The GUI simulation plots its bars as soon as it starts. Needs a display.
 */
public class GUISimulationTest {

	@Before
	public void needsDisplay() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void closeWindows() throws Exception {
		disposeAll();
	}

	@Test
	public void plotsWhileRunning() throws Exception {
		GUISimulation.main(new String[0]);
		JFrame frame = frame("GUI Simulation");
		GUISimulation plot = find(frame.getContentPane(), GUISimulation.class, null);
		// Polls every 100 ms for at most 100 rounds, about 10 s, and leaves early once data set 0
		// reaches six points; the assertion then checks whatever count was reached.
		for (int i = 0; i < 100 && plot.getPointCount(0) < 6; i++) {
			Thread.sleep(100);
		}
		// three bars a second
		assertTrue(plot.getPointCount(0) >= 6);
		plot.stop();
	}
}
