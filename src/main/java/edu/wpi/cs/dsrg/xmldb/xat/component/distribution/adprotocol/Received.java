package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import java.io.Serializable;

public class Received implements Serializable, Protocol{
	/**
	 * A notify message used to inform receiver (transitive machine) that after receiving this message, the partition has been receivced and activated.
	 * Thus. old machine needs to stop partition duplication.
	 */
	String message;
	/**
	 * The class type is the signal; the text is stored without any check.
	 */
	public Received(String msg){
		message = msg;
	}
	public String getMessage(){
		return message;
	}
}
