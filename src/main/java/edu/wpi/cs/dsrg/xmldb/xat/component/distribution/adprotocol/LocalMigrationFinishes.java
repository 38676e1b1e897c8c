package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol;

import java.io.Serializable;

public class LocalMigrationFinishes implements Serializable, Protocol{
	/**
	 * This message is used to notify central location that a data migration between two machines within one computing center finishes
	 */
	String message;
	String machineName;
	/**
	 * The machine travels only as a name String, not as a Machine object like in most other
	 * messages.
	 */
	public LocalMigrationFinishes(String msg, String machinename){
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
