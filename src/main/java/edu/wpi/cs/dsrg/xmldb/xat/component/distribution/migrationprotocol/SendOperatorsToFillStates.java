/*
 * Wraps a list of operator IDs in a serializable migration protocol message; the list reference is
 * kept as passed and returned by getOperatorIDs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import java.io.Serializable;
import java.util.ArrayList;

public class SendOperatorsToFillStates implements MigrationProtocol, Serializable
{
	ArrayList operatorIDs;
	public SendOperatorsToFillStates(ArrayList operatorIDs)
	{
		this.operatorIDs = operatorIDs;
	}
	
	public ArrayList getOperatorIDs()
	{
		return operatorIDs;
	}
}
