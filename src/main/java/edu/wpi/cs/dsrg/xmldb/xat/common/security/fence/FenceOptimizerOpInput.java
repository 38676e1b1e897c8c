/*
 * Names one operator input and its cardinality. The plan specifications use the cardinality as the
 * stream's input rate and the name to merge duplicate vertices.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

import java.io.Serializable;

public class FenceOptimizerOpInput implements Serializable {

	String name;
	double cardinality;

	public FenceOptimizerOpInput(String nameVal, double cardinalityVal) {
		name = nameVal;
		cardinality = cardinalityVal;
	}

	public String getInputName() {
		return name;
	}

	public double getCardinality() {
		return cardinality;
	}

}
