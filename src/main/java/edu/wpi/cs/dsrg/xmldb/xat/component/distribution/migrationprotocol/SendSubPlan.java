package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.SubPlan;

import java.io.Serializable;

public class SendSubPlan implements Serializable, MigrationProtocol {

	//send subplan to machines in order of depth/layer, so that upstream machine can always 
	//point to outputqueue of downstream machine to connect
	SubPlan subplan;
	public SendSubPlan(SubPlan subplan)
	{
		this.subplan = subplan;
	}
	
	public SubPlan getSubPlan()
	{
		return subplan;
	}
}
