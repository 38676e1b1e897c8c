/*
 * Pairs the identifiers of an operator's left and right children and prints them, one per line
 * after a header, through toString; neither field has a getter.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

public class OperatorSignature {
	String leftChild;
	String rightChild;
	
	public OperatorSignature(String leftChildVal, String rightChildVal) {
		leftChild = leftChildVal; 
		rightChild = rightChildVal; 
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
	    String NEW_LINE = System.getProperty("line.separator");

	    result.append(NEW_LINE + "OperatorSignature:" + NEW_LINE);
	    result.append("leftChild: " + leftChild + NEW_LINE);
	    result.append("rightChild: " + rightChild + NEW_LINE);
	    
	    return result.toString();
	}
}
