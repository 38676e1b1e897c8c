package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import java.io.Serializable;

public class PlanChanged implements MigrationProtocol, Serializable
{
	/**
	 * this is sent from A to B indicating B has already finished changing its local plan
	 */
}
