/*
 * A tuple that can also be marked as punctuation and printed.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

public interface XATTupleEvent extends XATTuple {

	public String toString();
	
	public boolean isPunct();
	
	public void setPunct();
	
}
