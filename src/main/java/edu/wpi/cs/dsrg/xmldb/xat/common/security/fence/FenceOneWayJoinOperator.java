/*
 * Describes a join operator by id, type, input list and a table mapping input ids to join
 * attribute indexes. Only the join attribute lookup computes anything. No code in this class
 * assigns operatorSelectivity, so both selectivity methods yield 0.0.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class FenceOneWayJoinOperator implements Serializable {

	private String id;
	private String operatorType;
	private ArrayList inputs;
	private double operatorSelectivity;
	/**
	 * Keys are input ids, and values are attribute indexes stored as decimal strings and cast to
	 * String on read.
	 */
	private Hashtable hashJoinAttributes;
	
	public FenceOneWayJoinOperator(String idVal, String operatorTypeVal,
			ArrayList inputsVal, Hashtable hashJoinAttributesVal) {

		id = idVal;
		operatorType = operatorTypeVal;
		inputs = inputsVal;
		hashJoinAttributes = hashJoinAttributesVal;
		
	}

	@Override
	public String toString(){
		
		StringBuilder result = new StringBuilder();
		String NEW_LINE = System.getProperty("line.separator");

		result.append("---------------- operator----------------").append( NEW_LINE );
		result.append("Op Id: " ).append( id ).append( NEW_LINE );
		result.append("Op Type: ").append( operatorType ).append( NEW_LINE );
		result.append("# inputs: ").append( inputs.size() ).append( NEW_LINE );
		
		result.append("-------------end operator----------------").append( NEW_LINE );
		
		return result.toString();
		
	}
	
	public String getId() {
		return id;
	}

	public double computeOveralStreamSelectivity() {
		return operatorSelectivity;
	}

	public double computeOpSelectivityBasedOnPartition() {
		// TO CONTINUE
		double partitionBasedOperatorSelectivity = 0.0;
		return partitionBasedOperatorSelectivity;
	}

	public ArrayList getInputs() {
		return inputs;
	}

	/**
	 * For {"s1"->"3"}, "s1" gives 3 and any other id gives -1. A stored value that is not a
	 * decimal integer throws NumberFormatException.
	 */
	public int getJoinAttributeIdxByInputId(String inputId) {
		
		if (hashJoinAttributes.containsKey(inputId)) {
			Integer joinAttrIdx = Integer.parseInt((String) hashJoinAttributes.get(inputId));
			return joinAttrIdx;
		}
		else{
			return -1;
		}		

	}
	
}
