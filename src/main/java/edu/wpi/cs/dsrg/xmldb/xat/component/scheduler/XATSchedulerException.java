package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

/**
 * Checked exception that makeNextDecision may throw.
 */
public class XATSchedulerException extends Exception {

	public XATSchedulerException() {
		super();
	} // end constructor

	public XATSchedulerException(String s) {
		super(s);
	} // end constructor

} // end class
