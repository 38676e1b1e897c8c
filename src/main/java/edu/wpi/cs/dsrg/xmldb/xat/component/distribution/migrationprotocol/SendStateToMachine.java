/*
 * Migration protocol message that names a requesting Machine and an integer state ID. The
 * constructor fixes both fields, and they are exposed only through getters, with no setters.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;

public class SendStateToMachine implements MigrationProtocol, Serializable
{
	Machine requestingMachine;
	int stateID;
	public SendStateToMachine(Machine machine, int stateID)
	{
		this.requestingMachine = machine;
		this.stateID = stateID;
	}
	
	public Machine getRequestingMachine()
	{
		return requestingMachine;
	}
	
	public int getStateID()
	{
		return stateID;
	}
}
