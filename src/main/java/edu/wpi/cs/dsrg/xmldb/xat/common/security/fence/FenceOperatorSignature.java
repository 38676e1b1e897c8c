/*
 * Holds an operator's two child names in package-private fields and has no methods.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

public class FenceOperatorSignature {
	
	String leftChild;
	String rightChild;
	
	public FenceOperatorSignature(String leftChildVal, String rightChildVal){
		leftChild = leftChildVal;
		rightChild = rightChildVal;
	}

}
