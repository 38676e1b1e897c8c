package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import java.io.Serializable;

public class OldPartitionsExpired implements Serializable, Protocol{
	/**
	 * A notify message used to notify receiver (DM resident in AS or AS resident in DM) that all old partitions have been
	 * transferred to the trasnsition operator and the duplicate set has been cleared
	 */
	String message;
	/**
	 * Only a text is carried; the class type itself is the signal, and the text is stored
	 * unchecked.
	 */
	public OldPartitionsExpired(String msg){
		message = msg;
	}
	public String getMessage(){
		return message;
	}
}
