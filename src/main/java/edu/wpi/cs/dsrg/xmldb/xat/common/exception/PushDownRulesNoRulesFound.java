package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

/**
 * Error handling for when no push down rules are found
 */
public class PushDownRulesNoRulesFound extends Exception{
	
	
	/**
	 * Checked exception, so callers must catch it or declare it.
	 */
	public PushDownRulesNoRulesFound() {
		super();
		
	}


	public PushDownRulesNoRulesFound(String s) {
		super(s);
	
	}

}
