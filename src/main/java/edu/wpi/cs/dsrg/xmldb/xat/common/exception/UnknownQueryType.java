/*
 * Checked exception, optionally with a message; callers must catch or declare it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class UnknownQueryType extends Exception{
	
	
	public UnknownQueryType() {
		super();
		
	}


	public UnknownQueryType(String s) {
		super(s);
	
	}

}
