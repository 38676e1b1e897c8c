package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

/**
 * Error handling for when no rewrite rules are found
 */
public class ReWriteRulesNoRulesFound extends Exception{
	
	
	/**
	 * Checked, so methods throwing it must declare it.
	 */
	public ReWriteRulesNoRulesFound() {
		super();
		
	}


	public ReWriteRulesNoRulesFound(String s) {
		super(s);
	
	}

}
