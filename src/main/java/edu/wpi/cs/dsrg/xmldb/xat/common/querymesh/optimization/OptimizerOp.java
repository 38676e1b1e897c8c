/*
 * Describes one operator for the optimizer by id, type, its inputs with their names and
 * cardinalities, and a selectivity; only the inputs and the selectivity have getters.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import java.io.Serializable;
import java.util.ArrayList;

//TODO: consider adding cardinality info here
// e.g. about operator's cardinality to be used for choosing operator for evaluation first
public class OptimizerOp implements Serializable {
	private String id;
	private String operatorType;
	private ArrayList<OptimizerOpInput> inputs;
	private double operatorSelectivity;
		
	public OptimizerOp(String idVal, String operatorTypeVal, ArrayList inputsVal, 
						double operatorSelectivityVal) {
		id = idVal;
		operatorType = operatorTypeVal;
		// The list passed in is stored as is and getInputs returns it, so changes made through
		// either reference show here.
		inputs = inputsVal;
		operatorSelectivity = operatorSelectivityVal;
	}
	
	public ArrayList getInputs() {
		return inputs;
	}
	
	public double getOpSelectivity() {
		return operatorSelectivity;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
	    String NEW_LINE = System.getProperty("line.separator");

	    result.append(NEW_LINE + "OptimizerOp:" + NEW_LINE);
	    result.append("id: " + id + NEW_LINE);
	    result.append("operatorType: " + operatorType + NEW_LINE);
	    
	    for( int i = 0; i < inputs.size(); i++){
	    	// Reads each input's name field directly, printing one "inputs:" line per input; an
	    	// empty list prints none.
	    	result.append("inputs: " + inputs.get(i).name + NEW_LINE);
	    }
	    
	    result.append("operatorSelectivity: " + operatorSelectivity + NEW_LINE);
	    
	    return result.toString();
	}
}
