/*
 * Captures what example1's main prints and checks that the printed text reports a total cost of
 * 3000.0.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.examples;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * example1 costs its three-stream left-deep plan: 50*20*0.1 = 100, then 100*100*0.3 = 3000.
 */
public class example1Test {

	@Test
	public void printsCostOfLeftDeepPlan() {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			example1.main(new String[0]);
		} finally {
			// Restored in finally so that a main that throws cannot leave later tests writing into
			// the buffer.
			System.setOut(old);
		}
		assertTrue(bytes.toString(), bytes.toString().contains("Cost 3000.0"));
	}
}
