package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

/**
 * Error handling class when visitor cannot find match in pattern tree
 */
public class NoMatchFoundException extends Exception{
	
	
	/**
	 * Checked exception that callers must catch or declare.
	 */
	public NoMatchFoundException() {
		super();
		
	}


	public NoMatchFoundException(String s) {
		super(s);
	
	}

}
