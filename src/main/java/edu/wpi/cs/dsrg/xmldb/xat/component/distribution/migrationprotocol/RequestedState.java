/*
 * Carries one OperatorState between machines as a migration protocol message; the constructor
 * stores it as given and getRequestedState returns it unchanged.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;

import java.io.Serializable;

public class RequestedState implements MigrationProtocol, Serializable
{
	OperatorState state;
	public RequestedState(OperatorState state)
	{
		this.state = state;
	}
	
	public OperatorState getRequestedState()
	{
		return state;
	}
	
	
}
