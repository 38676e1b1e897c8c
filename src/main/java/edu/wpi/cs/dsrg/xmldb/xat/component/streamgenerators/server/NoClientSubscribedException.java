package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

/**
 * Checked exception with no message or cause; only its type carries meaning.
 */
public class NoClientSubscribedException extends Exception {
	/**
	 * This class is exception class thrown when there is no client subscribed
	 */
	public NoClientSubscribedException() {
	}
}
