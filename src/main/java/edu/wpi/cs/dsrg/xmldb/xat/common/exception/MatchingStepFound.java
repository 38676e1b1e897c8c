package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

/**
 * Signals that a matching step was found
 */
public class MatchingStepFound extends Exception{
	
	
	/**
	 * Checked exception, so callers must catch it or declare it.
	 */
	public MatchingStepFound() {
		super();
		
	}


	public MatchingStepFound(String s) {
		super(s);
	
	}

}
