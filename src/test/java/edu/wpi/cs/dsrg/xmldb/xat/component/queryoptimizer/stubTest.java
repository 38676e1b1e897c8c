package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * stub prices the plan ((2 join 3) join (0 join 1)) over its five-stream graph.
 */
public class stubTest {

	@Test
	public void printsCostOfFixedBushyPlan() {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			stub.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String[] lines = bytes.toString().trim().split("\n");
		// 65*42*0.45 joined with 6*87*0.65 under the product of the four edges across the two
		double expected = (65 * 42 * 0.45) * (6 * 87 * 0.65) * (0.53 * 0.43 * 0.56 * 0.01);
		assertEquals(expected, Double.parseDouble(lines[lines.length - 1].trim()), 1e-9);
	}
}
