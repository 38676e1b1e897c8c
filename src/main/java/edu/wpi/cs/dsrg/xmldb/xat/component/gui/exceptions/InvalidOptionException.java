package edu.wpi.cs.dsrg.xmldb.xat.component.gui.exceptions;

/**
 * Thrown when a statistic is asked for that the object has no valid value for.
 */
public class InvalidOptionException extends Exception {

	public InvalidOptionException(String message) {
		super(message);
	}
}
