package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * this is a migration protocol message for switching plans.
 * 
 * 
 * As a result, the obtained synchronize timestamp should be passed to all the machine that is in charge of any
 *  of the leaf operators involved in the new query sub plan.
 *  This is done by sending the maximum timestamp to all these machines which sends the execution signal to all leaf operators and joins.
 *  Other operators will automatically be active and waiting until their inputs are filled by child(ren) operators.
 *  Resumption starts when all leaf operators are executed with new inputed XML file 
 */
public class GetSyncTimeStamp implements Serializable, MigrationProtocol
{
	private ArrayList leafOperatorIDs = null; 
	private ArrayList operatorIDs = null;
	private int oldSubplanRootOpID = -1;
	public GetSyncTimeStamp(ArrayList operatorIDs, ArrayList leafOperatorIDs, int oldSubplanRootID)
	{
		this.leafOperatorIDs = leafOperatorIDs;
		this.operatorIDs = operatorIDs;
		this.oldSubplanRootOpID = oldSubplanRootID;
	}
	
	public ArrayList getLeafOperatorIDs()
	{
		return leafOperatorIDs;
	}
	
	public ArrayList getOperatorIDs()
	{
		return operatorIDs;
	}
	
	public int getOldSubplanRootOpID()
	{
		return oldSubplanRootOpID;
	}
	
	public String toString()
	{
		return "Synchorize execution from operators: "+operatorIDs + "\n Starting from leaf operators: "+leafOperatorIDs;
	}
}
