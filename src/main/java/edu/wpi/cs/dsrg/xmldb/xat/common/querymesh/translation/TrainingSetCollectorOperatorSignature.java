package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

import java.util.ArrayList;

// For each Training Set Collector Operator, various parameters will be stored here
public class TrainingSetCollectorOperatorSignature {
	String opId = "";  	//ID of training set collector Operator
	String parentOpId = "";		//Parent Op ID of training set collector Operator
	String inputStreamName = "";//Input Stream Name of training set collector Operator
	ArrayList attributeCollection = new ArrayList();		//Collection of attributes of training set collector Operator

	public TrainingSetCollectorOperatorSignature(String opIdVal, String parentOpIdVal,
			String inputStreamNameVal, ArrayList attributeCollectionVal) {
		opId = opIdVal;
		parentOpId = parentOpIdVal;
		inputStreamName = inputStreamNameVal;
		// The list is kept by reference and GetAttributeCollection returns the same instance, so
		// changes made through either are shared.
		attributeCollection = attributeCollectionVal;
	}

	public String GetOpId() {
		return opId;
	}

	public String GetParentOpId() { 
		return parentOpId;
	}

	public String GetInputStreamName() { 
		return inputStreamName;
	}  

	public ArrayList GetAttributeCollection() { 
		return attributeCollection;
	}  
	
	/**
	 * attributeCollection is not printed, so two signatures that differ only in attributes give
	 * the same text.
	 */
	public String toString() {
		String returnString = "opId = " + opId + ", parentOpId = " + parentOpId +	", inputStreamName = " + inputStreamName;
		
		return returnString;
	}
}
