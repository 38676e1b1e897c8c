/*
 * Runs BalanceTest.main with System.out captured into a buffer and checks that the printed
 * distribution table and cost table contain the expected rows.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.redistribution;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BalanceTestTest {

	/**
	 * BalanceTest.main prints the distribution table converted from its cost table (every
	 * operator on the machine whose node list holds it) and the cost table.
	 */
	@Test
	public void printsTheDistributionTableOfItsCostTable() {
		// DATA_MODEL and System.out belong to the whole process, so both are saved first and
		// restored in the finally block even when main throws.
		String old = System.getProperty("DATA_MODEL");
		System.setProperty("DATA_MODEL", "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes sure every println reaches the buffer before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			BalanceTest.main(new String[0]);
		} finally {
			System.setOut(out);
			if (old == null)
				System.clearProperty("DATA_MODEL");
			else
				System.setProperty("DATA_MODEL", old);
		}
		String printed = buf.toString();
		assertTrue(printed, printed.contains("Distribution Table"));
		assertTrue(printed, printed.contains("| Op 11      | Machine 4 |"));
		assertTrue(printed, printed.contains("| Op 1       | Machine 1 |"));
		assertTrue(printed, printed.contains("| Op 14      | Machine 5 |"));
		// The cost-table row for Machine 4 must list 0.2, 200.0 and Op 11 with 1.0.
		assertTrue(printed, printed.contains("| Machine 4  | 0.2        | 200.0      | Op 11, 1.0 |"));
	}
}
