package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

/**
 * Error handling for when no NavNode has been found
 */
public class PushDownRulesNoNavNode extends Exception{
	
	
	/**
	 * Checked, so methods throwing it must declare it.
	 */
	public PushDownRulesNoNavNode() {
		super();
		
	}


	public PushDownRulesNoNavNode(String s) {
		super(s);
	
	}

}
