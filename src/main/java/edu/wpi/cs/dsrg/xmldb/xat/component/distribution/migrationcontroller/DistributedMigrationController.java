/*
 * Keeps the DistributionManager passed to its constructor in a package-visible field, and holds no
 * other state.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.manager.DistributionManager;

public class DistributedMigrationController {
	DistributionManager distManager;

	public DistributedMigrationController(DistributionManager dm) {
		this.distManager = dm;
	}
	
	// migrates the specified subquery plan!
	public void MigratePlan(SubPlan subplan) {
		
	}
}
