/*
 * Runs the main methods of Partition and Powerset with System.out redirected into a buffer, then
 * checks the printed text. captureOut swaps the stream in, runs the lambda and restores the old
 * stream in finally, so output after a failing main still reaches the console.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.QueryMeshTestFolder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two enumeration harnesses: integer partitions of 4 and the powerset of {1..7}.
 */
public class PartitionAndPowersetTest {

	@BeforeClass
	public static void setUpFolder() throws Exception {
		// Called only for its side effect: the scratch folder and the querymesh.dir setting exist
		// before either main runs.
		QueryMeshTestFolder.get();
	}

	private interface Main {
		void run() throws Exception;
	}

	private static String captureOut(Main m) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			m.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	@Test
	public void partitionPrintsEveryPartitionOfFourAndItsLayerCounts() throws Exception {
		String out = captureOut(() -> Partition.main(new String[0]));
		String[] lines = out.split("\n");
		int i = 0;
		for (String expected : new String[] { " 4", " 3 1", " 2 2", " 2 1 1", " 1 1 1 1" }) {
			// Each expected partition is searched from where the previous one matched, so they
			// must appear in this order; a missing one runs i past the end and the test fails with
			// an exception.
			while (!lines[i].equals(expected))
				i++;
		}
		assertTrue(Arrays.asList(lines).containsAll(Arrays.asList("4 --> 1", "3 --> 1", "2 --> 2")));
	}

	@Test
	public void powersetOfSevenElementsHas128Subsets() throws Exception {
		String out = captureOut(() -> Powerset.main(new String[0])).trim();
		assertTrue(out, out.startsWith("powerset = {{},"));
		assertTrue(out, out.endsWith(",{1,2,3,4,5,6,7}}"));
		int subsets = 0;
		for (char c : out.toCharArray())
			if (c == '{')
				subsets++;
		// Every subset prints one '{' and the outer set adds one more, so 2^7 = 128 subsets give
		// 129 braces.
		assertEquals(128, subsets - 1);
	}
}
