/*
 * Holds a public punctuation flag with a getter and setter; toString returns Object's default
 * text.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

public class XATTupleEventImp  {

	public boolean punct;
	
	public XATTupleEventImp() {
	}
	
	
	public String toString() {
		String string = super.toString();
		return string; 
	}
	
	
	public boolean isPunct() {
		return this.punct;
	}


	public void setPunct(boolean punct){
		this.punct = punct;
	}
}
