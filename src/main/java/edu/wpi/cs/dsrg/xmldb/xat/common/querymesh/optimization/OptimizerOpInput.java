/*
 * Names one input of an optimizer operator together with its cardinality as a double; both values
 * are fixed at construction and read back through the getters or toString.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import java.io.Serializable;

public class OptimizerOpInput implements Serializable {
	String name;
	double cardinality;	
	
	public OptimizerOpInput(String nameVal, double cardinalityVal) {
		name = nameVal;
		cardinality = cardinalityVal;
	}
	
	public String getInputName() {
		return name;
	}
	
	public double getCardinality() {
		return cardinality;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
	    String NEW_LINE = System.getProperty("line.separator");

	    result.append(NEW_LINE + "OptimizerOpInput:" + NEW_LINE);
	    result.append("name: " + name + NEW_LINE);
	    result.append("cardinality: " + cardinality + NEW_LINE);
	    
	    return result.toString();
	}
}
