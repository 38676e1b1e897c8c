/*
 * Declares one static method, generateCombinations, which returns null for every input.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import java.util.Vector;

public class CombinationGenerator {

	public static Vector generateCombinations (Vector _objects, int _size, Object _except) {
		return null;
	}
	
	
}
