package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;

public class Deactivated implements Serializable, Protocol{
	/**
	 * A notify message used to tell receiver that after receiving this message, partitions are inactive
	 */
	Machine deactivatedMachine;
	String message;
	/**
	 * Message text comes first and the machine second; both are stored as given, without checks.
	 */
	public Deactivated(String msg, Machine fromM){
		message = msg;				
		deactivatedMachine = fromM;
	}
	public String getMessage(){
		return message;
	}
	public Machine getDeactivatedMachine(){
		return deactivatedMachine;
	}
}
