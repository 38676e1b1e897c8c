/*
 * Checked exception, with or without a message; callers must catch or declare it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class SQLNoStatementExists extends Exception{
	
	
	public SQLNoStatementExists() {
		super();
		
	}


	public SQLNoStatementExists(String s) {
		super(s);
	
	}

}
