package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import java.io.Serializable;

public class LocalMigrationStarts implements Serializable, Protocol{
	/**
	 * This message is used to notify central location so that the receive machine can identify the migration in progress is a local-migration
	 */
	String message;
	String machineName;
	/**
	 * Same fields as LocalMigrationFinishes; only the class type tells a start from a finish.
	 */
	public LocalMigrationStarts(String msg, String machinename){
		message = msg;
		machineName = machinename;
	}
	public String getMessage(){
		return message;
	}
	public String getMachineName(){
		return machineName;
	}
}
